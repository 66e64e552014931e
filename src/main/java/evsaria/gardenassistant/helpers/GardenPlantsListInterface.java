/*
 * Lets a plant list report which garden plant the user chose.
 */
package evsaria.gardenassistant.helpers;

import evsaria.gardenassistant.model.GardenPlant;

public interface GardenPlantsListInterface {
    void onGardenPlantChoose(GardenPlant gardenPlant);
}
