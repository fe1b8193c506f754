package unnamed;

import engine.Strings;

/**
 * The text is wrapped once in the constructor. height is the line count times the line height and
 * does not change afterwards.
 */
public abstract class TextItem extends MenuEntry
{
	protected String[] lines;
	public int valueIndex;
	public int maxValue;
	
	protected int height;
	
	public TextItem(int nameId, int maxValue, int width, int valueIndex, TextStyle style)
	{
		lines = style.wrap(Strings.get( nameId), width);
		this.maxValue = maxValue;
		this.valueIndex = valueIndex;
		
		this.height = lines.length * style.lineHeight();		
	}
	
	public TextItem(String string, int maxValue, int width, int valueIndex, TextStyle style)
	{
		lines = style.wrap(string, width);
		this.maxValue = maxValue;
		this.valueIndex = valueIndex;
		
		this.height = lines.length * style.lineHeight();		
	}
	
	
	public int getHeight()
	{
		return height;
	}
	
}
