/*
 * Drives the task screens through Robolectric against the test service that PlantsTestCase sets
 * up. Each test seeds a garden and tasks, opens a screen, acts on it and checks both the views and
 * the stored tasks. The helpers above the tests open the list, pick a tab and wait for its rows,
 * pick today's date, and save the form. Screen loads and saves are asynchronous, so every check
 * that follows one waits with waitFor or idle first.
 */
package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.maltaisn.recurpicker.Recurrence;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

import evsaria.gardenassistant.activities.GardenPlantsActivity;
import evsaria.gardenassistant.activities.PlantListActivity;
import evsaria.gardenassistant.activities.TaskEditActivity;
import evsaria.gardenassistant.activities.TaskListActivity;
import evsaria.gardenassistant.model.Plant;
import evsaria.gardenassistant.model.Task;
import evsaria.gardenassistant.model.TaskType;

/**
 * The task lists (current, next, done), the task form with its date, recurrence and
 * related plants, the done, postpone, reset and delete actions, and the task details dialog.
 */
public class TasksTest extends PlantsTestCase {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. Due and postpone dates below are
     * offsets in whole days from now.
     */
    private static final long DAY = 86400000L;

    private static TaskListActivity taskList() {
        // The list is launched with a plain intent, so it opens without any extras a caller might
        // add.
        TaskListActivity screen = launch(TaskListActivity.class, new Intent(app(), TaskListActivity.class));
        idle();
        return screen;
    }

    /** Selects the list's tab and waits until it shows the count of tasks given. */
    private static RecyclerView showTab(TaskListActivity screen, int position, int count) {
        // Tab positions are 0 for current, 1 for next and 2 for done, as the dashboard test below
        // shows.
        screen.<TabLayout>findViewById(R.id.tabs).getTabAt(position).select();
        RecyclerView list = screen.findViewById(R.id.taskListView);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeLayout);
        // The refresh flag is checked together with the count, so a list still loading, or still
        // holding another tab's rows of the same size, does not pass.
        waitFor(count + " tasks", () -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Chooses today in the form's date picker, the way its OK button does. */
    private static void chooseToday(TaskEditActivity form) {
        form.findViewById(R.id.when_date).performClick();
        idle();
        // The form shows its date picker under the tag "a".
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("a");
        // Pressing OK without changing anything accepts the picker's starting date, which the
        // callers treat as today.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
    }

    private static void save(TaskEditActivity form) {
        form.findViewById(R.id.save_button).performClick();
        waitFor("the task to be saved", form::isFinishing);
        // The form reports RESULT_OK to its caller only after a save that went through.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }


    @Test
    public void dashboardTaskListSplitsCurrentNextAndDone() {
        // A task due now is current, one due three days ahead is next, and a third marked done
        // through the service is done, so each tab should hold exactly one row.
        garden();
        task("Podlać pomidory", new Date());
        task("Skosić trawnik", new Date(System.currentTimeMillis() + 3 * DAY));
        Task done = task("Posadzić cebulę", new Date());
        done.setStatus(Task.STATUS_DONE);
        call(service().setTaskStatus(done.getId(), done));

        Intent intent = clickToStart(openDashboard(), R.id.dashboard_tasks_list_button);
        TaskListActivity screen = launch(TaskListActivity.class, intent);
        assertTrue(shown(row(showTab(screen, 0, 1), 0)).startsWith("Podlać pomidory"));
        assertTrue(shown(row(showTab(screen, 1, 1), 0)).startsWith("Skosić trawnik"));
        View doneRow = row(showTab(screen, 2, 1), 0);
        assertTrue(shown(doneRow).startsWith("Posadzić cebulę"));
        // On the done tab the done button restores the task, so it carries a different label and
        // there is nothing to postpone.
        assertEquals("Przywróć", text(doneRow, R.id.doneTaskButton));
        assertFalse(visible(doneRow.findViewById(R.id.postponeTaskButton)));
    }

    /** A row that showed an overdue task in red shows a task not yet due in the usual colour. */
    @Test
    public void onlyOverdueDatesAreRed() {
        garden();
        // Due one day ago, so this task is overdue on the current tab; the next one, due in three
        // days, is on the next tab.
        task("Podlać pomidory", new Date(System.currentTimeMillis() - DAY));
        task("Skosić trawnik", new Date(System.currentTimeMillis() + 3 * DAY));
        TaskListActivity screen = taskList();
        int red = screen.getColor(R.color.colorRed);
        // Both rows come from the same list view, so the second check fails if a recycled row
        // keeps the red colour.
        assertEquals(red, field(row(showTab(screen, 0, 1), 0), R.id.due).getCurrentTextColor());
        assertNotEquals(red, field(row(showTab(screen, 1, 1), 0), R.id.due).getCurrentTextColor());
    }

    /** After a rotation the screen holds one list, and the tabs switch that list. */
    @Test
    public void rotatedTaskListKeepsOneListForTheTabs() {
        garden();
        task("Podlać pomidory", new Date());
        task("Skosić trawnik", new Date(System.currentTimeMillis() + 3 * DAY));
        // recreate() destroys the activity and builds it again, as a rotation does; a fragment
        // added a second time on recreation would leave two children in the container.
        TaskListActivity screen = Robolectric.buildActivity(TaskListActivity.class, new Intent(app(), TaskListActivity.class)).setup().recreate().get();
        idle();
        assertEquals(1, screen.<ViewGroup>findViewById(R.id.task_list_fragment_container).getChildCount());
        assertTrue(shown(row(showTab(screen, 1, 1), 0)).startsWith("Skosić trawnik"));
    }

    @Test
    public void dashboardAddsATaskDueToday() {
        garden();
        Intent intent = clickToStart(openDashboard(), R.id.dashboard_tasks_add_button);
        TaskEditActivity form = launch(TaskEditActivity.class, intent);
        // The time field stays off until a date has been chosen.
        assertFalse(form.findViewById(R.id.when_time).isEnabled());

        chooseToday(form);
        assertTrue(form.findViewById(R.id.when_time).isEnabled());
        // The spinner is driven by position, so the type constant goes through getTaskPosition
        // first.
        form.<Spinner>findViewById(R.id.task_type).setSelection(TaskType.getTaskPosition(TaskType.TYPE_IRRIGATION));
        form.<MaterialEditText>findViewById(R.id.name).setText("Podlać pomidory");
        form.<MaterialEditText>findViewById(R.id.description).setText("Rano, u nasady");
        save(form);

        List<Task> current = tasks(Task.STATUS_CURRENT);
        assertEquals(1, current.size());
        assertEquals("Podlać pomidory", current.get(0).getName());
        assertEquals("Rano, u nasady", current.get(0).getDescription());
        assertEquals(TaskType.TYPE_IRRIGATION, current.get(0).getTaskType());
    }

    @Test
    public void formNeedsADateAndThenAName() {
        garden();
        TaskListActivity list = taskList();
        Intent intent = clickToStart(list, R.id.fab);
        // The floating button starts the form with request FROM_TASKS; getIntExtra gives 0 if the
        // extra is missing.
        assertEquals(TaskEditActivity.FROM_TASKS, intent.getIntExtra("request", 0));
        TaskEditActivity form = launch(TaskEditActivity.class, intent);
        MaterialEditText name = form.findViewById(R.id.name);
        name.setText("Podlać");

        // With no date set, saving marks the date field and shows the missing-date snackbar.
        form.findViewById(R.id.save_button).performClick();
        idle();
        assertNotNull(form.<TextView>findViewById(R.id.when_date).getError());
        assertEquals("Brakuje daty!", snackbar(form));

        chooseToday(form);
        // Once the date is set, emptying the name shows that the name check runs next and also
        // blocks the save.
        name.setText("");
        form.findViewById(R.id.save_button).performClick();
        assertNotNull(name.getError());
        settle(500); // a save, had one been sent, has been answered by now
        assertEquals("Brakuje nazwy!", snackbar(form));
        assertFalse(form.isFinishing());
        // The form is still open and the service holds no task, so neither save went through.
        assertTrue(tasks(-9).isEmpty());
    }

    @Test
    public void recurrenceRuleIsKeptThroughSaveAndLoad() {
        garden();
        TaskEditActivity form = launch(TaskEditActivity.class, new Intent(app(), TaskEditActivity.class));
        chooseToday(form);
        form.<MaterialEditText>findViewById(R.id.name).setText("Nawozić róże");
        // The switch is turned on first, then the rule is handed straight to the form's callback
        // instead of going through the picker dialog.
        form.findViewById(R.id.recurrence).performClick();
        form.onRecurrenceCreated(new Recurrence.Builder(Recurrence.Period.WEEKLY).setFrequency(2)
                .setDaysOfWeek(Recurrence.MONDAY, Recurrence.THURSDAY).build());
        // The text shown for the rule is kept so it can be compared with the reloaded form.
        String described = text(form, R.id.recurrence_rule);
        save(form);
        Task stored = tasks(-9).get(0);
        assertTrue(stored.isRecurrence());
        // Every two weeks on Monday and Thursday is stored as the RRULE FREQ=WEEKLY, INTERVAL=2,
        // BYDAY=MO,TH.
        assertEquals("RRULE:FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,TH", stored.getRecurrenceRule());

        TaskListActivity list = taskList();
        Intent edit = clickToStart(row(showTab(list, 0, 1), 0));
        TaskEditActivity loaded = launch(TaskEditActivity.class, edit);
        // The task loads asynchronously, so the form is checked only after its name has arrived.
        waitFor("the task", () -> text(loaded, R.id.name).equals("Nawozić róże"));
        assertTrue(loaded.<SwitchCompat>findViewById(R.id.recurrence).isChecked());
        assertEquals(described, text(loaded, R.id.recurrence_rule));

        // Saving the reloaded form unchanged must write back the same rule and keep the recurrence
        // flag on.
        save(loaded);
        assertEquals(stored.getRecurrenceRule(), tasks(-9).get(0).getRecurrenceRule());
        assertTrue(tasks(-9).get(0).isRecurrence());
    }

    /** A task without plants, loaded into the form, leaves no room for plants there. */
    @Test
    public void loadedTaskWithoutPlantsHasAnEmptyPlantList() {
        garden();
        task("Skosić trawnik", new Date());
        TaskEditActivity form = launch(TaskEditActivity.class, clickToStart(row(showTab(taskList(), 0, 1), 0)));
        waitFor("the task", () -> text(form, R.id.name).equals("Skosić trawnik"));
        // The plant list is collapsed to a height of zero rather than left at a default size.
        assertEquals(0, form.findViewById(R.id.related_plants_list).getLayoutParams().height);
    }

    @Test
    public void relatedPlantsComeFromTheGardenAndTheCatalogue() {
        garden();
        planting(TOMATO, 2);
        TaskEditActivity form = launch(TaskEditActivity.class, new Intent(app(), TaskEditActivity.class));
        // Ticking the plant option opens the section with the garden and catalogue buttons.
        form.findViewById(R.id.connected_to_plant).performClick();
        assertTrue(visible(form.findViewById(R.id.related_plants_view)));

        Intent fromGarden = clickToStart(withText(form.getWindow().getDecorView(), "Z ogrodu"));
        GardenPlantsActivity gardenPlants = launch(GardenPlantsActivity.class, fromGarden);
        assertEquals("Zadanie: Wybierz roślinę", gardenPlants.<Toolbar>findViewById(R.id.toolbar).getTitle().toString());
        RecyclerView plantings = gardenPlants.findViewById(R.id.gardenPlantslistView);
        waitFor("the plantings", () -> plantings.getAdapter().getItemCount() == 1);
        View planting = row(plantings, 0);
        // When the planting list is opened for picking, each row's own actions are hidden and a
        // tap ends the screen with the choice.
        assertFalse(visible(planting.findViewById(R.id.garden_plant_actions)));
        planting.performClick();
        assertTrue(gardenPlants.isFinishing());
        // The picker's result is handed back to the form, which adds the plant to its list.
        returnResult(form, fromGarden, gardenPlants);

        Intent fromCatalogue = clickToStart(withText(form.getWindow().getDecorView(), "Z katalogu"));
        PlantListActivity catalogue = launch(PlantListActivity.class, fromCatalogue);
        assertEquals("Wybierz roślinę", catalogue.<Toolbar>findViewById(R.id.toolbar).getTitle().toString());
        ListView plants = catalogue.findViewById(R.id.plantsListView);
        // The check waits for more than one entry, so the catalogue has loaded before its first
        // row is taken.
        waitFor("the catalogue", () -> plants.getCount() > 1);
        plants.getAdapter().getView(0, null, plants).performClick();
        assertTrue(catalogue.isFinishing());
        returnResult(form, fromCatalogue, catalogue);

        // One plant from the garden and one from the catalogue make two rows.
        assertEquals(2, form.<ListView>findViewById(R.id.related_plants_list).getCount());
        chooseToday(form);
        save(form);
        List<Plant> related = tasks(-9).get(0).getPlants();
        assertEquals("Pomidor", related.get(0).getName());
        // Plants are stored in the order picked: the garden's tomato, then the catalogue's first
        // entry.
        assertEquals("Bazylia", related.get(1).getName());
        assertEquals(2, related.size());
    }

    @Test
    public void postponeMovesTheTaskByTheChosenSpan() {
        garden();
        task("Podlać pomidory", new Date());
        TaskListActivity screen = taskList();
        row(showTab(screen, 0, 1), 0).findViewById(R.id.postponeTaskButton).performClick();
        idle();

        // Postponing asks for a span in a list dialog of six choices, with one week as the last.
        AlertDialog spans = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = spans.getListView();
        assertEquals(6, items.getCount());
        assertEquals("o tydzień", items.getItemAtPosition(5).toString());
        // The time is taken before the click, so the expected date is this moment plus the span.
        long chosen = System.currentTimeMillis();
        items.performItemClick(null, 5, 5);
        // Once postponed the task leaves the current tab, which then shows its empty view.
        waitFor("the empty current list", () -> visible(screen.findViewById(R.id.empty_task_list)));

        Task postponed = tasks(Task.STATUS_NEXT).get(0);
        assertEquals(Task.STATUS_NEXT, postponed.getStatus());
        // One week is 7 × 86,400,000 = 604,800,000 ms; the 60,000 ms delta allows up to a minute
        // between the two clocks.
        assertEquals(chosen + 7 * DAY, postponed.getPostponed().getTime(), 60000);
    }

    @Test
    public void doneResetAndDeleteChangeTheTask() {
        garden();
        task("Podlać pomidory", new Date());
        TaskListActivity screen = taskList();

        // Each action asks for confirmation, and the tab is then expected to be empty, as the task
        // has moved or gone.
        row(showTab(screen, 0, 1), 0).findViewById(R.id.doneTaskButton).performClick();
        confirm();
        showTab(screen, 0, 0);
        assertEquals(Task.STATUS_DONE, tasks(Task.STATUS_DONE).get(0).getStatus());

        // On the done tab the same button restores the task, which goes back to the current list.
        row(showTab(screen, 2, 1), 0).findViewById(R.id.doneTaskButton).performClick();
        confirm();
        showTab(screen, 2, 0);
        assertEquals(1, tasks(Task.STATUS_CURRENT).size());

        row(showTab(screen, 0, 1), 0).findViewById(R.id.deleteTaskButton).performClick();
        confirm();
        showTab(screen, 0, 0);
        assertTrue(tasks(-9).isEmpty());
    }

    @Test
    public void taskInfoShowsTheTaskAndItsPlants() {
        garden();
        Plant tomato = planting(TOMATO, 1).plant;
        Task task = task("Podlać pomidory", new Date(), tomato);
        TaskListActivity screen = taskList();

        // The info action is called directly with the stored task rather than through a row.
        screen.taskInfoAction(task);
        idle();
        // This dialog is a platform DialogFragment, so it is looked up in the platform fragment
        // manager and not in the support one.
        android.app.DialogFragment dialog = (android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("PlantInfoDialogFragment");
        waitFor("the task", () -> visible(dialog.getView()));
        assertEquals("Podlewanie", text(dialog.getView(), R.id.task_type));
        assertEquals("Podlać pomidory", text(dialog.getView(), R.id.task_name));
        ListView plants = dialog.getView().findViewById(R.id.related_plants_list);
        // A related plant's row shows its common name, then its Latin name.
        assertEquals("Pomidor\nSolanum lycopersicum\n", shown(plants.getAdapter().getView(0, null, plants)));
    }
}
