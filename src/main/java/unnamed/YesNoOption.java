package unnamed;

import engine.Lang;

/**
 * On/off option shown as "label: yes/no"; changing it sends cmd to the menu.
 */
public final class YesNoOption extends RangeSelector {

public YesNoOption(int labelId, int cmd, int value) {
	super(labelId, cmd, value, 0, 1);
}

public final void notifyChanged() {
	parent.onAction(cmd, null, -1, this);
}

public final void onActivate() {
	value = 1 - value;
	notifyChanged();
}

public final String getLabel() {
	return Lang.getString(labelId) + ": " + Lang.getString(value == 1 ? 2 : 3);
}

} // end class YesNoOption
