package unnamed;

/**
 * One country's SMS billing: the unlock message (number1, text1, cost1), the coin purchase
 * (number2, text2, cost2), the coins one purchase grants (sortIndex) and the id saved in settings.
 */
public final class CountryEntry {

	public String title;

	public String number1;
	public String text1;
	public String cost1;

	public String number2;
	public String text2;
	public String cost2;

	public int sortIndex;

	public int countryId;

	public CountryEntry(int countryId, String title, String number1, String text1, String cost1, String number2, String text2, String cost2, int sortIndex) {
		this.countryId = countryId;
		this.title = title;
		this.number1 = number1;
		this.text1 = text1;
		this.cost1 = cost1;
		this.number2 = number2;
		this.text2 = text2;
		this.cost2 = cost2;
		this.sortIndex = sortIndex;
	}
}
