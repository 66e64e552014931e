/*
 * Shows a garden project as a grid of cell views, one per GardenGrid cell, lets the user paint
 * purpose values or plants onto cells by touch, and outlines the garden shape over them. init must
 * run first: it sizes the grid model from the shape, builds the cell views and turns on drawing.
 * On a size change or draw, updateGrid scales the shape corners from meters to pixels, builds a
 * path and polygon, and gives each cell whose centre lies inside the polygon its purpose
 * background and marks it visible. A finger-up on a visible cell is handled by mode: in purpose
 * mode it toggles purpose, in plant mode it toggles the selected plant, and with no plant selected
 * it sets a pulsing placeholder and runs the callback so setSelectedPlant can fill that cell.
 */
package evsaria.gardenassistant.activities.garden_project;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evsaria.gardenassistant.helpers.PlantIconHelper;
import evsaria.gardenassistant.model.GardenGrid;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.model.GardenShape;
import evsaria.gardenassistant.utils.GardenProjectManager;
import evsaria.gardenassistant.utils.polygon.Point;
import evsaria.gardenassistant.utils.polygon.Polygon;

public class GardenGridView extends GridLayout {
    public static final int MODE_PURPOSE = 1;
    public static final int MODE_PLANTS = 2;
    public static final int DEFAULT_SELECTED_PURPOSE_TYPE = 2;
    public static final int DEFAULT_SELECTED_PURPOSE_SIZE = 1;
    /**
     * Cell size in pixels, used for the layout params in fillGrid and to map touch coordinates to
     * cell indices in onTouchEvent.
     */
    private static int gridCellWith = 64;
    private static int gridCellHeight = 64;
    /**
     * Indexed [column][row], matching gardenGrid.getCell(col, row); fillGrid refills it with fresh
     * views.
     */
    private ViewGroup[][] grid;
    public GardenShape gardenShape;
    private GardenGrid gardenGrid;
    private Context context;
    private boolean detailPlantView = false;
    private int mode = MODE_PURPOSE;
    private int selectedPurpose = DEFAULT_SELECTED_PURPOSE_TYPE;
    private int purposeStrokeSize = DEFAULT_SELECTED_PURPOSE_SIZE;
    private int plantStrokeSize = 1;
    private GardenPlant selectedPlant;
    /**
     * Cell coordinates of the pulsing placeholder waiting for a plant choice; null when no
     * placeholder is pending.
     */
    private Point selectedPlantPlaceholderCords;
    private Runnable selectPlantCallback;
    /**
     * onDraw returns early until init has set gardenShape and gardenGrid, which updateGrid reads.
     */
    private boolean initialized = false;
    /**
     * Last canvas size handled by updateGrid; it skips the rebuild when a new size matches these,
     * and they stay 0 until a positive size arrives.
     */
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    /**
     * The garden outline in pixel coordinates; shapePolygon holds the same corners for the
     * point-in-shape tests on cell centres.
     */
    private Path shapePath;
    private Polygon shapePolygon;

    public GardenGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public GardenGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public GardenGridView(Context context) {
        this(context, null);
        this.context = context;
    }

    public void init(GardenShape shape, GardenGrid grid, int mode) {
        this.mode = mode;
        removeAllViews();
        this.gardenShape = shape;
        this.gardenGrid = grid;

        // The model is resized before the cell array is allocated because getCols and getRows are
        // read right after.
        grid.updateSize(shape.getMaxLength(), shape.getMaxWidth());

        shape.normalizeCorners();

        // Dimensions are columns by rows, so every index into grid is [column][row].
        this.grid = new RelativeLayout[this.gardenGrid.getCols()][this.gardenGrid.getRows()];

        setRowCount(this.gardenGrid.getRows());
        setColumnCount(this.gardenGrid.getCols());
        this.fillGrid();
        // A ViewGroup skips onDraw by default; without this the garden outline would never be
        // drawn.
        setWillNotDraw(false);
        initialized = true;
    }

    public void setPurpose(int purpose) {
        this.selectedPurpose = purpose;
    }

    public void setPurposeStrokeSize(int size) {
        this.purposeStrokeSize = size;
    }

    public GardenPlant getSelectedPlant() {
        return selectedPlant;
    }

    public void setSelectPlantCallback(Runnable callback) {
        this.selectPlantCallback = callback;
    }

    public void setPlantStrokeSize(int size) {
        this.plantStrokeSize = size;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Not forced, so the outline and cell backgrounds are rebuilt only for a positive size
        // that differs from the last one.
        this.updateGrid(w, h, false);
    }

    /**
     * Scales meters to pixels by canvas width over the shape's max width; with a 640 px canvas and
     * a 10 m width, a corner at 2.5 m lands at 2.5 * 64 = 160 px.
     */
    private float getXPositionInPixels(double positionMeters) {
        return (float) (positionMeters * (canvasWidth / gardenShape.getMaxWidth()));
    }

    /**
     * The same scaling on the vertical axis, using canvas height and the shape's max length.
     */
    private float getYPositionInPixels(double positionMeters) {
        return (float) (positionMeters * (canvasHeight / gardenShape.getMaxLength()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();

        final float x = ev.getX();
        final float y = ev.getY();

        // Floor of pixel position over cell size gives the cell index, for example x = 130 gives
        // 130 / 64 = 2.03, so column 2; a negative x floors to -1 and fails the bounds check
        // below.
        int gridX = (int) Math.floor(x / gridCellWith);
        int gridY = (int) Math.floor(y / gridCellHeight);

        if (gridX >= 0 && gridY >= 0 && gridX < gardenGrid.getCols() && gridY < gardenGrid.getRows()) {
            GardenGrid.Cell cell = gardenGrid.getCell(gridX, gridY);

            // Touches on hidden cells are consumed but change nothing.
            if (cell.visible == false) {
                return true;
            }

            // Returning true for every action, including ACTION_DOWN, keeps the gesture's later
            // events coming to this view, so the cell acts only on ACTION_UP.
            if (action == MotionEvent.ACTION_UP) {
                this.gridCellTouched(gridX, gridY);
            }
            return true;
        }

        // Touches outside the grid are not consumed.
        return false;
    }

    private void removePlantPlaceholder() {
        if (this.selectedPlantPlaceholderCords != null) {
            ViewGroup view = grid[(int) this.selectedPlantPlaceholderCords.x][(int) this.selectedPlantPlaceholderCords.y];
            // Only the pulse is stopped; callers reset or overwrite the stored coordinates
            // themselves.
            view.clearAnimation();
        }
    }

    private void setPlantPlaceholder(int cellX, int cellY) {
        // Stops the previous pulse first, so at most one cell pulses at a time.
        this.removePlantPlaceholder();

        this.selectedPlantPlaceholderCords = new Point(cellX, cellY);
        ViewGroup view = grid[cellX][cellY];

        final Animation animation = new AlphaAnimation(0.2F, 1.0F); // Pulse alpha between 0.2 and fully visible
        animation.setDuration(100); // duration - 100 milliseconds
        animation.setStartOffset(20); // start animation after 20 milliseconds
        animation.setRepeatMode(Animation.REVERSE); // Reverse direction on each repeat
        animation.setRepeatCount(Animation.INFINITE);

        view.startAnimation(animation);
    }

    private void gridCellTouched(int cellX, int cellY) {
        if (this.mode == MODE_PURPOSE) {
            this.togglePurpose(cellX, cellY, this.purposeStrokeSize);
        }

        if (this.mode == MODE_PLANTS && selectedPlant != null) {
            this.togglePlant(cellX, cellY, this.plantStrokeSize);
        }

        // The placeholder is stored before the callback runs, so a later setSelectedPlant finds
        // the pending cell and fills it.
        if (this.mode == MODE_PLANTS && selectedPlant == null) {
            this.setPlantPlaceholder(cellX, cellY);
            if (this.selectPlantCallback != null) {
                this.selectPlantCallback.run();
            }
        }
    }

    /**
     * Applies a size by size square whose top-left corner is the touched cell; cells past the grid
     * edge are skipped, so size 2 at the last column touches only that column's two rows.
     */
    private void togglePurpose(int x, int y, int size) {
        for (int i = x; i < x + size; i++) {
            for (int j = y; j < y + size; j++) {
                if (i >= 0 && i < gardenGrid.getCols() && j >= 0 && j < gardenGrid.getRows()) {
                    int newPurposeValue = gardenGrid.togglePurpose(i, j, this.selectedPurpose);
                    RelativeLayout gridCell = (RelativeLayout) grid[i][j];

                    // The background comes from the value the model returns, so the view always
                    // shows the model's new state.
                    int bResId = GardenGridPurposeStyle.getBackgroundResource(newPurposeValue);
                    gridCell.setBackgroundResource(bResId);
                }
            }
        }
    }

    private void addPlantToGridCell(GardenPlant gp, RelativeLayout gridCell) {
        // Old children are removed first so repeated toggles never stack icons; a null plant
        // leaves the cell empty.
        gridCell.removeAllViews();

        if (gp != null) {
            ImageView icon = new ImageView(gridCell.getContext());
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(GridLayout.LayoutParams.WRAP_CONTENT,
                    GridLayout.LayoutParams.WRAP_CONTENT);
            iconParams.setMargins(2, 2, 2, 2);
            icon.setLayoutParams(iconParams);
            icon.setImageDrawable(PlantIconHelper.getIcon(gp.plant.getIcon(), gp.plant.getPlantGroup()));

            // In detail view the icon is faded so the name label drawn over it stays readable.
            if (detailPlantView) {
                icon.setAlpha(0.3F);
            }

            gridCell.addView(icon);
        }

        if (gp != null && detailPlantView) {
            TextView plantName = new TextView(gridCell.getContext());
            final RelativeLayout.LayoutParams plantNameParams = new RelativeLayout.LayoutParams(
                    GridLayout.LayoutParams.MATCH_PARENT,
                    GridLayout.LayoutParams.WRAP_CONTENT);

            plantNameParams.setMargins(4, 4, 4, 4);
            plantNameParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            plantName.setLayoutParams(plantNameParams);
            plantName.setSingleLine(false);
            plantName.setEllipsize(TextUtils.TruncateAt.END);
            plantName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            plantName.setGravity(Gravity.CENTER);
            plantName.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

            // The size is in scaled pixels, kept small to fit inside a 64 px cell.
            plantName.setTextSize(4);

            plantName.setText(gp.plant_name);
            gridCell.addView(plantName);
        }
    }

    /**
     * Uses the same square stroke and edge clipping as togglePurpose; selectedPlant must be
     * non-null because its ids are read for every cell.
     */
    private void togglePlant(int x, int y, int size) {
        for (int i = x; i < x + size; i++) {
            for (int j = y; j < y + size; j++) {
                if (i >= 0 && i < gardenGrid.getCols() && j >= 0 && j < gardenGrid.getRows()) {
                    RelativeLayout gridCell = (RelativeLayout) grid[i][j];

                    gardenGrid.togglePlant(i, j, selectedPlant.plant_id, selectedPlant.id);
                    this.addPlantToGridCell(this.selectedPlant, gridCell);
                }
            }
        }
    }

    private void fillGrid() {
        // Clearing first lets setDetailPlantsView call this again to replace the cells rather than
        // add a second set.
        this.removeAllViews();

        for (int i = 0; i < gardenGrid.getCols(); i++) {
            for (int j = 0; j < gardenGrid.getRows(); j++) {
                // Each cell is placed by explicit row and column specs with the fixed cell size,
                // so layout order does not depend on insertion order.
                final GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams();
                cellParams.setGravity(Gravity.FILL_HORIZONTAL);
                cellParams.rowSpec = GridLayout.spec(j);
                cellParams.columnSpec = GridLayout.spec(i);
                cellParams.width = gridCellWith;
                cellParams.height = gridCellHeight;
                this.grid[i][j] = this.createView(context, gardenGrid.getCell(i, j));

                this.addView(this.grid[i][j], cellParams);
            }
        }
    }

    private ViewGroup createView(Context context, GardenGrid.Cell cell) {
        RelativeLayout gridCell = new RelativeLayout(context);

        // A hidden cell is made INVISIBLE, not GONE, so it keeps its slot and the other cells stay
        // aligned with their indices.
        if (mode == MODE_PURPOSE && cell.visible == true) {
            gridCell.setBackgroundResource(GardenGridPurposeStyle.getBackgroundResource(cell.p));
        } else if (cell.visible == false) {
            gridCell.setVisibility(View.INVISIBLE);
        }

        if (mode == MODE_PLANTS && cell.visible == true) {
            // Plant mode resolves the cell's stored plant reference through the project manager
            // and draws its icon.
            GardenPlant gardenPlant = GardenProjectManager.getInstance().getGardenPlant(cell.gp);
            this.addPlantToGridCell(gardenPlant, gridCell);
        }

        return gridCell;
    }

    private void drawGardenShape(Canvas canvas) {
        // The path is null until updateGrid has run with a usable canvas size.
        if (shapePath != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(8);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(shapePath, paint);
        }
    }

    private void updateGrid(int canvasWidth, int canvasHeight, boolean force) {
        // force bypasses the size check; setDetailPlantsView uses it because freshly built cells
        // lack the shape-based backgrounds.
        if (force == true || (canvasWidth > 0 && canvasHeight > 0 && (canvasWidth != this.canvasWidth || canvasHeight != this.canvasHeight))) {
            this.canvasWidth = canvasWidth;
            this.canvasHeight = canvasHeight;

            Polygon.Builder shapePolygonBuilder = new Polygon.Builder();
            this.shapePath = new Path();
            boolean first = true;

            for (GardenShape.Corner corner : gardenShape.corners) {
                float posX = getXPositionInPixels(corner.x);
                float posY = getYPositionInPixels(corner.y);

                shapePolygonBuilder.addVertex(new Point(posX, posY));

                if (first) {
                    // The path starts at the first corner; close() later joins the last corner
                    // back to it.
                    this.shapePath.moveTo(posX, posY);
                }
                this.shapePath.lineTo(posX, posY);

                first = false;
            }

            this.shapePath.close();

            this.shapePolygon = shapePolygonBuilder.build();

            for (int col = 0; col < gardenGrid.getCols(); col++) {
                for (int row = 0; row < gardenGrid.getRows(); row++) {
                    View view = grid[col][row];

                    // Cell centre in pixels, for example column 3 gives 3 * 64 + 32 = 224.
                    int x = col * 64 + 32;
                    int y = row * 64 + 32;
                    Point p = new Point(x, y);

                    // Cells whose centre lies inside the outline get their purpose background and
                    // are marked visible; the rest lose their background.
                    if (this.shapePolygon.contains(p)) {
                        view.setBackgroundResource(GardenGridPurposeStyle.getBackgroundResource(gardenGrid.getCell(col, row).p));
                        gardenGrid.getCell(col, row).visible = true;
                    } else {
                        view.setBackgroundResource(0);
                    }
                }
            }
        }
    }

    /**
     * If a placeholder cell is pending, the newly selected plant is toggled onto it with the
     * current stroke size, and the placeholder is dropped.
     */
    public void setSelectedPlant(GardenPlant plant) {
        this.selectedPlant = plant;

        if (this.selectedPlantPlaceholderCords != null) {
            this.togglePlant((int) this.selectedPlantPlaceholderCords.x, (int) this.selectedPlantPlaceholderCords.y, this.plantStrokeSize);
            this.removePlantPlaceholder();
            this.selectedPlantPlaceholderCords = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (initialized == false) {
            return;
        }

        // Usually a no-op because the size is unchanged, so most draws only stroke the path; it
        // runs before drawing so a resized path is used.
        this.updateGrid(canvas.getWidth(), canvas.getHeight(), false);
        this.drawGardenShape(canvas);
    }

    public void setDetailPlantsView(boolean detailPlantsView) {
        // The grid is rebuilt only when the flag actually changes, and the forced update reuses
        // the stored canvas size to restore the backgrounds.
        if (detailPlantsView && !this.detailPlantView) {
            this.detailPlantView = true;
            this.fillGrid();
            this.updateGrid(this.canvasWidth, this.canvasHeight, true);
        }

        if (!detailPlantsView && this.detailPlantView) {
            this.detailPlantView = false;
            this.fillGrid();
            this.updateGrid(this.canvasWidth, this.canvasHeight, true);
        }
    }
}
