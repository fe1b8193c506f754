/*
 * Menu row for one level, labelled L plus the one-based level number, with three rating icons
 * filled from the stored best progress; activating it starts that level.
 */
package unnamed;

import engine.Scene;

import javax.microedition.lcdui.Graphics;

public final class LevelItem extends MenuItem {

private String label;
private byte level;
private int stars;
private int iconOffset;

public LevelItem(byte level) {
	this.level = level;
	label = "L" + (level+1);
	
	stars = GameData.bestProgress[this.level];
	// Centers the icons vertically inside the row height.
	iconOffset = (getHeight() - MainMenu2.ratingSmallImage.frameHeight) / 2;
}

public final int getHeight() {
	return Scene.font.getHeight() + 5;
}

public final void paint(Graphics g, int y) {
	MapScene.font.drawAligned(
		g, label, 2, y + 2,
		focused ? Font2.focusColor : Font2.normalColor, 0);
	
	int x = Scene.screenWidth - 4 - MainMenu2.ratingSmallImage.frameWidth;
	
	// level reward
	for (int i = 0; i < 3; i++) {
		// Icons go right to left from the screen edge, so earned frames (0) fill from the right
		// and the rest use frame 1.
		MainMenu2.ratingSmallImage.drawFrame(g, i < stars ? 0 : 1,
			x, y + iconOffset);
		
		x -= MainMenu2.ratingSmallImage.frameWidth;
	}
}

public final void onActivate() {
	MainMenu2.startGame(level);
}

} // end class LevelItem
