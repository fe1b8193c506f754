/*
 * Non-selectable text item, wrapped to the screen width minus 8, that paints only the lines
 * overlapping its view window.
 */
package unnamed;

import engine.Scene;

import javax.microedition.lcdui.Graphics;

public final class ScrollText extends TextBase {
	
private static int color = 0x00fffac8;
	
private int viewStart, viewHeight;

public ScrollText(int textId, int viewStart, int viewHeight) {
	super(textId, Scene.screenWidth / 2, Scene.screenWidth - 8, 2, Scene.font);
	this.viewStart = viewStart;
	this.viewHeight = viewHeight;
}

public ScrollText(String text, int viewStart, int viewHeight) {
	super(text, Scene.screenWidth / 2, Scene.screenWidth - 8, 2, Scene.font);
	this.viewStart = viewStart;
	this.viewHeight = viewHeight;
}

public final void paint(Graphics g, int y) {
	// A line is skipped when it ends at or above viewStart or starts at or below viewStart plus
	// viewHeight; y still advances for each line, so visible lines keep their positions.
	for (int i = 0; i < lines.length; i++) {
		// only draw lines inside the visible area
		if (y + Scene.font.getHeight() <= viewStart)
			{}
		else if (y >= viewStart + viewHeight)
			{}
		else {
			Scene.font.drawAligned(
				g, lines[i], x, y, color, align);
		}
		
		y += Scene.font.getHeight();
	}
}

public final boolean isSelectable() {
	return false;
}

public final int getHeight() {
	// Adds 3 pixels of spacing below the text.
	return height + 3;
}

} // end class ScrollText
