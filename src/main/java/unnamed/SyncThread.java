package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class SyncThread extends Thread
{
   public final void run()
   {
      ScreenLoader.hud = new MapScene(GameMidlet.canvas);

      if (ScreenLoader.hud.loadLevel())
      {
         ScreenLoader.screen.unload();

         if (ScreenLoader.isShopFirst())
         {
            ScreenLoader.menu.reset();
            ScreenLoader.menu.load();
            ScreenLoader.menu.prepare();
            GameMidlet.canvas.setScene(ScreenLoader.menu);
         }
         else
         {
            SoundPlayer.playMusic("/music/game.mid");
            GameMidlet.canvas.setScene(ScreenLoader.hud);
         }

         Settings.splashActive = false;
      }
   }
}
