package unnamed;

import engine.Scene;

import javax.microedition.lcdui.Graphics;

/**
 * Non-selectable block of text in the small font, wrapped to wrapWidth and aligned on x;
 * only lines inside the visible area are drawn.
 */
public final class WrappedText extends TextBase {

private int viewStart, viewHeight;

public WrappedText(int textId, int x, int wrapWidth, int align, int viewStart, int viewHeight) {
	super(textId, x, wrapWidth, align, Scene.altFont);
	this.viewStart = viewStart;
	this.viewHeight = viewHeight;
}

public WrappedText(String text, int x, int wrapWidth, int align, int viewStart, int viewHeight) {
	super(text, x, wrapWidth, align, Scene.altFont);
	this.viewStart = viewStart;
	this.viewHeight = viewHeight;
}

public final void paint(Graphics g, int y) {
	g.setFont(Scene.altFont.getFont());
	for (int i = 0; i < lines.length; i++) {
		// only draw lines inside the visible area
		if (y + Scene.altFont.getHeight() > viewStart && y < viewStart + viewHeight)
			Scene.altFont.drawAligned(g, lines[i], x, y, 0xFFFFFF, align);
		
		y += Scene.altFont.getHeight();
	}
	g.setFont(Scene.font.getFont());
}

public final boolean isSelectable() {
	return false;
}

} // end class WrappedText
