package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class ReturnToMenuThread extends Thread
{
   public final void run()
   {
         ScreenLoader.engineRef.reset();
         ScreenLoader.hud.unload();
         GameData.saveInBackground();
         ScreenLoader.hud.dispose();

         ScreenLoader.hud = null;
         ScreenLoader.engineRef.load();
         ScreenLoader.engineRef.prepare();
         GameMidlet.canvas.setScene(ScreenLoader.engineRef);
         Settings.splashActive = false;
      }
}
