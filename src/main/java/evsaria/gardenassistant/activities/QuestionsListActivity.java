/*
 * Lists the user's questions from the garden assistant service in a pull-to-refresh list, with a
 * floating button that opens the plant list in add mode. onCreate sets up the toolbar, the
 * RecyclerView and its adapter, the refresh listener and the button, then calls refresh once.
 * refresh turns on the spinner and asks DataManager for searchQuestions. The success or failure
 * callback then rewrites the shared items list, which the adapter holds, and switches between the
 * list and the empty view.
 */
package evsaria.gardenassistant.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.adapters.QuestionsAdapter;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.data.response.QuestionsResponse;
import evsaria.gardenassistant.model.Question;

import java.util.ArrayList;
import java.util.List;

public class QuestionsListActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The same list instance is passed to QuestionsAdapter, so it is only changed in place and
     * never reassigned; a new list would leave the adapter showing the old one.
     */
    private List<Question> items = new ArrayList<>();
    private View emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Twoje pytania");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mRecyclerView = findViewById(R.id.questionsListView);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new QuestionsAdapter(items, this);
        mRecyclerView.setAdapter(mAdapter);

        emptyView = findViewById(R.id.empty_questions_list);
        // Stays hidden until the first response decides whether the list or the empty message is
        // shown.
        emptyView.setVisibility(View.GONE);

        swipeRefreshLayout = findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                }
        );


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAddQuestion();
            }
        });

        // Loads the questions once when the screen opens; the swipe listener reuses the same
        // method.
        refresh();
        GoogleAnaliticsHelper.trackScreen("Questions");
    }

    private void startAddQuestion() {
        Intent intent = new Intent(this, PlantListActivity.class);
        // The extra puts PlantListActivity into its add-plant mode, and 4301 is the request code
        // returned with its result.
        intent.putExtra("request", PlantListActivity.VIEW_MODE_ADD_PLANT);
        startActivityForResult(intent, 4301);
    }

    private void refresh() {
        swipeRefreshLayout.setRefreshing(true);
        DataSuccessCallback successCallback = new DataSuccessCallback<QuestionsResponse>() {
            @Override
            public void run() {
                // The list is cleared and then refilled so it matches the response exactly: 3 old
                // items and 2 returned leave 2. notifyDataSetChanged then redraws every row.
                items.clear();
                items.addAll(getValue().questions);
                mAdapter.notifyDataSetChanged();

                // An empty response shows the empty view instead of a blank list.
                if (items.isEmpty()) {
                    mRecyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                // Both callbacks stop the spinner that refresh started, whatever the outcome.
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                // A failed call also drops the questions shown before and falls back to the empty
                // view, so stale entries do not stay on screen.
                items.clear();
                mAdapter.notifyDataSetChanged();
                mRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                swipeRefreshLayout.setRefreshing(false);
            }
        };

        DataManager dataManager = new DataManager();
        dataManager.call(DataConnection.getService(GardenAssistantService.class).searchQuestions(), successCallback, failureCallback);
    }

}
