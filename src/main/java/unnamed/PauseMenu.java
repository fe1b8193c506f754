/*
 * All state is static, so only one picker exists at a time. open builds the list of held items and
 * lays out a centred grid sized by the slot frame. update runs the opening animation, and paint
 * draws the growing background, then the grid once fully open. keyPressed and pointerPressed move
 * the cursor, pick an item through select, or close the picker by clearing isOpen.
 */
package unnamed;

import engine.Scene;

import javax.microedition.lcdui.Graphics;

/**
 * Item picker opened with '*': a grid of the items 1 to 13 the player holds, on the dialog
 * background. Choosing one makes it the selected slot that key 5 uses.
 */
public final class PauseMenu
{
	public static boolean isOpen;
	private static int[] items = new int[13];
	private static int count;
	private static int cursor;
	private static int columns;
	private static int panelRows;
	private static int revealed;
	private static int left;
	private static int top;
	
	public static void open()
	{
		count = 0;
		cursor = 0;
		// The cursor starts on the currently selected slot if it is held, otherwise on the first
		// item.
		for (int i = 1; i <= 13; i++)
		{
			if (GameData.itemCounts[i] > 0)
			{
				if (i == GameData.selectedSlot)
					cursor = count;
				items[count++] = i;
			}
		}
		// With nothing held, isOpen is left unchanged, so the picker does not open.
		if (count == 0)
			return;
		int cellW = MapScene.slotFrame.frameWidth;
		int cellH = MapScene.slotFrame.frameHeight;
		int boxH = MapScene.msgboxSprite.frameHeight;
		// Columns fill the box width minus 12 px, capped to the item count. For example, box 176
		// and cell 28 give 164/28 = 5 columns, so 7 items take 2 rows.
		columns = (MapScene.msgboxSprite.frameWidth - 12) / cellW;
		if (columns > count)
			columns = count;
		int rows = (count + columns - 1) / columns;
		// The grid height plus 12 px is rounded up to whole box rows: 2 rows of 28 give 68, which
		// with 16 px rows is (68+15)/16 = 5.
		panelRows = (rows * cellH + 12 + boxH - 1) / boxH;
		left = (Scene.screenWidth - columns * cellW) / 2;
		top = (Scene.screenHeight - rows * cellH) / 2;
		revealed = 0;
		isOpen = true;
	}
	
	// Opening animation: the background grows from the middle of the screen, as the Banner's does.
	public static void update()
	{
		if (revealed < panelRows)
		{
			revealed += 2;
			if (revealed > panelRows)
				revealed = panelRows;
		}
	}
	
	public static void keyPressed(int k)
	{
		if (revealed < panelRows)
			return;
		// Vertical moves jump a full row only if the target exists. Horizontal moves step through
		// list order, running across row ends.
		if ((k == 2 || k == 12) && cursor >= columns)
			cursor -= columns;
		else if ((k == 8 || k == 14) && cursor + columns < count)
			cursor += columns;
		else if ((k == 4 || k == 15) && cursor > 0)
			cursor--;
		else if ((k == 6 || k == 13) && cursor < count - 1)
			cursor++;
		else if (k == 5 || k == 16)
			select(cursor);
		else if (k == 10 || k == 17 || k == 18 || k == 19)
			isOpen = false;
	}
	
	private static void select(int i)
	{
		GameData.selectedSlot = (byte) items[i];
		isOpen = false;
	}
	
	public static void paint(Graphics g)
	{
		Sprite box = MapScene.msgboxSprite;
		Sprite cell = MapScene.slotFrame;
		int y = Scene.screenHeight - box.frameHeight * revealed >> 1;
		for (int i = 0; i < revealed; i++, y += box.frameHeight)
			box.drawFrame(g, 0, (Scene.screenWidth - box.frameWidth) / 2, y);
		if (revealed < panelRows)
			return;
		for (int i = 0; i < count; i++)
		{
			int x = left + i % columns * cell.frameWidth;
			int cy = top + i / columns * cell.frameHeight;
			cell.drawFrame(g, 0, x, cy);
			MapScene.propSprite.drawFrame(g, items[i], x + 1, cy + 1);
			MapScene.drawText(g, GameData.itemCountTexts[items[i]], x + 13, cy + 25, (byte) 2);
			if (i == cursor)
			{
				g.setColor(0xFFFFFF);
				g.drawRect(x, cy, cell.frameWidth - 1, cell.frameHeight - 1);
			}
		}
	}
	
	// A tap on an item selects it; a tap anywhere else closes the picker.
	public static void pointerPressed(int x, int y)
	{
		// Integer division rounds toward zero, so taps just left of or above the grid would give
		// column or row 0. The explicit x >= left and y >= top checks reject those taps. The i <
		// count check rejects empty last-row cells and taps below the grid.
		int col = (x - left) / MapScene.slotFrame.frameWidth;
		int i = (y - top) / MapScene.slotFrame.frameHeight * columns + col;
		if (x >= left && y >= top && col < columns && i < count)
			select(i);
		else
			isOpen = false;
	}
}
