package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class ShowMenuThread extends Thread
{
   public final void run()
   {
      GameData.finishLevel();
      ScreenLoader.engineRef.unload();
      ScreenLoader.engineRef.reset();
      ScreenLoader.screen.reset();
      ScreenLoader.screen.showMenu(false, false, false, false);
      SoundPlayer.playMusic("/music/menu.mid");
      GameMidlet.canvas.setScene(ScreenLoader.screen);
      ScreenLoader.screen.onKeyEvent(1017);
      Settings.splashActive = false;
   }
}
