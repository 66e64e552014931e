/*
 * Dialog fragment that shows a changelog message once per app version. Show checks a preference
 * flag keyed by the version. If the flag is unset, it shows the dialog with the message resource
 * id in its arguments and then sets the flag. onCreateView reads the id back, shows the text,
 * makes the close button dismiss the dialog and records a screen view.
 */
package evsaria.gardenassistant.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;

public class NewVersionDialog extends DialogFragment {

    public NewVersionDialog() {
    }

    public static void Show(FragmentManager fragmentManager, String version, int messageId){

        // A version string v gives the key COMPLETED_CHANGELOG_v, so each new version string shows
        // the dialog again while a repeated one does not.
        String key = "COMPLETED_CHANGELOG_" + version;
        boolean completedCheck = App.getPreferences().getBoolean(key, false);
        if(!completedCheck) {
            NewVersionDialog newFragment = new NewVersionDialog();

            Bundle args = new Bundle();
            args.putInt("message_id", messageId);
            newFragment.setArguments(args);

            newFragment.show(fragmentManager, "NewVersionDialogFragment");

            // The flag is set as soon as show is requested. The user does not have to close the
            // dialog for it to count as seen, and it will not appear again for this version.
            App.getPreferences().putBoolean(key, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_new_version, container);

        // The id must be a string resource, because setText with an int looks one up.
        int messageId = getArguments().getInt("message_id");

        TextView messageView = view.findViewById(R.id.message);
        messageView.setText(messageId);

        Button closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Dismisses the dialog that this fragment owns.
                NewVersionDialog.this.getDialog().dismiss();
            }
        });

        GoogleAnaliticsHelper.trackScreen("NewVersionDialog");

        return view;
    }
}
