/*
 * Shows the selected garden's tasks in a single TaskListFragment with three tabs for current,
 * upcoming and finished tasks. Selecting a tab changes the mode field and asks that same fragment
 * to reload, instead of swapping fragments. taskInfoAction opens a dialog with one task's details.
 */
package evsaria.gardenassistant.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.tabs.TabLayout;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.fragments.TaskInfoDialogFragment;
import evsaria.gardenassistant.activities.fragments.TaskListFragment;
import evsaria.gardenassistant.model.Task;

public class TaskListActivity extends BaseActivity {
    /**
     * Must match the first tab, which is selected at start. The tab listener maps positions 0, 1
     * and 2 to modes MODE_CURRENT, MODE_NEXT and MODE_DONE.
     */
    private int mode = TaskListFragment.MODE_CURRENT;
    /**
     * Garden selected in App at the time the activity is created.
     */
    private int currentGardenId = 0;
    private TabLayout tabLayout;
    private FragmentContainerView fragmentContainerView;
    private TaskListFragment taskListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fragmentContainerView = findViewById(R.id.task_list_fragment_container);
        // Created with the starting mode. Tab changes call refresh on this same instance instead
        // of replacing it. A re-created activity takes the one its fragment manager restored.
        taskListFragment = (TaskListFragment) getSupportFragmentManager().findFragmentById(R.id.task_list_fragment_container);
        if (taskListFragment == null) {
            taskListFragment = TaskListFragment.newInstance(mode, null);
            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.task_list_fragment_container, taskListFragment)
                    .commit();
        }

        currentGardenId = ((App) App.getInstance()).getSelectedGardenId();

        setupTabs();

        GoogleAnaliticsHelper.trackScreen("TaskList");
    }

    private void setupTabs() {
        tabLayout = findViewById(R.id.tabs);
        // The first tab added becomes selected before the listener is attached below. No refresh
        // fires at startup, and the fragment keeps the mode it was created with.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.task_current));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.task_status_next));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.task_status_finished));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A position above 2 changes nothing, so mode and the shown list stay as they
                // were.
                switch(tab.getPosition()) {
                    case 0:
                        mode = TaskListFragment.MODE_CURRENT;
                        refresh();
                        break;
                    case 1:
                        mode = TaskListFragment.MODE_NEXT;
                        refresh();
                        break;
                    case 2:
                        mode = TaskListFragment.MODE_DONE;
                        refresh();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the tab already shown does nothing, so the list is not reloaded.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void refresh() {
        // Reloads the fragment created or restored in onCreate with the mode chosen by the tab.
        taskListFragment.refresh(mode);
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

    /**
     * Opens the detail dialog for the given task, with this activity as its host.
     */
    public void taskInfoAction(Task task) {
        TaskInfoDialogFragment.show(this, task);
    }
}
