package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Selectable menu row showing its label centred on x with the given font.
 */
public final class MenuButton extends Component {

private Font2 font;
private int x;

public MenuButton(int labelId, int cmd, Menu target, int targetFocus, Font2 font, int x) {
	super(labelId, cmd, target, targetFocus);
	this.font = font;
	this.x = x;
}

public MenuButton(String label, int cmd, Menu target, int targetFocus, Font2 font, int x) {
	super(label, cmd, target, targetFocus);
	this.font = font;
	this.x = x;
}

public final int getHeight() {
	return font.getHeight() + 5;
}

public final void paint(Graphics g, int y) {
	font.drawAligned(g, getLabel(), x, y + 2,
		focused ? Font2.focusColor : Font2.normalColor, 2);
}

} // end class MenuButton
