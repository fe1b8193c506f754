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
		Emu.start();
		assertTrue("loading bar", Emu.waitFor(() -> LoadProgress.visible, 40000));
		assertTrue("sound question", Emu.waitFor(() -> Emu.scene() == ScreenLoader.screen
				&& !engine.Settings.splashActive && Emu.labels().equals(Arrays.asList("Yes", "No")), 40000));
		Emu.press(Emu.FIRE);
		assertEquals(Arrays.asList("Play", "Full version", "High scores", "Options", "Help", "About", "More games", "Exit"),
				Emu.labels());
	}
}
