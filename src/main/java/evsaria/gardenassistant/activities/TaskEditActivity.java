/*
 * Lets the user create a task, or edit one fetched by id, and sends it to the backend through
 * GardenAssistantService.storeTask. The activity keeps one Task object that the widgets write
 * into. The date and time pickers set its due date, and the plant pickers and the related-plants
 * list add and remove its plants. The recurrence picker fills selectedRecurrence, which becomes an
 * RRULE string only at save time. When a positive task_id extra is given, the fetched task
 * replaces the field and fillTaskData pushes it into the views, and storeTask copies the form back
 * before sending.
 */
package evsaria.gardenassistant.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.maltaisn.recurpicker.Recurrence;
import com.maltaisn.recurpicker.RecurrencePickerSettings;
import com.maltaisn.recurpicker.format.RRuleFormatter;
import com.maltaisn.recurpicker.format.RRuleParseException;
import com.maltaisn.recurpicker.format.RecurrenceFormatter;
import com.maltaisn.recurpicker.list.RecurrenceListDialog;
import com.maltaisn.recurpicker.picker.RecurrencePickerCallback;
import com.maltaisn.recurpicker.picker.RecurrencePickerDialog;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.data.response.StatusRequest;
import evsaria.foundations.utils.DialogHelper;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.fragments.GardenPlantsFragment;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.helpers.TaskIconHelper;
import evsaria.gardenassistant.model.Plant;
import evsaria.gardenassistant.model.Task;
import evsaria.gardenassistant.model.TaskType;
import evsaria.gardenassistant.utils.ListUtils;
import evsaria.gardenassistant.utils.UXUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TaskEditActivity extends BaseActivity implements RecurrencePickerCallback, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {


    public static final int REQUEST_FROM_TASK_LIST = 98234;
    /**
     * Request code used by both plant pickers, the garden plant list and the general plant list,
     * so onActivityResult handles both results in one branch.
     */
    public static final int CHOOSE_PLANTS_REQUEST = 231;
    public static final int CHOOSE_GARDEN_PLANTS_REQUEST = 3231;
    public static final int FROM_DASHBOARD = 342;
    public static final int FROM_TASKS = 542;

    private RecurrenceListDialog listDialog;
    private RecurrencePickerDialog recurrencePickerDialog;
    private TaskEditActivity.RelatedPlantsAdapter relatedPlantsAdapter;
    private Plant plant;
    /**
     * Starts as an empty task for the add flow; loadTask replaces this reference, so an adapter
     * built on the old task's plant list must be rebuilt, as fillTaskData does.
     */
    private Task task = new Task();
    private MaterialEditText mName;
    private MaterialEditText mDescription;
    private TextView mRecurrenceRule, mWhenTime, mWhenDate;
    private SwitchCompat mRecurrenceSwitch, mConnectedToPlant;
    private Spinner mTaskType;
    /**
     * Holds the parsed or picked recurrence; it becomes null when a loaded rule fails to parse,
     * and storeTask then leaves the task's recurrence fields as they were.
     */
    private Recurrence selectedRecurrence = Recurrence.DOES_NOT_REPEAT;
    private RecurrencePickerSettings settings =
            new RecurrencePickerSettings.Builder().build();
    /**
     * Creation time of the activity, handed to the recurrence picker as its start date; it is not
     * updated when the task's due date changes.
     */
    private long startDate = System.currentTimeMillis();
    private ListView relatedPlantsList;
    private View relatedPlantsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_add);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        plant = (Plant) getIntent().getSerializableExtra("plant");
        // A missing extra gives 0, which means a new task; any positive id switches to the edit
        // flow with the loading dialog and the preview title.
        int taskId = getIntent().getIntExtra("task_id", 0);

        if (taskId > 0) {
            DialogHelper.getInstance().showLoading(this);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("Podgląd zadania");
            }

            loadTask(taskId);
        }

        mName = findViewById(R.id.name);
        mDescription = findViewById(R.id.description);
        mConnectedToPlant = findViewById(R.id.connected_to_plant);
        mWhenDate = findViewById(R.id.when_date);
        mWhenTime = findViewById(R.id.when_time);
        relatedPlantsView = findViewById(R.id.related_plants_view);
        // Stays hidden until the task is linked to a plant, either through the plant extra below
        // or through the switch.
        relatedPlantsView.setVisibility(View.GONE);
        relatedPlantsList = findViewById(R.id.related_plants_list);

        // The adapter wraps the list returned by task.getPlants() for the current task object, and
        // plant changes go through task before notifyDataSetChanged is called.
        relatedPlantsAdapter = new TaskEditActivity.RelatedPlantsAdapter(this, task.getPlants(), true);
        relatedPlantsList.setAdapter(relatedPlantsAdapter);

        mRecurrenceSwitch = findViewById(R.id.recurrence);

        recurrencePickerDialog = RecurrencePickerDialog.newInstance(settings);

        mRecurrenceRule = findViewById(R.id.recurrence_rule);

        mTaskType = (android.widget.Spinner) findViewById(R.id.task_type);
        TaskTypesAdapter adapter = new TaskTypesAdapter(this, R.layout.task_type_spinner_item, TaskType.getTypes());
        mTaskType.setAdapter(adapter);

        mTaskType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a selection position outside the type list.
                if (TaskType.getTypes().size() > position) {
                    TaskType selectedTaskType = TaskType.getTypes().get(position);
                    // only replace the name if the user has not changed the default one
                    if (mName.getText() == null || task.getTaskType() == null || TaskType.getById(task.getTaskType()) == null ||
                            mName.getText().toString().equals(TaskType.getById(task.getTaskType()).getName())) {
                        mName.setText(selectedTaskType.getName());
                        // The type id is stored only together with the name. If the name still
                        // equals the current type's default name, picking another type writes that
                        // type's name and id. If the user typed their own name, neither changes.
                        // storeTask still reads the type from the spinner when saving.
                        task.setTaskType(selectedTaskType.getId());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeTask();
            }
        });

        // Preselects the passed plant only for a new task; an edited task gets its plants from the
        // loaded data instead.
        if (plant != null && taskId == 0) {
            addRelatedPlant(plant.getId(), plant.getName(), plant.getLatinName());
            relatedPlantsView.setVisibility(View.VISIBLE);
            mConnectedToPlant.setChecked(true);
        }

        GoogleAnaliticsHelper.trackScreen("TaskAdd");
    }

    /**
     * Layout click handler for the switch; it only toggles visibility and keeps the plants already
     * added, so they are still saved.
     */
    public void relatedPlantsSwitch(View view) {
        if (mConnectedToPlant.isChecked()) {
            relatedPlantsView.setVisibility(View.VISIBLE);
        } else {
            relatedPlantsView.setVisibility(View.GONE);
        }

    }

    public void addRelatedGardenPlant(View view) {
        startGardenPlantList();
    }

    /**
     * This overload is the layout click handler; the private overload taking id and names adds the
     * chosen plant to the task.
     */
    public void addRelatedPlant(View view) {
        startPlantList();
    }

    public void cancelClick(View view) {
        finish();
    }

    public void chooseDate(View view) {
        Calendar calendar = Calendar.getInstance();
        // A new task has no due date yet, so it takes the current moment and the picker opens on
        // today.
        if (task.getDue() == null) {
            task.setDue(calendar);
        }
        calendar.setTime(task.getDue());
        DatePickerDialog.newInstance(TaskEditActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show(getSupportFragmentManager(), "a");
    }

    public void chooseTime(View view) {
        Calendar calendar = Calendar.getInstance();
        // Reads the due date set by chooseDate, onDateSet or a loaded task.
        calendar.setTime(task.getDue());
        TimePickerDialog.newInstance(TaskEditActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show(getSupportFragmentManager(), "Timepickerdialog");
    }

    private void loadTask(int taskId) {
        DataSuccessCallback<Task> successCallback = new DataSuccessCallback<Task>() {
            @Override
            public void run() {
                // Replaces the whole task, including its id, so a later storeTask sends the loaded
                // task's id.
                task = this.getValue();

                fillTaskData();

                DialogHelper.getInstance().hideLoading();
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();
                showSnackBar("Błąd podczas wczytywanie danych zadania");
            }
        };

        DataManager dataManager = new DataManager();
        dataManager.call(DataConnection.getService(GardenAssistantService.class).getTask(taskId), successCallback, failureCallback);
    }

    private void fillTaskData() {
        mName.setText(task.getName());
        mTaskType.setSelection(TaskType.getTaskPosition(task.getTaskType()));
        mDescription.setText(task.getDescription());

        // The previous adapter still wraps the plant list of the empty Task created with the
        // activity, so a new one is built on the loaded task's list. The height helper then sizes
        // the ListView to its rows.
        relatedPlantsAdapter = new TaskEditActivity.RelatedPlantsAdapter(this, task.getPlants(), true);
        relatedPlantsList.setAdapter(relatedPlantsAdapter);

        relatedPlantsAdapter.notifyDataSetChanged();
        ListUtils.setListViewHeightBasedOnChildren(relatedPlantsList);

        if (task.getPlants().size() == 0) {
            relatedPlantsView.setVisibility(View.GONE);
            mConnectedToPlant.setChecked(false);
        } else {
            relatedPlantsView.setVisibility(View.VISIBLE);
            mConnectedToPlant.setChecked(true);
        }

        // A postponed date takes the place of the due date in the form, and clearing it means a
        // save sends only the due date.
        if (task.getPostponed() != null) {
            task.setDue(task.getPostponed());
            task.setPostponed(null);
        }

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        mWhenDate.setText(dateFormat.format(task.getDue()));

        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        mWhenTime.setText(timeFormat.format(task.getDue()));

        // The switch is turned on only when a non-empty rule exists; a failed parse leaves the
        // rule text unchanged and selectedRecurrence null.
        if (task.isRecurrence() && task.getRecurrenceRule() != null && !task.getRecurrenceRule().isEmpty()) {
            mRecurrenceSwitch.setChecked(task.isRecurrence());
            RRuleFormatter format = new RRuleFormatter();
            try {
                selectedRecurrence = format.parse(task.getRecurrenceRule());
                setRecurrenceRuleText();
            } catch (RRuleParseException e) {
                selectedRecurrence = null;
            }
        }
    }

    private void setRecurrenceRuleText() {
        // Renders selectedRecurrence as readable text; called after a loaded rule is parsed and
        // after the picker creates a recurrence.
        RecurrenceFormatter formatter = new RecurrenceFormatter(DateFormat.getDateInstance());

        CharSequence text = formatter.format(this, selectedRecurrence);

        mRecurrenceRule.setText(text);

    }

    /**
     * Invoked when the recurrence field is clicked.
     * If the recurrence switch is checked, shows the recurrence picker dialog
     * with the currently selected recurrence. Otherwise shows a hint text.
     */
    public void recurrenceClick(View view) {
        if (mRecurrenceSwitch.isChecked()) {
            recurrencePickerDialog.setSelectedRecurrence(selectedRecurrence);
            recurrencePickerDialog.setStartDate(startDate);
            recurrencePickerDialog.show(getSupportFragmentManager(), "recurrence-picker-dialog");
        } else {
            mRecurrenceRule.setText("możesz ustawić charakterystykę cyklu");
        }
    }

    private void startGardenPlantList() {
        Intent intent = new Intent(this, GardenPlantsActivity.class);
        // Opens the garden plant list in task-add mode; the chosen plant comes back through
        // onActivityResult.
        intent.putExtra("request", GardenPlantsFragment.VIEW_MODE_TASK_ADD);
        startActivityForResult(intent, CHOOSE_PLANTS_REQUEST);
    }

    private void startPlantList() {
        Intent intent = new Intent(this, PlantListActivity.class);
        intent.putExtra("request", PlantListActivity.VIEW_MODE_CHOOSE);
        startActivityForResult(intent, CHOOSE_PLANTS_REQUEST);
    }

    private void addRelatedPlant(int id, String name, String latinName) {
        task.addRelatedPlant(id, name, latinName);
        relatedPlantsAdapter.notifyDataSetChanged();
        ListUtils.setListViewHeightBasedOnChildren(relatedPlantsList);
        UXUtils.hideSoftKeyboard(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both pickers return plant_id, plant_name and plant_latin_name; a missing id arrives as
        // 0. A cancelled picker adds nothing.
        if (requestCode == CHOOSE_PLANTS_REQUEST && resultCode == RESULT_OK) {
            addRelatedPlant(intent.getIntExtra("plant_id", 0), intent.getStringExtra("plant_name"), intent.getStringExtra("plant_latin_name"));
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }


    private void storeTask() {

        if (!isFormValid()) {
            return;
        }

        // Every save marks the task as current, whatever status it had when it was loaded.
        task.setStatus(Task.STATUS_CURRENT);
        task.setName(mName.getText().toString());
        task.setDescription(mDescription.getText().toString());
        task.setTaskType(((TaskType) mTaskType.getSelectedItem()).getId());
        task.setGardenId(((App) App.getInstance()).getSelectedGardenId());

        // Skipped when a loaded rule could not be parsed, so the task keeps the flag and rule it
        // came with. Otherwise the flag follows the switch, and the rule string is written even
        // when the switch is off.
        if (selectedRecurrence != null) {
            task.setRecurrence(mRecurrenceSwitch.isChecked());
            RRuleFormatter format = new RRuleFormatter();
            task.setRecurrenceRule(format.format(selectedRecurrence));

        }

        DataSuccessCallback<StatusRequest> successCallback = new DataSuccessCallback<StatusRequest>() {
            @Override
            public void run() {
                TaskEditActivity.this.setResult(RESULT_OK);
                TaskEditActivity.this.finish();
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                showSnackBar("Błąd podczas zapisywania zadania");
            }
        };

        DataManager dataManager = new DataManager();
        // Sends the task id together with the task body; success closes the screen with RESULT_OK
        // and failure keeps the form open with a snackbar.
        dataManager.call(DataConnection.getService(GardenAssistantService.class).storeTask(task.getId(), task), successCallback, failureCallback);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current moment and changes only year, month and day, so the current time
        // of day is kept. Picking 3 May at 14:37 gives 3 May 14:37 plus the current seconds, and
        // any time chosen before is overwritten.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        task.setDue(calendar);
        // Enables the time field once a due date exists, since chooseTime reads it.
        mWhenTime.setEnabled(true);

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        mWhenDate.setText(dateFormat.format(task.getDue()));
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // Keeps the date part of the due date and sets only hour and minute. The seconds argument
        // is ignored, and the old seconds and milliseconds stay.
        calendar.setTime(task.getDue());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        task.setDue(calendar);

        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        mWhenTime.setText(timeFormat.format(task.getDue()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private boolean isFormValid() {
        // Checks the date first, then the name, and reports only the first problem. The name
        // counts as missing only when empty, so a name made of spaces passes.
        boolean result = false;

        Date due = task.getDue();
        if (due == null) {
            mWhenDate.setError(getString(R.string.validation_empty));
            showSnackBar("Brakuje daty!");
        } else if (mName.getText() == null || mName.getText().toString().isEmpty()) {
            mName.setError(getString(R.string.validation_empty));
            showSnackBar("Brakuje nazwy!");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Cancelling keeps the previously selected recurrence and its text.
     */
    @Override
    public void onRecurrencePickerCancelled() { }

    @Override
    public void onRecurrenceCreated(Recurrence r) {
        setSelectedRecurrence(r);
    }

    private void setSelectedRecurrence(Recurrence r) {
        selectedRecurrence = r;

        setRecurrenceRuleText();
    }

    /**
     * Reached from the delete button of RelatedPlantsAdapter rows; it removes the plant from the
     * task and resizes the list to the remaining rows.
     */
    private void deleteRelatedPlant(Plant plant) {
        task.removeRelatedPlant(plant);
        relatedPlantsAdapter.notifyDataSetChanged();
        ListUtils.setListViewHeightBasedOnChildren(relatedPlantsList);
    }

    /**
     * Shows each plant's name and Latin name in the simple garden plant row layout and reuses
     * convertView when one is given. deleteEnabled controls the per-row remove button.
     */
    public static class RelatedPlantsAdapter extends ArrayAdapter<Plant> {

        boolean deleteEnabled;

        public RelatedPlantsAdapter(Context context, ArrayList<Plant> plants, boolean deleteEnabled) {
            super(context, 0, plants);
            this.deleteEnabled = deleteEnabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final Plant plant = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.garden_plant_list_item_simple, parent, false);
            }

            TextView mTitle = convertView.findViewById(R.id.title);
            TextView mSubTitle = convertView.findViewById(R.id.subtitle);
            ImageView mRemove = convertView.findViewById(R.id.delete);

            if (!deleteEnabled) {
                mRemove.setVisibility(View.GONE);
            }

            mRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion runs only when the adapter was built with deleteEnabled and its
                    // context's class is exactly TaskEditActivity, not a subclass or wrapper; in
                    // any other host the button does nothing.
                    if (deleteEnabled && getContext().getClass() == TaskEditActivity.class) {
                        ((TaskEditActivity) getContext()).deleteRelatedPlant(plant);
                    }
                }
            });

            mTitle.setText(plant.getName());
            mSubTitle.setText(plant.getLatinName());

            return convertView;
        }
    }

    /**
     * Spinner adapter that draws each type with its name and the icon from TaskIconHelper, using
     * one layout for both the closed spinner and the dropdown. convertView is ignored, so each
     * call inflates a new view.
     */
    private class TaskTypesAdapter extends ArrayAdapter {
        ArrayList<TaskType> items;

        public TaskTypesAdapter(Context context, int textViewResourceId, ArrayList<TaskType> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View taskTypeView = inflater.inflate(R.layout.task_type_spinner_item, parent, false);
            TextView tv = taskTypeView.findViewById(R.id.text);
            tv.setText(items.get(position).getName());
            ImageView iv = taskTypeView.findViewById(R.id.icon);
            iv.setImageDrawable(TaskIconHelper.getIcon(items.get(position).getId()));

            return taskTypeView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

    }

}
