package unnamed;

import engine.Scene;

import javax.microedition.lcdui.Graphics;

/**
 * Menu row holding a value between minValue and maxValue, shown after its label; left/right
 * step it by one.
 */
public abstract class RangeSelector extends Component implements Adjustable {

public int value, minValue, maxValue;

public RangeSelector(int labelId, int cmd, int value, int minValue, int maxValue) {
	super(labelId, cmd, null, -1);
	this.value = value;
	this.minValue = minValue;
	this.maxValue = maxValue;
}

public void adjust(int step, boolean flag) {
	int old = value;
	
	value += step > 0 ? 1 : -1;
	if (value < minValue)
		value = minValue;
	if (value > maxValue)
		value = maxValue;
	
	if (value != old)
		notifyChanged();
}

public void notifyChanged() {
}

public int getValue() {
	return value;
}

public String getLabel() {
	return super.getLabel() + ": " + value;
}

public int getHeight() {
	return Scene.font.getHeight() + 5;
}

public void paint(Graphics g, int y) {
	Scene.font.drawAligned(g, getLabel(), Scene.screenWidth / 2, y + 2,
		focused ? Font2.focusColor : Font2.normalColor, 2);
}

} // end class RangeSelector
