package evsaria.gardenassistant;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

import evsaria.gardenassistant.data.request.GardenPlantsRequest;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.model.Plant;
import evsaria.gardenassistant.model.Task;
import evsaria.gardenassistant.model.TaskType;

/**
 * Helpers of the plant and task tests: a guest's garden with plantings and tasks stored through
 * the app's REST service, and lookups in the shown views.
 */
public abstract class PlantsTestCase extends AppTestCase {

    /** Catalogue ids of the stand-in's plants.csv. */
    protected static final int TOMATO = 1, CARROT = 9, LETTUCE = 12;

    /** A new guest with a selected garden. */
    protected static void garden() {
        signInWithGarden("Ogród testowy");
    }

    /** Stores a planting of the catalogue plant in the selected garden and returns it. */
    protected static GardenPlant planting(int plantId, int count) {
        GardenPlant planting = new GardenPlant();
        planting.plant_id = plantId;
        planting.count = count;
        call(service().storePlantInGarden(app().getSelectedGardenId(), planting));
        List<GardenPlant> stored = plantings();
        return stored.get(stored.size() - 1);
    }

    protected static List<GardenPlant> plantings() {
        return call(service().getGardenPlants(app().getSelectedGardenId(), new GardenPlantsRequest("", 0))).plants;
    }

    /** Stores a task of the selected garden, due at the given time, related to the plants given. */
    protected static Task task(String name, Date due, Plant... plants) {
        Task task = new Task();
        task.setName(name);
        task.setTaskType(TaskType.TYPE_IRRIGATION);
        task.setDue(due);
        task.setGardenId(app().getSelectedGardenId());
        for (Plant plant : plants) {
            task.addRelatedPlant(plant.getId(), plant.getName(), plant.getLatinName());
        }
        call(service().storeTask(0, task));
        for (Task stored : call(service().getGardenTasks(app().getSelectedGardenId(), -9))) {
            if (stored.getName().equals(name)) {
                return stored;
            }
        }
        throw new AssertionError("task not stored: " + name);
    }

    protected static List<Task> tasks(int mode) {
        return call(service().getGardenTasks(app().getSelectedGardenId(), mode));
    }

    /** Lays the list out and returns the row at the position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    protected static String text(Activity screen, int id) {
        return field(screen, id).getText().toString();
    }

    protected static String text(View root, int id) {
        return field(root, id).getText().toString();
    }

    /** The message of the snackbar shown last on the screen, or null. */
    protected static String snackbar(Activity activity) {
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return message == null ? null : message.getText().toString();
    }

    protected static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Answers "Tak" in the confirm dialog shown last. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Lets a debounced stream (such as the catalogue's search box) emit. */
    protected static void settle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
    }
}
