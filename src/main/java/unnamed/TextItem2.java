/*
 * Menu entry with wrapped text that, when activated, sets MainMenu.difficulty to its level and
 * reports command 102 to its parent menu.
 */
package unnamed;

import engine.Scene;

import javax.microedition.lcdui.Graphics;

public final class TextItem2 extends MenuItem {

private int level;
private String[] lines;
private int height;

public TextItem2(String text, int level) {
	this.level = level;
	
	lines = Scene.font.wrap(text, Scene.screenWidth - 8);
	
	int n = lines.length;
	// Reserves at least two lines of height, even for one-line text.
	if (n < 2)
		n = 2;
	height = n * Scene.font.getHeight() + 5;
}

public final int getHeight() {
	return height;
}

public final void paint(Graphics g, int y) {
	y += 2;
	for (int i = 0; i < lines.length; i++) {
		Scene.font.drawText(g, lines[i], 4,
			y, focused ? Font2.focusColor : Font2.normalColor);
		y += Scene.font.getHeight();
	}
}

public final void onActivate() {
	MainMenu.difficulty = level;
	parent.onAction(102, null, -1, this);
}

} // end class TextItem2
