/*
 * Holds one plant's catalogue data: id, names, group, icon, photos, and sowing, seedling and
 * fructification details kept as strings. It is Serializable, so every element of its photo list
 * must be serializable too, which PlantPhoto is. The three-argument constructor sets only id, name
 * and Latin name. All other fields stay null, and photos starts as an empty list.
 */
package evsaria.gardenassistant.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Plant implements Serializable{
    private String common_name;
    private String frost_factor;
    private String fructification_time;
    private String icon;
    private int id;
    private String name;
    private String plant_group;
    private ArrayList<PlantPhoto> photos = new ArrayList();
    private String seedling_duration;
    private String sowing_distance_plants;
    private String sowing_distance_rows;
    private String sowing_seedling_time;
    private String sowing_seeds_time;
    private String latin_name;

    public Plant(int id, String name, String latinName) {
        this.id = id;
        this.name = name;
        this.latin_name = latinName;
    }

    public Plant() {
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getLatinName() {
        return this.latin_name;
    }

    public String getCommonName() {
        return this.common_name;
    }

    /**
     * Is null for a plant built with either constructor unless it is set elsewhere;
     * GardenPlant.getByPlantGroup calls equals on this value.
     */
    public String getPlantGroup() {
        return this.plant_group;
    }

    /**
     * Returns the live list, so anything a caller adds to it changes this plant.
     */
    public ArrayList<PlantPhoto> getPhotos() {
        return this.photos;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getSowingDistanceRows() {
        return this.sowing_distance_rows;
    }

    public String getSowingDistancePlants() {
        return this.sowing_distance_plants;
    }

    public String getSowingSeedsTime() {
        return this.sowing_seeds_time;
    }

    public String getSowingSeedlingTime() {
        return this.sowing_seedling_time;
    }

    public String getSeedlingDuration() {
        return this.seedling_duration;
    }

    public String getFructificationTime() {
        return this.fructification_time;
    }
}
