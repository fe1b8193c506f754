/*
 * Drives the main menu with key presses inside the emulator and checks options, help, about, more
 * games and exit through visible labels and game statics. The helpers read the list of the scene
 * on screen, so each must run while a ScrollPane is shown. Tests share one JVM, so each stops the
 * MIDlet afterwards and only the first wipes the stores.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import engine.Settings;

/** Options, help, about, more games and exit, by key presses from the main menu. */
public class MenuTest {
	@After
	public void tearDown() {
		// Stopping after each test waits for the background save, so the next start reads finished
		// stores.
		Emu.stop();
	}

	/** the label of the focused row */
	private static String focused() throws Exception {
		Menu m = ((ScrollPane) Emu.scene()).itemList;
		MenuItem it = m.getItem(m.focus);
		// Rows that are not Component have no label; their class name stands in, so choose keeps
		// moving past them.
		return it instanceof Component ? ((Component) it).getLabel() : it.getClass().getSimpleName();
	}

	/** moves down to the row with this label */
	private static void choose(String label) throws Exception {
		// At most 40 presses, so a missing label fails on the assertion instead of looping
		// forever.
		for (int i = 0; i < 40 && !label.equals(focused()); i++) Emu.press(Emu.DOWN);
		assertEquals(label, focused());
	}

	private static void open(String label) throws Exception {
		choose(label);
		Emu.press(Emu.FIRE);
	}

	/** the texts of the list on screen, lines joined by spaces */
	private static String text() throws Exception {
		Menu m = ((ScrollPane) Emu.scene()).itemList;
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < m.itemCount(); i++)
			if (m.getItem(i) instanceof TextBase) b.append(String.join(" ", ((TextBase) m.getItem(i)).lines)).append(' ');
		return b.toString();
	}

	private static boolean quit() throws Exception {
		// The game has quit once the emulator no longer holds a Midlet.
		return Emu.waitFor(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof Midlet), 5000);
	}

	@Test
	public void vibrationTurnedOffIsKeptAfterExit() throws Exception {
		Emu.wipe();
		Emu.startToMenu();
		// A wiped store makes this a first start, so vibration begins on Yes.
		open("Options");
		// MicroEmulator reports no MIDI or sampled sound: the music and sound rows are hidden
		assertEquals(Arrays.asList("Vibration: Yes", "Graphics: High", "Reset progress", "Back"), Emu.labels());
		Emu.press(Emu.FIRE);
		assertEquals("Vibration: No", focused());
		assertFalse(Settings.vibrationOn);
		Emu.press(Emu.SOFT2);
		open("Exit");
		assertTrue("the MIDlet quit", quit());
		Emu.stop();
		// Setting the flag back to true in memory means only the stored settings can make it false
		// after the restart.
		Settings.vibrationOn = true;
		Emu.startToMenu();
		assertFalse("kept in settings", Settings.vibrationOn);
	}

	@Test
	public void graphicsQualityReloadsEffectsUnderTheLoadingBar() throws Exception {
		Emu.startToMenu();
		open("Options");
		choose("Graphics: High");
		// Eight LEFT presses are enough for the value to reach Low from High; the next line checks
		// where it stopped.
		for (int i = 0; i < 8; i++) Emu.press(Emu.LEFT);
		assertEquals("Graphics: Low", focused());
		Emu.press(Emu.SOFT2);
		assertTrue("menu back", Emu.waitFor(() -> !Settings.splashActive && !LoadProgress.visible && "Options".equals(focused()), 20000));
		assertEquals(0, Settings.graphicsQuality);
		// Applying the quality reloads under the loading bar, and the bar must have reached its
		// total before hiding.
		assertEquals("the bar ran to its end", LoadProgress.total, LoadProgress.progress);
		assertFalse("the game draws without effects", MapScene.showEffects || MapScene.showFrame || MapScene.showRecolored);
	}

	@Test
	public void resetProgressAsksThenClearsProgressAndCampaign() throws Exception {
		Emu.startToMenu();
		GameData.setMoney(999);
		GameData.maxLevel = 5;
		open("Options");
		open("Reset progress");
		assertTrue(text().contains("Reset all progress?"));
		open("No");
		assertEquals("Reset progress", focused());
		assertEquals(999, GameData.money);
		// FIRE on the still focused row asks the question again, this time to answer Yes.
		Emu.press(Emu.FIRE);
		open("Yes");
		assertEquals("Reset progress", focused());
		// The in-memory values are set again before reloading, so the checks prove that the stored
		// records were cleared, not just the statics.
		GameData.money = 999;
		GameData.maxLevel = 5;
		GameData.loadProgress();
		GameData.loadCampaign();
		assertEquals("saved cleared", 20, GameData.money);
		assertEquals(0, GameData.maxLevel);
	}

	@Test
	public void helpAboutAndMoreGames() throws Exception {
		Emu.startToMenu();
		open("Help");
		assertTrue(text().contains("Controls"));
		Emu.press(Emu.SOFT2);
		assertEquals("Help", focused());
		open("About");
		assertTrue("version from the JAD", text().contains("version 1.0.0"));
		open("Visit website");
		// Opening a link goes through the emulator's messages, so the test polls them for the site
		// address.
		assertTrue(Emu.waitFor(() -> Emu.messages.toString().contains(Settings.siteUrl), 5000));
		Emu.press(Emu.SOFT2);
		assertEquals("About", focused());
		open("More games");
		open("Download");
		assertTrue(Emu.waitFor(() -> Emu.messages.toString().contains("/down/tankzors.php"), 5000));
		assertTrue("a download link ends the game", quit());
	}
}
