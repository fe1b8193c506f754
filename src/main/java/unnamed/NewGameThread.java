package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class NewGameThread extends Thread
{
   public final void run()
   {
      GameData.finishLevel();
      ScreenLoader.hud = new MapScene(GameMidlet.canvas);
      MainMenu2.needsScoreSubmit = true;

      if (ScreenLoader.hud.loadLevel())
      {
         ScreenLoader.engineRef.unload();
         ScreenLoader.engineRef.reset();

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
