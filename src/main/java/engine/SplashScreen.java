/*
 * Splash scene that shows a sequence of images, each centred on a background fill for 110 ticks,
 * with a tile stacked over the image to fade it in and out. Passing the last image or accepting a
 * key calls the midlet's splashScreenCompleted hook. stop leaves only the background, and unload
 * drops the images.
 */
package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Scene 
{
	private Image[] frames;
	private Image tile;
	private int bgColor;
	private int frameIndex;
	private int time;
	private boolean complete = false;
	
	public SplashScreen(GameCanvas parentCanvas) 
	{
		super(parentCanvas);		
	}
	
	public final boolean loadFrames(String[] filenames, int startingIndex, String tile)
	{
		try
		{
			frames = new Image[filenames.length];
			for (int i = 0; i < filenames.length; i++)
			{
				frames[i] = Image.createImage(filenames[i]);
			}
			this.tile = Image.createImage(tile);
			bgColor = 0;
		}
		catch (Exception e)
		{
			Settings.log("splash " + e);
		}
		// Returns true even when loading failed, leaving frames partly filled; render's catch then
		// shows only the background.
		frameIndex = 0;
		time = 0;
		return true;
	}

	public final void tick()
	{
		if (complete)
			return;
		
		time++;		
		if (time > 109)
		{
			time = 0;
			frameIndex++;
			if (frameIndex >= frames.length)
			{
				GameMidlet.inst.splashScreenCompleted();
			}
		}
	}
	
	public final void render(Graphics g)
	{
		g.setColor(bgColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		if (complete)
			return;
		
		try
		{
			int frameX = (screenWidth - frames[frameIndex].getWidth()) / 2;
			int frameY = (screenHeight - frames[frameIndex].getHeight()) / 2;
			int w = frames[frameIndex].getWidth();
			int h = frames[frameIndex].getHeight();
		
			// Ticks 100-109 of each image show only the background, a gap before the next image.
			if (time >= 100)
				return;
			
			g.drawImage(frames[frameIndex], frameX, frameY, 0);
			
			// Layer counts: tick 0 gives 12 and tick 24 gives 0 while fading in; tick 75 gives 0
			// and tick 99 gives 12 while fading out; ticks 25-74 show the image alone.
			int tileLayers = 0;
			
			// the tile is drawn over the frame while it fades in and out
			if (time < 25)
				tileLayers = 12 - time / 2;
			else
			{
				if (time >= 75)
				{
					tileLayers = 12 - (99 - time) / 2;
				}
				else
					return;
			}
			int x = frameX;
			int y = frameY;
			int tileWidth = tile.getWidth();
			int tileHeight = tile.getHeight();		
			int px, py, j;
			// Tiles cover the image rectangle in a grid that steps by the tile size, so the last
			// row and column may overhang it.
			for (py = y; py < y + h; py += tileHeight)
			{
				for (px = x; px < x + w; px += tileWidth)
				{
					for (j = 0; j < tileLayers; j++)
						g.drawImage(tile, px, py, 0);					
				}			
			}
		}		
		catch (Exception e)
		{
			
		}
	}
	
	public final void stop()
	{
		complete = true;
	}
	
	public final void unload()
	{
		try
		{
			for (int i = 0; i < frames.length; i++)
			{
				frames[i] = null;
			}
		}
		catch (Exception e)
		{
			
		}
		frames = null;
		tile = null;
		System.gc();
	}
	
	public final void onKeyPressed(int keyCode)
	{
		if (complete)
			return;
		
		// the splash can only be skipped once settings were loaded from storage
		if (!Settings.defaultsUsed)
		{
			complete = true;
			GameMidlet.inst.splashScreenCompleted();
		}
	}

	public final void onEvent(int eventId, Object eventData)
	{
		
	}
	
	public final void onPointerPressed(int x, int y)
	{
		// A tap counts as the fire key index.
		onKeyPressed(16);
	}
}
