/*
 * Process-wide static state: user options and identifiers stored in the "mbr_settings" record
 * store, plus the runtime paused and splash flags that the canvas reads. loadSettings reads the
 * stored values or, on any failure, falls back to defaults, builds a 10-character game id and
 * saves it at once. Small helpers wrap app properties, random numbers, vibration, URL launching
 * and system-property lookups, turning missing values into empty strings.
 */
package engine;

import java.util.Random;

import unnamed.ArchiveEntry;
import unnamed.RecordStore;

public final class Settings 
{
	public static boolean musicOn;
	public static boolean soundOn;
	public static int musicVolume;
	public static int soundVolume;
	public static boolean vibrationOn;
	public static int graphicsQuality;
	public static int launchCount;
	
	public static String gameId;
	public static String regKey;
	
	public static String siteUrl = "http://wap.example";
	
	private static Random random = new Random();
	
	public static boolean defaultsUsed;
	
	/**
	 * Starts true, so pause handling and scene input handlers stay off until it is cleared.
	 */
	public static boolean splashActive = true;
	public static boolean paused = false;
	public static boolean checked = false;
	
	public static String getAppProperty(String key)
	{
		String s;
		try
		{
			s = GameMidlet.inst.getAppProperty(key);
		}
		catch (Exception e)
		{
			s = null;
		}
		// Missing properties and lookup failures both come back as an empty string, never null.
		if (s == null)
			s = "";
		return s;
	}
	
	public static String getAppId()
	{
		return "";
	}
	
	/**
	 * Inclusive on both ends and order-free: randomInt(5, 2) swaps through sums to a=2, b=5 and
	 * returns nextInt(4)+2, one of 2..5.
	 */
	public static int randomInt(int a, int b)
	{
		if (b == a)
			return a;

		if (b < a)
		{
			a += b;
			b = a - b;
			a = a - b;
		}
		return random.nextInt(b - a + 1) + a;
	}
	
	public static void vibrate(int amount)
	{
		// The amount argument is ignored, and every call asks for 200 ms.
		GameMidlet.vibrate(200);
	}
	
	public static void log(Object s)
	{
	}
	
	public static void exit()
	{
		GameMidlet.inst.quit();
	}
	
	public static void loadSettings()
	{
		RecordStore r = null;
		try
		{
			r = new RecordStore("mbr_settings", true);
			musicOn = r.getBoolean("mon");
			soundOn = r.getBoolean("son");
			musicVolume = r.getInt("mv");
			soundVolume = r.getInt("sv");
			graphicsQuality = r.getInt("gfx");
			vibrationOn = r.getBoolean("vbr");
			launchCount = r.getInt("cnt");
			gameId = r.getString("gid");
			regKey = r.getString("rk");
			defaultsUsed = false;
			r.clear();
		}
		catch (Exception e)
		{
			if (r != null)
				r.clear();

			musicOn = true;
			soundOn = true;
			musicVolume = 5;
			soundVolume = 5;
			graphicsQuality = 7;
			vibrationOn = true;
			defaultsUsed = true;
			launchCount = -1;
			
			// game id
			
			String s = getImei();			
			// Without a device id, 10 characters are built: even positions are random digits and
			// odd positions take the millis string from its end, so millis ending in 54321 give
			// ?1?2?3?4?5, each ? a random digit.
			if (s.equals(""))
			{
				String t = Long.toString(System.currentTimeMillis());
				int p = 0;
				s = "";
				for (int i = 0; i < 10; i++)
				{
					if ((i & 1) != 0)
					{
						p++;
						s += t.charAt(t.length() - p);
					}
					else
					{
						s += Integer.toString(randomInt(0, 9));
					}
				}
			}
			else
			{
				// A device id is fitted to 10 digits: a longer one keeps its last 10 and a shorter
				// one is left-padded with zeros, so 12345 becomes 0000012345.
				if (s.length() >= 10)
				{
					s = s.substring(s.length() - 10, s.length());
				}
				else
				{
					while (s.length() < 10)
						s = "0" + s;
				}
			}
			gameId = s;
			regKey = "";			
			
			saveSettings();
		}
	}
	
	public static void saveSettings()
	{
		RecordStore r = new RecordStore("mbr_settings", false);
		r.putBoolean("mon", musicOn);
		r.putBoolean("son", soundOn);
		r.putLong("mv", musicVolume);
		r.putLong("sv", soundVolume);
		r.putLong("gfx", graphicsQuality);
		r.putBoolean("vbr", vibrationOn);
		r.putLong("cnt", launchCount);
		r.putString("gid", gameId);
		r.putString("rk", regKey);
		r.save();
		r.clear();
	}
	
	public static boolean openUrl(String url, boolean forceExit)
	{
		boolean result;
		try
		{
			// Returns false only when platformRequest throws; otherwise the app quits if the
			// platform needs that before handling the request or forceExit is set, and true is
			// returned.
			result = GameMidlet.inst.platformRequest(url);
		}
		catch (Exception e)
		{
			url += " not found or cancelled";
			return false;
		}
		if (result || forceExit)
		{
			GameMidlet.inst.quit();
		}
		return true;
	}
	
	public static String getImei()
	{
		String s = null;
		
		String plaform = null;
		try
		{
			plaform = System.getProperty("microedition.platform");			
		}
		catch (Exception e)
		{
			
		}
		// Picks a vendor-specific system property by matching a vendor name inside the platform
		// string; one vendor branch tries three property names in turn.
		if (plaform != null)
		{				
			try
			{
				if (plaform.indexOf("Sony") >= 0)
				{
					s = System.getProperty("com.sonyericsson.imei");
				}
				else if (plaform.indexOf("Samsung") >= 0)
				{
					s = System.getProperty("com.samsung.imei");
				}
				else if (plaform.indexOf("Moto") >= 0)
				{
					s = System.getProperty("com.motorola.IMEI");
				}
				else if (plaform.indexOf("Nokia") >= 0)
				{
					s = System.getProperty("phone.imei");
					if (s == null)
					{
						s = System.getProperty("com.nokia.IMEI");						
					}						
					if (s == null)
					{
						s = System.getProperty("com.nokia.mid.imei");						
					}						
				}
				else if (plaform.indexOf("Siemens") >= 0)
				{
					s = System.getProperty("com.siemens.imei");
				}
			}
			catch (Exception e)
			{
				s = null;
			}
		}
		if (s == null)
			s = "";
		
		// Falls back to a generic property when no vendor branch produced a value.
		if (s.equals(""))
		{
			try
			{
				s = System.getProperty("IMEI");
			}
			catch (Exception e)
			{
				s = null;
			}
		}
		if (s == null)
			s = "";
		
		if (!s.equals(""))
		{
			s = ArchiveEntry.digitsOnly(s);
		}
		return s;
	}
	
	public static boolean checkIntegrity()
	{
		try
		{
			// Builds a property name from these char codes and passes only if that property
			// exists, its tail matches the midlet class name by character-code sum, and a second
			// property, named with the last code raised by one, is absent.
			int[] p = {77, 73, 68, 108, 101, 116, 45, 49};
			String key = "";
			for (int i = 0; i < p.length; i++)
			{
				key += (char)p[i];
			}
			String s = getAppProperty(key);
			if (s.equals(""))
			{
				return false;
			}
			
			String className = GameMidlet.inst.getClass().getName();

			// Only the last className.length() characters are compared; a shorter value throws,
			// and the catch returns false.
			s = s.substring(s.length() - className.length(), s.length());

			int code1 = 0;
			for (int i = 0; i < s.length(); i++)
			{
				code1 += s.charAt(i);
			}
			int code2 = 0;
			for (int i = 0; i < className.length(); i++)
			{
				code2 += className.charAt(i);
			}
			if (code1 != code2)
			{
				return false;
			}	
			
			// part 2
			
			p[7]++;
			key = "";
			for (int i = 0; i < p.length; i++)
			{
				key += (char)p[i];
			}
			
			s = getAppProperty(key);
			if (s.equals(""))
			{
				return true;
			}
			
			return false;
		}
		catch (Exception e)
		{
			
		}
		return false;
	}
	
	public static String getDeviceModel()
	{
		String s = System.getProperty("microedition.platform");
		if (s != null)
		{
			// The generic "j2me" value counts as unknown, so device.model is used instead.
			if (s.equals("j2me"))
				s = null;
		}
		String t = System.getProperty("device.model");
		
		if (s == null)
			s = t;
		if (s == null)
			s = "";
		return s;
	}
}
