/*
 * Describes one photo by plant id, garden plant id and URL. The constructor leaves id and image
 * unset, and setImage stores an image path afterwards.
 */
package evsaria.gardenassistant.model;

import java.io.Serializable;

public class PlantPhoto implements Serializable {

    private int id;
    private int plant_id;
    private int garden_plant_id;
    private String image;
    private String url;

    public PlantPhoto(int plantId, int gardenPlantId, String url) {
        this.plant_id = plantId;
        this.url = url;
        this.garden_plant_id = gardenPlantId;

    }

    public String getUrl() {
        return url;
    }

    public void setImage(String imagePath) {
        image = imagePath;
    }
}
