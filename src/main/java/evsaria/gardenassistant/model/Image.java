/*
 * Holds an image's description, media id, full URL and thumbnail URL.
 */
package evsaria.gardenassistant.model;

public class Image {
    public String description;
    public int media_id;
    public String thumb_url;
    public String url;
}
