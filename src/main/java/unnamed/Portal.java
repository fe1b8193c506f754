/*
 * An animated marker on one cell, drawn as a fixed base plus a glow frame chosen through
 * frameSequence. A non-repeating portal plays from creation; a repeating one waits for start, e.g.
 * from smoothScroll via pendingIndex. advance steps forward while playing and backward once
 * stopped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Portal
{
	/**
	 * Maps 28 animation steps to glow frames 0 to 4, holding each for several steps.
	 */
	public static final int[] frameSequence = {0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		1,
		1,
		1,
		1,
		2,
		2,
		2,
		2,
		3,
		3,
		3,
		3,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		4
	};
	
	public int column;
	public int row;
	private int pixelX;
	private int pixelY;
	public boolean repeats;
	public int frame;
	private boolean playing;
	
	
	
	public final void start()
	{
		playing = true;
		frame = 0;
	}
	
	public final void stop()
	{
		playing = false;
		frame = frameSequence.length - 1;
	}
	
	/**
	 * Reaching the last frame either queues a timer pause and recentres on the player (repeating)
	 * or restarts the player.
	 */
	public final void advance()
	{
		if (playing && frame < frameSequence.length - 1)
		{
			frame++;
			if (frame == frameSequence.length - 1)
			{
				if (repeats)
				{
					MapScene.tileMap.pendingEndTransition = true;
					MapScene.tileMap.centerOnActor(MapScene.actors[MapScene.playerIndex], false, -1);
					return;
				}
				MapScene.actors[MapScene.playerIndex].restart();
			}
			return;
		}
		if (!playing && frame > 0)
		{
			frame--;
			// Stepping back to frame 0 on a repeating portal zeroes MapScene.countdown.
			if (frame == 0 && repeats)
			{
				MapScene.countdown = 0;
			}
		}
	}
	
	public Portal(int cellX, int cellY, boolean loop)
	{
		column = cellX;
		row = cellY;
		pixelX = column * 24;
		pixelY = row * 24;
		repeats = loop;
		frame = 0;
		playing = false;
		if (!repeats)
		{
			start();
		}
	}
	
	/**
	 * offsetX and offsetY are added to the cell's pixel position; the base is drawn 18 left and 26
	 * up, and the glow 1 left and 5 up.
	 */
	public final void draw(Graphics graphics, int offsetX, int offsetY)
	{
		MapScene.portalBase.drawFrame(graphics, 0, pixelX + offsetX - 18, pixelY + offsetY - 26);
		MapScene.portalGlow.drawFrame(graphics, frameSequence[frame], pixelX + offsetX - 1, pixelY + offsetY - 5);
	}
	
}
