/*
 * Exercises the garden designer's project life cycle and the shape editor against the backend.
 * GardenProjectManager is a single shared instance: tests load it with loadProject, edit its
 * shape, grid and compass position in memory, and save it. They then poll the backend until the
 * stored grid or project reflects the change. Other tests open the designer or shape editor and
 * check what the screens do on success and on a load or save that fails. The failure cases point
 * the selected garden at id 999999, which none of the user's gardens has, or overwrite the stored
 * grid with bytes that cannot be read.
 */
package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import evsaria.gardenassistant.activities.fragments.CompassDialogFragment;
import evsaria.gardenassistant.activities.garden_project.GardenGridPurposeStyle;
import evsaria.gardenassistant.activities.garden_project.GardenProjectActivity;
import evsaria.gardenassistant.activities.garden_project.GardenShapeActivity;
import evsaria.gardenassistant.activities.garden_project.GardenShapeView;
import evsaria.gardenassistant.data.request.GardenProjectRequest;
import evsaria.gardenassistant.model.Garden;
import evsaria.gardenassistant.model.GardenShape;
import evsaria.gardenassistant.utils.CompressUtils;
import evsaria.gardenassistant.utils.GardenProjectManager;
import evsaria.gardenassistant.utils.PurchaseManager;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The garden designer (its project loaded, cleaned and saved through GardenProjectManager),
 * and the garden shape editor.
 */
public class GardenDesignerTest extends DesignerTestCase {

    /** The designer as the dashboard opens it, for a garden whose designer product is owned. */
    private static GardenProjectActivity openDesigner() {
        // The designer product is bought first, and own waits until PurchaseManager reports it.
        // clickStarts drains earlier intents, so only the designer button's intent is used.
        own(PurchaseManager.PRODUCT_GARDEN_DESIGNER);
        return designer(clickStarts(openDashboard(), R.id.dashboard_designer_button));
    }

    /**
     * The stored project keeps its shape as a JSON string, which is parsed here into a
     * GardenShape.
     */
    private static GardenShape storedShape(Garden garden) {
        return new Gson().fromJson(storedProject(garden.getId()).shape, GardenShape.class);
    }

    @Test
    public void designerFromDashboardCleansTheProject() {
        Garden garden = signInWithGarden("Projekt");
        GardenProjectManager project = loadProject();
        // Removing one corner from the default four and saving gives a project that differs from
        // the default, so a later reset to four corners is visible both locally and in the
        // backend.
        project.getGardenShape().removeCorner(0);
        project.saveProject(() -> { }, () -> { }, false);
        // Waiting for the stored grid makes the designer load the saved project, not a
        // still-pending one.
        awaitStoredGrid(garden.getId(), grid -> true);

        GardenProjectActivity designer = openDesigner();
        assertEquals(3, project.getGardenShape().corners.size());
        shadowOf(designer).clickMenuItem(R.id.action_garden_project_clean);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitText(designer, "Aranżacja ogrodu została wyczyszczona");

        assertEquals(4, project.getGardenShape().corners.size());
        assertEquals(4, storedShape(garden).corners.size());
    }

    @Test
    public void projectLoadsTheDefaultUntilSavedThenTheSavedShapeAndGrid() {
        Garden garden = signInWithGarden("Zapis");
        GardenProjectManager project = loadProject();
        assertTrue(project.isReady());
        // is_created stays false until the first save, and until then the manager serves a default
        // of 4 corners and 33 columns.
        assertFalse(storedProject(garden.getId()).is_created);
        assertEquals(4, project.getGardenShape().corners.size());
        assertEquals(33, project.getGardenGrid().getCols());

        project.getGardenShape().removeCorner(2);
        project.setCompassPosition(135);
        project.getGardenGrid().getCell(3, 4).p = GardenGridPurposeStyle.WATER;
        project.saveProject(() -> { }, () -> { }, false);
        // The grid is polled until cell (3, 4) comes back as water, so the reload below reads the
        // saved state.
        awaitStoredGrid(garden.getId(), grid -> grid.getCell(3, 4).p == GardenGridPurposeStyle.WATER);

        // Resetting the shape and compass in memory before reloading proves that the 3 corners and
        // 135 degrees come from the backend.
        project.createDefaultGardenShape();
        project.setCompassPosition(0);
        loadProject();
        assertTrue(project.isReady());
        assertEquals(3, project.getGardenShape().corners.size());
        assertEquals(135, project.getCompassPosition());
        assertEquals(GardenGridPurposeStyle.WATER, project.getGardenGrid().getCell(3, 4).p);

        // the reloaded shape's longest edge runs from (0.2, 10) to (10, 0.2): "+" splits it there
        project.getGardenShape().insertCornerAtLongestLine();
        // (0.2 + 10) / 2 = 5.1 on both axes, so the new corner at index 2 is the edge's midpoint,
        // compared with zero tolerance.
        assertEquals(5.1, project.getGardenShape().corners.get(2).x, 0);
        assertEquals(5.1, project.getGardenShape().corners.get(2).y, 0);
    }

    @Test
    public void compressedTextComesBackWholeWhereverItsCharactersFallInTheChunks() throws IOException {
        // Each repeat holds letters that take two bytes in UTF-8, and eight repeats make the text
        // long enough that such letters fall at many offsets.
        String text = "{\"nazwa\":\"" + "Źdźbło łąki ".repeat(8) + "\"}";
        assertEquals(text, CompressUtils.decompress(CompressUtils.compress(text)));
    }

    @Test
    public void projectWhoseGridIsUnreadableEndsLoadingAndSaysSo() {
        Garden garden = signInWithGarden("Pusta siatka");
        // A first save makes the project exist in the backend; the line after it then replaces its
        // grid with an empty body.
        loadProject().saveProject(() -> { }, () -> { }, false);
        awaitStoredGrid(garden.getId(), grid -> true);
        call(service().storeGardenProjectGrid(garden.getId(), RequestBody.create(MediaType.parse("application/octet-stream"), new byte[0])));

        // The activity is launched directly, so only loading is tested, not the dashboard path or
        // purchases.
        GardenProjectActivity designer = launch(GardenProjectActivity.class, intentOf(GardenProjectActivity.class));
        awaitText(designer, "Błąd podczas wczytywania projektu ogrodu");
        // After the failed load the loading dialog must be hidden, not left spinning, and the
        // manager must stay not ready.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(GardenProjectManager.getInstance().isReady());
    }

    @Test
    public void projectThatFailsToLoadKeepsTheEditorsShutAndSaysSo() {
        signInWithGarden("Obcy");
        own(PurchaseManager.PRODUCT_GARDEN_DESIGNER);
        // The user owns no garden with this id, so loading its project fails.
        app().setSelectedGardenId(999999);

        GardenProjectActivity designer = launch(GardenProjectActivity.class, intentOf(GardenProjectActivity.class));
        awaitText(designer, "Błąd podczas wczytywania projektu ogrodu");
        assertFalse(GardenProjectManager.getInstance().isReady());
        // With the project unloaded, the shape button starts no screen.
        assertNull(clickStarts(designer, R.id.button_garden_shape));
    }

    @Test
    public void shapeEditorSavesCornersAndCompassOnLeave() {
        Garden garden = signInWithGarden("Kształt");
        GardenShapeActivity shape = open(clickStarts(openDesigner(), R.id.button_garden_shape), GardenShapeActivity.class);

        shape.findViewById(R.id.garden_shape_corners_count_add).performClick();
        // The default shape has 4 corners, so one press of add shows 5.
        assertEquals("5", ((TextView) shape.findViewById(R.id.garden_shape_corners_count)).getText().toString());

        shape.findViewById(R.id.garden_shape_windrose).performClick();
        idle();
        DialogFragment compass = (DialogFragment) shape.getSupportFragmentManager().findFragmentByTag(CompassDialogFragment.TAG);
        assertNotNull(compass);
        View rose = compass.getView().findViewById(R.id.compass_dialog_windrose);
        long now = SystemClock.uptimeMillis();
        // Drag from the rose's pivot to 50 px straight below it; the next assertions expect that
        // to turn the windrose to 90 degrees.
        rose.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rose.getPivotX(), rose.getPivotY(), 0));
        rose.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, rose.getPivotX(), rose.getPivotY() + 50, 0));
        compass.dismiss();
        idle();
        assertEquals(90f, shape.findViewById(R.id.garden_shape_windrose).getRotation(), 0f);

        shape.onBackPressed();
        // Leaving saves first, and the screen finishes only after the save, so isFinishing marks
        // the save as done.
        waitFor("the shape saved", shape::isFinishing);
        GardenProjectRequest stored = storedProject(garden.getId());
        assertEquals(90, stored.compass_position);
        assertEquals(5, storedShape(garden).corners.size());
    }

    @Test
    public void shapeEditorThatFailsToSaveHidesItsDialogAndSaysSo() {
        signInWithGarden("Cudzy");
        loadProject();
        // The editor opens with the project already loaded for the signed-in garden. The selection
        // is switched to a foreign id only afterwards, so only the save on leave fails.
        GardenShapeActivity shape = launch(GardenShapeActivity.class, intentOf(GardenShapeActivity.class));
        app().setSelectedGardenId(999999);

        shape.onBackPressed();
        awaitText(shape, "Błąd podczas zapisywania projektu ogrodu");
        assertTrue(shape.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Flags follow the outline when the editor is resized, and one dragged down stays in the garden. */
    @Test
    public void shapeCornersKeepToTheOutlineOnResizeAndDrag() {
        signInWithGarden("Narożniki");
        GardenShape model = loadProject().getGardenShape();
        GardenShapeActivity shape = launch(GardenShapeActivity.class, intentOf(GardenShapeActivity.class));
        GardenShapeView outline = shape.findViewById(R.id.garden_shape_view);
        // The first layout and draw, at 400 × 600, places the corner flags so that the resize
        // below has something to move.
        outline.layout(0, 0, 400, 600);
        outline.draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));

        outline.layout(0, 0, 600, 600);
        // Child 1 is taken as the flag of corner 1, matching the margins checked against
        // corners.get(1).
        View flag = outline.getChildAt(1);
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) flag.getLayoutParams();
        // After widening to 600 px, the flag's margin is x * 600 / widthInMeters, the corner's
        // metres scaled to the new view size.
        assertEquals((int) (model.corners.get(1).x * 600 / model.widthInMeters), at.leftMargin);
        assertEquals((int) (model.corners.get(1).y * 600 / model.lengthInMeters), at.topMargin);

        long now = SystemClock.uptimeMillis();
        flag.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.leftMargin + 10, at.topMargin + 10, 0));
        // A move to y = 2000, far below the 600 px view, must still leave the corner inside the
        // garden's length.
        flag.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, at.leftMargin + 10, 2000, 0));
        assertTrue(model.corners.get(1).y + " m", model.corners.get(1).y < model.lengthInMeters);
    }
}
