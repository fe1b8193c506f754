/*
 * Holds an ordered list of items for a ScrollPane listener, lays them out vertically and routes
 * their commands. addItem sets each item's parent, and layout fills in each offsetY, totalHeight
 * and topOffset, so it must run before those are read. onAction handles the sound, exit, volume
 * and vibration codes itself and passes any other code to the listener. It then switches the
 * listener to the target list when one is given. A focus of -1 means no item is focused.
 */
package unnamed;

import engine.Settings;

import java.util.Vector;

public final class Menu {

/**
 * hasLink treats the menu as linked when linkCmd is nonzero or linkTarget is set, even if the
 * other is empty.
 */
public int linkCmd, linkIndex;
public Menu linkTarget;
public int topOffset, totalHeight;

private Vector items;
private int gap = 4;
public int focus;
private ScrollPane listener;

public Menu(ScrollPane listener)
{
	linkCmd = 0;
	linkTarget = null;
	items = new Vector();
	focus = -1;
	
	this.listener = listener;
}

public final void addItem(MenuItem item)
{
	item.parent = this;
	items.addElement(item);
}

public final MenuItem getItem(int index) {
	return (MenuItem) items.elementAt(index);
}

public final void setLink(int linkCmd, Menu linkTarget, int linkIndex) {
	this.linkCmd = linkCmd;
	this.linkTarget = linkTarget;
	this.linkIndex = linkIndex;
}

public final boolean hasLink() {
	if (linkCmd == 0 && linkTarget == null)
		return false;
	
	return true;
}

/**
 * Steps from index by dir and returns the first selectable item, or null once the index leaves the
 * list; the item at the starting index is never checked.
 */
public final MenuItem nextItem(int index, int dir, boolean autoAdd) {
	MenuItem item;
	
	while (true) {
		// try the next slot
		index += dir;
		
		// stop if index goes off limit
		if (index >= items.size())
			return null;
			
		if (index < 0)
			return null;
		
		item = getItem(index);
		
		if (item.isSelectable())
			// found!
			return item;
	}
}

public final int itemCount() {
	return items.size();
}

public final void onAction(int cmd, Menu target, int targetFocus, MenuItem item) {
	if (cmd == 1) {
		if (SoundPlayer.midiSupported) {
			Settings.musicOn = true;
			
			// A zero volume is raised to 5 so that turning sound on is audible.
			if (Settings.musicVolume == 0)
				Settings.musicVolume = 5;
			
			listener.onMusicOn();
		}
		if (SoundPlayer.wavSupported) {
			Settings.soundOn = true;
			
			if (Settings.soundVolume == 0)
				Settings.soundVolume = 5;
			
			listener.onSoundOn();
		}
	}
	else if (cmd == 2) {
		Settings.musicOn = false;
		Settings.soundOn = false;
	}
	else if (cmd == 3) // exit
		Settings.exit();
	else if (cmd == 4) { // music volume
		SoundPlayer.setMusicVolume(item.getValue());
		
		if (SoundPlayer.currentTrack == null && SoundPlayer.getMusicVolume() > 0)
			listener.onMusicOn();
	}
	else if (cmd == 5) { // sound volume
		SoundPlayer.setSfxVolume(item.getValue());
	
		if (SoundPlayer.getSfxVolume() > 0)
			listener.onSoundOn();
	}
	else if (cmd == 6) {
		Settings.vibrationOn = !Settings.vibrationOn;
		if (Settings.vibrationOn)
			Settings.vibrate(200);
	}
	else
		listener.onCommand(cmd);
		
	if (target != null)
		listener.setList(target, targetFocus);
}

public final void applyValue(int dir, boolean smoothStep) {
	if (focus == -1)
		return;
	
	MenuItem item = getItem(focus);
	
	if (item instanceof Adjustable) {
		((Adjustable) item).adjust(dir, smoothStep);
	}
}

public final int indexOf(MenuItem item) {
	return items.indexOf(item);
}

public final void layout() {
	totalHeight = 0;
	
	for (int i = 0; i < items.size(); i++) {
		MenuItem item = (MenuItem) items.elementAt(i);
		item.offsetY = totalHeight;
		totalHeight += item.getHeight() + gap;
	}
	
	// Removes the gap added after the last item; on an empty list totalHeight ends at -4.
	totalHeight -= gap;
	
	if (totalHeight < listener.viewHeight)
		// center it
		topOffset = (listener.viewHeight - totalHeight) / 2;
	else
		topOffset = 0;
}
}
