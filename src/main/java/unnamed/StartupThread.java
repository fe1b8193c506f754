/*
 * Switches to the shop as a thread body: it resets the shop, unloads the game or main menu it came
 * from, loads and prepares the shop, shows it, then clears splashActive.
 */
package unnamed;

import engine.GameMidlet;

final class StartupThread extends Thread {
    public final void run() {
        ScreenLoader.shop.reset();
        if (ScreenLoader.isFromGame()) {
            ScreenLoader.game.unload();
        } else {
            ScreenLoader.mainMenu.unload();
        }
        ScreenLoader.shop.load();
        ScreenLoader.shop.prepare();
        GameMidlet.canvas.setScene(ScreenLoader.shop);
        engine.Settings.splashActive = false;
    }
}
