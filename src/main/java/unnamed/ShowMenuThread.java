/*
 * After a level, records it through finishLevel, unloads the results screen, then resets and shows
 * the main menu with menu music and passes it command 1017.
 */
package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class ShowMenuThread extends Thread
{
   public final void run()
   {
      GameData.finishLevel();
      ScreenLoader.results.unload();
      ScreenLoader.results.reset();
      ScreenLoader.mainMenu.reset();
      ScreenLoader.mainMenu.showMenu(false, false, false, false);
      SoundPlayer.playMusic("/music/menu.mid");
      GameMidlet.canvas.setScene(ScreenLoader.mainMenu);
      ScreenLoader.mainMenu.onCommand(1017);
      Settings.splashActive = false;
   }
}
