/*
 * Screen for editing the outline of the garden held by the shared GardenProjectManager. It shows a
 * GardenShapeView over the manager's GardenShape, plus a bottom sheet with corner-count buttons,
 * width and length fields and a wind rose. Every size change goes through updateDimensions,
 * whether it is typed, comes from the gardenLengthAdd-style handlers or comes from the view itself
 * through its callback. updateDimensions lets the view rescale the shape to its canvas ratio and
 * then copies the resulting metres back into the labels and fields. Leaving by back or up first
 * saves the project, and the activity closes only from the save callbacks.
 */
package evsaria.gardenassistant.activities.garden_project;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.utils.DialogHelper;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.fragments.CompassDialogFragment;
import evsaria.gardenassistant.utils.GardenProjectManager;
import evsaria.gardenassistant.utils.HelpDialog;

public class GardenShapeActivity extends BaseActivity implements CompassDialogFragment.CompassPositionListener {

    /**
     * Given the manager's GardenShape in onCreate; afterwards the activity reads the sizes back
     * from the manager, not from the view.
     */
    private GardenShapeView gardenShapeView;

    TextView gardenDimensionsLengthLabel;
    TextView gardenDimensionsWidthLabel;

    private ImageView cornerAddView;
    private ImageView cornerRemoveView;
    private TextView cornersTextView;

    private ImageView windRoseView;
    private EditText gardenWidthEdit;
    private EditText gardenLengthEdit;

    private View bottomSheet;
    private View bottomSheetHeaderContainer;

    BottomSheetBehavior sheetBehavior;

    GardenProjectManager gardenProjectManager;

    Handler autoSaveHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_shape);

        gardenProjectManager = GardenProjectManager.getInstance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Ustaw kształt ogrodu");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bottomSheet = findViewById(R.id.garden_grid_shape_bottom_sheet);
        bottomSheetHeaderContainer = findViewById(R.id.bottom_sheet_header_container);

        gardenDimensionsLengthLabel = findViewById(R.id.garden_dimensions_length_label);
        gardenDimensionsWidthLabel = findViewById(R.id.garden_dimensions_width_label);

        cornersTextView = findViewById(R.id.garden_shape_corners_count);
        // Shows the current number of corners; the add and remove clicks refresh it the same way
        // after changing the shape.
        cornersTextView.setText(String.valueOf(gardenProjectManager.getGardenShape().corners.size()));

        cornerAddView = findViewById(R.id.garden_shape_corners_count_add);
        cornerAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view inserts a corner in the model and rebuilds its flags; the count is then
                // read back from the model.
                gardenShapeView.insertNextCorner();
                cornersTextView.setText(String.valueOf(gardenProjectManager.getGardenShape().corners.size()));
            }
        });

        cornerRemoveView = findViewById(R.id.garden_shape_corners_count_remove);
        cornerRemoveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeLastCorner does nothing while only three corners remain, so the refreshed
                // count never drops below three.
                gardenShapeView.removeLastCorner();
                cornersTextView.setText(String.valueOf(gardenProjectManager.getGardenShape().corners.size()));
            }
        });

        gardenWidthEdit = findViewById(R.id.garden_width_edit);
        // The fields show whole metres only: the cast truncates, so 10.7 m shows as 10.
        gardenWidthEdit.setText(String.valueOf((int)gardenProjectManager.getGardenShape().widthInMeters));

        gardenLengthEdit = findViewById(R.id.garden_length_edit);
        gardenLengthEdit.setText(String.valueOf((int)gardenProjectManager.getGardenShape().lengthInMeters));

        windRoseView = findViewById(R.id.garden_shape_windrose);

        // Opens the compass picker with the stored position; the choice comes back through
        // onCompassPositionSet.
        windRoseView.setOnClickListener((view) -> {
            CompassDialogFragment.Show(getSupportFragmentManager(), this, gardenProjectManager.getCompassPosition());
        });

        gardenWidthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs only when the field loses focus. An empty entry or one below 3 is replaced
                // by 3 before it is applied, so width is never set below 3 m here. The typed width
                // wins and length is derived from the canvas ratio, e.g. a 1000 x 1500 px canvas
                // and width 12 gives length 1500 * 12 / 1000 = 18.
                if (!b){
                    if (gardenWidthEdit.getText().length() == 0 || Double.parseDouble(gardenWidthEdit.getText().toString()) < 3)
                        gardenWidthEdit.setText("3");

                    updateDimensions(Double.parseDouble(gardenWidthEdit.getText().toString()), gardenProjectManager.getGardenShape().lengthInMeters);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    hideBottomSheet();
                }
            }
        });

        gardenLengthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Same as for width, but here the typed length is kept and the width is derived,
                // e.g. length 18 on a 1000 x 1500 px canvas gives width 12.
                if (!b) {
                    if (gardenLengthEdit.getText().length() == 0 || Double.parseDouble(gardenLengthEdit.getText().toString()) < 3)
                        gardenLengthEdit.setText("3");

                    updateDimensions(gardenProjectManager.getGardenShape().widthInMeters, Double.parseDouble(gardenLengthEdit.getText().toString()));
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    hideBottomSheet();
                }
            }
        });

        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetHeaderContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The header toggles the sheet between expanded and collapsed.
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                hideBottomSheet();
            else
                showBottomSheet();
            }
        });

        gardenShapeView = findViewById(R.id.garden_shape_view);
        // init must run before the view is first laid out, because its onSizeChanged reads the
        // shape's sizes.
        gardenShapeView.init(gardenProjectManager.getGardenShape());
        gardenShapeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the drawing area collapses the sheet; returning false leaves the event
                // unconsumed for the view's own handling.
                hideBottomSheet();
                return false;
            }
        });
        // The view runs this whenever it recomputes width or length, including when a flag is
        // pushed against an edge. Passing the stored values makes the nested
        // updateCornersPositions return at once, so only the labels and fields refresh.
        gardenShapeView.setDimansionsChangedCallback(new Runnable() {
            @Override
            public void run() {
                updateDimensions(gardenProjectManager.getGardenShape().widthInMeters, gardenProjectManager.getGardenShape().lengthInMeters);
            }
        });

        // The stored sizes already match the shape, so the view returns at once and this only
        // fills the labels and fields; the real rescale happens in the view's onSizeChanged.
        updateDimensions(gardenProjectManager.getGardenShape().widthInMeters, gardenProjectManager.getGardenShape().lengthInMeters);
        // Rotates the wind rose to the saved direction and writes the same value back.
        onCompassPositionSet(gardenProjectManager.getCompassPosition());
        hideBottomSheet();

        //Google analitics
        GoogleAnaliticsHelper.trackScreen("GardenProjectShape");
    }

    /**
     * Steps down by 1 m only while length is 4 or more, so it stays at least 3 m. Width then
     * follows from the canvas ratio.
     */
    public void gardenLengthSub(View v){
        if (gardenProjectManager.getGardenShape().lengthInMeters >= 4)
            updateDimensions(gardenProjectManager.getGardenShape().widthInMeters, gardenProjectManager.getGardenShape().lengthInMeters - 1);
    }

    /**
     * Adds 1 m to the length; the width is then rescaled from the canvas ratio, so both values
     * change.
     */
    public void gardenLengthAdd(View v){
        updateDimensions(gardenProjectManager.getGardenShape().widthInMeters, gardenProjectManager.getGardenShape().lengthInMeters + 1);
    }

    /**
     * Same guard as gardenLengthSub, applied to width; the length is then derived from the ratio.
     */
    public void gardenWidthSub(View v){
        if (gardenProjectManager.getGardenShape().widthInMeters >= 4)
            updateDimensions(gardenProjectManager.getGardenShape().widthInMeters - 1, gardenProjectManager.getGardenShape().lengthInMeters);
    }

    public void gardenWidthAdd(View v){
        updateDimensions(gardenProjectManager.getGardenShape().widthInMeters + 1, gardenProjectManager.getGardenShape().lengthInMeters);
    }

    /**
     * Single path for size changes. The view applies the requested width or length and derives the
     * other from its canvas ratio, so the labels and fields are filled from the model afterwards,
     * not from the arguments. Setting the field text does not move focus, so the focus listeners
     * do not fire from here.
     */
    private void updateDimensions(double width, double length){
        gardenShapeView.updateCornersPositions(width, length);

        gardenDimensionsWidthLabel.setText((String.valueOf((int)gardenProjectManager.getGardenShape().widthInMeters) + " m"));
        gardenDimensionsLengthLabel.setText((String.valueOf((int)gardenProjectManager.getGardenShape().lengthInMeters) + " m"));

        gardenWidthEdit.setText(String.valueOf((int)gardenProjectManager.getGardenShape().widthInMeters));
        gardenLengthEdit.setText(String.valueOf((int)gardenProjectManager.getGardenShape().lengthInMeters));
    }

    /**
     * While expanded the sheet cannot be dragged, so it closes only through the header or
     * hideBottomSheet; collapsing turns dragging back on.
     */
    private void showBottomSheet(){
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheetBehavior.setDraggable(false);
    }

    private void hideBottomSheet(){
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        sheetBehavior.setDraggable(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * When finish is true, the activity closes from whichever callback saveProject invokes. Both
     * callbacks hide the loading dialog, and a failure is told in a snackbar.
     */
    private void save(final boolean finish){
        DialogHelper.getInstance().showLoading(this, "Trwa zapisywanie...");
        gardenProjectManager.saveProject(new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();
                if (finish)
                    finish();
            }
        }, new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();
                showSnackBar("Błąd podczas zapisywania projektu ogrodu");
                if (finish)
                    finish();
            }
        }, false);
    }

    public void showHelp(View v){
        HelpDialog.Show(getSupportFragmentManager(), R.string.garden_shape_help_dialog);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Consumes the up navigation; closing is left to the save callbacks.
        save(true);
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity stays open until a save callback finishes it.
        save(true);
    }

    @Override
    public void onCompassPositionSet(int compassPosition) {
        // The position is used directly as the rotation in degrees, then stored in the manager.
        windRoseView.setRotation(compassPosition);
        gardenProjectManager.setCompassPosition(compassPosition);
    }
}
