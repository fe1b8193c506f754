/*
 * Starts screen transitions on separate threads: each entry point raises Settings.splashActive,
 * asks the canvas to repaint so the splash appears, records an optional flag and starts its own
 * thread class. The package-private getters let those threads read the flags.
 */
package unnamed;

import engine.GameMidlet;
import engine.Settings;

public final class ScreenLoader
{
  public static MapScene game;
  public static ResultScreen results;
  public static MainMenu shop;
  public static MainMenu2 mainMenu;
  /**
   * Each flag is set before start(), and Thread.start makes that write visible to the new thread;
   * a later call overwrites the value.
   */
  private static boolean withDialog;
  private static boolean fromGame;
  private static boolean shopFirst;
  private static boolean gamesMenu;
  
  public static void pauseGame(boolean showDialog)
  {
    Settings.splashActive = true;
    withDialog = showDialog;
    GameMidlet.canvas.repaint();
    new ScreenLoadThread().start();
  }
  
  public static void openShop(boolean leavingGame)
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    fromGame = leavingGame;
    new StartupThread().start();
  }
  
  public static void resumeGame()
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    new StartGameThread().start();
  }
  
  public static void startNextLevel(boolean showShop)
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    shopFirst = showShop;
    new NewGameThread().start();
  }
  
  public static void startLevel(boolean showShop)
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    shopFirst = showShop;
    new SyncThread().start();
  }
  
  public static void backToMainMenu(boolean openGames)
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    gamesMenu = openGames;
    new UploadThread().start();
  }
  
  static final boolean isWithDialog()
  {
    return withDialog;
  }
  
  static final boolean isFromGame()
  {
    return fromGame;
  }
  
  static final boolean isShopFirst()
  {
    return shopFirst;
  }
  
  static final boolean isGamesMenu()
  {
    return gamesMenu;
  }
}
