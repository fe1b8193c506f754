/*
 * Starts the game music, shows the already built game scene and clears splashActive.
 */
package unnamed;

import engine.GameMidlet;
import engine.Settings;

final class StartGameThread extends Thread
{
   public final void run()
   {
      SoundPlayer.playMusic("/music/game.mid");
      GameMidlet.canvas.setScene(ScreenLoader.game);
      Settings.splashActive = false;
   }
}
