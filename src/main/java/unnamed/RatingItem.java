package unnamed;

import engine.Scene;

import javax.microedition.lcdui.Graphics;

/**
 * Non-selectable row of three rating icons, centred; the first stars of them are lit.
 */
public final class RatingItem extends MenuItem {

private int stars;

public RatingItem(ResultScreen screen, int stars) {
	this.stars = stars;
}

public final int getHeight() {
	return ResultScreen.ratingIcon.frameHeight;
}

public final void paint(Graphics g, int y) {
	int x = (Scene.screenWidth - 3 * ResultScreen.ratingIcon.frameWidth) / 2;
	
	for (int i = 0; i < 3; i++) {
		ResultScreen.ratingIcon.drawFrame(g, i < stars ? 0 : 1, x, y);
		x += ResultScreen.ratingIcon.frameWidth;
	}
}

public final boolean isSelectable() {
	return false;
}

} // end class RatingItem
