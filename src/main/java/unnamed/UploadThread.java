/*
 * Unloads and resets the result screen, shows the main screen as a menu with menu music, injecting
 * key event 1019 (the games menu) first when it was asked for, and clears splashActive last.
 */
package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class UploadThread extends Thread {
   public final void run() {
      ScreenLoader.results.unload();
      ScreenLoader.results.reset();
      ScreenLoader.mainMenu.reset();
      ScreenLoader.mainMenu.showMenu(false, false, false, false);
      if (ScreenLoader.isGamesMenu()) {
         ScreenLoader.mainMenu.onCommand(1019);
      }

      SoundPlayer.playMusic("/music/menu.mid");
      GameMidlet.canvas.setScene(ScreenLoader.mainMenu);
      Settings.splashActive = false;
   }
}
