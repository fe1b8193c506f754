/*
 * MIDlet base that on first start creates the canvas, starts its frame thread and calls the init
 * hook; quit saves settings, clears the display and releases sounds through destroyApp, then
 * exits.
 */
package engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SoundPlayer;

public abstract class GameMidlet extends MIDlet 
{
	public static Display display;
	public static GameCanvas canvas;

	private boolean started;
	
	public static GameMidlet inst;
	
	public void startApp()
	{
		// startApp can run again after a pause, and this flag keeps setup to a single run.
		if (started)
			return;
		started = true;
		inst = this;
		display = Display.getDisplay(this);
		canvas = new GameCanvas();
		display.setCurrent(canvas);
		// canvas must be assigned before the thread starts, because the loop runs only while
		// GameMidlet.canvas is this canvas.
		new Thread(canvas).start();
		init();
	}
	
	public void pauseApp() 
	{		
		
	}

	public void destroyApp(boolean unconditional) 
	{		
		onDestroy();
		display.setCurrent(null);
		SoundPlayer.releaseAll();
		destroy();
	}
	
	public void quit()
	{
		Settings.saveSettings();
		destroyApp(true);
		notifyDestroyed();
	}
	
	public static void vibrate(int millis)
	{
		if (Settings.vibrationOn && !Settings.paused)
		{
			try
			{
				display.vibrate(millis);
			}
			catch (Exception e)
			{
			}
		}
	}

	// called after splash screen has completed
	public void splashScreenCompleted()
	{
		
	}
		
	public void init()
	{		
		
	}
	
	public void destroy()
	{		
		
	}
	
	public void onDestroy()
	{
		
	}
}
