/*
 * Shows a loading overlay and starts InitThread at startup, starts MenuLoadThread with a progress
 * bar sized by graphics quality once the splash ends, and requests a background save on destroy if
 * game data was set up.
 */
package unnamed;

import engine.GameCanvas;
import engine.GameMidlet;
import engine.Settings;
import engine.SplashScreen;

public class Midlet extends GameMidlet
{
   SplashScreen splash;

   public void init() {
      Settings.splashActive = true; 
      GameCanvas.overlay = new LoadProgress();
      canvas.repaint();
      new InitThread(this).start();
   }
   
   public void splashScreenCompleted() {
      Settings.splashActive = true;
      canvas.repaint();
      LoadProgress.visible = true;
      LoadProgress.progress = 0;
      // Step count grows with quality: quality 7 gives 9 + 7 + 2 = 18.
      LoadProgress.total = 9 + Settings.graphicsQuality;
      if (Settings.graphicsQuality >= 7) {
         LoadProgress.total += 2;
      }
      ((LoadProgress) GameCanvas.overlay).start();
      new MenuLoadThread(this).start();
   }

   public void onDestroy() {
      if (GameData.initialized) {
         GameData.saveInBackground();
      }
   }
}
