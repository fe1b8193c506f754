/*
 * Leaves the running game for the results screen: unloads and disposes the game, with a background
 * save requested between the two, then loads and shows the results scene.
 */
package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class ReturnToMenuThread extends Thread
{
   public final void run()
   {
         ScreenLoader.results.reset();
         ScreenLoader.game.unload();
         GameData.saveInBackground();
         ScreenLoader.game.dispose();

         ScreenLoader.game = null;
         ScreenLoader.results.load();
         ScreenLoader.results.prepare();
         GameMidlet.canvas.setScene(ScreenLoader.results);
         Settings.splashActive = false;
      }
}
