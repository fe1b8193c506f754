package unnamed;

import engine.Bootstrap;
import engine.GameMidlet;
import engine.Globals;
import engine.LoadingScreen;

/**
 * Early startup off the UI thread: fonts, loading screen, bootstrap data, records and config.
 */
final class GameInitThread extends Thread 
{
	private final Midlet owner;

	GameInitThread(Midlet owner) {
		this.owner = owner;
	}

	public final void run() {
		Request.registry = new Registry();
		Globals.font = new FontSet(false);
		Globals.secondaryFont = new FontSet(true);

		owner.loadingScreen = new LoadingScreen(GameMidlet.canvas);
		String path = (Globals.screenWidth >= 170) ? "/images/intro/ag_large.png"
				: "/images/intro/ag.png";
		owner.loadingScreen.setImages(new String[] { "/images/intro/dasuppa.png", path,
				"/images/intro/game.png" },
				0, "/images/intro/hider.png");
		Bootstrap.initialize();
		BuildInfo.init();
		RecordList.load(Bootstrap.recordData);

		KeyChecker.config = ConfigLoader.load("/runner.cfg", false);
		GameMidlet.canvas.setScreen(owner.loadingScreen);
		// Cleared last, so loading stays set until the config is read and the loading screen is
		// current.
		Bootstrap.loading = false;
	}
}
