package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class ShowMenuThread extends Thread
{
   public final void run()
   {
      GameData.finishLevel();
      ScreenLoader.engineRef.refreshStats();
      ScreenLoader.engineRef.reset();
      ScreenLoader.screen.prepare();
      ScreenLoader.screen.showMenu(false, false, false, false);
      SoundPlayer.playMusic("/music/menu.mid");
      GameMidlet.canvas.setScene(ScreenLoader.screen);
      ScreenLoader.screen.onKeyEvent(1017);
      Settings.splashActive = false;
   }
}
