package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing style: measures, wraps and draws strings.
 *
 */
public abstract class Font2 {

	/**
	 * White.
	 */
	public static int focusColor = 0xFFFFFF;
	/**
	 * Light grey.
	 */
	public static int normalColor = 0xC0C0C0;

	/**
	 * Resets the style.
	 */
	public abstract void updateFont();

	/**
	 * Returns the height of a line of text.
	 *
	 * @return line height
	 */
    public abstract int getHeight();

	/**
	 * Returns the width in pixels of the specified string.
	 *
	 * @param aString the string to be measured
	 * @return string width
	 */
    public abstract int getStringWidth(String aString);

	/**
	 * Returns the width in pixels of the specified character.
	 *
	 * @param c the character to be measured
	 */
    public abstract int getCharWidth(char c);

    /**
     * Returns the Font used by the <code>Font2</code>; by default the device's default font.
     *
     * @return the Font object associated to the style
     */
    public Font getFont() {
        return Font.getDefaultFont();
    }

	/**
	 * Draws the specified text at the given position.
	 *
	 * @param graphics graphic context to render the text into
	 * @param aString  the text to be rendered
	 * @param x        the x position
	 * @param y        the y position
	 * @param color    the colour to paint the text in
	 */
    public abstract void drawText(Graphics graphics, String aString, int x, int y, int color);

	/**
	 * Draws the specified text aligned to the given position.
	 *
	 * @param graphics  graphic context to render the text into
	 * @param aString   the string to be painted
	 * @param x         the x of the anchor point
	 * @param y         the y of the anchor point
	 * @param color     the colour to paint the text in
	 * @param alignment 0 for left, 1 for right, anything else for centered
	 */
	public final void drawAligned(Graphics graphics, String aString, int x, int y, int color, int alignment) {
		if (alignment == 0) {
			drawText(graphics, aString, x, y, color);
		} else if (alignment == 1) {
			drawText(graphics, aString, x - getStringWidth(aString), y, color);
		} else {//center *
			drawText(graphics, aString, x - (getStringWidth(aString) / 2), y, color);
		}
	}

    /**
     * Breaks a string into lines according to a given max width, and returns a String array *
     *
     * @param text     text to break; '\n' forces a line break, words are split at spaces *
     * @param maxWidth maximum width in pixels for each line *
     * @return An array of strings, one for each line *
     */
    public final String[] wrap(String text, int maxWidth) {
        String lineText = "";
        int lineWidth = 0;
        String token = "";
        int tokenWidth = 0;
        int spaceWidth = getCharWidth(' ');
        StringList lineList = new StringList();
        text = text + '\n';  // For easier string parsing, just hack the *
        // text string so as to mark its end *

        // Text string parsing routine starts here! *
        for (int t = 0; t < text.length(); ++t) {
            char ch = text.charAt(t);
            if (ch == '\n')  // We have a line break here! *
            {
                // Parse token/line break *
                if (lineWidth + spaceWidth + tokenWidth <= maxWidth) {
                    if (lineWidth == 0)  // Line is empty *
                    {
                        if (tokenWidth == 0)  // Empty token? *
                        {
                            if (t != (text.length() - 1)) {
                                // Allow empty lines during wrapping except for the last line char *
                                lineList.add("");
                            }
                        } else  // Not empty token, just put as a single line *
                        {
                            lineList.add(token);
                        }
                    } else  // Line is not empty *
                    {
                        if (tokenWidth == 0)  // No pending token *
                        {
                            lineList.add(lineText);
                        } else  // Line, a space and the token *
                        {
                            lineList.add(lineText + " " + token);
                        }
                    }
                } else  // Token would surpass maxWidth *
                {
                    if (lineWidth > 0) {
                        lineList.add(lineText);
                    }  // Put line *
                    if (tokenWidth > 0) {
                        lineList.add(token);
                    }  // Put token *
                }
                lineText = "";  // Reset line *
                lineWidth = 0;
                token = "";  // Reset token *
                tokenWidth = 0;
            } else if (ch == ' ')  // We have a space in the text *
            {
                // Parse token/line break *
                if (lineWidth + spaceWidth + tokenWidth <= maxWidth) {
                    if (lineWidth == 0)  // Line is empty *
                    {
                        if (tokenWidth == 0) {
                            lineText = " "; // Put as line *
                            lineWidth = spaceWidth;  // Update width *
                        } else  // Not empty token, just put as a line *
                        {
                            lineText = token;
                            lineWidth = tokenWidth;  // Update width *
                        }
                    } else  // Line is not empty *
                    {
                        if (tokenWidth == 0)  // No pending token *
                        {
                            lineText += " ";  // Put space *
                            lineWidth += spaceWidth;  // Update width *
                        } else  // Line, a space and the token *
                        {
                            lineText += " " + token;  // Put space and token *
                            lineWidth += (spaceWidth + tokenWidth);  // Update width *
                        }
                    }
                } else  // Token would surpass maxWidth *
                {
                    if (lineWidth > 0) {
                        lineList.add(lineText);
                    }  // Put line *
                    lineText = token;  // Move token to line *
                    lineWidth = tokenWidth;  // Update width *
                }
                token = "";  // Reset token *
                tokenWidth = 0;
            } else  // Regular character *
            {
                // Just put in token and put its width *
                token += ch;
                tokenWidth += getCharWidth(ch);
            }
        }

        return (lineList.toArray());
    }
}
