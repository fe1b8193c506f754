/*
 * Menu row for one upgradeable stat, whose level field indexes the Progress arrays. paint draws an
 * icon, the wrapped name, the current/max count and, while not maxed, the cost beside a currency
 * icon. onResult raises the count and spends points for a positive request id, or lowers it and
 * refunds for a negative one. It never goes below the count held when the item was made. Selecting
 * the row opens the details screen for that index.
 */
package unnamed;

import engine.Globals;
import engine.Strings;

import javax.microedition.lcdui.Graphics;

public final class UpgradeItem extends MenuEntry implements StatusListener {
	private int level;

	private String[] lines;

	private String costText;
	
	private int h;

	private int textOffset;
	
	private int minLevel;
	
	public UpgradeItem(int level)
	{
		this.level = level;
		// Count at construction; onResult never lowers the count below it.
		minLevel = Progress.levels[this.level];
		createStrings();
	}
	
	private void createStrings()
	{
		// The wrap width leaves room for the icon, a margin of 22 or 15 pixels, and three digit
		// widths for the count on the right.
		lines = Globals.font.wrap(Strings.get(nameId(level)),
				Globals.screenWidth - MapScreen.iconSprite.width - (Globals.largeScreen ? 22 : 15) - Globals.font.charWidth('8') * 3);
		int count = lines.length;
		// At least two lines, because the cost is drawn on the second line.
		if (count < 2)
		{
			count = 2;
		}
		
		// Example: two lines of 12 pixels give h 29; on a large screen it is raised to 40, and
		// textOffset becomes (40 - 24) / 2 = 8.
		this.h = count*Globals.font.lineHeight() + 5;
		if (Globals.largeScreen && this.h < 40)
		{
			this.h = 40;
		}
		this.textOffset = (this.h - count*Globals.font.lineHeight())/2;
		costText = Integer.toString(Progress.costs[level]);
	}

	public final int getHeight() {
		return h;
	}
	
	public final void paint(Graphics g, int y)
	{
		y += textOffset - 2;
		int x = Globals.largeScreen ? 6 : 2;

		// Indices 0, 1, 8 and 9 use altIconSprite frames 0 to 3; 2 and 3 use iconSprite frames 4
		// and 8; any other uses frame index plus 6, so 4 gives frame 10.
		if (level == 0 || level == 1) {
			MapScreen.altIconSprite.drawFrame(g, level, x, y);
			x += MapScreen.iconSprite.width + 2;
		} else if (level == 8) {
			MapScreen.altIconSprite.drawFrame(g, 2, x, y);
			x += MapScreen.iconSprite.width + 2;
		} else if (level == 9) {
			MapScreen.altIconSprite.drawFrame(g, 3, x, y);
			x += MapScreen.iconSprite.width + 2;
		} else if (level == 2) {
			MapScreen.iconSprite.drawFrame(g, 4, x, y);
			x += MapScreen.iconSprite.width + 2;
		} else if (level == 3) {
			MapScreen.iconSprite.drawFrame(g, 8, x, y);
			x += MapScreen.iconSprite.width + 2;
		} else {
			MapScreen.iconSprite.drawFrame(g, level + 6, x, y);
			x += MapScreen.iconSprite.width + 2;
		}

		y += 2;
		
		String v = Integer.toString(Progress.levels[level]);
		v += "/";
		v += Integer.toString(Progress.maxLevels[level]);		

		int lineY = y;
		for (int i = 0; i < lines.length; i++)
		{
			Globals.font.drawString(g, lines[i], 
					x, lineY, (this.selected)?TextStyle.selectedColor:TextStyle.normalColor);
			lineY += Globals.font.lineHeight();
		}
		
		Globals.font.drawString(g, v , 
				Globals.screenWidth - 6, y, (this.selected)?TextStyle.selectedColor:TextStyle.normalColor, 1);
		y += Globals.font.lineHeight();
		
		
		// The cost is shown only while the count is below its maximum.
		if(Progress.levels[this.level] < Progress.maxLevels[this.level])
		{			
			int colour = 0;
			if(Progress.canUpgrade(this.level))
			{
				colour = (this.selected)?TextStyle.selectedColor:TextStyle.normalColor;
			}
			else
			{
				// Bright or dark red, depending on selection, when the upgrade is not possible.
				colour = (this.selected)?16711680:8388608;
			}
			Globals.font.drawString(g, costText, 
					Globals.screenWidth - ((Globals.largeScreen)?12:8) - MapScreen.currencySprite.width, y,
					colour, 1);
		
			MapScreen.currencySprite.drawFrame(g, 1, 
					Globals.screenWidth - ((Globals.largeScreen)?10:6) - MapScreen.currencySprite.width, y + (Globals.font.lineHeight() - MapScreen.currencySprite.height)/2);
		}
	}

	public final void onResult(int requestId, boolean successful) {
		// Nothing changes in either direction unless canUpgrade allows it for this index.
		if (Progress.canUpgrade(level)) {
			if (requestId > 0) {
				if (Progress.levels[level] < Progress.maxLevels[level]) {
					Progress.levels[level]++;
					Progress.setPoints(Progress.points - Progress.costs[level]);
				}
			} else if (requestId < 0) {
				if (Progress.levels[level] > minLevel) {
					Progress.levels[level]--;
					Progress.setPoints(Progress.points + Progress.costs[level]);
				}
			}
		}
	}

	
	public final void select() 
	{
		MenuScreen.instance.showDetails(level);
	}
	
	/**
	 * Maps an index to a Strings id: 8 and 9 give 189 and 190, any other gives 78 plus the index,
	 * so 3 gives 81.
	 */
	public static int nameId(int level) {
		if (level == 8) {
			return 189;
		} else if (level == 9) {
			return 190;
		} else {
			return 78 + level;
		}
	}

}
