package unnamed;

import engine.GameMidlet;
import engine.Settings;

public final class ScreenLoader
{
  public static MapScene hud;
  public static ResultScreen engineRef;
  public static MainMenu menu;
  public static MainMenu2 screen;
  private static boolean withDialog;
  private static boolean fromGame;
  private static boolean shopFirst;
  private static boolean gamesMenu;
  
  public static void beginLoad(boolean showDialog)
  {
    Settings.splashActive = true;
    withDialog = showDialog;
    GameMidlet.canvas.repaint();
    new ScreenLoadThread().start();
  }
  
  public static void beginSave(boolean leavingGame)
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    fromGame = leavingGame;
    new StartupThread().start();
  }
  
  public static void beginTransition()
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    new StartGameThread().start();
  }
  
  public static void beginConnect(boolean showShop)
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    shopFirst = showShop;
    new NewGameThread().start();
  }
  
  public static void beginSync(boolean showShop)
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    shopFirst = showShop;
    new SyncThread().start();
  }
  
  public static void beginUpload(boolean openGames)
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
