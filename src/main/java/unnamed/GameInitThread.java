/*
 * Runs one-time startup on its own thread: installs the record provider and both fonts, builds the
 * splash screen from three intro frames, loads settings and app info, then shows the splash.
 * owner.splash is set here, and GameStartThread stops and unloads it later.
 */
package unnamed;

import engine.GameMidlet;
import engine.Scene;
import engine.Settings;
import engine.SplashScreen;

final class GameInitThread extends Thread 
{
	private final Midlet owner;

	GameInitThread(Midlet owner) {
		this.owner = owner;
	}

	public final void run() {
		RecordStore.provider = new GameRecordProvider();
		Scene.font = new FontHolder(false);
		Scene.altFont = new FontHolder(true);

		owner.splash = new SplashScreen(GameMidlet.canvas);
		// Screens at least 170 pixels wide get the larger logo image.
		String path = (Scene.screenWidth >= 170) ? "/images/intro/ag_large.png"
				: "/images/intro/ag.png";
		owner.splash.loadFrames(new String[] { "/images/intro/dasuppa.png", path,
				"/images/intro/game.png" },
				0, "/images/intro/hider.png");
		Settings.loadSettings();
		AppInfo.load();
		CountryLicense.init(Settings.launchCount);

		KeyValidator.table = Banner.readResource("/runner.cfg", false);
		GameMidlet.canvas.setScene(owner.splash);
		Settings.splashActive = false;
	}
}
