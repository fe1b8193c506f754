/*
 * Builds a new MapScene and loads its level. Only if loading succeeds does it unload the main menu
 * and show either the reset, loaded and prepared shop or the game with its music, then clear
 * splashActive.
 */
package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class SyncThread extends Thread
{
   public final void run()
   {
      ScreenLoader.game = new MapScene(GameMidlet.canvas);

      if (ScreenLoader.game.loadLevel())
      {
         ScreenLoader.mainMenu.unload();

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
