/*
 * Shows a paged, searchable list of plants fetched from the remote service. The "request" intent
 * extra chooses the view mode, which sets the toolbar title and is handed to PlantListAdapter.
 * Search text passes through RxSearch with a 400 ms debounce to onSearchQueryChanged, which
 * switches to the UI thread and, if it accepts the text, stores it in query and reloads from page
 * 1. refresh requests currentPage for the current query, then replaces or appends to plants, shows
 * or hides a "load more" footer, and notifies the adapter. query, currentPage, plants and
 * listViewFooterVisible are shared by these callbacks.
 */
package evsaria.gardenassistant.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.fragments.EditPlantDialogFragment;
import evsaria.gardenassistant.adapters.PlantListAdapter;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.data.request.PlantListRequest;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.model.Plant;
import evsaria.gardenassistant.utils.RxSearch;
import evsaria.gardenassistant.utils.UXUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements PlantEditListener so that it is told when the edit dialog opened by addPlant saves a
 * plant.
 */
public class PlantListActivity extends BaseActivity implements EditPlantDialogFragment.PlantEditListener {

    /**
     * These mode values arrive in the "request" extra; VIEW_MODE_SEARCH is the default when the
     * extra is absent.
     */
    public static final int VIEW_MODE_ADD_PLANT = 1;
    public static final int VIEW_MODE_SEARCH = 2;
    public static final int VIEW_MODE_CHOOSE = 3;

    private Button btnLoadMore;
    private View cancelSearchQueryButton;
    private EditText searchQueryText;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private int viewMode = VIEW_MODE_SEARCH;
    /**
     * This list is passed to the adapter; refresh only clears or appends to it and then calls
     * notifyDataSetChanged, so the field must not be reassigned.
     */
    private List<Plant> plants = new ArrayList<>();

    /**
     * Starts empty, so the first load searches with an empty query.
     */
    private String query = "";
    /**
     * Page numbers start at 1; refresh resets to 1 for any load that does not append.
     */
    private int currentPage = 1;
    /**
     * Records whether btnLoadMore is attached as the list footer, so refresh never adds it twice
     * or removes it when it is absent.
     */
    private boolean listViewFooterVisible = false;

    private PlantListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plant_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The switch below overwrites this title for the three known modes; any other mode keeps
        // it.
        toolbar.setTitle("Dodaj rośliny");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.viewMode = getIntent().getIntExtra("request", PlantListActivity.VIEW_MODE_SEARCH);

        swipeRefreshLayout = findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Swipe-to-refresh reloads the current query from page 1.
                refresh(false);
            }
        });

        listView = findViewById(R.id.plantsListView);
        adapter = new PlantListAdapter(this, viewMode, plants);

        listView.setAdapter(adapter);

        // Built in code and attached as the list footer only while the server reports a further
        // page.
        btnLoadMore = new Button(this);
        btnLoadMore.setText("pokaż więcej");
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is incremented before refresh(true), so the request asks for the next
                // page and appends it; for example, with page 1 shown, a click loads page 2 below
                // it.
                currentPage++;
                refresh(true);
            }
        });

        switch (this.viewMode) {
            case VIEW_MODE_ADD_PLANT:
                toolbar.setTitle("Dodaj rośliny");
                break;
            case VIEW_MODE_SEARCH:
                toolbar.setTitle("Szukaj roślin");
                break;
            case VIEW_MODE_CHOOSE:
                toolbar.setTitle("Wybierz roślinę");
                break;
        }

        // The initial load runs with the empty query and page 1.
        refresh(false);

        SearchView searchView = findViewById(R.id.searchQueryText);
        rxJavaSearchwithDebounce(searchView);

        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus on the search view hides the soft keyboard.
                if (!hasFocus) {
                    UXUtils.hideSoftKeyboard(PlantListActivity.this);
                }
            }
        });

        GoogleAnaliticsHelper.trackScreen("PlantList");
    }

    private void onSearchQueryChanged(String query) {
        final String finalQuery = query;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A query is accepted if it is longer than two characters, or if it is empty and
                // the previous query was not (clearing a search). For example, "ab" is ignored,
                // "abc" reloads, and clearing from "abc" back to "" reloads the unfiltered list.
                // The check runs on the UI thread because it writes query and touches views.
                if (finalQuery.length() > 2 || (finalQuery.length() == 0 && PlantListActivity.this.query.length() > 0)) {
                    PlantListActivity.this.query = finalQuery;
                    refresh(false);
                }
            }
        });
    }

    private void rxJavaSearchwithDebounce(SearchView searchView) {
        // debounce waits until the text has been unchanged for 400 ms, and distinctUntilChanged
        // drops a value equal to the previous one, so repeated identical text triggers one search.
        RxSearch.fromSearchView(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)
                .distinctUntilChanged().subscribeOn(Schedulers.io())
                .subscribe(quary -> onSearchQueryChanged(quary));
    }

    public void addPlant(Plant plant) {
        // Only the plant id and name are filled in before the edit dialog opens.
        GardenPlant gardenPlant = new GardenPlant();
        gardenPlant.plant_id = plant.getId();
        gardenPlant.plant_name = plant.getName();

        EditPlantDialogFragment.Show(getSupportFragmentManager(), gardenPlant);
    }

    public void choosePlant(Plant plant) {
        // Returns the chosen plant's id, name and latin name as extras with RESULT_OK to the
        // caller, and hides the keyboard before finishing.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("plant_id", plant.getId());
        returnIntent.putExtra("plant_name", plant.getName());
        returnIntent.putExtra("plant_latin_name", plant.getLatinName());
        setResult(RESULT_OK, returnIntent);
        UXUtils.hideSoftKeyboard(this);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    ///region Refreshing

    private void refresh(final boolean more) {
        // The spinner is switched off in both the success and the failure callback.
        swipeRefreshLayout.setRefreshing(true);

        // A fresh load (more == false) restarts at page 1; a "load more" keeps the page already
        // incremented by the button.
        if (!more)
            this.currentPage = 1;

        // A reply to a query that has since changed is dropped.
        final String searched = query;
        DataSuccessCallback<PlantListRequest> successCallback = new DataSuccessCallback<PlantListRequest>() {
            @Override
            public void run() {
                if (!searched.equals(query))
                    return;

                // A fresh load replaces the list; a "load more" appends to it.
                if (!more)
                    plants.clear();

                plants.addAll(getValue().plants);

                // The footer is attached only when the reply reports a next page and removed once
                // it reports none, with the flag keeping both steps one-time.
                if (isNextPage() && listViewFooterVisible == false) {
                    listView.addFooterView(btnLoadMore);
                    listViewFooterVisible = true;
                }

                if (isNextPage() == false && listViewFooterVisible == true) {
                    listView.removeFooterView(btnLoadMore);
                    listViewFooterVisible = false;
                }

                adapter.notifyDataSetChanged();

                // Only a fresh list scrolls to the top; appended pages leave the scroll position
                // alone.
                if (!more) {
                    listView.setSelection(0);
                }

                swipeRefreshLayout.setRefreshing(false);
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                // After a failure the footer is removed, so no further page can be requested until
                // a new load succeeds.
                listView.removeFooterView(btnLoadMore);
                listViewFooterVisible = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        DataManager dm = new DataManager();
        // The request captures currentPage and query as they are at call time.
        dm.call(DataConnection.getService(GardenAssistantService.class).plantsSearch(this.currentPage, query), successCallback, failureCallback);

    }

    ///endregion

    ///region Callbacks
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onGardenPlantSaved(GardenPlant gardenPlant) {
        // A save from the edit dialog only logs an analytics event with the plant's name.
        GoogleAnaliticsHelper.trackEvent("PlantAdd", gardenPlant.plant_name);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed through onBackPressed, which finishes the activity.
        this.onBackPressed();
        return true;
    }

    ///endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
