/*
 * Holds a relation between two groups of plant ids, with a relation_type string and constants for
 * good and bad neighborhood.
 */
package evsaria.gardenassistant.model;

import java.util.ArrayList;

public class PlantRelation {
	public static final String RELATION_TYPE_BAD_NEIGHBORHOOD = "bad_neighborhood";
	public static final String RELATION_TYPE_GOOD_NEIGHBORHOOD = "good_neighborhood";

	public String description;
	public String name;
	public ArrayList<Integer> plants_ids;
	public ArrayList<Integer> related_plants_ids;
	public String relation_type;
}
