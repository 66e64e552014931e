/*
 * Draws a garden grid on a SurfaceView from a background thread and lets the user edit it by
 * touch. On each frame, run locks the canvas and rebuilds the viewport from the canvas size and
 * the shape's proportions. It maps that viewport through transformMatrix, which drags in
 * onTouchEvent and pinches in onScale change and fixTrans clamps. It then recomputes cell size and
 * the outline, and paints background, grid lines, outline, purpose fills and plant icons. A tap
 * becomes a cell index that toggles purposes or plants over a square brush, and init must run
 * before the surface is created.
 */
package evsaria.gardenassistant.activities.garden_project;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import evsaria.gardenassistant.helpers.PlantIconHelper;
import evsaria.gardenassistant.model.GardenGrid;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.model.GardenShape;
import evsaria.gardenassistant.utils.GardenProjectManager;
import evsaria.gardenassistant.utils.polygon.Point;
import evsaria.gardenassistant.utils.polygon.Polygon;

public class GardenGridSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Frame budget in milliseconds for 60 frames a second: 1000 / 60 = 16.67, truncated to 16.
     */
    private static final int MAX_FRAME_TIME = (int) (1000.0 / 60.0);

    /**
     * Cell side in pixels, rewritten every frame by updateGrid as the mapped viewport width over
     * the column count, so both stay equal; a 1080 px viewport over 27 columns gives 40.
     */
    public double CELL_WIDTH = 64;
    public double CELL_HEIGHT = 64;
    /**
     * Static inset of each purpose fill, rewritten by drawPurposes to 0 below 20 px cells and 1
     * otherwise, so init reads 2 for gridPaint only if no frame has been drawn yet.
     */
    private static int CELL_BORDER_WIDTH = 2;

    /**
     * Touch states: a first finger down starts DRAG, a pinch switches to ZOOM, a lift returns to
     * NONE; CLICK_SENSITIVITY is the pixel slop per axis under which a lift counts as a tap.
     */
    static final int TOUCH_MODE_NONE = 0;
    static final int TOUCH_MODE_DRAG = 1;
    static final int TOUCH_MODE_ZOOM = 2;
    static final int TOUCH_MODE_CLICK_SENSITIVITY = 10;

    /**
     * gridMode values choosing whether a tap edits cell purposes or cell plants.
     */
    public static final int MODE_PURPOSE = 1;
    public static final int MODE_PLANTS = 2;

    /**
     * Default brush size in cells and default purpose id handed to GardenGrid.togglePurpose.
     */
    public static final int DEFAULT_SELECTED_PURPOSE_SIZE = 1;
    public static final int DEFAULT_SELECTED_PURPOSE_TYPE = 2;

    private SurfaceHolder surfaceHolder;
    private GardenGrid gardenGrid;

    private Paint backgroundPaint;
    private Paint gridPaint;
    private Paint shapePaint;
    private TextPaint plantTextPaint;

    private int canvasWidth;
    private int canvasHeight;

    /**
     * Canvas of the frame in progress, valid only between lockCanvas and unlockCanvasAndPost on
     * the draw thread; drawBackground draws through it.
     */
    private Canvas canvas;
    private Thread drawThread;

    public GardenShape gardenShape;
    /**
     * Outline in unpanned pixel coordinates, used only to decide cell visibility; shapePath holds
     * the same outline in screen pixels with the pan offset added.
     */
    private Polygon shapePolygon;
    private Path shapePath;

    /**
     * surfaceReady gates startDrawThread; drawingActive is polled by the draw loop, which returns
     * once it is false.
     */
    private boolean surfaceReady = false;
    private boolean drawingActive = false;

    private int gridMode = MODE_PURPOSE;
    private int plantStrokeSize = DEFAULT_SELECTED_PURPOSE_SIZE;
    private int purposeStrokeSize = DEFAULT_SELECTED_PURPOSE_SIZE;
    private int selectedPurpose = DEFAULT_SELECTED_PURPOSE_TYPE;
    /**
     * True while zoomLevel exceeds detailPlantViewZoomLevel; drawPlants then writes plant names
     * over the icons.
     */
    private boolean detailPlantView = false;

    private Runnable selectPlantCallback;

    /**
     * orgViewPort is the unzoomed viewport fitted to the canvas; currentViewPort is it mapped
     * through transformMatrix, so its left and top are the pan offset and its width the zoomed
     * content width.
     */
    private RectF orgViewPort;
    private RectF currentViewPort;

    private GardenPlant selectedPlant;
    /**
     * Cell indices, not pixels, of an empty cell tapped with no plant selected; setSelectedPlant
     * plants there.
     */
    private PointF selectedPlantPlaceholderCords;

    /**
     * Pan and zoom: changed on the UI thread by touch and pinch, read on the draw thread by
     * updateGrid.
     */
    private Matrix transformMatrix;

    private GardenGridPurposeStyle purposeStyle = new GardenGridPurposeStyle();
    GardenGridListener gridChangeListener;
    private PlantIconHelper plantIconHelper = new PlantIconHelper();

    /**
     * Set after the first visibility pass so cell visibility is computed once, from the first
     * frame's cell size.
     */
    private boolean visibilityUpdated = false;

    /**
     * zoomLevel tracks the matrix scale and is clamped to [min, max]; drag and fixTrans use it to
     * size the content.
     */
    private float zoomLevel = 1f;
    private float minZoomLevel = 1f;
    private float maxZoomLevel = 20f;
    private float detailPlantViewZoomLevel = 4f;

    /**
     * Touch state, read and written inside the synchronized onTouchEvent and the scale callbacks
     * it triggers.
     */
    int currentTouchMode = TOUCH_MODE_NONE;
    PointF lastTouchPoint = new PointF();
    PointF startTouchPoint = new PointF();

    ScaleGestureDetector scaleDetector;

    public GardenGridSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public GardenGridSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPurpose(int purpose) {
        selectedPurpose = purpose;
    }

    public void setPurposeStrokeSize(int size) {
        purposeStrokeSize = size;
    }

    public GardenPlant getSelectedPlant() {
        return selectedPlant;
    }

    public void setSelectPlantCallback(Runnable selectPlantCallback) {
        this.selectPlantCallback = selectPlantCallback;
    }

    public void setPlantStrokeSize(int plantStrokeSize) {
        this.plantStrokeSize = plantStrokeSize;
    }

    /**
     * Sets the paints, matrix, grid, shape and scale detector that drawing and touch use without
     * null checks, so it must run before the surface is created and before any touch arrives.
     */
    public void init(GardenShape shape, GardenGrid grid, int gridMode, GardenGridListener gridListener) {
        this.gridMode = gridMode;

        this.gridChangeListener = gridListener;

        gardenShape = shape;
        gardenGrid = grid;

        gardenGrid.updateSize(gardenShape.getMaxLength(), gardenShape.getMaxWidth());

        // Initialize matrix
        transformMatrix = new Matrix();

        setZOrderOnTop(false);

        gardenShape.normalizeCorners();

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.rgb(230, 230, 230));
        gridPaint.setStrokeWidth(CELL_BORDER_WIDTH);
        gridPaint.setStyle(Paint.Style.STROKE);

        shapePaint = new Paint();
        shapePaint.setAntiAlias(true);
        shapePaint.setColor(Color.rgb(150, 150, 150));
        shapePaint.setStrokeWidth(6);

        plantTextPaint = new TextPaint();
        plantTextPaint.setColor(Color.BLACK);
        plantTextPaint.setAntiAlias(true);
        plantTextPaint.setDither(true);
        Typeface textType = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        plantTextPaint.setTypeface(textType);
        plantTextPaint.setTextSize(12);

        // Initialize scale detector
        scaleDetector = new ScaleGestureDetector(getContext(), this);
    }

    /**
     * Draws a vertical line per column and a horizontal line per row, shifted by the pan, keeping
     * those inside [0, cols × cell] or [0, rows × cell]; with 64 px cells and left -100, column 1
     * lands at -36 and is skipped, column 2 at 28 is drawn.
     */
    private void drawGrid(Canvas canvas) {
        if (CELL_WIDTH < 20) {
            gridPaint.setStrokeWidth(1);
            gridPaint.setAlpha(200);
        } else {
            gridPaint.setStrokeWidth(1);
            gridPaint.setAlpha(255);
        }

        int cols = gardenGrid.getCols();
        int rows = gardenGrid.getRows();

        // Both branches set a 1 px stroke; only the alpha differs, 200 for cells under 20 px.
        int maxWidth = (int) (CELL_WIDTH * cols);
        int maxHeight = (int) (CELL_HEIGHT * rows);

        for (int i = 0; i < gardenGrid.getCols(); i++) {
            int x = (int) (currentViewPort.left + (i * CELL_WIDTH));
            if (x >= 0 && x <= maxWidth) {
                canvas.drawLine(x, 0, x, maxHeight, gridPaint);
            }
        }

        for (int i = 0; i < gardenGrid.getRows(); i++) {
            int y = (int) (currentViewPort.top + (i * CELL_HEIGHT));
            if (y >= 0 && y <= maxHeight) {
                canvas.drawLine(0, y, maxWidth, y, gridPaint);
            }
        }
    }

    private void drawBackground() {
        canvas.drawRect(0, 0, canvasWidth, canvasHeight, backgroundPaint);
    }

    /**
     * Fills each on-screen cell whose purpose p is non-zero with that purpose's paint, inset by
     * CELL_BORDER_WIDTH so neighbouring fills keep a gap, and clips cells hanging off the left or
     * top to 0.
     */
    private void drawPurposes(Canvas canvas) {
        for (int i = 0; i < gardenGrid.getCols(); i++) {
            for (int j = 0; j < gardenGrid.getRows(); j++) {
                int x = (int) (currentViewPort.left + (i * CELL_WIDTH));
                int y = (int) (currentViewPort.top + (j * CELL_HEIGHT));

                // Cells wholly off the canvas are skipped; with 64 px cells x -70 is skipped while
                // x -50 still shows part of the cell and is drawn.
                if (x < -CELL_WIDTH || x >= canvasWidth || y <= -CELL_HEIGHT || y >= canvasHeight) {
                    continue;
                }

                if (CELL_WIDTH < 20) {
                    CELL_BORDER_WIDTH = 0;
                } else {
                    CELL_BORDER_WIDTH = 1;
                }

                GardenGrid.Cell cell = gardenGrid.getCell(i, j);

                Rect cellRect = new Rect();
                cellRect.left = x + CELL_BORDER_WIDTH;
                cellRect.top = y + CELL_BORDER_WIDTH;
                // Right and bottom use the ceiling of the fractional cell size so fills reach the
                // next edge; a 40.5 px cell at x 81 with border 1 spans 82 to 121.
                cellRect.right = (int) (x + Math.ceil(CELL_WIDTH) - CELL_BORDER_WIDTH);
                cellRect.bottom = (int) (y + Math.ceil(CELL_HEIGHT) - CELL_BORDER_WIDTH);

                if (x < 0) {
                    cellRect.left = 0;
                }
                if (y < 0) {
                    cellRect.top = 0;
                }

                if (x > canvasWidth) {
                    cellRect.left = canvasWidth;
                }

                if (y > canvasHeight) {
                    cellRect.bottom = canvasHeight;
                }

                // Purpose 0 means none; such cells show only the background.
                if (cell.p != 0) {
                    canvas.drawRect(cellRect, purposeStyle.getPurposePaint(cell.p));
                }
            }
        }
    }

    /**
     * For each on-screen cell with a plant id gp, looks the plant up through GardenProjectManager,
     * skips ids that give null, and draws its icon scaled to the cell; in detail view it also
     * draws the name, centred, at most three lines.
     */
    private void drawPlants(Canvas canvas) {
        for (int i = 0; i < gardenGrid.getCols(); i++) {
            for (int j = 0; j < gardenGrid.getRows(); j++) {
                int x = (int) (currentViewPort.left + (i * CELL_WIDTH));
                int y = (int) (currentViewPort.top + (j * CELL_HEIGHT));

                if (x < -CELL_WIDTH || x >= canvasWidth || y <= -CELL_HEIGHT || y >= canvasHeight) {
                    continue;
                }

                GardenGrid.Cell cell = gardenGrid.getCell(i, j);

                if (cell.gp != 0) {
                    GardenPlant curGardenPlant = GardenProjectManager.getInstance().getGardenPlant(cell.gp);

                    if (curGardenPlant != null) {
                        final Paint paint = new Paint();
                        canvas.drawBitmap(plantIconHelper.getBitmapForGrid(curGardenPlant.plant.getIcon(), curGardenPlant.plant.getPlantGroup(), (int) CELL_WIDTH, (int) CELL_HEIGHT), x, y, paint);

                        if (detailPlantView) {
                            // Font is a fifth of the cell width by integer division: 100 px cells
                            // give 20 px text, 64 px cells give 12.
                            plantTextPaint.setTextSize((int) CELL_WIDTH / 5);

                            StaticLayout staticLayout = StaticLayout.Builder.obtain(
                                    curGardenPlant.plant_name, 0, curGardenPlant.plant_name.length(), plantTextPaint, (int) CELL_WIDTH
                            )
                                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                                    .setMaxLines(3)
                                    .build();

                            int heightOfStaticLayout = staticLayout.getHeight();

                            // save and restore wrap the translate so later cells are not drawn
                            // offset.
                            canvas.save();

                            // A label shorter than the cell is centred vertically: 30 px of text
                            // in a 100 px cell moves down 50 - 15 = 35 px; taller labels start at
                            // the cell top.
                            if (heightOfStaticLayout < CELL_HEIGHT) {
                                y += CELL_HEIGHT / 2 - heightOfStaticLayout / 2;
                            }

                            x = x + 4;

                            canvas.translate(x, y);

                            staticLayout.draw(canvas);
                            canvas.restore();
                        }
                    }
                }
            }
        }
    }

    /**
     * Strokes the outline built by updateGrid with a 6 px grey pen at full alpha; nothing is drawn
     * before the first updateGrid.
     */
    private void drawShape(Canvas canvas) {
        if (shapePath != null) {
            shapePaint.setAlpha(10);
            shapePaint.setStyle(Paint.Style.FILL);
            shapePaint.setAlpha(255);
            shapePaint.setStyle(Paint.Style.STROKE);

            canvas.drawPath(shapePath, shapePaint);
        }
    }

    /**
     * The order sets the layering: background, grid lines and outline first, then purpose fills
     * and plant icons on top.
     */
    private void drawView(Canvas canvas) {
        drawBackground();

        drawGrid(canvas);

        drawShape(canvas);

        drawPurposes(canvas);

        drawPlants(canvas);
    }

    /**
     * Synchronized with the draw thread's viewport rebuild. Every event first reaches the scale
     * detector, whose onScaleBegin switches to zoom mode so the rest of a pinch neither pans nor
     * taps; returning true keeps the whole gesture coming here.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // Events for whole screen
        scaleDetector.onTouchEvent(event);

        PointF curTouchPoint = new PointF(event.getX(), event.getY());

        // getAction carries the pointer index, so ACTION_POINTER_UP matches only when pointer
        // index 0 lifts.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchPoint.set(curTouchPoint);
                startTouchPoint.set(lastTouchPoint);

                // Every gesture starts as a drag; a pinch later replaces this mode.
                currentTouchMode = TOUCH_MODE_DRAG;
                break;
            case MotionEvent.ACTION_UP:
                int diffX = (int) Math.abs(curTouchPoint.x - startTouchPoint.x);
                int diffY = (int) Math.abs(curTouchPoint.y - startTouchPoint.y);

                // A pinch has left drag mode, so its last finger's lift is no tap.
                if (currentTouchMode == TOUCH_MODE_DRAG && diffX < TOUCH_MODE_CLICK_SENSITIVITY && diffY < TOUCH_MODE_CLICK_SENSITIVITY) {
                    // Any tap that moves less than TOUCH_MODE_CLICK_SENSITIVITY pixels on both
                    // axes is a tap. The viewport left and top are zero or negative once panned,
                    // so their absolute value is the scrolled distance. For example, x 100 with
                    // left -200 and 64 px cells gives floor(300 / 64) = 4.
                    int cellX = (int) Math.floor((curTouchPoint.x + Math.abs(currentViewPort.left)) / CELL_WIDTH);
                    int cellY = (int) Math.floor((curTouchPoint.y + Math.abs(currentViewPort.top)) / CELL_HEIGHT);
                    gridCellTouched(cellX, cellY);
                }
                // Reset on each lift so moves before the next down do nothing.
                currentTouchMode = TOUCH_MODE_NONE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                currentTouchMode = TOUCH_MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans by the finger's movement since the last event, only on an axis where the
                // zoomed content is larger than the canvas; fixTrans then pulls the total offset
                // back within the content edges.
                if (currentTouchMode == TOUCH_MODE_DRAG) {
                    float deltaX = curTouchPoint.x - lastTouchPoint.x;
                    float deltaY = curTouchPoint.y - lastTouchPoint.y;
                    float fixTransX = getFixDragTrans(deltaX, canvasWidth, (currentViewPort.width() * zoomLevel));
                    float fixTransY = getFixDragTrans(deltaY, canvasHeight, (currentViewPort.height() * zoomLevel));
                    transformMatrix.postTranslate(fixTransX, fixTransY);
                    fixTrans();
                    // Refreshed only while dragging, so after a pinch the remaining finger pans
                    // nothing until a new ACTION_DOWN.
                    lastTouchPoint.set(curTouchPoint.x, curTouchPoint.y);
                }
                break;
        }

        return true;
    }

    private void removePlantPlaceholder() {
        if (selectedPlantPlaceholderCords != null) {
            selectedPlantPlaceholderCords = null;
        }
    }

    private void setPlantPlaceholder(int cellX, int cellY) {
        removePlantPlaceholder();
        // The PointF holds (cellX, cellY), not pixels.
        selectedPlantPlaceholderCords = new PointF(cellX, cellY);
    }

    /**
     * Returns early when getCell yields null or the cell lies outside the shape as set by
     * updateCellsVisibility. In plant mode with no plant chosen, a planted cell is toggled with a
     * null selected plant, so togglePlant passes ids 0 and 0.
     */
    private void gridCellTouched(int cellX, int cellY) {
        GardenGrid.Cell curCell = gardenGrid.getCell(cellX, cellY);

        if (curCell == null) {
            return;
        }

        if (!curCell.visible) {
            return;
        }

        if (gridMode == MODE_PURPOSE) {
            togglePurpose(cellX, cellY, purposeStrokeSize);
        } else if (gridMode == MODE_PLANTS) {
            if (selectedPlant != null) {
                // Toggle selected plant
                togglePlant(cellX, cellY, plantStrokeSize);

                if (gridChangeListener != null) {
                    gridChangeListener.onGardenGridChanged();
                }
            } else {
                // No plant selected: ask for one on empty cells, remove it on planted ones
                if (curCell.gp == 0) {
                    setPlantPlaceholder(cellX, cellY);

                    if (selectPlantCallback != null) {
                        selectPlantCallback.run();
                    }
                } else if (curCell.gp > 0) {
                    togglePlant(cellX, cellY, plantStrokeSize);
                }
            }
        }
    }

    private void togglePurpose(int cellX, int cellY, int size) {
        // The brush is size x size cells, clipped to the grid. Integer division centres odd sizes:
        // size 3 covers cellX-1..cellX+1, while size 2 covers cellX..cellX+1.
        for (int i = cellX - (int) (Math.floor(size / 2)); i < cellX - (int) (Math.floor(size / 2)) + size; i++) {
            for (int j = cellY - (int) (Math.floor(size / 2)); j < cellY - (int) (Math.floor(size / 2)) + size; j++) {
                // Brush cells outside the grid are skipped, so a brush at an edge edits fewer
                // cells.
                if (i >= 0 && i < gardenGrid.getCols() && j >= 0 && j < gardenGrid.getRows()) {
                    gardenGrid.togglePurpose(i, j, selectedPurpose);
                }
            }
        }
    }

    /**
     * Same square brush as togglePurpose; each cell is toggled with the selected plant's ids, or
     * with 0 and 0 when none is selected.
     */
    private void togglePlant(int cellX, int cellY, int size) {
        for (int i = cellX - (int) (Math.floor(size / 2)); i < cellX - (int) (Math.floor(size / 2)) + size; i++) {
            for (int j = cellY - (int) (Math.floor(size / 2)); j < cellY - (int) (Math.floor(size / 2)) + size; j++) {
                if (i >= 0 && i < gardenGrid.getCols() && j >= 0 && j < gardenGrid.getRows()) {
                    // && binds tighter than ||: toggle when a listener exists and approves this
                    // cell's purpose for the plant, or when there is no listener.
                    if (gridChangeListener != null && gridChangeListener.onAskCanPlantToggle(gardenGrid.getCell(i, j).p, selectedPlant) || gridChangeListener == null) {
                        if (selectedPlant != null) {
                            gardenGrid.togglePlant(i, j, selectedPlant.plant_id, selectedPlant.id);
                        } else {
                            gardenGrid.togglePlant(i, j, 0, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scales a shape coordinate to pixels at the current zoom by viewport width over the shape's
     * max width, without the pan offset; a 1000 px viewport with max width 20 maps 5 to 250.
     */
    private float getXPositionInPixels(double cord) {
        return (float) (cord * (currentViewPort.width() / gardenShape.getMaxWidth()));
    }

    private float getYPositionInPixels(double cord) {
        return (float) (cord * (currentViewPort.width() / gardenShape.getMaxWidth()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Runs each frame under the view's lock. It maps orgViewPort into currentViewPort, sets square
     * cells from the mapped width over the columns, and rebuilds the outline with the pan added;
     * 10 columns over 1000 px at zoom 2 give 200 px cells.
     */
    private void updateGrid() {
        transformMatrix.mapRect(currentViewPort, orgViewPort);

        CELL_HEIGHT = CELL_WIDTH = currentViewPort.width() / gardenGrid.getCols();

        shapePath = new Path();
        boolean firstPoint = true;
        for (GardenShape.Corner curCorner : gardenShape.corners) {
            float x = currentViewPort.left + getXPositionInPixels(curCorner.x);
            float y = currentViewPort.top + getYPositionInPixels(curCorner.y);

            // The first corner both starts the path and adds a zero-length segment; close joins
            // the last corner back to the first.
            if (firstPoint) {
                shapePath.moveTo(x, y);
            }
            shapePath.lineTo(x, y);

            firstPoint = false;
        }

        shapePath.close();
    }

    /**
     * Marks a cell visible when its centre lies inside the shape polygon. The polygon and the
     * centres both use unpanned pixels at the current cell size, so panning does not change the
     * result.
     */
    private void updateCellsVisibility() {
        Polygon.Builder polygonBuilder = new Polygon.Builder();

        for (GardenShape.Corner curCorner : gardenShape.corners) {
            float xPos = getXPositionInPixels(curCorner.x);
            float yPos = getYPositionInPixels(curCorner.y);

            polygonBuilder.addVertex(new Point(xPos, yPos));
        }

        shapePolygon = polygonBuilder.build();

        for (int i = 0; i < gardenGrid.getCols(); i++) {
            for (int j = 0; j < gardenGrid.getRows(); j++) {
                // With 64 px cells, cell (2, 3) is tested at its centre (160, 224).
                Point cellPoint = new Point((i * CELL_WIDTH) + CELL_WIDTH / 2, (j * CELL_HEIGHT) + CELL_HEIGHT / 2);

                if (shapePolygon.contains(cellPoint)) {
                    gardenGrid.getCell(i, j).visible = true;
                } else {
                    gardenGrid.getCell(i, j).visible = false;
                }
            }
        }

        visibilityUpdated = true;
    }

    /**
     * Passing null deselects; if a placeholder is pending it is then toggled with no plant.
     */
    public void setSelectedPlant(GardenPlant gardenPlant) {
        selectedPlant = gardenPlant;

        // A placeholder left by tapping an empty cell with no plant selected is planted as soon as
        // a plant is chosen, and then dropped.
        if (selectedPlantPlaceholderCords != null) {
            togglePlant((int) selectedPlantPlaceholderCords.x, (int) selectedPlantPlaceholderCords.y, plantStrokeSize);
            removePlantPlaceholder();
        }
    }

    /**
     * Fixes the buffer to the view's laid-out size, waits for a draw thread still recorded, then
     * marks the surface ready and calls startDrawThread.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        surfaceHolder.setFixedSize(getWidth(), getHeight());

        if (drawThread != null) {
            drawingActive = false;

            try {
                drawThread.join();
            } catch (InterruptedException e) {
            }
        }

        surfaceReady = true;

        startDrawThread();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Stops the draw thread first, then releases the surface and clears the holder; the loop
     * returns when it sees drawing inactive or a null holder.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopDrawThread();

        holder.getSurface().release();

        surfaceHolder = null;
        surfaceReady = false;
    }

    /**
     * Needs a ready surface and no recorded thread; drawingActive is set before start so the
     * loop's first check passes.
     */
    public void startDrawThread() {
        if (surfaceReady && drawThread == null) {
            drawThread = new Thread(this, "Draw thread");
            drawingActive = true;
            drawThread.start();
        }
    }

    /**
     * Clears drawingActive so the loop returns at its next check, then waits on join with a
     * one-second timeout, retrying only if join throws, and drops the reference afterwards.
     */
    public void stopDrawThread() {
        if (drawThread == null) {
            return;
        }

        drawingActive = false;

        while (true) {
            try {
                drawThread.join(1000);
                break;
            } catch (Exception e) {
            }
        }

        drawThread = null;
    }

    /**
     * Draws a frame on each pass while firstTime is true, then sleeps out the rest of the budget.
     * An interrupted sleep clears firstTime, and the next pass only sets it back, so an interrupt
     * skips one frame instead of ending the loop.
     */
    @Override
    public void run() {
        long beginTime;
        long timeDiff;
        int sleepTime;
        boolean firstTime = true;

        // Delay the first frame on the Nexus 7
        if (Build.BRAND.equalsIgnoreCase("google") && Build.MANUFACTURER.equalsIgnoreCase("asus") && Build.MODEL.equalsIgnoreCase("Nexus 7")) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                firstTime = false;
            }
        }

        while (true) {
            beginTime = System.nanoTime();

            if (firstTime) {
                if (!drawingActive || surfaceHolder == null) {
                    return;
                }

                Canvas canvas = surfaceHolder.lockCanvas();
                // lockCanvas yields null while the surface cannot be drawn; the pass is retried at
                // once without sleeping.
                if (canvas == null) {
                    continue;
                }
                canvasWidth = canvas.getWidth();
                canvasHeight = canvas.getHeight();

                // The viewport takes the canvas width. If the canvas is relatively wider than the
                // shape, the height keeps the shape's proportions, otherwise it is the canvas
                // height. A 1000 × 500 canvas (ratio 2) with a shape 10 wide and 20 long (ratio
                // 0.5) gives 1000 × 20 / 10 = 2000.
                int viewPortWidth = canvasWidth;

                double gridWidth = gardenShape.getMaxWidth();
                double gridHeight = gardenShape.getMaxLength();

                int viewPortHeight;
                if ((double) canvasWidth / (double) canvasHeight > gridWidth / gridHeight) {
                    viewPortHeight = (int) (canvasWidth * gridHeight / gridWidth);
                } else {
                    viewPortHeight = canvasHeight * canvasWidth / canvasWidth;
                }

                // Touch handling reads the viewport and changes the matrix on the UI thread, so it
                // waits until the viewport is rebuilt and mapped.
                synchronized (this) {
                    orgViewPort = new RectF(0, 0, viewPortWidth, viewPortHeight);
                    currentViewPort = new RectF(0, 0, viewPortWidth, viewPortHeight);

                    updateGrid();
                }

                // Needs the cell size just set by updateGrid, so it follows that call.
                if (!visibilityUpdated) {
                    updateCellsVisibility();
                }

                // Kept in the field because drawBackground draws through it rather than a
                // parameter.
                this.canvas = canvas;

                if (canvas != null) {
                    try {
                        drawView(canvas);
                    } finally {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }

                // Frame time in milliseconds: a 6 ms frame sleeps 16 - 6 = 10 ms, and an
                // over-budget frame loops at once.
                timeDiff = (System.nanoTime() - beginTime) / 1000000L;

                sleepTime = (int) (MAX_FRAME_TIME - timeDiff);

                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                        continue;
                    } catch (InterruptedException e) {
                        firstTime = false;
                    }
                } else {
                    continue;
                }
            } else {
                firstTime = true;
            }
        }
    }

    /**
     * Host callbacks: onGardenGridChanged after a tap toggles the selected plant, and
     * onAskCanPlantToggle per brush cell with that cell's purpose and the selected plant, which
     * may be null, returning whether the toggle may go ahead.
     */
    public interface GardenGridListener {
        void onGardenGridChanged();

        boolean onAskCanPlantToggle(int purpose, GardenPlant plant);
    }

    /**
     * Multiplies zoomLevel by the gesture factor and clamps it to [1, 20], shrinking the factor to
     * land exactly on a limit so matrix and zoomLevel agree; at 18 with factor 1.25 zoom would be
     * 22.5, so it becomes 20 with factor 20 / 18 ≈ 1.11.
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleDetector) {
        float scaleFactor = scaleDetector.getScaleFactor();
        float origScale = zoomLevel;
        zoomLevel *= scaleFactor;

        if (zoomLevel > maxZoomLevel) {
            zoomLevel = maxZoomLevel;
            scaleFactor = maxZoomLevel / origScale;
        } else if (zoomLevel < minZoomLevel) {
            zoomLevel = minZoomLevel;
            scaleFactor = minZoomLevel / origScale;
        }

        detailPlantView = zoomLevel > detailPlantViewZoomLevel;

        // Holds only at zoom 1, the minimum, where scaling pivots on the canvas centre; above it
        // the fingers' focus point is the pivot.
        if ((canvasWidth * zoomLevel <= canvasWidth) ||
                (canvasHeight * zoomLevel <= canvasHeight)) {
            transformMatrix.postScale(scaleFactor, scaleFactor, canvasWidth / 2, canvasHeight / 2);
        } else {
            transformMatrix.postScale(scaleFactor, scaleFactor, scaleDetector.getFocusX(), scaleDetector.getFocusY());
        }

        fixTrans();
        return true;
    }

    /**
     * Reads the matrix translation and shifts it back into the range getFixTrans allows for the
     * unzoomed viewport times zoomLevel.
     */
    void fixTrans() {
        float[] m = new float[9];
        transformMatrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, canvasWidth, (orgViewPort.width() * zoomLevel));
        float fixTransY = getFixTrans(transY, canvasHeight, (orgViewPort.height() * zoomLevel));

        if (fixTransX != 0 || fixTransY != 0)
            transformMatrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Switching to zoom mode keeps the pinch's final lift from being taken as a tap and its moves
     * from panning.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
        currentTouchMode = TOUCH_MODE_ZOOM;
        return true;
    }

    /**
     * Drops the delta on an axis where the content fits inside the view, so it cannot be dragged
     * there.
     */
    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    /**
     * Returns the shift that brings trans into range: larger content may sit between viewSize -
     * contentSize and 0, smaller between 0 and viewSize - contentSize; view 1000, content 2500,
     * trans -1800 is below -1500, so it returns 300.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans) {
            return -trans + minTrans;
        }

        if (trans > maxTrans) {
            return -trans + maxTrans;
        }

        return 0;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleDetector) {

    }
}
