/*
 * Reaches the shop by key presses and checks buying and selling, the SMS offers, build flags that
 * hide offers, and the shop shown before level 3. Helpers read the rows of the current ScrollPane.
 * choose() steps down until a row of a given class, and with a given private type or level value,
 * has focus; chooseLabel() steps down until a label matches. Each gives up after 60 presses.
 * openShop() plays level 1 from the main menu, pauses it with '0' and opens the shop. tearDown
 * clears the static paid flag so that a paid test does not make later sends succeed.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The shop, reached from the pause menu of a level, by key presses. */
public class ShopTest {
	@After
	public void tearDown() {
		org.microemu.cldc.sms.Connection.paid = false;
		Emu.stop();
	}

	private static Menu list() throws Exception {
		return ((ScrollPane) Emu.scene()).itemList;
	}

	private static MenuItem focused() throws Exception {
		return list().getItem(list().focus);
	}

	private static String label() throws Exception {
		return focused() instanceof Component ? ((Component) focused()).getLabel() : "";
	}

	private static String text() throws Exception {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < list().itemCount(); i++)
			if (list().getItem(i) instanceof TextBase) b.append(String.join(" ", ((TextBase) list().getItem(i)).lines)).append(' ');
		// Unlike RecordsTest.text, whitespace is not collapsed, so checks look for phrases that
		// sit on one line.
		return b.toString();
	}

	/** moves down to the first row that is an instance of c (and of this type, for shop rows) */
	private static void choose(Class<?> c, int type) throws Exception {
		for (int i = 0; i < 60; i++) {
			MenuItem it = focused();
			// A type below 0 skips the field check, as for TextItem2 rows.
			if (c.isInstance(it) && (type < 0 || type(it) == type)) return;
			Emu.press(Emu.DOWN);
		}
		fail("no " + c.getSimpleName() + " " + type);
	}

	private static int type(MenuItem it) throws Exception {
		// LevelItem keeps its number in "level" and the other rows in "type". getDeclaredField
		// looks only at the row's own class, not its superclasses.
		java.lang.reflect.Field f = it.getClass().getDeclaredField(it instanceof LevelItem ? "level" : "type");
		f.setAccessible(true);
		return f.getInt(it);
	}

	private static void chooseLabel(String l) throws Exception {
		for (int i = 0; i < 60 && !l.equals(label()); i++) Emu.press(Emu.DOWN);
		assertEquals(l, label());
	}

	/** from the main menu: plays level 1, pauses it with 0 and opens the shop */
	private static void openShop() throws Exception {
		Emu.press(Emu.FIRE);
		// The level list shows only when progress exists; level 0 is the first level.
		if (Emu.scene() instanceof MainMenu2 && focused() instanceof LevelItem) {
			choose(LevelItem.class, 0);
			Emu.press(Emu.FIRE);
		}
		assertTrue("level", Emu.waitFor(() -> Emu.scene() instanceof MapScene && !engine.Settings.splashActive, 20000));
		assertTrue("the lift opened", Emu.waitFor(() -> {
			// While a cutscene is set, each poll presses fire to close it, until the level is no
			// longer busy.
			if (MapScene.cutscene != null) Emu.press(Emu.FIRE); // a message on the level: closed with fire
			return !MapScene.isBusy();
		}, 30000));
		for (int i = 0; i < 10 && !(Emu.scene() instanceof MainMenu2); i++) {
			Emu.press('0');
			Emu.waitFor(() -> !engine.Settings.splashActive, 5000);
		}
		chooseLabel("Shop");
		Emu.press(Emu.FIRE);
		assertTrue("shop", Emu.waitFor(() -> Emu.scene() == ScreenLoader.shop && !engine.Settings.splashActive, 20000));
	}

	/** true if painting the row draws some red pixels */
	private static boolean red(final MenuItem row) throws Exception {
		// The image is as wide as the screen and as tall as the row; the row is painted into it at
		// y 0 on the event thread.
		final javax.microedition.lcdui.Image im = javax.microedition.lcdui.Image.createImage(engine.Scene.screenWidth, row.getHeight());
		Emu.onEventThread(new Runnable() {
			public void run() {
				row.paint(im.getGraphics(), 0);
			}
		});
		int[] px = new int[im.getWidth() * im.getHeight()];
		im.getRGB(px, 0, im.getWidth(), 0, 0, im.getWidth(), im.getHeight());
		for (int i = 0; i < px.length; i++)
			if ((px[i] & 0xFFFF) == 0 && (px[i] & 0xFF0000) >= 0x600000) return true;
		return false;
	}

	@Test
	public void shopBuysAndSellsInBothCurrenciesThenContinuesTheLevel() throws Exception {
		// Waits for the previous run's save so that it cannot land after the wipe.
		Emu.waitFor(() -> !GameData.saveStarted, 5000); // the last run's save on exit
		Emu.wipe();
		Emu.startToMenu();
		openShop();
		// Coins and stars are set after the shop opens, so the trades below start from 20 and 10.
		GameData.setMoney(20);
		GameData.setStars(10);
		assertTrue("first visit: how the shop works", text().contains("Buy items with coins"));
		Emu.press(Emu.FIRE);
		// items, paid in coins, bought in the steps the code gives, sold back down to the count the row opened with
		choose(UpgradeRow.class, 0);
		// One RIGHT buys a step of 5 (50 to 55) for 5 coins (20 to 15). The first LEFT sells back
		// to 50; the second does nothing, since 50 is where the row opened, and coins return to
		// 20.
		Emu.press(Emu.RIGHT);
		assertEquals(55, GameData.itemCounts[0]);
		assertEquals("15", new String(GameData.moneyText));
		Emu.press(Emu.LEFT);
		Emu.press(Emu.LEFT);
		assertEquals(50, GameData.itemCounts[0]);
		assertEquals(20, GameData.money);
		// a price the player can't pay is drawn in red and buys nothing
		choose(UpgradeRow.class, 5);
		assertTrue(red(focused()));
		Emu.press(Emu.RIGHT);
		assertEquals(0, GameData.itemCounts[5]);
		GameData.money = 100;
		assertFalse(red(focused()));
		GameData.money = 20;
		// upgrades, paid in stars
		choose(UpgradeRow2.class, 0);
		Emu.press(Emu.RIGHT);
		assertEquals(1, GameData.upgrades[0]);
		// Stars fall from 10 to 6, so the first energy upgrade costs 4.
		assertEquals("6", new String(GameData.starsText));
		Emu.press(Emu.FIRE);
		assertTrue("help text", text().contains("Raises your maximum energy."));
		// SOFT2 closes the help and returns focus to the same row.
		Emu.press(Emu.SOFT2);
		assertTrue(focused() instanceof UpgradeRow2);
		chooseLabel("Play");
		Emu.press(Emu.FIRE);
		assertTrue("back in the level", Emu.waitFor(() -> Emu.scene() == ScreenLoader.game && !engine.Settings.splashActive, 20000));
		assertEquals("the bought energy is there", GameData.maxHealth(), GameData.health);
	}

	@Test
	public void smsOfferFailsUnpaidAndIsCreditedAndSavedWhenPaid() throws Exception {
		Emu.startToMenu();
		openShop();
		// Fire first closes the explanation when it is shown.
		if (!(focused() instanceof TextItem2)) Emu.press(Emu.FIRE);
		int coins = GameData.money;
		choose(TextItem2.class, -1);
		Emu.press(Emu.FIRE);
		assertTrue("country list", text().contains("Select your country"));
		chooseLabel("Country B");
		Emu.press(Emu.FIRE);
		assertEquals(2, engine.Settings.launchCount);
		assertTrue(text().contains("Country B"));
		chooseLabel("Buy coins");
		Emu.press(Emu.FIRE);
		assertTrue("unpaid", Emu.waitFor(() -> text().contains("could not be sent"), 5000));
		// A failed send leaves the coins unchanged.
		assertEquals(coins, GameData.money);
		Emu.press(Emu.FIRE);
		assertTrue("back at the offers", focused() instanceof TextItem2);
		org.microemu.cldc.sms.Connection.paid = true;
		Emu.press(Emu.FIRE);
		chooseLabel("Buy coins");
		Emu.press(Emu.FIRE);
		assertTrue("paid", Emu.waitFor(() -> text().contains("has been sent"), 10000));
		assertEquals(coins + 150, GameData.money);
		// The first int of the "char" record store is the money, so the 150 coins are saved as
		// well as credited.
		assertEquals("saved", coins + 150, ByteStream.fromStore("char", false).readInt());
	}

	@Test
	public void buildFlagsHideMoreGamesAndTheSmsOffers() throws Exception {
		// The temporary jad copies game.jad, adds an App-Flags line, sits beside the emulator home
		// and is deleted on JVM exit.
		java.io.File jad = java.io.File.createTempFile("flags", ".jad", Emu.home.getParentFile());
		jad.deleteOnExit();
		java.nio.file.Files.write(jad.toPath(), (new String(java.nio.file.Files.readAllBytes(new java.io.File("game.jad").toPath())).trim()
				+ "\nApp-Flags: WOG,NOC\n").getBytes());
		// Starts the emulator with that jad in place of Emu.start.
		org.microemu.app.Headless.main(new String[] { "--quiet", "--rms", "file", "--appclassloader", "system", "unnamed.Midlet",
				"--propertiesjad", jad.getPath() });
		assertTrue(Emu.waitFor(() -> Emu.scene() instanceof engine.SplashScreen, 40000));
		Emu.press(Emu.FIRE);
		assertTrue(Emu.waitFor(() -> Emu.scene() == ScreenLoader.mainMenu && !engine.Settings.splashActive && Emu.labels().contains("Yes"), 40000));
		// Answers the sound question before the menu labels are checked.
		Emu.press(Emu.FIRE);
		assertFalse(Emu.labels().contains("More games"));
		openShop();
		if (!(focused() instanceof UpgradeRow)) Emu.press(Emu.FIRE);
		for (int i = 0; i < list().itemCount(); i++) assertFalse(list().getItem(i) instanceof TextItem2);
	}

	@Test
	public void theShopOpensBeforeTheThirdLevel() throws Exception {
		Emu.startToMenu();
		// A maxLevel of 2 makes level index 2 choosable; choosing it opens the shop first.
		GameData.maxLevel = 2;
		Emu.press(Emu.FIRE);
		choose(LevelItem.class, 2);
		Emu.press(Emu.FIRE);
		assertTrue("shop", Emu.waitFor(() -> Emu.scene() == ScreenLoader.shop && !engine.Settings.splashActive, 20000));
		if (focused() instanceof MenuButton) Emu.press(Emu.FIRE);
		Emu.press(Emu.UP); // from the top of the shop to its last row
		chooseLabel("Play");
		Emu.press(Emu.FIRE);
		assertTrue("level 3", Emu.waitFor(() -> Emu.scene() == ScreenLoader.game && !engine.Settings.splashActive, 20000));
		// currentLevel 2 is level 3, counting from 0.
		assertEquals(2, GameData.currentLevel);
	}
}
