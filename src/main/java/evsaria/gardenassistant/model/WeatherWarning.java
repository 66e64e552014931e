/*
 * Holds one weather warning as message, details and when strings, with string constants naming
 * each warning kind, including none.
 */
package evsaria.gardenassistant.model;

public class WeatherWarning {
	public static final String WARNING_DROUGHT = "drought";
	public static final String WARNING_FROST = "frost";
	public static final String WARNING_GROUND_FROST = "ground_frost";
	public static final String WARNING_HEAT = "heat";
	public static final String WARNING_NONE = "none";
	public static final String WARNING_RAIN = "rain";
	public static final String WARNING_SNOW = "snow";
	public static final String WARNING_WIND = "wind";

	public String details;
	public String message;
	public String when;
}
