/*
 * Lists a garden's tasks for one mode in a RecyclerView and holds the actions that act on single
 * tasks. newInstance stores the mode and an optional plant in the arguments; onCreate reads them
 * back, and onCreateView builds the list, pull-to-refresh and add button, then loads data with
 * refresh. refresh fetches tasks for the selected garden (in MODE_GARDEN_PLANT, also for the
 * stored plant), refills the shared items list and switches between the list and one of two empty
 * views. The task action methods confirm with the user, send a status change or a delete, and
 * reload on success. Returning from the editor also reloads.
 */
package evsaria.gardenassistant.activities.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.data.response.StatusRequest;
import evsaria.foundations.utils.DialogHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.TaskEditActivity;
import evsaria.gardenassistant.adapters.TasksAdapter;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.model.Plant;
import evsaria.gardenassistant.model.PostponeSpans;
import evsaria.gardenassistant.model.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskListFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private View emptyView;
    private View emptyView2;

    private SwipeRefreshLayout swipeLayout;

    /**
     * Shared with TasksAdapter by reference. refresh clears and refills this same list instead of
     * replacing it, so the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<Task> items = new ArrayList<>();

    /**
     * Current filter, also sent to the server. refresh overwrites it, so reloads after a swipe, an
     * editor return or a task action all reuse the latest mode.
     */
    private int mode;

    private String plant_name;
    private Plant plant;

    /**
     * Values go to both the server and the adapter. MODE_GARDEN_PLANT is the only mode that reads
     * the plant field and uses the second empty view.
     */
    public static final int MODE_CURRENT = 1;
    public static final int MODE_NEXT = 3;
    public static final int MODE_DONE = 5;


    public static final int MODE_GARDEN_PLANT = -9;


    public static TaskListFragment newInstance(int mode, Plant plant) {
        TaskListFragment fragment = new TaskListFragment();

        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putSerializable("plant", plant);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mode stays 0 and plant stays null, so refresh would request mode 0
        // for the selected garden.
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
            // plant is only read when mode is MODE_GARDEN_PLANT, so it must be non-null for that
            // mode.
            plant = (Plant) getArguments().getSerializable("plant");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plant_tasks_fragment_layout, container, false);

        swipeLayout = view.findViewById(R.id.swipeLayout);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(mode);
            }
        });

        emptyView = view.findViewById(R.id.empty_task_list);
        // Both empty views start hidden; a successful refresh shows at most one of them.
        emptyView.setVisibility(View.GONE);

        emptyView2 = view.findViewById(R.id.empty_task_list_2);
        emptyView2.setVisibility(View.GONE);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = view.findViewById(R.id.taskListView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter wraps the items field itself, not a copy, and also receives this fragment.
        mAdapter = new TasksAdapter(items, this);
        mRecyclerView.setAdapter(mAdapter);

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddTask();
            }
        });

        refresh(mode);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private FloatingActionButton fab;

    public void refresh(final int mode){
        this.mode = mode;

        ((TasksAdapter)mAdapter).setViewMode(mode);

        // The spinner is turned on for every load, including those not started by a swipe; both
        // callbacks turn it off.
        swipeLayout.setRefreshing(true);

        DataSuccessCallback<List<Task>> success = new DataSuccessCallback<List<Task>>() {
            @Override
            public void run() {
                items.clear();
                items.addAll(getValue());
                mAdapter.notifyDataSetChanged();

                swipeLayout.setRefreshing(false);

                // An empty result hides the list and shows emptyView2 in MODE_GARDEN_PLANT or
                // emptyView in every other mode; a non-empty result shows the list and hides both
                // views.
                if(items.isEmpty()){
                    mRecyclerView.setVisibility(View.GONE);
                    if(mode == TaskListFragment.MODE_GARDEN_PLANT)
                        emptyView2.setVisibility(View.VISIBLE);
                    else
                        emptyView.setVisibility(View.VISIBLE);

                }else{
                    mRecyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    emptyView2.setVisibility(View.GONE);
                }
            }
        };

        // Failure clears the list and shows emptyView in every mode, MODE_GARDEN_PLANT included.
        DataFailureCallback failed = new DataFailureCallback() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
                items.clear();
                mAdapter.notifyDataSetChanged();
                mRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        };

        DataManager manager = new DataManager();
        App app = (App) App.getInstance();

        // Example: with selected garden 7 and plant id 12, MODE_GARDEN_PLANT requests
        // getGardenTasksForPlant(7, -9, 12), while MODE_DONE requests getGardenTasks(7, 5).
        if(mode == TaskListFragment.MODE_GARDEN_PLANT)
            manager.call(DataConnection.getService(GardenAssistantService.class).getGardenTasksForPlant(app.getSelectedGardenId(), mode, plant.getId()), success, failed);
        else
            manager.call(DataConnection.getService(GardenAssistantService.class).getGardenTasks(app.getSelectedGardenId(), mode), success, failed);
    }



    /**
     * Sets the fields on the given task before sending it, so the local object carries the new
     * status even if the call fails. The whole task is sent with its id, and because no failure
     * callback is passed, only success shows a snackbar and reloads the current mode.
     */
    private void setTaskStatus(Task task, int status, String postponeSpan){
        task.setStatus(status);
        task.setPostponeSpan(postponeSpan);

        DataSuccessCallback<StatusRequest> success = new DataSuccessCallback<StatusRequest>() {
            @Override
            public void run() {
                ((BaseActivity)getActivity()).showSnackBar("Zmieniono status zadania");
                refresh(mode);
            }
        };

        new DataManager().call(DataConnection.getService(GardenAssistantService.class).setTaskStatus(task.getId(), task), success);

    }


    /**
     * Request code used for edits. onActivityResult looks at neither the request code nor the
     * result code, so any return from the editor triggers a reload.
     */
    private static final int TASK_EDIT_REQUEST = 42393;

    private void startAddTask(){
        Intent intent = new Intent(getContext(), TaskEditActivity.class);
        // Adding uses FROM_TASKS both as the extra and as the request code. Editing uses
        // TASK_EDIT_REQUEST.
        intent.putExtra("request", TaskEditActivity.FROM_TASKS);
        // The plant goes to the editor only in MODE_GARDEN_PLANT, the only mode where this
        // fragment uses it.
        if(mode == MODE_GARDEN_PLANT)
            intent.putExtra("plant", plant);
        startActivityForResult(intent, TaskEditActivity.FROM_TASKS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refresh(mode);
    }

    public void taskPostponeAction(final Task task){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Wybierz opcj\u0119")
                .setItems(PostponeSpans.getItems(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // which is the tapped row's position, so PostponeSpans.getItems() must
                        // list its entries in the same order as values().
                        PostponeSpans span = PostponeSpans.values()[which];

                        // The next status is sent together with the chosen span's enum name.
                        setTaskStatus(task, Task.STATUS_NEXT, span.name());
                    }
                });
        builder.create().show();
    }

    /**
     * Marks the task done only after the user confirms; the null passed as the last argument is
     * used for the cancel action.
     */
    public void taskDoneAction(final Task task){
        DialogHelper.getInstance().showConfirm(getActivity(),
                "Czy na pewno zako\u0144czy\u0107 to zadanie ?",
                new Runnable() {
                    @Override
                    public void run() {
                        // Sent with a null postpone span.
                        setTaskStatus(task, Task.STATUS_DONE, null);
                    }
                },
                null);
    }

    /**
     * As with setTaskStatus, only success is handled, by showing a snackbar and then reloading the
     * current mode.
     */
    private void deleteTask(Task task){
        DataSuccessCallback<StatusRequest> success = new DataSuccessCallback<StatusRequest>() {
            @Override
            public void run() {
                ((BaseActivity)getActivity()).showSnackBar("Zadanie usuni\u0119te");
                refresh(mode);
            }
        };
        new DataManager().call(DataConnection.getService(GardenAssistantService.class).deleteTask(task.getId()), success);
    }

    public void taskDeleteAction(final Task task){
        DialogHelper.getInstance().showConfirm(getActivity(),
                "Czy na pewno usun\u0105\u0107 to zadanie ?",
                new Runnable() {
                    @Override
                    public void run() {
                        deleteTask(task);
                    }
                },
                null);
    }

    /**
     * Puts a finished task back to STATUS_CURRENT after confirmation; the server response then
     * drives the reload.
     */
    public void taskResetAction(final Task task){
        DialogHelper.getInstance().showConfirm(getActivity(),
                "Czy na pewno przywr\u00f3ci\u0107 zako\u0144czone zadanie ?",
                new Runnable() {
                    @Override
                    public void run() {
                        // Sent with a null postpone span.
                        setTaskStatus(task, Task.STATUS_CURRENT, null);
                    }
                },
                null);
    }

    public void taskEditAction(Task task){
        Intent intent = new Intent(getActivity(), TaskEditActivity.class);
        // The editor gets only the id and REQUEST_FROM_TASK_LIST; the list refresh afterwards
        // comes from onActivityResult.
        intent.putExtra("request",TaskEditActivity.REQUEST_FROM_TASK_LIST);
        intent.putExtra("task_id",task.getId());
        startActivityForResult(intent, TASK_EDIT_REQUEST);
    }

}
