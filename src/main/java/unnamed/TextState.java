package unnamed;

public final class TextState {

public static int count;

public int index = -1;
public char[] chars;
public int lineStart, lineEnd, cursor;
public int selectionStart, selectionEnd;

} // end class TextState
