/*
 * Lists the spans a postponement can use, each carrying a Polish label that toString returns.
 */
package evsaria.gardenassistant.model;

public enum PostponeSpans {
	M15("o 15 minut"),
	M30("o 30 minut"),
	M60("o 60 minut"),
	D1("o dzień"),
	D2("o 2 dni"),
	D7("o tydzień");

	private String thePostpone;

	private PostponeSpans(String Postpone) {
		this.thePostpone = Postpone;
	}

	/**
	 * Labels come back in declaration order, so item i matches values()[i].
	 */
	public static CharSequence[] getItems() {
		CharSequence[] items = new CharSequence[PostponeSpans.values().length];
		for (int i = 0; i < PostponeSpans.values().length; i++) {
			items[i] = PostponeSpans.values()[i].toString();
		}
		return items;
	}

	public String toString() {
		return thePostpone;
	}
}
