/*
 * Asks the user to accept a garden invitation described by deep-link parameters. onCreateView
 * fills the subtitle from the "who" and "email" parameters, and the accept button sends the
 * "token" parameter to the server. Accept success, accept failure and the cancel button all end in
 * close, which dismisses the dialog and starts the app.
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
import android.widget.Button;
import android.widget.TextView;

import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.data.response.StatusRequest;
import evsaria.foundations.utils.DeepLinksHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.data.GardenAssistantService;

public class HandleInvitationDialogFragment extends DialogFragment {

    /**
     * Tag used by show to find and replace an instance that is already showing.
     */
    public static final String TAG = "HandleInvitationDialogFragment";

    private TextView subtitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_handle_invitation, container);

        subtitle = view.findViewById(R.id.subtitle);

        Button acceptButton = view.findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptInnvitation();
            }
        });

        Button cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        getDialog().setTitle("");

        // Both values come from the deep link and are substituted in this order into the string
        // resource.
        String who = DeepLinksHelper.getInstance().getParam("who");
        String email = DeepLinksHelper.getInstance().getParam("email");

        subtitle.setText(getString(R.string.handle_invitation_text, who, email));

        return view;
    }

    /**
     * The shared exit path for every outcome; the app is started only after the dialog is
     * dismissed.
     */
    private void close() {
        this.dismiss();
        ((App)App.getInstance()).startApp();
    }

    private void acceptInnvitation() {

        DataSuccessCallback successHandler = new DataSuccessCallback<StatusRequest>() {
            @Override
            public void run() {
              close();
            }
        };

        // Failure takes the same path as success, so the app starts either way.
        DataFailureCallback failureHandler = new DataFailureCallback() {
            @Override
            public void run() {
                close();
            }
        };

        DataManager dataManager = new DataManager();

        String token = DeepLinksHelper.getInstance().getParam("token");
        dataManager.call(DataConnection.getService(GardenAssistantService.class).handleGardenInvitation(token), successHandler, failureHandler);
    }


    /**
     * An earlier dialog with the same tag is removed in its own transaction before the new one is
     * shown, so only one stays on screen.
     */
    public static void show(Activity activity){
        final FragmentManager ft = activity.getFragmentManager();
        Fragment prev = ft.findFragmentByTag(TAG);
        if (prev != null) {
            ft.beginTransaction().remove(prev).commit();
        }
        HandleInvitationDialogFragment handleInvitationDialogFragment = new HandleInvitationDialogFragment();
        // The title comes from the custom theme.
        handleInvitationDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogNoTitle);
        handleInvitationDialogFragment.show(ft, TAG);
    }
}
