/*
 * Shows a read-only dialog with one task's details, fetched from the server by id. The static show
 * method removes any dialog already registered under TAG, puts the task's id into the arguments
 * and shows a new instance. onCreateView then inflates the layout hidden, binds the text and icon
 * views, and calls refresh with that id. refresh shows a loading indicator and asks DataManager to
 * run the service call. On success, updateView fills the views and only then makes the root
 * visible; on failure, the indicator is hidden and the dialog is dismissed.
 */
package evsaria.gardenassistant.activities.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.utils.DialogHelper;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.TaskEditActivity;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.helpers.TaskIconHelper;
import evsaria.gardenassistant.model.Plant;
import evsaria.gardenassistant.model.Task;
import evsaria.gardenassistant.model.TaskType;
import evsaria.gardenassistant.utils.ListUtils;

import java.text.DateFormat;
import java.util.Locale;

public class TaskInfoDialogFragment extends DialogFragment {

    public static final String TAG = "PlantInfoDialogFragment";

    private View view;
    private TextView mTaskType;
    private TextView mTaskName;
    private TextView mTaskDetails;
    private TextView mTaskDue;
    private ListView relatedPlantsList;
    private ArrayAdapter<Plant> relatedPlantsAdapter;

    private ImageView mTaskTypeIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_task_info, container);
        // Kept invisible until updateView fills it, so the empty layout is not seen while the task
        // loads; if loading fails it stays hidden and the dialog closes.
        view.setVisibility(View.INVISIBLE);
        mTaskType = view.findViewById(R.id.task_type);
        mTaskName = view.findViewById(R.id.task_name);
        mTaskDetails = view.findViewById(R.id.task_details);
        mTaskTypeIcon = view.findViewById(R.id.task_type_icon);
        mTaskDue = view.findViewById(R.id.task_due);

        Button closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        getDialog().setTitle("Szczeg\u00f3\u0142y zadania");

        // The "task_id" key must match the one written by show, which is the only place in this
        // file that sets the arguments.
        int id = getArguments().getInt("task_id");

        refresh(id);
        return view;
    }

    private void close() {
        dismiss();
    }


    private void updateView(Task task) {
        // TaskType.getById maps the task's numeric type to the TaskType whose name is shown; the
        // same number selects the icon set below.
        mTaskType.setText(TaskType.getById(task.getTaskType()).getName());

        mTaskName.setText(task.getName());
        mTaskDetails.setText(task.getDescription());
        mTaskTypeIcon.setImageDrawable(TaskIconHelper.getIcon(task.getTaskType()));

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        // Both parts come from the same getDue value and use the device locale: a medium date,
        // then a comma, then a short time.
        mTaskDue.setText(dateFormat.format(task.getDue()) + ", " + timeFormat.format(task.getDue()));

        relatedPlantsList = view.findViewById(R.id.related_plants_list);
        // Reuses the task editor's plant adapter with the flag passed as false. The list is looked
        // up here rather than in onCreateView, so it is only bound once data has arrived.
        relatedPlantsAdapter = new TaskEditActivity.RelatedPlantsAdapter(getContext(), task.getPlants(), false);
        relatedPlantsList.setAdapter(relatedPlantsAdapter);
        // Runs after setAdapter so the height is computed from the rows that were just bound.
        ListUtils.setListViewHeightBasedOnChildren(relatedPlantsList);

        view.setVisibility(View.VISIBLE);
    }


    private void refresh(int id){
        DialogHelper.getInstance().showLoading(getActivity());

        DataSuccessCallback<Task> success = new DataSuccessCallback<Task>() {
            @Override
            public void run() {
                // updateView runs before hideLoading, so the indicator stays up until the views
                // are filled and visible.
                updateView(getValue());
                DialogHelper.getInstance().hideLoading();
            }
        };

        DataFailureCallback failed = new DataFailureCallback() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();
                // A failed load closes the dialog instead of leaving a hidden, empty form open.
                close();
            }
        };

        DataManager manager = new DataManager();

        manager.call(DataConnection.getService(GardenAssistantService.class).getTask(id), success, failed);
    }

    public static void show(Activity activity,  Task task){
        FragmentManager fm = activity.getFragmentManager();

        // Any earlier dialog under the same TAG is removed before the new one is shown under that
        // TAG.
        Fragment oldDialog = fm.findFragmentByTag(TAG);
        if (oldDialog != null) {
            fm.beginTransaction().remove(oldDialog).commit();
        }

        TaskInfoDialogFragment dialog = new TaskInfoDialogFragment();

        Bundle bundle = new Bundle();

        // Only the id is passed, so the dialog fetches the task again instead of using the given
        // object's fields.
        bundle.putInt("task_id", task.getId());

        dialog.setArguments(bundle);

        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);

        dialog.show(fm, TAG);

    }

}
