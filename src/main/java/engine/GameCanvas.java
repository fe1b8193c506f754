/*
 * Full-screen game canvas: run keeps requesting repaints, and each paint refreshes the shared
 * Scene metrics and fonts, then draws the overlay (during the splash or with no scene) or the
 * current scene, and ticks that scene. Keys become small indices that feed the scene's keysDown
 * flags and handlers. Visibility changes pause and resume the scene and music, and the Settings
 * paused and splashActive flags gate drawing, ticking and input.
 */
package engine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.SoundPlayer;

public final class GameCanvas extends Canvas implements Runnable
{	
	private Scene currentScene;
	public static Layer overlay;
	
	public boolean painting = false;
	
	public GameCanvas()
	{
		super();
		Scene.needsLayout = false;
	}
		
	public final void setScene(Scene s)
	{
		currentScene = s;
		// The scene's enter runs at once on the caller's thread, before the next paint uses the
		// scene.
		currentScene.enter();
	}

	private boolean fullScreenSet;
	
	public final void paint(Graphics g)
	{
		// Re-entry guard: a paint that arrives while one is in progress is dropped, and run skips
		// repaint requests while this flag is set.
		if (painting)
			return;
		
		painting = true;
				
		if (!fullScreenSet)
		{
			setFullScreenMode(true);
			fullScreenSet = true;
		}
		
		Scene.screenWidth = getWidth();		
		Scene.screenHeight = getHeight();		
		Scene.smallScreen = Scene.screenHeight <= 176;
		
		if (Scene.font != null)
		{
			Scene.font.updateFont();
			Scene.altFont.updateFont();
			g.setFont(Scene.font.getFont());
		}
		
		if (!Settings.paused)
		{
			if (currentScene != null) 
			{				
				if (Settings.splashActive)
				{
					if (overlay != null)
						overlay.draw(g);
				}
				else
					currentScene.render(g);
				
				// Game logic advances inside paint, once per drawn frame, so nothing ticks while
				// paused.
				currentScene.tick();				
			}
			else if (overlay != null)
				overlay.draw(g);
		}
		
		painting = false;
	}
	
	// the frame loop: one tick and one picture about every 40 ms while this is the game's canvas
	public final void run()
	{
		while (GameMidlet.canvas == this)
		{
			if (!painting)
			{
				repaint();
				serviceRepaints();
			}
			try
			{
				Thread.sleep(40);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	public final void keyPressed(int keyCode)
	{
		if (currentScene == null)
			return;
		
		// Resulting indices are 0-9 for digits, 10 star, 11 pound, 12-16 up, right, down, left and
		// fire, 17-18 soft keys, and 19-20 for two extra raw codes, so keysDown must hold index
		// 20.
		int code = mapKeyCode(keyCode);
		if (code == -1)
			return;
		
		currentScene.keysDown[code] = true;
		if (Settings.splashActive)
			return;
		currentScene.onKeyPressed(code);
	}
	
	public final void keyReleased(int keyCode)
	{		
		if (currentScene == null)
			return;
		
		int code = mapKeyCode(keyCode);
		if (code == -1)
			return;
		
		currentScene.keysDown[code] = false;
		if (Settings.splashActive)
			return;
		currentScene.onKeyReleased(code);
	}
	
	private int mapKeyCode(int keyCode)
	{
		int action = getGameAction(keyCode);
		
		// Digits are tested before game actions, so a number key that also maps to a direction
		// still reports its digit.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return keyCode - KEY_NUM0;
		
		// left soft key
		if (keyCode == -6 || (action == 0 && (keyCode == -21 || keyCode == -1 || keyCode == 21)))
			return 17;
		// right soft key
		if (keyCode == -7 || (action == 0 && (keyCode == -22 || keyCode == -4 || keyCode == 22)))
			return 18;
		
		if (action == UP)
			return 12;
		if (action == RIGHT)
			return 13;
		if (action == LEFT)
			return 15;
		if (action == DOWN)
			return 14;
		if (action == FIRE)
			return 16;
		if (keyCode == KEY_POUND)
			return 11;
		if (keyCode == KEY_STAR)
			return 10;
		if (keyCode == -8)
			return 20;
		if (keyCode == -11)
			return 19;
		
		return -1;
	}
	
	public final void showNotify()
	{	
		// Both notifications act only when paused really changes, so repeated hides or shows do
		// nothing, and both are ignored during the splash.
		if (Settings.paused && !Settings.splashActive)
		{
			Settings.paused = false;
			SoundPlayer.resumeMusic();
			if (currentScene != null)
				currentScene.resume();
		}
	}
	
	public final void hideNotify()
	{
		if (!Settings.paused && !Settings.splashActive)
		{
			Settings.paused = true;
			SoundPlayer.mute();
			if (currentScene != null)
				currentScene.pause();
		}
	}
	
	public final void pointerPressed(int x, int y)
	{
		if (currentScene != null && !Settings.splashActive)
			currentScene.onPointerPressed(x, y);
	}
}
