/*
 * Walks the full-version screens by key presses: the notice, the country list, the SMS text, a
 * failed send, then code entry, where a wrong code is refused and nothing is stored. A second test
 * leaves level 3 without a code and checks that the results screen, the level list and the pause
 * menu each lead to the notice. A third calls KeyValidator directly with inputs it cannot read,
 * restoring in finally the static fields it changes. codeDigits reads MainMenu2's private digit
 * array by reflection; -1 marks an empty slot.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.RecordsTest.open;
import static unnamed.RecordsTest.text;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import engine.Settings;

/** Registration: notice, countries, SMS (unpaid), code entry refused; the level 4 gate. No valid code is used. */
public class RegistrationTest {
	private static final String NOTICE = "This level needs the full version.";

	@After
	public void tearDown() {
		Emu.stop();
	}

	private static int[] codeDigits() throws Exception {
		java.lang.reflect.Field f = MainMenu2.class.getDeclaredField("codeDigits");
		f.setAccessible(true);
		return (int[]) f.get(ScreenLoader.mainMenu);
	}

	@Test
	public void registerShowsNoticeCountriesSmsTextAndRefusesAWrongCode() throws Exception {
		RecordsTest.toMenu();
		open("Full version");
		assertTrue(text(), text().contains(NOTICE));
		Emu.press(Emu.FIRE);
		assertEquals(Arrays.asList("Country A", "Country B", "Country C", "Back"), Emu.labels());
		open("Country B");
		// Country B, the second entry, is kept in Settings.launchCount as 2.
		assertEquals("the country is kept", 2, Settings.launchCount);
		assertTrue(text(), text().contains("REG pixhar 100001 " + Settings.gameId) && text().contains("to the number 20001")
				&& text().contains("Price: 2.00"));
		open("Send SMS");
		// The SMS connection throws unless Connection.paid is set, so the game reports a failed
		// send.
		assertTrue("unpaid", Emu.waitFor(() -> text().contains("The SMS could not be sent."), 5000));
		Emu.press(Emu.FIRE);
		open("Enter code");
		Emu.press('1');
		Emu.press('2');
		Emu.press(Emu.LEFT); // erases the 2 just typed
		assertEquals(-1, codeDigits()[1]);
		Emu.press('2');
		Emu.press(Emu.UP);
		Emu.press(Emu.UP);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.DOWN); // 0 -> 9
		assertEquals(9, codeDigits()[2]);
		Emu.press(Emu.RIGHT);
		Emu.press(Emu.RIGHT); // an empty slot becomes 0
		// The array holds 15 digits: 1, 2, 9, the 0 left by the second RIGHT, then only 11 of the
		// 13 fives.
		for (int i = 0; i < 13; i++) Emu.press('5');
		assertArrayEquals(new int[] { 1, 2, 9, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 }, codeDigits());
		Emu.press(Emu.FIRE);
		assertTrue(text(), text().contains("Wrong code."));
		// Neither the key in memory nor the "rk" entry of the settings record store is set.
		assertEquals("nothing stored", "", Settings.regKey);
		assertEquals("", new RecordStore("mbr_settings", true).getString("rk"));
	}

	@Test
	public void withoutCodeLevel3ResultsAndLevelListAndPauseMenuLeadToTheNotice() throws Exception {
		RecordsTest.toMenu();
		Emu.onEventThread(() -> {
			GameData.maxLevel = 2;
			// currentLevel counts from 0, so 2 is level 3.
			GameData.currentLevel = 2; // level 3 just played
			ScreenLoader.results.load();
			ScreenLoader.results.prepare();
			engine.GameMidlet.canvas.setScene(ScreenLoader.results);
		});
		open("Continue");
		assertTrue("notice instead of level 4", Emu.waitFor(() -> !Settings.splashActive && text().contains(NOTICE), 10000));
		assertTrue(Emu.scene() == ScreenLoader.mainMenu && ScreenLoader.game == null);
		// maxLevel rises from 2 to 3 even though level 4 is refused.
		assertEquals("level 3 counts as finished", 3, GameData.maxLevel);
		Emu.press(Emu.FIRE);
		Emu.press(Emu.SOFT2);
		open("Play");
		Menu levels = ScreenLoader.mainMenu.itemList;
		assertTrue("level 4 is offered", levels.getItem(levels.focus) instanceof LevelItem && levels.focus == 4);
		Emu.press(Emu.FIRE);
		assertTrue("level 4 refused", text().contains(NOTICE) && !Settings.splashActive && ScreenLoader.game == null);
		Emu.press(Emu.FIRE);
		Emu.press(Emu.SOFT2); // back to the level list
		// Three presses up move focus from row 4 to row 1, level 1.
		for (int i = 0; i < 3; i++) Emu.press(Emu.UP);
		Emu.press(Emu.FIRE);
		assertTrue("level 1", Emu.waitFor(() -> Emu.scene() == ScreenLoader.game && !MapScene.isBusy(), 30000));
		for (int i = 0; i < 10 && !(Emu.scene() instanceof MainMenu2); i++) {
			Emu.press('0');
			Emu.waitFor(() -> !Settings.splashActive, 5000);
		}
		open("Full version");
		assertTrue(text(), text().contains(NOTICE));
	}

	@Test
	public void checkRefusesWhatItCannotReadWithoutThrowing() {
		// Saves the static fields, which other tests in the same JVM read, so that finally can
		// restore them.
		String code = AppInfo.code, id = Settings.gameId;
		byte[] table = KeyValidator.table;
		try {
			AppInfo.code = "10000";
			Settings.gameId = "1234567890";
			// Null, empty, too short, too long, and a string with minus signs; each must give
			// false without throwing.
			for (String s : new String[] { null, "", "12345678901234", "1234567890123456", "-1-1-1-1-1-1-1" })
				assertFalse(s, KeyValidator.isValidCode(s));
			// With no table, the check still returns false instead of throwing.
			KeyValidator.table = null;
			assertFalse(KeyValidator.isValidCode("123456789012345"));
			KeyValidator.table = table;
			AppInfo.code = "";
			assertFalse("no build code", KeyValidator.isValidCode("123456789012345"));
		} finally {
			AppInfo.code = code;
			Settings.gameId = id;
			KeyValidator.table = table;
		}
	}
}
