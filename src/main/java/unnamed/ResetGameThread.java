/*
 * Saves settings, resets the main menu, disposes the running game and shows the menu, then clears
 * splashActive.
 */
package unnamed;

import engine.Settings;

final class ResetGameThread extends Thread
{
   public final void run()
   {
      Settings.saveSettings();
      ScreenLoader.mainMenu.reset();
      ScreenLoader.game.dispose();

      ScreenLoader.game = null;
      ScreenLoader.mainMenu.showMenu(false, false, false, false);
      Settings.splashActive = false;
   }
}
