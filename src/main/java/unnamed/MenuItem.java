package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One row of a Menu. offsetY is the row's y offset inside the list, set by Menu.layout.
 */
public abstract class MenuItem {

public Menu parent;
public int offsetY;
public boolean focused;

public abstract int getHeight();

public abstract void paint(Graphics g, int y);

public boolean isSelectable() {
	return true;
}

public void onActivate() {
}

public int getValue() {
	return 0;
}

} // end class MenuItem
