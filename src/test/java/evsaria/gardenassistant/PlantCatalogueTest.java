/*
 * Tests the catalogue list as a search screen. openSearch must run first in each test because it
 * sets the catalogue and list fields that rows, search and name read. rows subtracts footer views
 * so that counts reflect plants only, and the footer count itself shows whether another page is
 * offered. search sets the query without submitting, waits out the delay before it applies, then
 * polls until the swipe refresh indicator stops.
 */
package evsaria.gardenassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import evsaria.gardenassistant.activities.PlantListActivity;
import evsaria.gardenassistant.activities.PlantViewActivity;
import evsaria.gardenassistant.model.Plant;

/**
 * The plant catalogue, its search box (queries of 3 or more letters, debounced) and its pages
 * (20 plants each, with a "pokaż więcej" footer while the server reports a further page).
 */
public class PlantCatalogueTest extends PlantsTestCase {

    private PlantListActivity catalogue;
    private ListView list;

    /** Opens the catalogue the way the dashboard's search button does and waits for page 1. */
    private void openSearch() {
        garden();
        Intent intent = clickToStart(openDashboard(), R.id.dashboard_plants_search_button);
        // The dashboard button marks search mode in the "request" extra.
        assertEquals(PlantListActivity.VIEW_MODE_SEARCH, intent.getIntExtra("request", 0));
        catalogue = launch(PlantListActivity.class, intent);
        list = catalogue.findViewById(R.id.plantsListView);
        // A full first page is 20 plant rows.
        waitFor("the first page", () -> rows() == 20);
    }

    private int rows() {
        // For example, page 1 with its "pokaż więcej" footer gives a count of 21 and one footer,
        // so 20.
        return list.getCount() - list.getFooterViewsCount();
    }

    private void search(String query) {
        // Passing false leaves the query unsubmitted, so only the text-change path reacts to it.
        catalogue.<SearchView>findViewById(R.id.searchQueryText).setQuery(query, false);
        // The search only applies after a delay, so 700 is given to settle before the refresh
        // indicator is polled.
        settle(700);
        SwipeRefreshLayout swipe = catalogue.findViewById(R.id.swipeLayout);
        waitFor("the search to end", () -> !swipe.isRefreshing());
    }

    @Test
    public void dashboardSearchFindsPlantsAndOpensTheirDetails() {
        openSearch();
        assertEquals("Szukaj roślin", catalogue.<Toolbar>findViewById(R.id.toolbar).getTitle().toString());

        search("róż");
        assertEquals(2, rows());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Róża pnąca\nRosa 'New Dawn'\n", shown(first));
        assertNotNull(first.<ImageView>findViewById(R.id.plant_group_icon).getDrawable());

        Intent details = clickToStart(first);
        assertEquals(PlantViewActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(30, details.getIntExtra("plant_id", 0));
    }

    @Test
    public void queriesShorterThanThreeLettersAreIgnoredAndClearingReloadsAll() {
        openSearch();

        // A two-letter query leaves page 1 as it was, with 20 rows.
        search("ró");
        assertEquals(20, rows());

        search("róż");
        assertEquals(2, rows());
        // Search results show no footer, so no further page is offered for them.
        assertEquals(0, list.getFooterViewsCount());

        // Clearing the query reloads page 1 with its footer back.
        search("");
        assertEquals(20, rows());
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void footerLoadsTheNextPageUntilTheLast() {
        openSearch();
        assertEquals(1, list.getFooterViewsCount());

        // Position 20 is the footer, right after the 20 plant rows.
        Button more = (Button) list.getAdapter().getView(20, null, list);
        assertEquals("pokaż więcej", more.getText().toString());
        more.performClick();
        waitFor("the second page", () -> rows() == 40);

        assertEquals("Bazylia", name(0));
        // Row 20 must be the first plant the service returns for page 2 of an empty query; after
        // that page the footer is gone, so the list ends after two pages.
        assertEquals(call(service().plantsSearch(2, "")).plants.get(0).getName(), name(20));
        assertEquals(0, list.getFooterViewsCount());
    }

    private String name(int position) {
        return ((Plant) list.getItemAtPosition(position)).getName();
    }
}
