/*
 * Replaces the intro splash with the game screens: it releases the splash and, only if
 * Settings.checkIntegrity passes, loads strings, audio, the screens, campaign and progress data
 * and images, bumping LoadProgress.progress after each stage. It then saves settings, shows the
 * main screen, stops the overlay's repaint thread and hides it. On a failed check nothing after
 * the splash release runs.
 */
package unnamed;

import engine.GameCanvas;
import engine.GameMidlet;
import engine.Lang;
import engine.Settings;

final class MenuLoadThread extends Thread {
   private final Midlet midlet;

   MenuLoadThread(Midlet midlet) {
      this.midlet = midlet;
   }

   public final void run() {
      this.midlet.splash.unload();
      this.midlet.splash.stop();
      this.midlet.splash = null;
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
         ((LoadProgress)GameCanvas.overlay).stop();
         LoadProgress.visible = false;
         Settings.splashActive = false;
      }

   }
}
