/*
 * Base for screens driven by a GameCanvas: subclasses draw in render, advance in tick and handle
 * key codes, while the static fields hold screen size, layout flags and fonts that every scene
 * shares. enter, pause and unload each clear the held-key table.
 */
package engine;

import javax.microedition.lcdui.Graphics;

import unnamed.FontHolder;

public abstract class Scene implements EventListener 
{
	public static int screenWidth;
	public static int screenHeight;
	public static boolean smallScreen;
	public static boolean needsLayout;
	public static boolean touchEnabled;
	public static boolean largeScreen;
	
	public static FontHolder font;
	public static FontHolder altFont;
	
	/**
	 * Index i of dirX/dirY is one unit step: 0 gives (0,1), 1 gives (-1,0), 2 gives (0,-1), 3
	 * gives (1,0).
	 */
	public static final int[] dirX = {0, -1, 0, 1};
	public static final int[] dirY = {1, 0, -1, 0};
	
	public GameCanvas canvas;
	public boolean[] keysDown = new boolean[21];
	
	public Scene(GameCanvas canvas)
	{
		this.canvas = canvas;
	}
	
	private void clearKeys()
	{
		for (int i = 0; i < keysDown.length; i++)
			keysDown[i] = false;
	}
	
	public void enter()
	{
		clearKeys();
	}
	
	public abstract void render(Graphics g);
	
	public abstract void tick();
	
	public abstract void onKeyPressed(int code);
	
	public void onKeyReleased(int code)
	{
	}
	
	public void onPointerPressed(int x, int y)
	{
	}
	
	public void pause()
	{
		clearKeys();
	}
	
	public void resume()
	{
	}
	
	public void unload()
	{
		clearKeys();
	}
}
