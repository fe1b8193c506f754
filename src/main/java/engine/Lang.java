/*
 * Holds UI strings read from /lang.txt as UTF-8 and split on ';', and returns them by index.
 */
package engine;

import unnamed.ArchiveEntry;
import unnamed.Banner;

public final class Lang 
{
	public static String[] strings;
	
	public static void loadStrings()
	{
		try
		{
			strings = ArchiveEntry.splitString(new String(Banner.readResource("/lang.txt", true), "UTF-8"), ';');
		}
		catch (Exception e)
		{
			strings = null;
		}
	}
	
	public static String getString(int index)
	{
		if (strings != null)
		{
			if (index >= 0 && index < strings.length)
			{
				return strings[index];
			}
		}
		// A missing table or an out-of-range index yields an empty string.
		return "";
	}

}
