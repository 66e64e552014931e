/*
 * Shows the plants of the currently selected garden, narrowed to one plant group, in a list whose
 * behaviour depends on a view mode passed through the arguments. onCreate reads the selected
 * garden id and the arguments, and onCreateView builds the views, attaches an adapter over the
 * shared items list and calls refresh. refresh picks the server call by mode and passes the same
 * success and failure callbacks to each. On success it refills items, notifies the adapter, hands
 * the full response list to GardenProjectManager and switches between the list and an empty view.
 * The adapter reports row actions back through the GardenPlantsListInterface methods, and both
 * delete and add lead back into refresh.
 */
package evsaria.gardenassistant.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sergivonavi.materialbanner.Banner;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.data.response.StatusRequest;
import evsaria.foundations.utils.DialogHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.PlantListActivity;
import evsaria.gardenassistant.activities.PlantViewActivity;
import evsaria.gardenassistant.adapters.GardenPlantsAdapter;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.data.request.GardenPlantsRequest;
import evsaria.gardenassistant.data.request.GardenPlantsResponse;
import evsaria.gardenassistant.helpers.GardenPlantsListInterface;
import evsaria.gardenassistant.model.GardenPlant;
import evsaria.gardenassistant.utils.GardenProjectManager;
import evsaria.gardenassistant.utils.OnBoardingHelper;

import java.util.ArrayList;
import java.util.List;

public class GardenPlantsFragment extends Fragment implements GardenPlantsListInterface {

    // ---- VIEW MODES ------------------------------------------------------------------------
    public final static int VIEW_MODE_NORMAL = 1;
    /**
     * Mode codes passed to newInstance: FROST loads from the frost-warnings endpoint,
     * PLANT_DETAILS and CHOOSE send plant_id in the request, and FROST, TASK_ADD and CHOOSE hide
     * the add button.
     */
    public final static int VIEW_MODE_GARDEN_PROJECT = 101;
    public final static int VIEW_MODE_PLANT_DETAILS = 201;
    public final static int VIEW_MODE_TASK_ADD = 301;
    public final static int VIEW_MODE_FROST = 401;
    public final static int VIEW_MODE_CHOOSE = 501;

    /**
     * Request code for the plant picker launched by startAddPlant; onActivityResult does not check
     * it and refreshes on any result.
     */
    public final static int ADD_PLANT_REQUEST = 4301;

    /**
     * Looked up and shown only in PLANT_DETAILS mode while the info banner has not been dismissed,
     * so it stays null otherwise.
     */
    private Banner banner;

    /**
     * The keys written here are the ones onCreate reads back; plant_id and plant_name matter only
     * for the PLANT_DETAILS and CHOOSE request and for startAddPlant.
     */
    public static GardenPlantsFragment newInstance(int mode, String plant_group, int plant_id, String plant_name) {
        GardenPlantsFragment fragment = new GardenPlantsFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("plant_id", plant_id);
        args.putString("plant_name", plant_name);
        args.putString(PLANT_GROUP_PARAM, plant_group);
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private View emptyView;
    private View emptyView2;
    private View emptyFrostView;
    private static final String PLANT_GROUP_PARAM = "plant_group";

    private static final String ARG_PARAM2 = "param2";
    private int currentGardenId;
    private int mode = VIEW_MODE_NORMAL;
    private int plant_id;
    private String plant_name;
    private String plant_group;
    /**
     * This one list instance is given to the adapter, so refresh clears and refills it in place
     * instead of replacing it.
     */
    private List<GardenPlant> items = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The garden id is read once per fragment instance, so a later change of the selected
        // garden is not seen by this fragment.
        currentGardenId = ((App)App.getInstance()).getSelectedGardenId();
        // Without arguments the mode stays VIEW_MODE_NORMAL and plant_group stays null; the
        // defaults below apply only when a key is missing from the bundle.
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
            plant_group = getArguments().getString(PLANT_GROUP_PARAM, "");
            plant_name = getArguments().getString("plant_name", "");
            plant_id = getArguments().getInt("plant_id", 0);
        }
    }

    /**
     * Uses swipeRefreshLayout, mAdapter, mRecyclerView and both empty views, so it must not run
     * before onCreateView has assigned them.
     */
    public void refresh() {
        swipeRefreshLayout.setRefreshing(true);
        DataSuccessCallback successHandler = new DataSuccessCallback<GardenPlantsResponse>() {
            @Override
            public void run() {
                items.clear();
                // Filtering by plant_group happens here on the client, while GardenProjectManager
                // below receives the unfiltered plant list from the same response.
                items.addAll(GardenPlant.getByPlantGroup(plant_group, getValue().plants));
                mAdapter.notifyDataSetChanged();
                GardenProjectManager.getInstance().setGardenPlants(getValue().plants);

                // An empty result hides the list and shows emptyView2 in PLANT_DETAILS mode or
                // emptyView in every other mode; a non-empty result hides both empty views.
                if (items.isEmpty()) {
                    mRecyclerView.setVisibility(View.GONE);
                    if (mode == VIEW_MODE_PLANT_DETAILS) {
                        emptyView2.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    emptyView2.setVisibility(View.GONE);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        DataFailureCallback failureHandler = new DataFailureCallback() {
            @Override
            public void run() {
                // On failure the list is emptied and hidden, but neither empty view is shown, and
                // the spinner is stopped.
                items.clear();
                mAdapter.notifyDataSetChanged();
                mRecyclerView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        DataManager dataManager = new DataManager();
        switch (mode) {
            case VIEW_MODE_FROST:
                dataManager.call(DataConnection.getService(GardenAssistantService.class).getGardenPlantsFrostWarnings(currentGardenId), successHandler, failureHandler);
                break;
            case VIEW_MODE_PLANT_DETAILS:
            case VIEW_MODE_CHOOSE:
                dataManager.call(DataConnection.getService(GardenAssistantService.class).getGardenPlants(currentGardenId, new GardenPlantsRequest(plant_group,plant_id)), successHandler, failureHandler);
                break;
            default:
                // Sends 0 instead of plant_id, so NORMAL, GARDEN_PROJECT and TASK_ADD all request
                // the whole group.
                dataManager.call(DataConnection.getService(GardenAssistantService.class).getGardenPlants(currentGardenId, new GardenPlantsRequest(plant_group,0)), successHandler, failureHandler);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_garden_plants, container, false);

        final FloatingActionButton addPlantButton = v.findViewById(R.id.garden_plants_add_plant_button);
        addPlantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddPlant();
            }
        });

        // These modes only show or pick existing plants, so the add button is removed.
        if (mode==VIEW_MODE_FROST || mode==VIEW_MODE_TASK_ADD || mode==VIEW_MODE_CHOOSE)  {
            addPlantButton.setVisibility(View.GONE);
        } else {
            // on boarding, posted: the tip finds its target in the activity, so the view must be attached
            v.post(() -> { if (isAdded()) OnBoardingHelper.showAddPlantTip(getActivity(), R.id.garden_plants_add_plant_button); });
        }

        // RECYCLER VIEW
        mRecyclerView = v.findViewById(R.id.gardenPlantslistView);
        // Row changes never resize the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The preference flag is set by the banner's left button, so once dismissed it no longer
        // appears in later fragments.
        if (mode == VIEW_MODE_PLANT_DETAILS && !App.getPreferences().getBoolean("GARDEN_PLANTS_DETAILS_INFO_DISMISSED", false)) {
            banner = v.findViewById(R.id.banner);
            banner.setVisibility(View.VISIBLE);
            banner.setLeftButtonListener(ai -> {
                ai.dismiss();
                App.getPreferences().putBoolean("GARDEN_PLANTS_DETAILS_INFO_DISMISSED", true);
            });
            banner.show();
        }

        // The fragment itself is the adapter's listener for row actions.
        mAdapter = new GardenPlantsAdapter(items, this);
        mRecyclerView.setAdapter(mAdapter);

        emptyView = v.findViewById(R.id.empty_garden_plant_list);
        emptyView.setVisibility(View.GONE);
        emptyView2 = v.findViewById(R.id.empty_garden_plant_list_2);
        emptyView2.setVisibility(View.GONE);
        emptyFrostView = v.findViewById(R.id.empty_garden_plant_frost_list);
        emptyFrostView.setVisibility(View.GONE);
        if (this.mode == VIEW_MODE_FROST) {
            emptyFrostView = emptyView;
        }

        swipeRefreshLayout = v.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // First load runs here, after every view refresh touches has been found.
        refresh();

        return v;
    }

    /**
     * Forwards the choice to the host activity when it implements the interface, otherwise to the
     * parent fragment; when neither implements it, the choice is dropped.
     */
    public void onGardenPlantChoose(GardenPlant garden_plant) {
        if (getActivity() instanceof GardenPlantsListInterface) {
            ((GardenPlantsListInterface) getActivity()).onGardenPlantChoose(garden_plant);
        }
        else if (getParentFragment() instanceof GardenPlantsListInterface) {
            ((GardenPlantsListInterface) getParentFragment()).onGardenPlantChoose(garden_plant);
        }
    }


    public void onPlantInfo(GardenPlant garden_plant) {
        // Passes both the catalogue plant id and the garden plant id.
        PlantViewActivity.Show(getActivity(), garden_plant.plant.getId(), garden_plant.id);
    }

    public void onPlantDelete(GardenPlant garden_plant) {

        // The id is captured before the dialog opens; cancelling runs no action because null is
        // passed.
        final int id = garden_plant.id;
        DialogHelper.getInstance().showConfirm(getActivity(),
                "Czy na pewno usunąć ?", new Runnable() {
                    @Override
                    public void run() {
                        deletePlant(id);
                    }
                }, null);
    }

    public void onPlantEdit(GardenPlant garden_plant) {
        EditPlantDialogFragment.Show((getActivity()).getSupportFragmentManager(), garden_plant);
    }

    /**
     * In PLANT_DETAILS mode with a known plant (plant_id > 0) the edit dialog opens on a new
     * GardenPlant that carries only the plant id and name; otherwise the user first picks a plant
     * in PlantListActivity.
     */
    private void startAddPlant() {
        if (mode == VIEW_MODE_PLANT_DETAILS && this.plant_id > 0) {
            GardenPlant garden_plant = new GardenPlant();
            garden_plant.plant_id = this.plant_id;
            garden_plant.plant_name = this.plant_name;
            EditPlantDialogFragment.Show((getActivity()).getSupportFragmentManager(), garden_plant);
        } else {
            Intent intent = new Intent(getActivity(), PlantListActivity.class);
            intent.putExtra("request", PlantListActivity.VIEW_MODE_ADD_PLANT);
            startActivityForResult(intent, GardenPlantsFragment.ADD_PLANT_REQUEST);
        }
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes for every request and result code, including a cancelled pick.
        refresh();
    }


    /**
     * Only a success callback is given; on success the host is cast to BaseActivity for the
     * snackbar and the list is reloaded.
     */
    private void deletePlant(int garden_plant_id) {
        DataSuccessCallback successHandler = new DataSuccessCallback<StatusRequest>() {
            @Override
            public void run() {
                ((BaseActivity)getActivity()).showSnackBar("Usunięto roślinę");
                refresh();
            }
        };

        DataManager dataManager = new DataManager();
        dataManager.call(DataConnection.getService(GardenAssistantService.class).deleteGardenPlant(garden_plant_id), successHandler);
    }

    public int getViewMode() {
        return mode;
    }
}
