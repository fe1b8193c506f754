package unnamed;

import engine.Settings;

/**
 * Registration check. The table (from /runner.cfg) picks, per two-digit pair of a 15-digit code,
 * which digits of AppInfo.code + "1" + gameId are summed and with which sign; TileUtil.loadLevel
 * walks it the same way to read levels 4 and up.
 */
public final class KeyValidator {

	public static byte[] table;

	/** Reset by TileUtil before it walks the table; nextTableValue reads by index. */
	public static int cursor;

	public static int nextTableValue(int n) {
		return table[n];
	}

	/**
	 * True only if every pair of the code's digits (at 0, 2, 5, 7, 10, 12) matches the sum the
	 * table gives for this device; anything unreadable is false.
	 */
	public static boolean isValidCode(String code) {
		try {
			String s = ArchiveEntry.digitsOnly(code);
			if (s.length() != 15) {
				return false;
			}
			String id = new StringBuffer().append(AppInfo.code).append(1).append(Settings.gameId).toString();
			int[] digits = new int[16];
			for (int i = 0; i < 16; i++) {
				digits[i] = Integer.parseInt(id.substring(i, i + 1));
			}
			cursor = 0;
			int n = 0;
			for (int j = 0; j < 6; j++) {
				int sum = digits[nextTableValue(n)] + 36;
				n++;
				for (int k = 0; k < 7; k++) {
					if (nextTableValue(n) % 2 == 0) {
						sum -= digits[nextTableValue(n + 1)];
					} else {
						sum += digits[nextTableValue(n + 1)];
					}
					n += 2;
				}
				int p = (j << 1) + j / 2;
				if (Integer.parseInt(s.substring(p, p + 2)) != sum) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
