package unnamed;

import engine.GameMidlet;
import engine.Settings;

public final class ScreenLoader
{
  public static MapScene hud;
  public static ResultScreen engineRef;
  public static MainMenu menu;
  public static MainMenu2 screen;
  private static boolean fromMenu;
  private static boolean loading;
  private static boolean connecting;
  private static boolean syncing;
  
  public static void beginLoad(boolean par0)
  {
    Settings.splashActive = true;
    fromMenu = par0;
    GameMidlet.canvas.repaint();
    new ScreenLoadThread().start();
  }
  
  public static void beginSave(boolean par0)
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    loading = par0;
    new StartupThread().start();
  }
  
  public static void beginTransition()
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    new StartGameThread().start();
  }
  
  public static void beginConnect(boolean par0)
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    connecting = par0;
    new NewGameThread().start();
  }
  
  public static void beginSync(boolean par0)
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    connecting = par0;
    new SyncThread().start();
  }
  
  public static void beginUpload(boolean par0)
  {
    Settings.splashActive = true;
    GameMidlet.canvas.repaint();
    syncing = par0;
    new UploadThread().start();
  }
  
  static final boolean isFromMenu()
  {
    return fromMenu;
  }
  
  static final boolean isLoading()
  {
    return loading;
  }
  
  static final boolean isConnecting()
  {
    return connecting;
  }
  
  static final boolean isSyncing()
  {
    return syncing;
  }
}
