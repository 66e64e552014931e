/*
 * Holds an email invitation to a garden; the two-argument constructor stores the label as name and
 * leaves activated false.
 */
package evsaria.gardenassistant.model;

public class GardenInvitation {
    public boolean activated = false;
    public String email;
    public int garden_id;
    public int id;
    public String name;

    public GardenInvitation(String email, String label) {
        this.email = email;
        this.name = label;
    }

    public GardenInvitation() {
    }
}
