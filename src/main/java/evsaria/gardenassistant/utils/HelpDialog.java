/*
 * Dialog fragment that shows one string resource with a close button. Show puts the message
 * resource id into the arguments bundle and displays the fragment. onCreateView reads the id back,
 * sets the text, makes the button dismiss the dialog and records a screen view.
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
import evsaria.gardenassistant.R;

public class HelpDialog extends DialogFragment {

    public HelpDialog() {
    }

    public static void Show(FragmentManager fragmentManager, int messageId){

        HelpDialog newFragment = new HelpDialog();

        Bundle args = new Bundle();
        // The id travels in the arguments bundle because the framework keeps arguments when it
        // recreates the fragment.
        args.putInt("message_id", messageId);
        newFragment.setArguments(args);

        newFragment.show(fragmentManager, "HelpDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_help, container);

        int messageId = getArguments().getInt("message_id");

        TextView messageView = view.findViewById(R.id.message);
        // setText with an int looks up a string resource, so messageId must be a valid string
        // resource id.
        messageView.setText(messageId);

        Button closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                HelpDialog.this.getDialog().dismiss();
            }
        });

        GoogleAnaliticsHelper.trackScreen("HelpDialog");

        return view;
    }
}
