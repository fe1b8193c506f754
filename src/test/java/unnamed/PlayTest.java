/*
 * Plays the first levels in the emulator by holding and pressing keys, checking player pixels,
 * tile codes and GameData after each move. Positions assume 24-pixel cells: the spawn (1,6) is
 * pixel (24,144). holdUntil, await and liftStep wrap Emu polling; get reads private fields by
 * reflection. Later tests build on saved state only within a test, since each starts with wipe.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;

import engine.Scene;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Levels 1..3 played by key presses: map0 is 12x8, spawn (1,6), help sign (2,6), ladder x=4 rows 2..6, rope
 *  (5..7,2), keys (8,3) and (11,6), brick (7,5), treasure brick (9,5), hidden ladder x=10 rows 2..6, exit (10,1). */
public class PlayTest {
	@After
	public void tearDown() {
		// Stops the MIDlet and waits for its background save, so the next test starts in a fresh
		// state.
		Emu.stop();
	}

	@AfterClass
	public static void wipe() {
		// Deletes the stores once all tests have run, so other test classes start from a first
		// start.
		Emu.wipe();
	}

	static GameUnit player() {
		return MapScene.actors[MapScene.playerIndex];
	}

	static byte tile(int x, int y) {
		return MapScene.tileMap.tiles[x][y];
	}

	/** holds a key until cond holds (the game reads held keys every tick) */
	static void holdUntil(int key, Callable<Boolean> cond) throws Exception {
		// The key is released before asserting, so a failed condition never leaves a key held for
		// later steps.
		Emu.display().keyPressed(key);
		boolean ok = Emu.waitFor(cond, 8000);
		Emu.display().keyReleased(key);
		Emu.idle();
		assertTrue("key " + key + " held", ok);
	}

	static void await(String what, Callable<Boolean> cond) throws Exception {
		// A longer limit than holdUntil, as loading screens and lifts take many ticks.
		assertTrue(what, Emu.waitFor(cond, 20000));
	}

	/** from the main menu: Play, then the level runs (its lift has opened and the player stands in it) */
	static void playLevel() throws Exception {
		// After a wipe, Play leads straight into level 1; the wait ends once the lift has let the
		// player out.
		Emu.press(Emu.FIRE);
		await("level runs", () -> Emu.scene() instanceof MapScene && !engine.Settings.splashActive
				&& !MapScene.isBusy() && !player().dying);
	}

	/** on a scrolling list: down to the first button, then fire */
	static void pressButton() throws Exception {
		ScrollPane s = (ScrollPane) Emu.scene();
		// Text rows sit above the buttons, so focus moves down until it lands on a MenuButton,
		// with at most 40 presses.
		for (int i = 0; i < 40 && !(s.itemList.getItem(s.itemList.focus) instanceof MenuButton); i++)
			Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
	}

	/** the frame count and the lift's (the last portal's) frame, read between two ticks */
	static long[] liftStep() throws Exception {
		long[] r = new long[2];
		// Both values are read in one run on the event thread, so they come from the same moment
		// between two ticks.
		Emu.onEventThread(() -> { r[0] = MapScene.frameCounter; r[1] = MapScene.portals[MapScene.portals.length - 1].frame; });
		return r;
	}

	static String texts() throws Exception {
		StringBuffer b = new StringBuffer();
		Menu m = ((ScrollPane) Emu.scene()).itemList;
		for (int i = 0; i < m.itemCount(); i++)
			if (m.getItem(i) instanceof TextBase)
				for (String l : ((TextBase) m.getItem(i)).lines) b.append(l).append('|');
		return b.toString();
	}

	@Test
	public void newGamePlaysLevelOneToResultsThenLevelTwoAndTheLevelListShowsTheRating() throws Exception {
		wipe();
		Emu.startToMenu();
		Emu.press(Emu.FIRE);
		await("title", () -> Emu.scene() instanceof MapScene && Boolean.TRUE.equals(get(MapScene.class, null, "showTitle"))
				&& "Level 1".equals(get(MapScene.class, null, "levelTitle")));
		await("lift opens, player appears", () -> !MapScene.isBusy() && !player().dying);
		long[] open = liftStep(), shut[] = { null };
		// Polls the lift frame until it reaches 0, keeping the last reading.
		await("lift shut", () -> (shut[0] = liftStep())[1] == 0);
		// Example: a lift at frame 5 on tick 100 cannot be shut before tick 105, as it closes at
		// most one frame per tick.
		assertTrue("the lift shuts one step a tick", shut[0][0] - open[0] >= open[1]);
		holdUntil(Emu.RIGHT, () -> MapScene.cutscene != null); // help sign
		await("help closed by fire", () -> { Emu.press(Emu.FIRE); return MapScene.cutscene == null; });
		// 90 pixels is close to the ladder column; climbing snaps the player onto it, at 4 * 24 =
		// 96.
		holdUntil(Emu.RIGHT, () -> player().pixelX >= 90);
		holdUntil(Emu.UP, () -> player().pixelY <= 48); // ladder
		assertEquals(96, player().pixelX);
		holdUntil(Emu.RIGHT, () -> player().pixelX >= 150);
		// The rope row 2 is 2 * 24 = 48 pixels down.
		assertEquals("hangs on the rope", 48, player().pixelY);
		holdUntil(Emu.RIGHT, () -> player().pixelX >= 192); // off the rope end: falls, takes key (8,3)
		// Standing on the brick in row 5 puts the player in row 4, pixel 96.
		await("lands on the brick", () -> player().pixelY == 96);
		assertEquals(1, GameData.keyCount);
		await("landed", () -> !player().falling);
		Emu.press(49); // 1: dig left
		assertEquals(11, tile(7, 5));
		await("dig done", () -> !player().digging);
		Emu.press(Emu.SOFT2); // right soft key: dig right opens the treasure brick
		assertEquals(31, tile(9, 5));
		holdUntil(Emu.RIGHT, () -> player().pixelY > 96);
		// The hole opened in row 5 drops the player onto row 6, pixel 144.
		await("falls through the treasure hole", () -> player().pixelY == 144);
		assertEquals(1, GameData.treasureCount);
		assertEquals(7, tile(10, 3));
		// Walking right to the second key at (11,6) also reveals the hidden ladder.
		holdUntil(Emu.RIGHT, () -> GameData.keyCount == 2);
		assertEquals("hidden ladder shown", 3, tile(10, 3));
		await("exit opening", () -> MapScene.isBusy());
		await("exit open", () -> !MapScene.isBusy());
		// Before leaving, the dug hole must have turned back into brick.
		await("the hole refills", () -> tile(7, 5) == 1);
		// Back to column 10, 240 pixels, where the revealed ladder leads up to the exit at (10,1).
		holdUntil(Emu.LEFT, () -> player().pixelX <= 250);
		holdUntil(Emu.UP, () -> player().dying); // into the exit
		await("results", () -> Emu.scene() instanceof ResultScreen && !engine.Settings.splashActive);
		String t = texts();
		for (String s : new String[] { "Score: 300", "Treasures: 1/1", "Treasure bonus: 300", "Time: 0:00:", "Time bonus: ",
				"Luck bonus: 0", "Level total: ", "Rating", "(all treasures found!)" })
			assertTrue(s + " in " + t, t.contains(s));
		pressButton(); // Continue
		// Level numbers in GameData count from 0, so currentLevel 1 is the second level; its map
		// is also 12 wide with two actors.
		await("level 2", () -> Emu.scene() instanceof MapScene && !engine.Settings.splashActive && GameData.currentLevel == 1
				&& MapScene.tileMap.width == 12 && MapScene.actors.length == 2);
		Emu.stop();

		Emu.startToMenu();
		// The restart reads maxLevel back from the store.
		assertEquals(1, GameData.maxLevel);
		Emu.press(Emu.FIRE); // Play: the level list
		Menu m = ((ScrollPane) Emu.scene()).itemList;
		assertTrue(m.getItem(1) instanceof LevelItem && m.getItem(2) instanceof LevelItem);
		// The finished first level shows a rating of 3 in its row, and the unplayed one shows 0.
		assertEquals(3, get(LevelItem.class, m.getItem(1), "stars"));
		assertEquals(0, get(LevelItem.class, m.getItem(2), "stars"));
		assertEquals("focus on the next level", 2, m.focus);
		Emu.press(Emu.FIRE);
		await("level 2 from the list", () -> Emu.scene() instanceof MapScene && GameData.currentLevel == 1);
	}

	@Test
	public void inGameKeysItemPickerBombSkillPauseMenuMapAndRestart() throws Exception {
		wipe();
		Emu.startToMenu();
		playLevel();
		// Item 1 is the bomb and item 10 the speed skill, as the comment says; both are given
		// outright instead of collected.
		GameData.setItemCount(1, 1); // a bomb and a speed skill, as level 2's chest and level 3's pickup give
		GameData.setItemCount(10, 1);
		Image shot = Image.createImage(24, 24);
		Graphics g = shot.getGraphics();
		int[] px = new int[1];
		// Drawing runs on the event thread, where the game itself paints.
		Emu.onEventThread(() -> {
			MapScene.scoreSprites[1].drawFrame(g, 0, 0, 0);
			shot.getRGB(px, 0, 1, 0, 0, 1, 1);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			Scene.altFont.drawText(g, "1", 0, 0, 0);
		});
		assertEquals("score.png's E0B030 turned by 90 degrees", 0xFF30E056, px[0]);
		assertSame("text in the held font", Scene.altFont.getFont(), g.getFont());
		holdUntil(Emu.RIGHT, () -> MapScene.cutscene != null);
		await("help closed", () -> { Emu.press(Emu.FIRE); return MapScene.cutscene == null; });
		holdUntil(Emu.RIGHT, () -> player().pixelX >= 72);
		Emu.press(42); // *: the item picker
		assertTrue(PauseMenu.isOpen);
		// RIGHT is pressed once per poll until the cursor reads 1; LEFT then moves back so FIRE
		// picks slot 1, the bomb.
		await("picker on the skill", () -> { Emu.press(Emu.RIGHT); return GameData.itemCounts[10] == 1 && get(PauseMenu.class, null, "cursor").equals(1); });
		Emu.press(Emu.LEFT);
		Emu.press(Emu.FIRE);
		assertFalse(PauseMenu.isOpen);
		assertEquals(1, GameData.selectedSlot);
		Emu.press(53); // 5: the bomb on the player's cell
		assertEquals(0, GameData.itemCounts[1]);
		// The player stopped at 72 pixels or more, column 3, so the bomb lies in column 3 of row
		// 6.
		assertEquals(3, MapScene.effects[0].col);
		assertEquals("the bomb's cell is marked", -1, MapScene.tileMap.occupantMap[3][6]);
		Emu.press(35); // #: the map, while the fuse burns
		await("map shown", () -> Emu.scene() instanceof MainMenu2 && !engine.Settings.splashActive);
		Emu.press(35);
		await("back in the game", () -> Emu.scene() instanceof MapScene && !engine.Settings.splashActive);
		assertTrue("the fuse burns on", MapScene.effects[0].type != -1);
		// 26 pixels is about column 1, two cells from the bomb, out of its blast.
		holdUntil(Emu.LEFT, () -> player().pixelX <= 26);
		await("bomb explodes after its fuse", () -> MapScene.effects[0].type == -1);
		assertTrue("out of reach", player().isAlive());
		assertEquals("mark cleared", 0, MapScene.tileMap.occupantMap[3][6]);
		Emu.press(42); // the picker takes keys once its background has grown
		// FIRE is pressed on each poll until the picker has grown enough to take it.
		await("the only item left, the skill, chosen", () -> { Emu.press(Emu.FIRE); return GameData.selectedSlot == 10; });
		Emu.press(Emu.FIRE);
		// The speed skill, item 10, uses skill timer index 1.
		assertTrue("skill timer runs", GameData.skillTimers[1] > 0 && GameData.isSkillActive(10));
		Emu.press(48); // 0: the pause menu
		await("pause menu", () -> Emu.scene() instanceof MainMenu2 && !engine.Settings.splashActive);
		assertEquals(java.util.Arrays.asList("Continue", "Shop", "Full version", "Map", "Options", "Help", "Restart level"),
				Emu.labels());
		Emu.press(Emu.FIRE); // Continue
		await("resumed", () -> Emu.scene() instanceof MapScene && !engine.Settings.splashActive);
		Emu.press(48);
		await("pause menu again", () -> Emu.scene() instanceof MainMenu2 && !engine.Settings.splashActive);
		// UP from Continue lands on the last row, Restart level; two FIREs then open and confirm
		// it.
		Emu.press(Emu.UP); // Restart level, Yes
		Emu.press(Emu.FIRE);
		Emu.press(Emu.FIRE);
		// Restarting leaves to the main menu with no game scene kept.
		await("main menu", () -> ScreenLoader.game == null && !engine.Settings.splashActive && Emu.labels().contains("Play"));
		playLevel();
		// Tile (11,6) is checked against its starting code, so the level was built afresh.
		assertEquals("the level starts again", 1, tile(11, 6) == 5 ? 1 : 0);
	}

	@Test
	public void aWalkerTrappedInADugHoleDiesWhenItRefillsAndTouchingOneKillsThePlayerWhoComesBackAtTheLift() throws Exception {
		wipe();
		Emu.startToMenu();
		// Raising maxLevel in memory makes Play open the level list, where row 2 is the second
		// level.
		GameData.maxLevel = 1; // level 2 from the list: map1's walker (6,6) walks to the player (1,6); brick (2,7)
		Emu.press(Emu.FIRE);
		await("level list", () -> !engine.Settings.splashActive && Emu.scene() instanceof ScrollPane
				&& ((ScrollPane) Emu.scene()).itemList.getItem(2) instanceof LevelItem);
		while (((ScrollPane) Emu.scene()).itemList.focus < 2) Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		await("level 2 runs", () -> GameData.currentLevel == 1 && Emu.scene() instanceof MapScene
				&& !engine.Settings.splashActive && !MapScene.isBusy() && !player().dying);
		GameUnit walker = MapScene.actors[1];
		Emu.press(51); // 3: dig right, in the walker's way
		assertEquals(11, tile(2, 7));
		// The brick dug at (2,7) lies in row 7, so the trapped walker stops at 7 * 24 = 168
		// pixels.
		await("the walker falls in", () -> walker.stuck && walker.pixelY == 168);
		await("the hole refills and kills it", () -> tile(2, 7) == 1 && walker.dying);
		// The walker died without touching the player, so health is still full.
		assertEquals(GameData.maxHealth(), GameData.health);
		await("back, it touches the player", () -> walker.isAlive() && GameData.health < GameData.maxHealth());
		await("at none the player dies", () -> player().dying);
		assertEquals(0, GameData.health);
		Portal lift = MapScene.findPortal(1, 6);
		await("the spawn lift opens", () -> lift.frame == Portal.frameSequence.length - 1);
		await("the player is back", () -> !MapScene.isBusy() && !player().dying);
		assertEquals(24, player().pixelX);
		assertEquals(144, player().pixelY);
		// After coming back the player gets a shield, item 12 with timer index 3, that still has
		// more than 48 ticks left.
		assertTrue("shield", GameData.isSkillActive(12) && GameData.skillTimers[3] > 48);
		assertEquals(GameData.maxHealth(), GameData.health);
		// 20 is the starting money, so dying took none of it.
		assertEquals("money kept", 20, GameData.money);
	}

	/** a private field the screen keeps (a title shown, a cursor, a rating drawn) */
	static Object get(Class<?> c, Object o, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// o is null for static fields, as the callers pass for MapScene and PauseMenu.
		return f.get(o);
	}

	@Test
	public void progressAndCampaignSurviveARestartAndADamagedStoreGivesDefaults() throws Exception {
		wipe();
		Emu.startToMenu();
		engine.Settings.vibrationOn = false;
		// Settings, progress and campaign are each saved directly, so the restart checks the three
		// stores one by one.
		engine.Settings.saveSettings();
		GameData.money = 77;
		GameData.stars = 9;
		GameData.upgrades[1] = 2;
		GameData.itemCounts[3] = 4;
		GameData.saveProgress();
		GameData.maxLevel = 2;
		GameData.bestScores[1] = 500;
		GameData.bestProgress[1] = 2;
		GameData.currentLevel = 1;
		GameData.addPickup(2, 6);
		GameData.saveCampaign();
		Emu.stop();
		await("saved on exit", () -> !GameData.saveStarted);
		engine.Settings.vibrationOn = true; // the next start must read them back
		// The statics are reset in memory before restarting, so only the stores can bring the
		// saved values back.
		GameData.resetDefaults();
		GameData.resetCampaign();
		Emu.startToMenu();
		assertFalse(engine.Settings.vibrationOn);
		assertEquals(77, GameData.money);
		assertEquals(9, GameData.stars);
		assertEquals(2, GameData.upgrades[1]);
		assertEquals(4, GameData.itemCounts[3]);
		assertEquals(2, GameData.maxLevel);
		assertEquals(500, GameData.bestScores[1]);
		assertEquals(2, GameData.bestProgress[1]);
		assertEquals(1, GameData.pickupCounts[1]);
		assertEquals(2, GameData.pickupXs[1][0]);
		assertEquals(6, GameData.pickupYs[1][0]);

		Emu.stop();
		await("saved on exit", () -> !GameData.saveStarted);
		// between two runs (MicroEmulator keeps its stores in this JVM): progress missing, campaign cut short
		javax.microedition.rms.RecordStore.deleteRecordStore("char");
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("campaign", false);
		byte[] b = rs.getRecord(1);
		rs.setRecord(1, b, 0, b.length / 2);
		rs.closeRecordStore();
		Emu.startToMenu();
		// With the progress store missing and the campaign record cut short, the start falls back
		// to defaults: maxLevel 0, money 20, 50 of item 0.
		assertEquals(0, GameData.maxLevel);
		assertEquals(0, GameData.bestScores[1]);
		assertEquals(20, GameData.money);
		assertEquals(50, GameData.itemCounts[0]);
		assertEquals(0, GameData.itemCounts[3]);
	}

	@Test
	public void aLevelThatFailsToLoadReturnsToTheMainMenu() throws Exception {
		File map = new File(PlayTest.class.getResource("/maps/map0.map").toURI());
		File away = new File(map.getPath() + ".away");
		// Renaming the level file on the class path makes level 1 fail to load; finally renames it
		// back even if the test fails.
		assertTrue(map.renameTo(away));
		try {
			wipe();
			Emu.startToMenu();
			Emu.press(Emu.FIRE);
			await("main menu again", () -> Emu.scene() == ScreenLoader.mainMenu && !engine.Settings.splashActive
					&& ScreenLoader.game == null && Emu.labels().contains("Play"));
			// The loading bar must be hidden again after the failed load.
			assertFalse(LoadProgress.visible);
		} finally {
			away.renameTo(map);
		}
	}
}
