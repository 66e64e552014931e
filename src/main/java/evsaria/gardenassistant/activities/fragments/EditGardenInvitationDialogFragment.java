/*
 * Form dialog for a garden invitation with a name and an e-mail address. The save button validates
 * both fields. If they pass, it fills the GardenInvitation created in the constructor with the
 * argument id and the typed values, hands it to the host activity as a
 * GardenInvitationEditListener and closes. Cancel just closes. The dialog opens with focus on the
 * name field and the soft keyboard shown.
 */
package evsaria.gardenassistant.activities.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.rengwuxian.materialedittext.MaterialEditText;

import evsaria.gardenassistant.R;
import evsaria.gardenassistant.model.GardenInvitation;

public class EditGardenInvitationDialogFragment extends DialogFragment {

    public static final String TAG = "EditGardenInvitationDialogFragment";

    private MaterialEditText mInvitationName;
    private MaterialEditText mInvitationEmail;

    private GardenInvitation gardenInvitation;

    public EditGardenInvitationDialogFragment() {

        gardenInvitation = new GardenInvitation();
    }

    /**
     * The e-mail is checked only when the name is non-empty, so at most one field gets an error
     * per attempt. For example, an empty name with "abc" as the e-mail marks only the name.
     */
    private boolean isFormValid() {

        boolean res = true;

        if (TextUtils.isEmpty(mInvitationName.getText().toString())) {

            mInvitationName.setError(getString(R.string.validation_empty));
            res = false;

        } else if (!Patterns.EMAIL_ADDRESS.matcher(mInvitationEmail.getText()).matches()) {

            mInvitationEmail.setError(getString(R.string.validation_invalid_email));
            res = false;
        }
        return res;
    }

    private void save() {

        if (!isFormValid()) {
            return;
        }

        // Requires arguments to be set; a missing "id" key gives 0.
        gardenInvitation.id = getArguments().getInt("id");
        gardenInvitation.name = mInvitationName.getText().toString();
        gardenInvitation.email = mInvitationEmail.getText().toString();

        // The host activity must implement GardenInvitationEditListener, because it is cast
        // without a check; the null check only covers a detached fragment.
        GardenInvitationEditListener listener = (GardenInvitationEditListener) getActivity();

        if (listener != null) {
            listener.onGardenInvitationSaved(gardenInvitation);
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_edit_garden_invitation, container);

        mInvitationEmail = view.findViewById(R.id.email);
        mInvitationName = view.findViewById(R.id.name);

        Button saveButton = view.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });

        Button cencelButton = view.findViewById(R.id.cancel_button);
        cencelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mInvitationName.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        getDialog().setTitle("Dodaj zaproszenie");

        return view;
    }


    /**
     * Implemented by the host activity to receive the filled invitation.
     */
    public interface GardenInvitationEditListener {

        void onGardenInvitationSaved(GardenInvitation gardenInvitation);
    }

}
