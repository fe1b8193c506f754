package unnamed;

import java.util.Vector;

/**
 * Growing list of strings, handed out as an array.
 */
public final class StringList {

private Vector items = new Vector();

public final void add(String s) {
	items.addElement(s);
}

public final String[] toArray() {
	String[] a = new String[items.size()];
	items.copyInto(a);
	return a;
}

} // end class StringList
