package unnamed;

import engine.Settings;

final class ResetGameThread extends Thread
{
   public final void run()
   {
      Settings.saveSettings();
      ScreenLoader.screen.reset();
      ScreenLoader.hud.dispose();

      ScreenLoader.hud = null;
      ScreenLoader.screen.showMenu(false, false, false, false);
      Settings.splashActive = false;
   }
}
