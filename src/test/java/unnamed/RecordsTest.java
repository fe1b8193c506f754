/*
 * Drives the game under the emulator through its high-score flow: reaching the main menu from a
 * wiped store, planting the best scores of two finished levels, opening the scoreboard, filling
 * the name form, then checking what the local score server recorded and what the game shows back.
 * Helpers read the focused row and the text rows of the current ScrollPane. open() moves focus
 * down to a label and presses fire, so each test is a chain of key presses checked against
 * on-screen text. The proxy properties send the game's HTTP requests to a local port, and tearDown
 * stops the emulator and any server a test started.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

import engine.Settings;
import scoreserver.ScoreServer;

/** Scoreboard, name form, submission to the score server stand-in, online records link. */
public class RecordsTest {
	private ScoreServer server;

	@After
	public void tearDown() {
		Emu.stop();
		// stop(0) waits for no exchange in progress; server stays null in tests that never start
		// one.
		if (server != null) server.http.stop(0);
	}

	private void proxyTo(int port) {
		// These are the standard java.net proxy properties, so a request to any host goes to this
		// local port. They stay set in the JVM for the tests that follow.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/** the texts of the list on screen, lines joined by spaces */
	static String text() throws Exception {
		// The cast assumes the current scene is a ScrollPane; any other scene throws
		// ClassCastException.
		Menu m = ((ScrollPane) Emu.scene()).itemList;
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < m.itemCount(); i++)
			if (m.getItem(i) instanceof TextBase) b.append(String.join(" ", ((TextBase) m.getItem(i)).lines)).append(' ');
		// Collapses whitespace runs inside and between rows so that phrases match with single
		// spaces, e.g. "Your  score:\n350" becomes "Your score: 350".
		return b.toString().replaceAll("\\s+", " ");
	}

	private static String focused() throws Exception {
		Menu m = ((ScrollPane) Emu.scene()).itemList;
		MenuItem it = m.getItem(m.focus);
		// Rows that are not Components, such as text rows, give "", which never equals a label
		// given to open().
		return it instanceof Component ? ((Component) it).getLabel() : "";
	}

	static void open(String label) throws Exception {
		// Gives up after 20 presses down; the assert then reports the label that last had focus.
		for (int i = 0; i < 20 && !label.equals(focused()); i++) Emu.press(Emu.DOWN);
		assertEquals(label, focused());
		Emu.press(Emu.FIRE);
	}

	/** a first start, to the main menu */
	static void toMenu() throws Exception {
		Emu.wipe();
		long t0 = System.currentTimeMillis();
		Emu.startToMenu();
		// Waits up to 20 s. On failure the message carries the elapsed milliseconds, the scene,
		// the splash flag and the labels.
		boolean ok = Emu.waitFor(() -> Emu.scene() instanceof MainMenu2 && Emu.labels().contains("Play"), 20000);
		assertTrue("main menu " + (System.currentTimeMillis() - t0) + " " + Emu.scene() + " " + Settings.splashActive + " " + (Emu.scene() instanceof ScrollPane ? Emu.labels() : null), ok);
	}

	/** best scores of two finished levels, as playing them leaves them */
	private static void twoLevelsPlayed() throws Exception {
		// Runs on the event thread, like the game's own writes; the scoreboard total is 120 + 230
		// = 350.
		Emu.onEventThread(() -> {
			GameData.maxLevel = 2;
			GameData.bestScores[0] = 120;
			GameData.bestScores[1] = 230;
			GameData.bestProgress[0] = 3;
			GameData.bestProgress[1] = 2;
		});
	}

	/** the name form on screen; types text and presses its command (OK or Cancel) on the event thread */
	private static TextField nameField() {
		assertTrue("name form shown", Emu.display().getCurrent() instanceof Form);
		// The form replaces the canvas as the display's current screen, and its first item is the
		// name field.
		return (TextField) ((Form) Emu.display().getCurrent()).get(0);
	}

	private static void formCommand(String text, String command) throws Exception {
		final TextField f = nameField();
		Emu.onEventThread(() -> {
			try {
				if (text != null) f.setString(text);
				// Reads Item's private listener and command fields by reflection and calls the
				// listener directly with the command whose label matches, as choosing it on screen
				// would.
				java.lang.reflect.Field l = Item.class.getDeclaredField("commandListener");
				java.lang.reflect.Field cs = Item.class.getDeclaredField("commands");
				java.lang.reflect.Field d = Item.class.getDeclaredField("defaultCommand");
				l.setAccessible(true);
				cs.setAccessible(true);
				d.setAccessible(true);
				// Copies the vector, so adding the default command leaves the item's own list
				// unchanged.
				java.util.Vector<Object> all = new java.util.Vector<Object>((java.util.Vector<?>) cs.get(f));
				all.add(d.get(f));
				for (Object c : all)
					if (c != null && ((Command) c).getLabel().equals(command)) {
						((ItemCommandListener) l.get(f)).commandAction((Command) c, f);
						return;
					}
				fail("no command " + command);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void submitSendsScoresUnderFilteredNameAndShowsServersPlace() throws Exception {
		// Port 0 picks a free port. The rival total of 1000 ranks above 350, so the place is 1 + 1
		// = 2.
		server = ScoreServer.start(0);
		server.totals.put("another player", 1000L);
		proxyTo(server.http.getAddress().getPort());
		toMenu();
		twoLevelsPlayed();
		open("High scores");
		assertTrue(text(), text().contains("Your score: 350 Submit it"));
		open("Submit score");
		formCommand("", "Submit score");
		assertEquals("OK on an empty name does nothing", "", nameField().getString());
		// The space and the é are dropped and the '!' is kept, leaving "Bob!" in the field. The
		// next OK, with null text, submits it unchanged.
		formCommand("Bo b\u00e9!", "Submit score");
		assertEquals("filtered, kept for a second OK", "Bob!", nameField().getString());
		formCommand(null, "Submit score");
		assertTrue(Emu.waitFor(() -> text().contains("Your place: 2"), 10000));
		// The server keys totals by game id: 350 = 120 + 230.
		assertEquals(Long.valueOf(350), server.totals.get(Settings.gameId));
		assertEquals("Bob!", server.names.get(Settings.gameId));
		Emu.press(Emu.FIRE);
		assertTrue(text(), text().contains("Your score: 350 (Submitted: 350)"));
		open("Online table");
		// The link logged in Emu.messages must carry start=2, the place shown after submitting.
		assertTrue(Emu.waitFor(() -> String.join(" ", Emu.messages).contains("records.php?release=1&start=2"), 5000));
	}

	@Test
	public void unreachableServerAndCancelShowTheError() throws Exception {
		// silent accepts connections but never answers, so the request waits. closed is the port
		// of a socket closed at once, so nothing listens there and the connection is refused.
		ServerSocket silent = new ServerSocket(0);
		int closed;
		try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
		proxyTo(closed);
		toMenu();
		twoLevelsPlayed();
		open("High scores");
		open("Submit score");
		formCommand("Bob", "Submit score");
		assertTrue("server unreachable", Emu.waitFor(() -> text().contains("Could not connect to the server."), 10000));
		Emu.press(Emu.FIRE);
		proxyTo(silent.getLocalPort());
		open("Submit score");
		formCommand("Bob", "Submit score");
		// SOFT2 cancels the waiting request and leaves the same error text as the refused
		// connection.
		assertTrue(text().contains("Please wait"));
		Emu.press(Emu.SOFT2);
		assertTrue("cancelled", text().contains("Could not connect to the server."));
		silent.close();
		Emu.press(Emu.FIRE);
		open("Submit score");
		// Cancel closes the form, and the display returns to the game canvas.
		formCommand(null, "Cancel");
		assertTrue("form closed", Emu.waitFor(() -> Emu.display().getCurrent() == engine.GameMidlet.canvas, 2000));
	}

	@Test
	public void mainMenuOpensScoreboardWhenTheTotalBeatsTheServersScore() throws Exception {
		toMenu();
		open("Play");
		Menu m = ScreenLoader.mainMenu.itemList;
		// Focus moves up to row 1, the first level.
		if (m.getItem(m.focus) instanceof LevelItem) { // a level list, if progress was left
			while (m.focus > 1) Emu.press(Emu.UP);
			Emu.press(Emu.FIRE);
		}
		assertTrue("level 1", Emu.waitFor(() -> Emu.scene() == ScreenLoader.game && !MapScene.isBusy(), 30000));
		twoLevelsPlayed();
		MainMenu2.needsScoreSubmit = true; // as finishing a level leaves it
		// 300 is below the total of 350, so leaving through the menu must bring up the scoreboard.
		HighScores.playerScore = 300; // the server's last answer
		// Presses '0' up to ten times, waiting after each for the splash to end, until the pause
		// menu (a MainMenu2) shows.
		for (int i = 0; i < 10 && !(Emu.scene() instanceof MainMenu2); i++) {
			Emu.press('0');
			Emu.waitFor(() -> !Settings.splashActive, 5000);
		}
		open("Restart level");
		open("Yes");
		assertTrue("scoreboard", Emu.waitFor(() -> !Settings.splashActive && Emu.labels().contains("Submit score"), 10000));
		assertTrue(text(), text().contains("Your score: 350"));
	}
}
