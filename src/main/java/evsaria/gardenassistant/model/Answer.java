/*
 * Holds an answer's id, category and body text as plain fields.
 */
package evsaria.gardenassistant.model;

public class Answer {
    public int id;
    public String category;
    public String body;
}
