package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class LoadFailThread extends Thread
{
   public final void run()
   {
      ScreenLoader.hud = null;
      ScreenLoader.screen.reset();
      ScreenLoader.screen.showMenu(false, false, false, false);
      SoundPlayer.playMusic("/music/menu.mid");
      GameMidlet.canvas.setScene(ScreenLoader.screen);
      Settings.splashActive = false;
   }
}
