package evsaria.gardenassistant.utils.polygon;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed polygon given by its corners in order; the last corner joins the first. Built with
 * {@link Builder}, it answers whether a point lies inside it.
 */
public class Polygon {
    private final List<Point> vertices;

    private Polygon(List<Point> vertices) {
        this.vertices = new ArrayList<>(vertices);
    }

    /**
     * Ray casting: a ray from the point to the right crosses the outline an odd number of times
     * when the point is inside. Edges are taken half-open in y, so a ray through a corner counts
     * once. Fewer than 3 corners enclose nothing.
     */
    public boolean contains(Point point) {
        int count = vertices.size();
        if (count < 3) {
            return false;
        }

        boolean inside = false;
        for (int i = 0, j = count - 1; i < count; j = i++) {
            Point a = vertices.get(i);
            Point b = vertices.get(j);

            if ((a.y > point.y) != (b.y > point.y)) {
                double crossX = a.x + (point.y - a.y) * (b.x - a.x) / (b.y - a.y);
                if (point.x < crossX) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /**
     * Collects the corners in order.
     */
    public static class Builder {
        private final List<Point> vertices = new ArrayList<>();

        public Builder addVertex(Point point) {
            vertices.add(point);
            return this;
        }

        public Polygon build() {
            return new Polygon(vertices);
        }
    }
}
