/*
 * Holds a plant placed in a garden, with its count, age, planting date, images and the catalogue
 * plant it refers to, and offers a static filter by plant group.
 */
package evsaria.gardenassistant.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GardenPlant {
    public int age;
    public int count;
    public int garden_id;
    public int id = 0;
    public List<Image> images = new ArrayList();
    public int images_count = 0;
    public String name;
    public Plant plant;
    private Date planting_date;
    public int plant_id;
    public String plant_name;

    /**
     * Copies the plant's id and name but leaves the plant field null.
     */
    public GardenPlant(Plant plant, int count, int age) {
        this.plant_id = plant.getId();
        this.plant_name = plant.getName();
        this.count = count;
        this.age = age;
    }

    public GardenPlant() {
    }

    /**
     * A null or empty group returns the given list itself, not a copy. Otherwise each entry's
     * plant and its group must be non-null, because equals is called on the group.
     */
    public static List<GardenPlant> getByPlantGroup(String plantGroup, List<GardenPlant> gardenPlants) {
        List<GardenPlant> gardenPlantsFiltered = new ArrayList();
        if (plantGroup == null || plantGroup.isEmpty()) {
            return gardenPlants;
        }
        for (GardenPlant p : gardenPlants) {
            if (p.plant.getPlantGroup().equals(plantGroup)) {
                gardenPlantsFiltered.add(p);
            }
        }
        return gardenPlantsFiltered;
    }

    public Date getPlantingDate() {
        return this.planting_date;
    }

    public void setPlantingDate(Date plantingDate) {
        this.planting_date = plantingDate;
    }
}
