package unnamed;

import engine.Settings;

/**
 * Build information from the application properties (JAD): "App-Code" is the 5-digit build code,
 * "App-Flags" a comma-separated list of build flags (e.g. WOG, NOC). A missing key reads as "":
 * no code, no flags.
 */
public final class AppInfo {

	public static String code = "";

	private static String[] flags = new String[0];

	public static void load() {
		code = Settings.getAppProperty("App-Code");
		flags = ArchiveEntry.splitString(Settings.getAppProperty("App-Flags"), ',');
	}

	/**
	 * Returns true if the flag is in the build's flag list.
	 */
	public static boolean isListed(String flag) {
		for (int i = 0; i < flags.length; i++) {
			if (flags[i].equals(flag)) {
				return true;
			}
		}
		return false;
	}
}
