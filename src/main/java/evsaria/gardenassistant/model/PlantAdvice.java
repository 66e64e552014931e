/*
 * Holds one advice entry: its id, name, description and a list of plants.
 */
package evsaria.gardenassistant.model;

import java.util.List;

public class PlantAdvice {
    public String description;
    public int id;
    public String name;
    public List<Plant> plants;
}
