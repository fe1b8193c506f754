package unnamed;

import engine.GameCanvas;
import engine.GameMidlet;
import engine.Settings;
import engine.SplashScreen;

public class Midlet extends GameMidlet
{
   SplashScreen engineHelper;

   public void init() {
      Settings.splashActive = true; 
      GameCanvas.overlay = new GameScreen();
      canvas.repaint();
      new InitThread(this).start();
   }
   
   public void splashScreenCompleted() {
      Settings.splashActive = true;
      canvas.repaint();
      GameScreen.loadingActive = true;
      GameScreen.loadingStep = 0;
      GameScreen.loadingSteps = 9 + Settings.graphicsQuality;
      if (Settings.graphicsQuality >= 7) {
         GameScreen.loadingSteps += 2;
      }
      ((GameScreen) GameCanvas.overlay).beginLoading();
      new MenuLoadThread(this).start();
   }

   public void onDestroy() {
      if (GameData.initialized) {
         GameData.saveInBackground();
      }
   }
}
