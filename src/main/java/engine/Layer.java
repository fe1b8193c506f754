/*
 * Base for anything the canvas draws directly, such as GameCanvas.overlay.
 */
package engine;

import javax.microedition.lcdui.Graphics;

public abstract class Layer 
{
	public abstract void draw(Graphics g);
}
