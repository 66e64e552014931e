/*
 * Holds a question's body, category, garden id and id.
 */
package evsaria.gardenassistant.model;

public class Question {
    public String body;
    public String category;
    public int garden_id;
    public int id;
}
