/*
 * Shares a garden. On save it wraps the invites list in a new Garden and sends it with shareGarden
 * for the garden id taken from the arguments. onCreateView must run before save, because it reads
 * gardenId. The dialog closes only when the request succeeds, and cancel closes it without a
 * request.
 */
package evsaria.gardenassistant.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.data.response.StatusRequest;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.model.Garden;

import java.util.ArrayList;
import java.util.List;

public class GardenInviteDialogFragment extends DialogFragment {

    public static final String TAG = "GardenInviteDialogFragment";

    /**
     * Read from the "garden_id" argument in onCreateView; it is 0 if that key is missing.
     */
    private int gardenId;

    /**
     * Sent as the garden's invites each time save runs.
     */
    private List<String> invites = new ArrayList<>();

    private void save() {

        // Only a success callback is passed, so after a failed request the dialog stays open.
        DataSuccessCallback successRun = new DataSuccessCallback<StatusRequest>() {

            @Override
            public void run() {

                dismiss();
            }
        };

        // This Garden carries only the invites; the target garden is chosen by gardenId in the
        // call.
        Garden garden = new Garden();
        garden.setInvites(invites);

        DataManager dataManager = new DataManager();

        GardenAssistantService service = DataConnection.getService(GardenAssistantService.class);

        dataManager.call(service.shareGarden(gardenId, garden), successRun);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        gardenId = getArguments().getInt("garden_id");

        View view = inflater.inflate(R.layout.dialog_invite, container);

        // Show the soft keyboard
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        getDialog().setTitle("Współdzielenie ogrodu");

        Button saveButton = view.findViewById(R.id.save_button);
        Button cencelButton = view.findViewById(R.id.cancel_button);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });

        cencelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        GoogleAnaliticsHelper.trackScreen("GardenInviteDialog");

        return view;
    }

    /**
     * Takes the list of invited e-mail addresses.
     */
    public interface GardenInviteDialogListener {

        void onGardenInviteChanged(List<String> emails);

    }
}
