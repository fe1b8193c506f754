/*
 * Leaves the running game: resets the menu screen, unloads the game screen, starts a background save
 * and shows the menu screen.
 */
package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class ScreenLoadThread extends Thread {
   public final void run() {
      ScreenLoader.mainMenu.reset();
      ScreenLoader.game.unload();
      GameData.saveInBackground();
      ScreenLoader.mainMenu.showMenu(true, false, ScreenLoader.isWithDialog(), false);
      GameMidlet.canvas.setScene(ScreenLoader.mainMenu);
      Settings.splashActive = false;
   }
}
