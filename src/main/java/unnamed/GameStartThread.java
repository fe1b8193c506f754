/*
 * Finishes loading once the splash is done. It stops, unloads and drops the splash that
 * GameInitThread created. Only if the settings integrity check passes does it load strings, audio,
 * the menu and result screens, campaign and progress data, and images. It raises
 * LoadProgress.progress four times so the overlay can show how far loading has got. It ends by
 * saving settings and switching the canvas to the main menu.
 */
package unnamed;

import engine.GameCanvas;
import engine.GameMidlet;
import engine.Lang;
import engine.Settings;

final class GameStartThread extends Thread 
{
	private final Midlet owner;

	GameStartThread(Midlet owner)
    {
        this.owner = owner;
    }

    /**
     * Disposes the loading screen, then loads each stage, bumping LoadProgress.progress after each
     * one.
     */
    public final void run() 
    {
        owner.splash.stop();
        owner.splash.unload();
        owner.splash = null;

        // If the check fails, the method returns with the splash already gone and sets no scene of
        // its own.
        if (Settings.checkIntegrity()) {
            Lang.loadStrings();
            LoadProgress.progress++;
            SoundPlayer.initAudio();
            LoadProgress.progress++;
            ScreenLoader.mainMenu = new MainMenu2(GameMidlet.canvas);
            ScreenLoader.mainMenu.loadResources();
            ScreenLoader.results = new ResultScreen(GameMidlet.canvas);
            ScreenLoader.shop = new MainMenu(GameMidlet.canvas);
            GameData.loadCampaign();
            GameData.loadProgress();
            LoadProgress.progress++;
            ImageLoader.loadImages();
            LoadProgress.progress++;

            Settings.saveSettings();

            GameMidlet.canvas.setScene(ScreenLoader.mainMenu);
            ((LoadProgress) GameCanvas.overlay).stop();

            LoadProgress.visible = false;
            Settings.splashActive = false;
		}
    }
}
