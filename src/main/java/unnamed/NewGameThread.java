/*
 * Moves on from a finished level off the UI thread: records it through finishLevel, builds a
 * MapScene for the next level and, only if it loads, opens either the shop or the game with its
 * music.
 */
package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class NewGameThread extends Thread
{
   public final void run()
   {
      GameData.finishLevel();
      ScreenLoader.game = new MapScene(GameMidlet.canvas);
      MainMenu2.needsScoreSubmit = true;

      if (ScreenLoader.game.loadLevel())
      {
         ScreenLoader.results.unload();
         ScreenLoader.results.reset();

         if (ScreenLoader.isShopFirst())
         {
            ScreenLoader.shop.reset();
            ScreenLoader.shop.load();
            ScreenLoader.shop.prepare();
            GameMidlet.canvas.setScene(ScreenLoader.shop);
         }
         else
         {
            SoundPlayer.playMusic("/music/game.mid");
            GameMidlet.canvas.setScene(ScreenLoader.game);
         }

         Settings.splashActive = false;
      }
   }
}
