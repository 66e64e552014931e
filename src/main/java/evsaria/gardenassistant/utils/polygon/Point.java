package evsaria.gardenassistant.utils.polygon;

/**
 * A point of the plane, in whatever units the caller uses (the grid views pass pixels).
 */
public class Point {
    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
