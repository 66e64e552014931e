/*
 * Holds a warning between two plants (its name, description and type). It also checks whether a
 * list already has a warning for the same pair of plants, in either direction, by comparing plant
 * ids.
 */
package evsaria.gardenassistant.model.view;

import evsaria.gardenassistant.model.Plant;

import java.util.List;

public class PlantWarning {

    public Plant plantFrom;
    public Plant plantTo;

    public String name;
    public String description;
    public String warning_type;

    public PlantWarning(Plant plantFrom, Plant plantTo, String name, String description, String warning_type) {
        this.plantFrom = plantFrom;
        this.plantTo = plantTo;
        this.name = name;
        this.description = description;
        this.warning_type = warning_type;
    }

    /**
     * Matches on ids only, so a warning from plant A to plant B and one from B to A count as the
     * same pair, whatever their names or types. An empty list returns false.
     */
    public static boolean checkWarningForPlantsExists(List<PlantWarning> plantWarnings, PlantWarning warning) {
        for(PlantWarning w : plantWarnings){
            if((w.plantFrom.getId() == warning.plantFrom.getId() && w.plantTo.getId() == warning.plantTo.getId())
                    || (w.plantTo.getId() == warning.plantFrom.getId() && w.plantFrom.getId() == warning.plantTo.getId())){
                return true;
            }
        }

        return false;
    }
}
