/*
 * Plain data object for one garden: name, location, surfaces, irrigation flags, owner and invited
 * people. Fields are private and reached only through getters and setters. id, user_id and
 * is_shared have no setters, so client code can only read them. Until a stored copy comes back, id
 * stays 0, as the tests pass new gardens to storeGarden and read getId() from the reply.
 */
package evsaria.gardenassistant.model;

import java.util.ArrayList;
import java.util.List;

public class Garden {
    /**
     * 0 marks a garden not yet stored; no setter changes it.
     */
    private int id = 0;
    private String name;
    private String city;
    private String state;
    private String area;
    private double surface;
    private double grass_surface;
    /**
     * Both equipment flags default to false until set.
     */
    private boolean irrigation_system = false;
    private boolean rain_sensor = false;
    private int user_id;
    /**
     * Defaults to false; no setter, so only a read-back copy can be true.
     */
    private boolean is_shared = false;
    /**
     * Starts empty, but setInvites may replace it with any list, null included.
     */
    private List<String> invites = new ArrayList<>();

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getArea() {
        return this.area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public double getSurface() {
        return this.surface;
    }

    public void setSurface(double surface) {
        this.surface = surface;
    }

    public double getGrassSurface() {
        return this.grass_surface;
    }

    public void setGrassSurface(double grassSurface) {
        this.grass_surface = grassSurface;
    }

    public boolean getIrrigationSystem() {
        return this.irrigation_system;
    }

    public void setIrrigationSystem(boolean irrigationSystem) {
        this.irrigation_system = irrigationSystem;
    }

    public boolean getRainSensor() {
        return this.rain_sensor;
    }

    public void setRainSensor(boolean rainSensor) {
        this.rain_sensor = rainSensor;
    }

    /**
     * Id of the owner.
     */
    public int getUserId() {
        return this.user_id;
    }

    /**
     * True when the garden belongs to someone else and was shared with the signed-in user.
     */
    public boolean isShared() {
        return this.is_shared;
    }

    /**
     * Returns the held list itself, so adding to it changes this garden's invites.
     */
    public List<String> getInvites() {
        return this.invites;
    }

    public void setInvites(List<String> invites) {
        this.invites = invites;
    }
}
