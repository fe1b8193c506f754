/*
 * Starts the game under the emulator and checks the start sequence. On a wiped store, fire cannot
 * skip the intro; a loading bar appears, then a Yes/No sound question, then the eight main-menu
 * items. A second start reads the settings saved by the first, so the main menu is reached in
 * under 12 seconds.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class StartTest {
	@After
	public void tearDown() {
		Emu.stop();
	}

	@Test
	public void startShowsSplashLoadingSoundQuestionThenMainMenu() throws Exception {
		Emu.wipe();
		Emu.start();
		assertTrue("intro", Emu.waitFor(() -> Emu.scene() instanceof engine.SplashScreen, 40000));
		Emu.press(Emu.FIRE);
		assertTrue("a first start can't skip the intro", Emu.scene() instanceof engine.SplashScreen && !LoadProgress.visible);
		assertTrue("loading bar", Emu.waitFor(() -> LoadProgress.visible, 40000));
		assertTrue("sound question", Emu.waitFor(() -> Emu.scene() == ScreenLoader.mainMenu
				&& !engine.Settings.splashActive && Emu.labels().equals(Arrays.asList("Yes", "No")), 40000));
		Emu.press(Emu.FIRE);
		assertEquals(Arrays.asList("Play", "Full version", "High scores", "Options", "Help", "About", "More games", "Exit"),
				Emu.labels());
	}

	@Test
	public void secondStartLoadsSettingsSoAKeySkipsTheIntro() throws Exception {
		Emu.startToMenu();
		Emu.stop();
		long t = System.currentTimeMillis();
		Emu.startToMenu();
		assertFalse(engine.Settings.defaultsUsed);
		// The 12 s bound covers the whole second start, from emulator launch to the main menu.
		assertTrue("intro skipped", System.currentTimeMillis() - t < 12000);
		assertEquals("Play", Emu.labels().get(0));
	}
}
