/*
 * Shows a GardenPlantsFragment in choose mode for a given plant id inside a dialog and passes the
 * garden plant picked there on to a caller-supplied listener. Show builds the dialog, stores the
 * listener, puts the plant id in the arguments and displays it. onCreate reads that id back before
 * onCreateView adds the child fragment. onGardenPlantChoose closes the dialog and then forwards
 * the choice.
 */
package evsaria.gardenassistant.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.helpers.GardenPlantsListInterface;
import evsaria.gardenassistant.model.GardenPlant;

public class ChooseGardenPlantDialogFragment extends DialogFragment implements GardenPlantsListInterface {

    public static final String TAG = "ChooseGardenPlantDialogFragment";

    private GardenPlantsFragment gardenPlantsFragment;

    /**
     * Held only in this field, not in the arguments; when it is null, a choice just closes the
     * dialog.
     */
    private GardenPlantsListInterface listener;

    /**
     * Plant id taken from the arguments; it stays 0 when there are no arguments or no "plant_id"
     * key.
     */
    private int plant_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            plant_id = getArguments().getInt("plant_id", 0);
        }
    }

    /**
     * Style and listener are set before show, so they are in place when the dialog is first
     * created.
     */
    public static ChooseGardenPlantDialogFragment Show(FragmentManager fragmentManager, int plantId, GardenPlantsListInterface gardenPlantsListInterface) {

        ChooseGardenPlantDialogFragment dialogFragment = new ChooseGardenPlantDialogFragment();
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        dialogFragment.setListener(gardenPlantsListInterface);
        Bundle bundle = new Bundle();
        bundle.putInt("plant_id", plantId);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fragmentManager, TAG);

        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_choose_garden_plant, container);

        Button cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        getDialog().setTitle("Wybierz nasadzenie");

        // After a re-creation the child fragment manager has restored the plant list already.
        if (savedInstanceState == null) {
            // The child list runs in choose mode for plant_id and is added to a container in this
            // dialog's own layout through the child fragment manager.
            gardenPlantsFragment = GardenPlantsFragment.newInstance(GardenPlantsFragment.VIEW_MODE_CHOOSE, "", plant_id,"");

            getChildFragmentManager().beginTransaction().setReorderingAllowed(true).add(R.id.garden_plants_fragment_container, gardenPlantsFragment).commit();
        }

        GoogleAnaliticsHelper.trackScreen("ChooseGardenPlantDialog");

        return view;
    }

    /**
     * Dismisses first, then forwards gp, so the listener runs with the dialog already closing.
     */
    @Override
    public void onGardenPlantChoose(GardenPlant gp) {
        dismiss();

        if (listener != null)
            listener.onGardenPlantChoose(gp);
    }

    public void setListener(GardenPlantsListInterface listener) {
        this.listener = listener;
    }

}
