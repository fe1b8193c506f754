package unnamed;

import engine.GameMidlet;

final class StartupThread extends Thread {
    public final void run() {
        ScreenLoader.menu.prepare();
        if (ScreenLoader.isLoading()) {
            ScreenLoader.hud.init();
        } else {
            ScreenLoader.screen.init();
        }
        ScreenLoader.menu.show();
        ScreenLoader.menu.layout();
        GameMidlet.canvas.setScreen(ScreenLoader.menu);
        engine.Settings.splashActive = false;
    }
}
