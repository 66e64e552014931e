/*
 * Drives the purpose grid, the plants grid and the vegetable planner on the shared
 * GardenProjectManager grid and checks the resulting cells. openGrid starts the screen, stores its
 * surface view in the static grid field and calls layOut. layOut sets the view ports and runs the
 * grid's own sizing steps by reflection. tap and touch then send synthetic events straight to
 * onTouchEvent, and cell reads the result back from the manager's grid. Plantings are picked
 * through plantRows and choose, which bind the plants sheet's rows themselves. Saves are confirmed
 * by polling the backend's stored grid.
 */
package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import evsaria.gardenassistant.activities.DashboardActivity;
import evsaria.gardenassistant.activities.fragments.PlantsWarningsDialogFragment;
import evsaria.gardenassistant.activities.garden_project.GardenGridActivity;
import evsaria.gardenassistant.activities.garden_project.GardenGridPurposeStyle;
import evsaria.gardenassistant.activities.garden_project.GardenGridSurfaceView;
import evsaria.gardenassistant.activities.garden_project.GardenGridView;
import evsaria.gardenassistant.activities.garden_project.GardenProjectActivity;
import evsaria.gardenassistant.model.Garden;
import evsaria.gardenassistant.model.GardenGrid;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.model.GardenShape;
import evsaria.gardenassistant.utils.GardenProjectManager;
import evsaria.gardenassistant.utils.PurchaseManager;

/**
 * The purpose grid, the plants grid with neighbour warnings and the vegetable planner,
 * with the rules they rest on (cells inside the garden's outline, stroke sizes, vegetables only).
 * Robolectric gives the grid's SurfaceView no Surface, so its draw thread never runs: {@link #layOut}
 * does what its first frame does, on a 600 px wide canvas, and then taps go through onTouchEvent.
 */
public class GardenGridTest extends DesignerTestCase {

    /**
     * Catalogue plant ids the tests plant; the lists show them by name, so "Pomidor" is the row
     * for TOMATO.
     */
    private static final int TOMATO = 1, BASIL = 6, POTATO = 7, STRAWBERRY = 19;

    /**
     * Shared by layOut and tap. It must point at the current screen's view, so a recreated screen
     * has to store its new view here again.
     */
    private static GardenGridSurfaceView grid;

    /** The grid screen as the app's intent opens it, laid out as its first frame would. */
    private static GardenGridActivity openGrid(Intent intent) {
        // open asserts that the intent names the grid screen and runs its full setup before the
        // view is read.
        GardenGridActivity screen = open(intent, GardenGridActivity.class);
        grid = screen.findViewById(R.id.garden_grid_surface_view);
        layOut();
        return screen;
    }

    private static Intent gridIntent(int mode, int purposeMode) {
        return intentOf(GardenGridActivity.class).putExtra("mode", mode).putExtra("purpose_mode", purposeMode);
    }

    private static void layOut() {
        try {
            GardenShape shape = grid.gardenShape;
            // The port is 600 px wide, and its height keeps the garden's length-to-width ratio: a
            // garden 20 m long and 10 m wide gives 600 × 1200.
            RectF viewPort = new RectF(0, 0, 600, (float) (600 * shape.getMaxLength() / shape.getMaxWidth()));
            for (String port : new String[]{"orgViewPort", "currentViewPort"}) {
                Field field = GardenGridSurfaceView.class.getDeclaredField(port);
                field.setAccessible(true);
                // Each port gets its own copy, so zooming currentViewPort cannot also move
                // orgViewPort.
                field.set(grid, new RectF(viewPort));
            }
            // updateGrid runs before updateCellsVisibility, so cell sizes exist before visibility
            // is computed against the outline.
            for (String step : new String[]{"updateGrid", "updateCellsVisibility"}) {
                Method method = GardenGridSurfaceView.class.getDeclaredMethod(step);
                method.setAccessible(true);
                method.invoke(grid);
            }
        } catch (ReflectiveOperationException e) {
            // Wraps reflection failures so the tests need not declare them; a renamed field or
            // method surfaces here.
            throw new RuntimeException(e);
        }
    }

    /** A finger's tap on the centre of cell (x, y). */
    private static void tap(int x, int y) {
        // Cell 5 with a cell width of 20 px gives px = 5.5 * 20 = 110, the middle of that cell.
        float px = (float) ((x + 0.5) * grid.CELL_WIDTH), py = (float) ((y + 0.5) * grid.CELL_HEIGHT);
        touch(grid, MotionEvent.ACTION_DOWN, px, py);
        touch(grid, MotionEvent.ACTION_UP, px, py);
    }

    /**
     * Takes x, y pairs, one per finger, with pointer ids 0, 1, and so on. An odd trailing value is
     * dropped by the integer division. The event goes to onTouchEvent directly and its return
     * value says whether the view took it.
     */
    private static boolean touch(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The trailing arguments set meta state, button state, precision 1 on both axes, device,
        // edge flags, source and flags to neutral values.
        return view.onTouchEvent(MotionEvent.obtain(now, now, action, fingers.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static GardenGrid.Cell cell(int x, int y) {
        // Reads the manager's grid, the same model the screens edit, so paint shows here with no
        // save.
        return GardenProjectManager.getInstance().getGardenGrid().getCell(x, y);
    }

    /** The rows of the plants sheet's list, bound as the list binds them. */
    private static List<View> plantRows(GardenGridActivity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.gardenPlantslistView);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        waitFor(count + " plantings listed", () -> adapter.getItemCount() == count);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(row.itemView);
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.garden_plant_name)).getText().toString();
    }

    private static void choose(GardenGridActivity screen, int listed, String plantName) {
        // The first row with that name is clicked and the method returns; if none matches, the
        // test fails with the name.
        for (View row : plantRows(screen, listed)) {
            if (name(row).equals(plantName)) {
                row.performClick();
                return;
            }
        }
        fail(plantName + " not listed");
    }

    /** Waits until the neighbour relations arrived: the screen then sets up its warnings icon. */
    private static View warningsIcon(GardenGridActivity screen) {
        View icon = screen.findViewById(R.id.plant_relation_warnings_icon);
        // The screen attaches the icon's click listener only once the relations have arrived, so
        // that listener is the signal to wait on.
        waitFor("the neighbour relations", icon::hasOnClickListeners);
        return icon;
    }

    private static BottomSheetBehavior<View> plantsSheet(GardenGridActivity screen) {
        // One second of looper time lets the bottom sheet finish settling before its state is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return BottomSheetBehavior.from(screen.findViewById(R.id.garden_grid_plants_bottom_sheet));
    }

    @Test
    public void purposeGridFromDesignerPaintsAutosavesAndSavesOnLeave() {
        Garden garden = signInWithGarden("Przeznaczenie");
        own(PurchaseManager.PRODUCT_GARDEN_DESIGNER);
        GardenProjectActivity designer = designer(intentOf(GardenProjectActivity.class));
        GardenGridActivity screen = openGrid(clickStarts(designer, R.id.button_garden_purpose));

        // Labels are clicked through their clickable parent, as clickLabel climbs the views, so
        // the label's own handler picks the purpose.
        clickLabel(screen, R.string.designer_purpose_flowerbed);
        tap(5, 5);
        assertEquals(GardenGridPurposeStyle.FLOWERBED, cell(5, 5).p);
        // Ten seconds of looper time with the screen still open must trigger an autosave, which
        // the stored grid then has to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitStoredGrid(garden.getId(), stored -> stored.getCell(5, 5).p == GardenGridPurposeStyle.FLOWERBED);
        assertFalse(screen.isFinishing());

        clickLabel(screen, R.string.designer_purpose_water);
        tap(6, 5);
        screen.onBackPressed();
        // Back saves the second stroke before the screen finishes.
        waitFor("the grid saved", screen::isFinishing);
        awaitStoredGrid(garden.getId(), stored -> stored.getCell(6, 5).p == GardenGridPurposeStyle.WATER);
    }

    @Test
    public void pinchThatEndsWhereItBeganPaintsNothing() {
        signInWithGarden("Szczypanie");
        loadProject();
        openGrid(gridIntent(1, GardenGridActivity.PURPOSE_MODE_ALL));

        float at = (float) (5.5 * grid.CELL_WIDTH);
        // Marks pointer index 1 in the action, so these events say the second finger went down and
        // up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(grid, MotionEvent.ACTION_DOWN, at, at);
        touch(grid, MotionEvent.ACTION_POINTER_DOWN | second, at, at, at + 100, at + 100);
        // The fingers move from 100 to 400 px apart, a pinch. The first finger starts and ends at
        // the same spot, yet the cell under it must stay unpainted (0).
        touch(grid, MotionEvent.ACTION_MOVE, at, at, at + 400, at + 400);
        touch(grid, MotionEvent.ACTION_POINTER_UP | second, at, at, at + 400, at + 400);
        touch(grid, MotionEvent.ACTION_UP, at, at);
        assertEquals(0, cell(5, 5).p);
    }

    @Test
    public void gridScreenWithoutASelectedGardenClosesAtOnce() {
        // With selection 0 there is no garden to edit; only create runs, and the screen must
        // already be finishing.
        app().setSelectedGardenId(0);
        // Android runs no more of a screen's lifecycle than onDestroy once onCreate has finished it.
        assertTrue(Robolectric.buildActivity(GardenGridActivity.class, gridIntent(1, GardenGridActivity.PURPOSE_MODE_ALL)).create().get().isFinishing());
    }

    @Test
    public void gridScreenClosedWithoutBackStopsAutosaving() throws InterruptedException {
        Garden garden = signInWithGarden("Obrót");
        loadProject();
        // The screen is taken through its whole life cycle to destroy without back, which never
        // saves.
        Robolectric.buildActivity(GardenGridActivity.class, gridIntent(1, GardenGridActivity.PURPOSE_MODE_ALL)).setup().pause().stop().destroy();

        // Ten seconds is the span that made the open screen autosave in the first test; here the
        // project must stay uncreated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        finishRequests();
        assertFalse(storedProject(garden.getId()).is_created);
    }

    @Test
    public void strokeSizesPaintSquaresAroundTheTapClippedToTheGrid() {
        signInWithGarden("Pędzle");
        loadProject();
        GardenGridActivity screen = openGrid(gridIntent(1, GardenGridActivity.PURPOSE_MODE_ALL));

        clickLabel(screen, R.string.designer_purpose_pavement);
        clickLabel(screen, R.string.designer_stroke_medium);
        // A medium stroke paints the 3 × 3 square around the tap: (10, 10) covers 9 to 11 on both
        // axes. At (0, 0) the square is cut to 0 to 1, a 2 × 2 block.
        tap(10, 10);
        tap(0, 0);
        // The 14 × 14 scan checks both squares and that nothing around them was painted.
        for (int x = 0; x < 14; x++) {
            for (int y = 0; y < 14; y++) {
                boolean painted = (x >= 9 && x <= 11 && y >= 9 && y <= 11) || (x <= 1 && y <= 1);
                assertEquals("cell " + x + "," + y, painted ? GardenGridPurposeStyle.PAVEMENT : 0, cell(x, y).p);
            }
        }

        clickLabel(screen, R.string.designer_purpose_eraser);
        clickLabel(screen, R.string.designer_stroke_small);
        // A small eraser clears only the tapped cell, so (11, 10) from the medium square keeps its
        // pavement.
        tap(10, 10);
        assertEquals(0, cell(10, 10).p);
        assertEquals(GardenGridPurposeStyle.PAVEMENT, cell(11, 10).p);
    }

    @Test
    public void onlyCellsInsideAnLShapedGardenShowAndTakePaint() {
        signInWithGarden("Elka");
        GardenShape shape = loadProject().getGardenShape();
        // Replaces the default corners with an L in metres: a 9 × 9 square whose region beyond (3,
        // 3) in both directions is cut away.
        shape.corners.clear();
        double[][] corners = {{0, 0}, {9, 0}, {9, 3}, {3, 3}, {3, 9}, {0, 9}};
        for (double[] corner : corners) {
            shape.addCorner(corner[0], corner[1]);
        }
        GardenGridActivity screen = openGrid(gridIntent(1, GardenGridActivity.PURPOSE_MODE_ALL));

        // (2, 25) and (25, 2) lie in the two arms of the L. (25, 25) and (12, 12) lie in the
        // cut-away part and must be hidden.
        assertTrue(cell(2, 25).visible);
        assertTrue(cell(25, 2).visible);
        assertFalse(cell(25, 25).visible);
        assertFalse(cell(12, 12).visible);
        clickLabel(screen, R.string.designer_purpose_grass);
        clickLabel(screen, R.string.designer_stroke_medium);
        tap(9, 9);
        assertEquals(GardenGridPurposeStyle.GRASS, cell(8, 8).p);
        assertEquals(GardenGridPurposeStyle.GRASS, cell(9, 9).p);
        // (10, 10) lies inside the medium stroke around (9, 9) but outside the outline, so it
        // takes no paint.
        assertEquals(0, cell(10, 10).p);
    }

    @Test
    public void vegetablesPurposeModeOffersOnlyVegetablesAndTheEraser() {
        signInWithGarden("Grządki");
        loadProject();
        GardenGridActivity screen = openGrid(gridIntent(1, GardenGridPurposeStyle.VEGETABLES));

        int[] shown = {R.id.garden_grid_purpose_vegetables, R.id.garden_grid_purpose_eraser};
        int[] hidden = {R.id.garden_grid_purpose_flowerbed, R.id.garden_grid_purpose_grass, R.id.garden_grid_purpose_pavement,
                R.id.garden_grid_purpose_building, R.id.garden_grid_purpose_water};
        for (int id : shown) {
            assertShown(screen.findViewById(id), true);
        }
        for (int id : hidden) {
            assertShown(screen.findViewById(id), false);
        }
        // No label is clicked first: in vegetables mode the vegetable purpose must already be
        // picked.
        tap(4, 4);
        assertEquals(GardenGridPurposeStyle.VEGETABLES, cell(4, 4).p);
    }

    @Test
    public void plantsGridFromDesignerPlacesTheChosenPlantingAndWarnsOfBadNeighbours() {
        Garden garden = signInWithGarden("Sąsiedzi");
        plant(garden.getId(), TOMATO);
        plant(garden.getId(), POTATO);
        own(PurchaseManager.PRODUCT_GARDEN_DESIGNER);
        GardenProjectActivity designer = designer(intentOf(GardenProjectActivity.class));
        GardenGridActivity screen = openGrid(clickStarts(designer, R.id.button_garden_plants));
        View warnings = warningsIcon(screen);

        // With no planting picked, a tap opens the plants sheet fully instead of placing anything.
        tap(5, 5);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, plantsSheet(screen).getState());
        choose(screen, 2, "Pomidor");
        // Choosing after the tap places that planting in the tapped cell and collapses the sheet.
        // gp holds the planting's id, which the manager maps back to the catalogue plant.
        int tomato = cell(5, 5).gp;
        assertEquals(TOMATO, GardenProjectManager.getInstance().getPlantIdByGardenPlant(tomato));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, plantsSheet(screen).getState());
        assertShown(warnings, false);

        choose(screen, 2, "Ziemniak");
        // Picking potato afterwards must not replace the tomato already in (5, 5).
        assertEquals(tomato, cell(5, 5).gp);
        // (6, 6) touches (5, 5) diagonally, which is enough to raise the tomato–potato warning.
        tap(6, 6);
        assertShown(warnings, true);
        warnings.performClick();
        idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag(PlantsWarningsDialogFragment.TAG);
        ListView list = dialog.getView().findViewById(R.id.plant_warnings_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pomidor i ziemniak", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void plantsGridRecreatedAfterARotationStillPlacesThePickedPlanting() {
        Garden garden = signInWithGarden("Po obrocie");
        plant(garden.getId(), TOMATO);
        loadProject();
        ActivityController<GardenGridActivity> controller = Robolectric.buildActivity(GardenGridActivity.class, gridIntent(2, GardenGridActivity.PURPOSE_MODE_ALL)).setup();
        // After recreate the old screen's views are gone, so the static field is pointed at the
        // new surface view and laid out again.
        GardenGridActivity screen = controller.recreate().get();
        grid = screen.findViewById(R.id.garden_grid_surface_view);
        layOut();

        choose(screen, 1, "Pomidor");
        tap(5, 5);
        assertEquals(TOMATO, GardenProjectManager.getInstance().getPlantIdByGardenPlant(cell(5, 5).gp));
    }

    @Test
    public void plantToggledOnAHiddenCellGivesBackItsPlanting() {
        GardenGrid hidden = new GardenGrid();
        // A 3 × 3 grid built in memory, with no shape or screen. Cell (1, 1) holds water and
        // planting 7.
        hidden.updateSize(3, 3);
        hidden.getCell(1, 1).p = GardenGridPurposeStyle.WATER;
        hidden.getCell(1, 1).gp = 7;
        // Toggling planting 8 of TOMATO on that cell must return 7, the planting it held.
        assertEquals(7, hidden.togglePlant(1, 1, TOMATO, 8));
    }

    /** The grid of cell views (64 px each) over the loaded project, as a purpose or plants grid. */
    @Test
    public void cellGridViewPaintsWaterIgnoresDragsPastItsEdgeAndPlantsATappedSpotOnce() {
        Garden garden = signInWithGarden("Komórki");
        plant(garden.getId(), TOMATO);
        plant(garden.getId(), POTATO);
        GardenProjectManager project = loadProject();
        GardenGridView view = new GardenGridView(app());
        // The view is bound to the manager's shape and grid, so its touches write into the same
        // cells that cell reads.
        view.init(project.getGardenShape(), project.getGardenGrid(), GardenGridView.MODE_PURPOSE);
        int rows = project.getGardenGrid().getRows();
        // Sized to exactly 64 px per cell, so a touch at n * 64 + 32 is the centre of cell n.
        view.layout(0, 0, project.getGardenGrid().getCols() * 64, rows * 64);

        view.setPurpose(GardenGridPurposeStyle.WATER);
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 32, 32));
        // A move to a point left of and above the view is refused (false) and paints nothing
        // there.
        assertFalse(touch(view, MotionEvent.ACTION_MOVE, -10, -10));
        touch(view, MotionEvent.ACTION_UP, 5 * 64 + 32, 5 * 64 + 32);
        assertEquals(GardenGridPurposeStyle.WATER, cell(5, 5).p);
        // The painted cell's child view must get a background.
        assertNotNull(view.getChildAt(5 * rows + 5).getBackground());

        List<GardenPlant> plants = storedProject(garden.getId()).plants;
        view.init(project.getGardenShape(), project.getGardenGrid(), GardenGridView.MODE_PLANTS);
        // In plants mode a release over (6, 6) marks that spot. The first planting selected
        // afterwards lands there, and later selections, including null, must leave it.
        touch(view, MotionEvent.ACTION_UP, 6 * 64 + 32, 6 * 64 + 32);
        view.setSelectedPlant(plants.get(0));
        view.setSelectedPlant(plants.get(1));
        view.setSelectedPlant(null);
        assertEquals(plants.get(0).id, cell(6, 6).gp);
    }

    @Test
    public void onlyBadNeighboursTouchingAPlantWarnAndEachPairOnce() {
        Garden garden = signInWithGarden("Relacje");
        plant(garden.getId(), TOMATO);
        plant(garden.getId(), POTATO);
        plant(garden.getId(), BASIL);
        loadProject();
        GardenGridActivity screen = openGrid(gridIntent(2, GardenGridActivity.PURPOSE_MODE_ALL));
        View warnings = warningsIcon(screen);

        choose(screen, 3, "Pomidor");
        tap(5, 5);
        // Tomato at (5, 5) and (5, 6), basil at (6, 5) and potato at (7, 7), two cells from any
        // tomato, must raise no warning.
        tap(5, 6);
        choose(screen, 3, "Bazylia");
        tap(6, 5);
        choose(screen, 3, "Ziemniak");
        tap(7, 7);
        assertShown(warnings, false);
        assertTrue(screen.getPlantWarnings().isEmpty());

        // Potato at (4, 6) touches tomato at (5, 6) and (5, 5), but the pair must be listed once.
        tap(4, 6);
        assertShown(warnings, true);
        assertEquals(1, screen.getPlantWarnings().size());
    }

    @Test
    public void vegetablePlannerFromDashboardMarksThePatchThenPlantsOnIt() {
        Garden garden = signInWithGarden("Planer");
        plant(garden.getId(), TOMATO);
        own(PurchaseManager.PRODUCT_GARDEN_VEGETABLES);
        DashboardActivity dashboard = openDashboard();

        // The mark button must open the grid in purpose mode 1, limited to vegetable patches.
        GardenGridActivity mark = openGrid(clickToStart(dashboard, R.id.dashboard_vegetables_mark_button));
        assertEquals(1, mark.getIntent().getIntExtra("mode", 0));
        assertEquals(GardenGridPurposeStyle.VEGETABLES, mark.getIntent().getIntExtra("purpose_mode", 0));
        tap(3, 3);
        mark.onBackPressed();
        // Back saves the marked patch, and the stored grid is polled until (3, 3) shows it.
        awaitStoredGrid(garden.getId(), stored -> stored.getCell(3, 3).p == GardenGridPurposeStyle.VEGETABLES);

        GardenGridActivity plants = openGrid(clickToStart(dashboard, R.id.dashboard_vegetables_plant_button));
        // Mode 2 is the planting grid, which uses the patch saved above.
        assertEquals(2, plants.getIntent().getIntExtra("mode", 0));
        choose(plants, 1, "Pomidor");
        tap(3, 3);
        assertEquals(TOMATO, GardenProjectManager.getInstance().getPlantIdByGardenPlant(cell(3, 3).gp));
    }

    @Test
    public void vegetablesGoOnlyOnVegetablePatchesAndOnlyVegetablesAreListed() {
        Garden garden = signInWithGarden("Tylko warzywa");
        plant(garden.getId(), TOMATO);
        plant(garden.getId(), STRAWBERRY);
        // The patch is set in the loaded grid before the screen opens, so (8, 8) is the only
        // vegetable cell.
        loadProject().getGardenGrid().getCell(8, 8).p = GardenGridPurposeStyle.VEGETABLES;
        GardenGridActivity screen = openGrid(gridIntent(2, GardenGridPurposeStyle.VEGETABLES));

        // Only one row is expected: the strawberry planting is left out of this list.
        List<View> rows = plantRows(screen, 1);
        assertEquals("Pomidor", name(rows.get(0)));
        rows.get(0).performClick();
        tap(8, 8);
        tap(9, 9);
        assertEquals(TOMATO, GardenProjectManager.getInstance().getPlantIdByGardenPlant(cell(8, 8).gp));
        // (9, 9) is no vegetable patch, so it stays empty and the screen shows the message checked
        // next.
        assertEquals(0, cell(9, 9).gp);
        awaitText(screen, "Warzywa możesz umieścić tylko w polach do tego przeznaczonych. Określ je w module Zaplanuj warzywniak");
    }
}
