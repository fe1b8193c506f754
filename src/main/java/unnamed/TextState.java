/*
 * Plain record of a text entry: characters, age, icon and positions.
 */
package unnamed;

public final class TextState {

public static int next;

public int icon = -1;
public char[] text;
public int age, iconY, iconX;
public int textY, textX;

} // end class TextState
