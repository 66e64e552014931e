/*
 * Custom layout that draws a garden outline scaled to fill its canvas. Each model corner, in
 * metres, gets a draggable flag icon placed by pixel margins. The flags' anchor points are joined
 * in order into a closed polygon, labelled with segment lengths and, in its middle, the total
 * area. Width and length are kept in the canvas aspect ratio, so a metre spans the same pixels on
 * both axes; changing one recomputes the other and notifies the owner through the callback.
 * Dragging a flag writes new metres into the shared GardenShape, and pushing against the right or
 * bottom edge grows the garden. init must be called before layout.
 */
package evsaria.gardenassistant.activities.garden_project;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import evsaria.gardenassistant.R;
import evsaria.gardenassistant.model.GardenShape;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GardenShapeView extends RelativeLayout {

    /**
     * Flag icon size in px; it is also the fixed layout size and sets the right and bottom drag
     * limits.
     */
    private static final int cornerIconWidth = 100;
    private static final int cornerIconHeight = 128;
    private static final int cornersBorderPadding = 16;
    /**
     * Anchor of a flag relative to its top-left: 4 px in and on the bottom edge. Lines, bounds and
     * lengths use anchors, while the stored metres come from the top-left margin.
     */
    private static final int cornerAnchorPositionX = 4;
    private static final int cornerAnchorPositionY = cornerIconHeight;
    private static final int cornerAnchorIconId = R.drawable.flag;

    /**
     * Edge-push counters. Each clamped move adds 0.3 to the width counter or 0.5 to the length
     * counter, and passing 1 adds a metre. Width therefore grows on the fourth straight clamped
     * move (0.3, 0.6, 0.9, 1.2) and length on the third (0.5, 1.0, 1.5).
     */
    private double onTouchResizeWidthCounter = 0;
    private double onTouchResizeLengthCounter = 0;

    private GardenShape gardenShape;

    private boolean initialized = false;

    private int canvasWidth = 0;
    private int canvasHeight = 0;

    private ArrayList<CornerView> corners = new ArrayList<>();
    private ArrayList<Line> lines = new ArrayList<>();
    /**
     * Bounding box of the anchor points; it starts inverted so the first corner sets left and top.
     */
    private Rect shapeBounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);

    private Runnable dimansionsChangedCallback;

    public GardenShapeView(Context context) {
        super(context);
    }

    public GardenShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GardenShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(GardenShape gardenShape)
    {
        this.gardenShape = gardenShape;

        // A ViewGroup skips onDraw by default, so nothing would be drawn without this.
        this.setWillNotDraw(false);

        initialized = true;
    }

    /**
     * Keeps width / length equal to canvasWidth / canvasHeight. A changed width takes priority and
     * the length is derived, e.g. a 1000 x 1500 px canvas and 12 m gives 18 m; otherwise a changed
     * length sets the width. If neither changed, only the callback runs.
     */
    private void updateDimensionsToAspectRatio(double newWidth, double newLength){
        if (newWidth != gardenShape.widthInMeters){
            gardenShape.lengthInMeters = (canvasHeight * newWidth) / (canvasWidth);
            gardenShape.widthInMeters = newWidth;
        }
        else if (newLength != gardenShape.lengthInMeters) {
            gardenShape.widthInMeters = (canvasWidth * newLength) / (canvasHeight);
            gardenShape.lengthInMeters = newLength;
        }

        if (dimansionsChangedCallback != null)
            dimansionsChangedCallback.run();
    }

    private void updateShapes(){
        updateLines();
    }

    private void clearCorners(){
        for (CornerView corner : corners) {
            this.removeView(corner.view);
        }

        corners.clear();
    }

    private void addCorners(){
        // Rebuilds flags only when none exist and the canvas has been measured, so the per-frame
        // call from onDraw usually does nothing and creation waits for the first layout.
        if (corners.size() == 0 && canvasWidth > 0)
        {
            clearCorners();

            for (GardenShape.Corner corner : gardenShape.corners) {
                addCornerView(corner);
            }
        }
    }

    public void insertNextCorner(){
        // The model picks where the new corner goes, and all flags are rebuilt so the list order
        // matches the model again.
        this.gardenShape.insertCornerAtLongestLine();
        clearCorners();
        addCorners();
    }

    public void removeLastCorner(){
        if (corners.size() > 3)
            removeCorner(corners.size() - 1);
    }

    private void removeCorner(int index){
        this.gardenShape.removeCorner(index);
        clearCorners();
        addCorners();
    }

    public void setDimansionsChangedCallback(Runnable dimansionsChangedCallback) {
        this.dimansionsChangedCallback = dimansionsChangedCallback;
    }

    public void updateCornersPositions(double width, double length){

        // Returns when nothing changed; this also ends the round trip through the callback, which
        // calls back in with the current values.
        if (gardenShape.widthInMeters == width && gardenShape.lengthInMeters == length)
            return;

        updateDimensionsToAspectRatio(width, length);

        // Rescales every flag to the new pixels per metre, e.g. a 1000 px canvas and width 10 m
        // give 100 px per metre, so a corner at 2.5 m gets left margin 250 and anchor x 254.
        for (CornerView cornerView : corners){
            double xProportion = canvasWidth / gardenShape.widthInMeters;
            double yProportion = canvasHeight / gardenShape.lengthInMeters;

            int cornerX = (int)(cornerView.corner.x * xProportion);
            int cornerY = (int)(cornerView.corner.y * yProportion);

            cornerView.x = cornerX + cornerAnchorPositionX;
            cornerView.y = cornerY + cornerAnchorPositionY;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cornerView.view.getLayoutParams();
            lp.leftMargin = cornerX;
            lp.topMargin = cornerY;

            cornerView.view.setLayoutParams(lp);
        }

        updateShapes();
    }

    private void addCornerView(GardenShape.Corner corner){

        double xProportion = canvasWidth / gardenShape.widthInMeters;
        double yProportion = canvasHeight / gardenShape.lengthInMeters;

        int cornerX = (int)(corner.x * xProportion);
        int cornerY = (int)(corner.y * yProportion);

        ImageView cornerImage = new ImageView(this.getContext());
        cornerImage.setImageResource(cornerAnchorIconId);

        CornerView cornerView = new CornerView(cornerX + cornerAnchorPositionX, cornerY + cornerAnchorPositionY, cornerImage, corner);
        corners.add(cornerView);

        // Lines are rebuilt after each added flag, so after the last one the outline is closed
        // over all corners.
        updateLines();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = cornerX;
        lp.topMargin = cornerY;
        // The fixed size replaces WRAP_CONTENT, so every icon box is 100 x 128 px, the size the
        // anchor and drag limits assume.
        lp.width = cornerIconWidth;
        lp.height = cornerIconHeight;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(lp);

        addView(cornerImage, layoutParams);
    }

    private void updateLines(){
        lines.clear();
        shapeBounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
        int cornersCount = corners.size();
        // Line i runs from corner i-1 to corner i and the last one wraps to corner 0, so n corners
        // give n sides of a closed polygon.
        for(int i = 1; i <= cornersCount; i++)
        {
             CornerView currentCorner = corners.get(i  - 1);
             CornerView nextCorner = (i < cornersCount) ? corners.get(i) : corners.get(0);
             Line line = new Line(currentCorner.x, currentCorner.y, nextCorner.x, nextCorner.y);
             lines.add(line);

             if (currentCorner.x < shapeBounds.left)
                 shapeBounds.left = currentCorner.x;
             if (currentCorner.y < shapeBounds.top)
                 shapeBounds.top = currentCorner.y;
             if (currentCorner.x > shapeBounds.right)
                 shapeBounds.right = currentCorner.x;
             if (currentCorner.y > shapeBounds.bottom)
                 shapeBounds.bottom = currentCorner.y;
        }
    }

    private void drawLines(Canvas canvas){

        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(5f);
        linePaint.setStyle(Paint.Style.STROKE);

        for (Line line : lines){

            Path path = new Path();
            path.moveTo(line.x1, line.y1);
            path.lineTo(line.x2, line.y2);
            canvas.drawPath(path, linePaint);

            //Rysuj wymiar na linii
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(30);
            paint.setStrokeWidth(1);

            PathMeasure pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, false);

            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            // The length is rounded to two decimals and shown with at most one, e.g. 5.0 prints as
            // "5m".
            String lineLength = decimalFormat.format(getLineLengthInMeters(line.x1, line.y1, line.x2, line.y2)) + "m";

            float textWidth = paint.measureText(lineLength);
            // Centres the text along the segment: the start offset is half the path length minus
            // half the text width, and -10 shifts it 10 px off the line.
            canvas.drawTextOnPath(lineLength, path, (pathMeasure.getLength() / 2) - (textWidth / 2), -10, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);

        canvasWidth = w;
        canvasHeight = h;

        // The tiny width bump makes the width differ, so length is recomputed from the new canvas
        // ratio and the corner views move to the new scale. Without it nothing would change on
        // resize.
        updateCornersPositions(gardenShape.widthInMeters + 0.000001, gardenShape.lengthInMeters);

        updateShapes();
    }

    private void drawSurfaceArea(Canvas canvas){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2f);
        paint.setTextSize(40);
        paint.setStyle(Paint.Style.STROKE);

        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        String areaText = decimalFormat.format(gardenShape.getSurfaceArea()) + " m2";
        float textWidth = paint.measureText(areaText);

        // The text is centred horizontally on the anchors' bounding box, with the box's vertical
        // middle as the baseline.
        canvas.drawText(areaText, shapeBounds.left + (shapeBounds.right - shapeBounds.left) / 2 - (textWidth / 2), shapeBounds.top + (shapeBounds.bottom - shapeBounds.top) / 2, paint);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        if (!initialized)
            return;

        // Creates the flags on the first draw after layout, once the canvas size is known.
        addCorners();

        //Pole
        drawSurfaceArea(canvas);

        //Linie
        drawLines(canvas);
    }

    private double getXPositionInMeters(int position) {
        // Converts a pixel margin to metres and rounds to millimetres, e.g. 250 px on a 1000 px
        // canvas with width 10 m gives 2.5.
        double onlyMetersRaw = position * (gardenShape.widthInMeters / canvasWidth);

        double onlyMeters = Math.round(onlyMetersRaw * 1000);
        return onlyMeters / 1000;
    }

    private double getYPositionInMeters(int position){
        double onlyMetersRaw = position * (gardenShape.lengthInMeters / canvasHeight);

        double onlyMeters = Math.round(onlyMetersRaw * 1000);
        return onlyMeters / 1000;
    }

    private double getScreenAspectRatio(){
        return (double) canvasWidth / (double)canvasHeight;
    }

    private double getLineLengthInMeters(int x1, int y1, int x2, int y2){
        // Scales each axis separately before taking the hypotenuse and rounds to centimetres, e.g.
        // 300 by 400 px at 100 px per metre gives 3 and 4 m, so 5.0.
        double xMultiplier = gardenShape.widthInMeters / canvasWidth;
        double yMultiplier = gardenShape.lengthInMeters / canvasHeight;

        double xLength = Math.abs(x2 - x1) * xMultiplier;
        double yLength = Math.abs(y2 - y1) * yMultiplier;

        double lineLengthRaw = Math.sqrt((xLength * xLength) + (yLength * yLength));

        double lineLength = Math.round(lineLengthRaw * 100);
        return lineLength / 100;
    }

    /**
     * Couples one flag ImageView with its model corner and anchor point, and moves them together
     * while the flag is dragged.
     */
    class CornerView implements View.OnTouchListener{

        public int x;
        public int y;
        ImageView view;
        public GardenShape.Corner corner;

        private boolean isDragged = false;
        private int draggedXDelta;
        private int draggedYDelta;

        public CornerView(int x, int y, ImageView view, GardenShape.Corner corner){
            this.view = view;
            view.setOnTouchListener(this);
            this.x = x;
            this.y = y;
            this.corner = corner;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent){
            final ImageView cornerControl = (ImageView)view;
            final int touchX = (int)motionEvent.getRawX();
            final int touchY = (int)motionEvent.getRawY();

            // ACTION_MASK drops the pointer index so multi-touch actions match these cases.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    onTouchResizeWidthCounter = 0;

                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) cornerControl.getLayoutParams();

                    isDragged = true;
                    // Offsets between the finger and the flag's top-left in screen coordinates, so
                    // the flag keeps its grip point while it moves.
                    draggedXDelta = touchX - lParams.leftMargin;
                    draggedYDelta = touchY - lParams.topMargin;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isDragged = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (isDragged) {
                        // layoutX and layoutY stay in raw screen coordinates; subtracting the
                        // deltas later gives the new margins.
                        int layoutX = touchX;
                        int layoutY = touchY;

                        if (touchX - draggedXDelta < 0)
                        {
                           layoutX = draggedXDelta;
                        }
                        if (touchY - draggedYDelta < 0)
                        {
                            layoutY = draggedYDelta;
                        }

                        // Past the limit the point is pinned and the edge counter grows. Once it
                        // passes 1 the garden grows by 1 m, which rescales all flags, and this
                        // flag's margin is then set again below.
                        if (layoutX > canvasWidth - cornerIconWidth){
                            layoutX = canvasWidth - cornerIconWidth;
                            onTouchResizeWidthCounter += 0.3;

                            if (onTouchResizeWidthCounter > 1) {
                                updateCornersPositions(gardenShape.widthInMeters + 1, gardenShape.lengthInMeters);

                                onTouchResizeWidthCounter = 0;
                            }
                        }

                        if (layoutY > canvasHeight - cornerIconHeight){
                            layoutY = canvasHeight - cornerIconHeight;
                            onTouchResizeLengthCounter += 0.5;

                            if (onTouchResizeLengthCounter > 1) {
                                updateCornersPositions(gardenShape.widthInMeters, gardenShape.lengthInMeters + 1);

                                onTouchResizeLengthCounter = 0;
                            }
                        }

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cornerControl.getLayoutParams();

                        layoutParams.leftMargin = layoutX - draggedXDelta;
                        layoutParams.topMargin = layoutY - draggedYDelta;

                        x = layoutParams.leftMargin + cornerAnchorPositionX;
                        y = layoutParams.topMargin + cornerAnchorPositionY;

                        // The model corner gets metres from the top-left margin, the same point
                        // addCornerView scales from.
                        corner.x = getXPositionInMeters(x - cornerAnchorPositionX);
                        corner.y = getYPositionInMeters(y - cornerAnchorPositionY);

                        cornerControl.setLayoutParams(layoutParams);

                        updateShapes();
                    }

                    // Redraws on every move so the lines and labels follow the flag.
                    invalidate();
                    break;
            }
            // Consumes every event so the flag keeps receiving the whole gesture.
            return true;
        }
    }

    class Line{
        public int x1;
        public int y1;
        public int x2;
        public int y2;

        public Line(int x1, int y1, int x2, int y2){
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }
}
