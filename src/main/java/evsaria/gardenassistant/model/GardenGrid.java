/*
 * Models a garden as a grid of cells whose size is fixed by the static cellLength and cellWidth.
 * updateSize derives the row and column counts from the garden's dimensions and reallocates the
 * cell array. getCell creates cells lazily. The toggle methods change a cell's gp or p value, but
 * only once that cell is visible.
 */
package evsaria.gardenassistant.model;

public class GardenGrid {
    public static double cellLength = 0.3d;
    public static double cellWidth = 0.3d;
    private Cell[][] cells;
    private int cols;
    private double length;
    private int rows;
    private double width;

    /**
     * visible starts false and is transient, so serializers that skip transient fields leave it
     * out; both toggles leave the cell unchanged until something sets it true.
     */
    public class Cell {
        public int gp;
        public int p;
        public transient boolean visible = false;

        public Cell() {
        }
    }

    public int getRows() {
        return this.rows;
    }

    public int getCols() {
        return this.cols;
    }

    public void updateSize(double length, double width) {
        int oldRows = this.rows;
        int oldCols = this.cols;
        this.width = width;
        this.length = length;
        // Rows come from length and columns from width, each rounded to the nearest whole cell: a
        // length of 2.0 gives round(6.67) = 7 rows.
        this.rows = (int) Math.round(length / cellLength);
        this.cols = (int) Math.round(width / cellWidth);
        if (this.cells == null) {
            // Indexed [column][row], that is [x][y], the same order getCell uses.
            this.cells = new Cell[this.cols][this.rows];
            return;
        }
        // Keep the cells that still fit into the resized grid
        Cell[][] oldCells = this.cells.clone();
        this.cells = new Cell[this.cols][this.rows];
        for (int x = 0; x < this.cols; x++) {
            for (int y = 0; y < this.rows; y++) {
                // Cells inside both the old and new bounds are carried over. Cells beyond the old
                // bounds stay null until getCell creates them, and cells beyond the new bounds are
                // dropped.
                if (x < oldCols && y < oldRows) {
                    this.cells[x][y] = oldCells[x][y];
                }
            }
        }
    }

    public Cell getCell(int x, int y) {
        // Out-of-range coordinates return null rather than throwing.
        if (x < 0 || y < 0 || x >= getCols() || y >= getRows()) {
            return null;
        }
        if (this.cells[x][y] == null) {
            this.cells[x][y] = new Cell();
        }
        return this.cells[x][y];
    }

    public int togglePlant(int x, int y, int plantId, int gardenPlantId) {
        Cell cell = getCell(x, y);
        if (!cell.visible) {
            return cell.gp;
        }
        // Passing the id already stored, or 0, clears gp; any other id replaces it. For example,
        // gp 5 toggled with 5 becomes 0, and toggled with 7 becomes 7.
        if (cell.gp == gardenPlantId || gardenPlantId == 0) {
            cell.gp = 0;
        } else {
            cell.gp = gardenPlantId;
        }
        return cell.gp;
    }

    public int togglePurpose(int x, int y, int purpose) {
        Cell cell = getCell(x, y);
        if (!cell.visible) {
            return cell.p;
        }
        if (cell.p != purpose) {
            cell.p = purpose;
        }
        return cell.p;
    }
}
