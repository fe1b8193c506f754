/*
 * Drops the current game and shows a reset main menu with menu music, then clears splashActive.
 */
package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class LoadFailThread extends Thread
{
   public final void run()
   {
      ScreenLoader.game = null;
      ScreenLoader.mainMenu.reset();
      ScreenLoader.mainMenu.showMenu(false, false, false, false);
      SoundPlayer.playMusic("/music/menu.mid");
      GameMidlet.canvas.setScene(ScreenLoader.mainMenu);
      Settings.splashActive = false;
   }
}
