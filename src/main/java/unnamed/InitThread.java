/*
 * Startup on a worker thread: installs the record check provider before settings load, creates
 * both fonts, prepares the intro splash frames, loads settings and app info, initialises licensing
 * from the launch count and the key table, then shows the splash and clears splashActive.
 */
package unnamed;

import engine.GameMidlet;
import engine.Scene;
import engine.Settings;
import engine.SplashScreen;

final class InitThread extends Thread {
   private final Midlet midlet;

   InitThread(Midlet midlet) {
      this.midlet = midlet;
   }

   public final void run() {
      RecordStore.provider = new GameRecordProvider();
      Scene.font = new FontHolder(false);
      Scene.altFont = new FontHolder(true);
      this.midlet.splash = new SplashScreen(GameMidlet.canvas);
      this.midlet.splash.loadFrames(new String[]{"/images/intro/dasuppa.png", "/images/intro/ag.png", "/images/intro/game.png"}, 0, "/images/intro/hider.png");
      Settings.loadSettings();
      AppInfo.load();
      CountryLicense.init(Settings.launchCount);
      KeyValidator.table = Banner.readResource("/runner.cfg", false);
      GameMidlet.canvas.setScene(this.midlet.splash);
      Settings.splashActive = false;
   }
}
