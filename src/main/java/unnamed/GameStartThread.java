package unnamed;

import engine.Bootstrap;
import engine.Display;
import engine.GameMidlet;
import engine.Strings;

final class GameStartThread extends Thread 
{
	private final Midlet owner;

	GameStartThread(Midlet owner)
    {
        this.owner = owner;
    }

    /**
     * Disposes the loading screen, then loads each stage, bumping ProgressScreen.step after each
     * one.
     */
    public final void run() 
    {
        owner.loadingScreen.hide();
        owner.loadingScreen.dispose();
        owner.loadingScreen = null;

        // If bootstrap is invalid, nothing more loads and the loading flags are left as they were.
        if (Bootstrap.isValid()) {
            Strings.load();
            ProgressScreen.step++;
            Music.init();
            ProgressScreen.step++;
            ScreenTransition.mainScreen = new MenuScreen2(GameMidlet.canvas);
            ScreenTransition.mainScreen.loadAssets();
            ScreenTransition.loadingScreen = new GameLoadingScreen(GameMidlet.canvas);
            ScreenTransition.menuScreen = new MenuScreen(GameMidlet.canvas);
            Progress.init();
            Progress.refresh();
            ProgressScreen.step++;
            GameData.load();
            ProgressScreen.step++;

            Bootstrap.complete();

            GameMidlet.canvas.setScreen(ScreenTransition.mainScreen);
            ((ProgressScreen) Display.current).finish();

            ProgressScreen.active = false;
            Bootstrap.loading = false;
		}
    }
}
