/*
 * Base menu item that word-wraps its label, given either as a Lang string id or as text, to a
 * width. It keeps the pixel height of the wrapped lines, plus a value index and maximum for
 * subclasses.
 */
package unnamed;

import engine.Lang;

public abstract class TextItem extends MenuItem
{
	protected String[] lines;
	public int valueIndex;
	public int maxValue;
	
	protected int height;
	
	public TextItem(int nameId, int maxValue, int width, int valueIndex, Font2 style)
	{
		lines = style.wrap(Lang.getString( nameId), width);
		this.maxValue = maxValue;
		this.valueIndex = valueIndex;
		
		// Line count times font height, e.g. 3 lines of 12 pixels give 36.
		this.height = lines.length * style.getHeight();		
	}
	
	public TextItem(String string, int maxValue, int width, int valueIndex, Font2 style)
	{
		lines = style.wrap(string, width);
		this.maxValue = maxValue;
		this.valueIndex = valueIndex;
		
		this.height = lines.length * style.getHeight();		
	}
	
	
	public int getHeight()
	{
		return height;
	}
	
}
