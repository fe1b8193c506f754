package unnamed;

/**
 * The countries offered for SMS registration and coin purchases, and the one the player chose.
 * The entries are placeholders (billing data): their numbers reach no operator.
 */
public final class CountryLicense {

	private static final CountryEntry[] countries = {
		new CountryEntry(1, "Country A", "10001", "REG", "1.00", "10002", "BUY", "1.00", 150),
		new CountryEntry(2, "Country B", "20001", "REG", "2.00", "20002", "BUY", "2.00", 150),
		new CountryEntry(3, "Country C", "30001", "REG", "3.00", "30002", "BUY", "3.00", 150),
	};

	/** Index of the chosen entry, -1 for none. */
	public static int selected = -1;

	/**
	 * Selects the entry with the given saved id, or none if no entry has it.
	 */
	public static void init(int countryId) {
		selected = -1;
		for (int i = 0; i < countries.length; i++) {
			if (countries[i].countryId == countryId) {
				selected = i;
			}
		}
	}

	public static CountryEntry getCountry(int index) {
		return countries[index];
	}

	public static int countryCount() {
		return countries.length;
	}
}
