/*
 * Chooses and wraps a Font for measuring and drawing text. updateFont has to run before any other
 * call, because font starts null. On a large screen without alwaysSmallest it keeps the platform
 * default font. Otherwise it tries three sizes by three faces and keeps the shortest plain font
 * that loads. The choice is cached against Scene.smallScreen and is only redone when that flag
 * changes.
 */
package unnamed;

import engine.Scene;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontHolder extends Font2 {
	
private Font font;
private boolean lastSmall;
private boolean alwaysSmallest;

public FontHolder(boolean alwaysSmallest) {
	this.alwaysSmallest = alwaysSmallest;
}

public final Font getFont() {
	return font;
}

public final void updateFont() {
	if (font != null && Scene.smallScreen == lastSmall)
		return;

	lastSmall = Scene.smallScreen;
	
	if (!lastSmall && !alwaysSmallest) {
		font = Font.getDefaultFont();
		return;
	}
	
	font = null;
	
	int[] sizes = new int[] {Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_SMALL};
	int[] families = new int[] {Font.FACE_MONOSPACE, Font.FACE_SYSTEM, Font.FACE_PROPORTIONAL};
	
	int bestHeight = -1, height;
	
	// pick the smallest available font
	for (int i = 0; i < sizes.length; i++) {
		for (int j = 0; j < families.length; j++) {
			try {
				Font f = Font.getFont(families[j], Font.STYLE_PLAIN, sizes[i]);
				
				height = f.getHeight();
				
				// Strict less-than keeps the first font found among equal heights, so larger sizes
				// and monospace win ties; -1 marks that no font has loaded yet.
				if (height < bestHeight || bestHeight == -1) {
					bestHeight = height;
					font = f;
				}
			}
			catch (Exception e) // system font unavailable
			{}
		}
	}
	
	// If every getFont call threw, the default font is used instead.
	if (font == null) {
		font = Font.getDefaultFont();
	}
} // end method updateFont

public final int getHeight() {
	return font.getHeight();
}

public final int getStringWidth(String s) {
	return font.stringWidth(s);
}

public final int getCharWidth(char c) {
	return font.charWidth(c);
}

public final void drawText(Graphics g, String s, int x, int y, int color) {
	g.setColor(color);
	g.setFont(font);
	g.drawString(s, x, y, 0);
}

} // end class FontHolder
