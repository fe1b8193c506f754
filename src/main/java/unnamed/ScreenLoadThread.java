/*
 * Leaves the running game: resets the menu screen, unloads the HUD, starts a background save
 * and shows the menu screen.
 */
package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class ScreenLoadThread extends Thread {
   public final void run() {
      ScreenLoader.screen.reset();
      ScreenLoader.hud.unload();
      GameData.saveInBackground();
      ScreenLoader.screen.showMenu(true, false, ScreenLoader.isWithDialog(), false);
      GameMidlet.canvas.setScene(ScreenLoader.screen);
      Settings.splashActive = false;
   }
}
