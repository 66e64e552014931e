/*
 * Holds an editable garden outline as an ordered list of corners forming a closed polygon. Each
 * added or removed corner rebuilds the list of edges, each with its length rounded to two
 * decimals, and tracks the longest edge, which insertCornerAtLongestLine splits at its midpoint.
 * The remaining methods compute the enclosed area, shift the outline so its smallest coordinates
 * become zero, and report the largest x and y as width and length.
 */
package evsaria.gardenassistant.model;

import java.util.ArrayList;
import java.util.Iterator;

public class GardenShape {
    private static final double DEFAULT_LENGTH = 12.0d;
    private static final double DEFAULT_WIDTH = 8.0d;
    private Line longestLine;
    public double lengthInMeters = DEFAULT_LENGTH;
    public ArrayList<Line> lines = new ArrayList();
    public ArrayList<Corner> corners = new ArrayList();
    public double widthInMeters = DEFAULT_WIDTH;

    public static class Corner {
        public double x;
        public double y;

        public Corner(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Line {
        public Corner from;
        public Corner to;
        /**
         * Filled in by updateLines after construction, not by the constructor.
         */
        public double length;

        public Line(Corner from, Corner to) {
            this.from = from;
            this.to = to;
        }
    }

    // Polygon area by the shoelace formula
    public double getSurfaceArea() {
        // Each step pairs corner i with the previous corner j, starting with the last, so the edge
        // that closes the outline is included. A 2×2 square at (0,0), (2,0), (2,2), (0,2) sums to
        // -8, which gives an area of 4; fewer than three corners give 0.
        int numberOfCorners = this.corners.size();
        int i = 0;
        int j = numberOfCorners - 1;
        double area = 0.0d;
        while (i < numberOfCorners) {
            area += (this.corners.get(j).x + this.corners.get(i).x)
                    * (this.corners.get(j).y - this.corners.get(i).y);
            j = i;
            i++;
        }
        return Math.abs(area / 2.0d);
    }

    /**
     * An index outside the list makes ArrayList.remove throw IndexOutOfBoundsException before the
     * lines are rebuilt.
     */
    public void removeCorner(int i) {
        this.corners.remove(i);
        updateLines();
    }

    private void updateLines() {
        this.longestLine = null;
        this.lines.clear();
        // With fewer than two corners no lines exist and longestLine stays null. With n corners
        // there are n lines, the last one joining back to the first corner.
        if (this.corners.size() >= 2) {
            int total = this.corners.size();
            for (int i = 1; i <= total; i++) {
                Corner corner = this.corners.get(i - 1);
                Corner b = i < total ? this.corners.get(i) : this.corners.get(0);
                Line line = new Line(corner, b);
                this.lines.add(line);
                line.length = getLineLength(corner.x, corner.y, b.x, b.y);
                // The strict comparison keeps the earliest of several equally long lines.
                if (this.longestLine == null || this.longestLine.length < line.length) {
                    this.longestLine = line;
                }
            }
        }
    }

    private double getLineLength(double x1, double y1, double x2, double y2) {
        double sideA = Math.abs(x2 - x1);
        double sideB = Math.abs(y2 - y1);
        // Rounds to two decimals: (0,0) to (1,1) gives 1.41421, stored as 1.41.
        return Math.round(100.0d * Math.sqrt((sideA * sideA) + (sideB * sideB))) / 100.0d;
    }

    public Corner addCorner(double x, double y) {
        Corner newCorner = new Corner(x, y);
        this.corners.add(newCorner);
        updateLines();
        return newCorner;
    }

    /**
     * Needs at least two corners, since longestLine is null otherwise.
     */
    public void insertCornerAtLongestLine() {
        updateLines();
        double x = (this.longestLine.from.x + this.longestLine.to.x) / 2.0d;
        double y = (this.longestLine.from.y + this.longestLine.to.y) / 2.0d;
        // indexOf finds the from corner by reference, because Corner does not override equals. The
        // midpoint goes right after that corner, so for the closing line it is appended at the
        // end, between the last and first corners. Splitting (0,0) to (4,0) adds (2,0).
        this.corners.add(this.corners.indexOf(this.longestLine.from) + 1, new Corner(x, y));
        updateLines();
    }

    // Shifts all corners so the smallest x and y become zero
    public void normalizeCorners() {
        // An empty list leaves nothing to shift. Lines are not rebuilt, because they hold these
        // same Corner objects and a shift keeps their lengths.
        double minX = Integer.MAX_VALUE;
        double minY = Integer.MAX_VALUE;
        Iterator<Corner> it = this.corners.iterator();
        while (it.hasNext()) {
            Corner corner = it.next();
            if (corner.x < minX) {
                minX = corner.x;
            }
            if (corner.y < minY) {
                minY = corner.y;
            }
        }
        it = this.corners.iterator();
        while (it.hasNext()) {
            Corner corner = it.next();
            corner.x -= minX;
            corner.y -= minY;
        }
    }

    /**
     * Starts at 0, so if every corner has a negative x the result is 0; after normalizeCorners it
     * is the outline's extent along x.
     */
    public double getMaxWidth() {
        double maxWidth = 0.0d;
        Iterator<Corner> it = this.corners.iterator();
        while (it.hasNext()) {
            Corner corner = it.next();
            if (corner.x > maxWidth) {
                maxWidth = corner.x;
            }
        }
        return maxWidth;
    }

    public double getMaxLength() {
        double maxLength = 0.0d;
        Iterator<Corner> it = this.corners.iterator();
        while (it.hasNext()) {
            Corner corner = it.next();
            if (corner.y > maxLength) {
                maxLength = corner.y;
            }
        }
        return maxLength;
    }
}
