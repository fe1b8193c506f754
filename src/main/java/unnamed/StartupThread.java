package unnamed;

import engine.GameMidlet;

final class StartupThread extends Thread {
    public final void run() {
        ScreenLoader.menu.reset();
        if (ScreenLoader.isFromGame()) {
            ScreenLoader.hud.unload();
        } else {
            ScreenLoader.screen.unload();
        }
        ScreenLoader.menu.load();
        ScreenLoader.menu.prepare();
        GameMidlet.canvas.setScene(ScreenLoader.menu);
        engine.Settings.splashActive = false;
    }
}
