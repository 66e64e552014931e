/*
 * Lets a user reset a password from a dialog with an email field and two password fields. Tapping
 * save validates the form and, if it passes, sends a reset request through DataManager while a
 * loading indicator is shown. Both the success and the failure callback hide the indicator, report
 * the outcome to the host activity through ForgetPasswordDialogListener and dismiss the dialog.
 * Cancel only dismisses the dialog.
 */
package evsaria.foundations.activities.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import evsaria.foundations.R;
import evsaria.foundations.data.AuthService;
import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.data.request.PasswordResetRequest;
import evsaria.foundations.data.response.StatusRequest;
import evsaria.foundations.utils.DialogHelper;

public class ForgetPasswordDialogFragment extends DialogFragment {
    public static final String TAG = "ForgetPasswordDialogFragment";
    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = 2;

    private EditText mEmail;
    private EditText mPassword;
    private EditText mPasswordRepeat;
    private ForgetPasswordDialogListener listener;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is passed the container but not attachToRoot=false, which is how a
        // DialogFragment's content view is usually inflated; getDialog() below relies on the
        // dialog already existing when onCreateView runs.
        View view = inflater.inflate(R.layout.dialog_forget_password, container);
        mEmail = view.findViewById(R.id.email);
        mPassword = view.findViewById(R.id.password);
        mPasswordRepeat = view.findViewById(R.id.password_repeat);

        Button mSaveButton = view.findViewById(R.id.save_button);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });

        Button mCancelButton = view.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Focus is put on the email field and the soft input mode is set to visible, so the
        // keyboard opens at once for the first field.
        mEmail.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().setTitle("Resetuj hasło");

        return view;
    }

    /**
     * Checks run in a fixed order, and only the first failing field gets an error. For example, an
     * email "a@b" with the password "abc" marks only the password as too short, and the repeat
     * field is not compared. A password of exactly 6 characters passes the length check.
     */
    private boolean isFormValid() {
        if (TextUtils.isEmpty(mEmail.getText().toString())) {
            mEmail.setError(getString(R.string.validation_empty));
        } else if (TextUtils.isEmpty(mPassword.getText().toString())) {
            mPassword.setError(getString(R.string.validation_empty));
        } else if (mPassword.getText().toString().length() < 6) {
            mPassword.setError(getString(R.string.validation_to_short));
        } else if (!mPassword.getText().toString().equals(mPasswordRepeat.getText().toString())) {
            mPasswordRepeat.setError(getString(R.string.validation_password_not_match));
        } else {
            return true;
        }
        return false;
    }

    /**
     * A failed validation returns before any callback, loading indicator or request is created, so
     * nothing is sent.
     */
    private void save() {
        if (!isFormValid()) {
            return;
        }

        // The host activity must implement ForgetPasswordDialogListener; otherwise this cast
        // throws ClassCastException. A null activity gives a null listener, which both callbacks
        // check for.
        final ForgetPasswordDialogListener activityListener = (ForgetPasswordDialogListener) getActivity();

        DataSuccessCallback succCallback = new DataSuccessCallback<StatusRequest>() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();
                if (activityListener != null) {
                    // On success the listener gets the email as typed and an empty message.
                    activityListener.onFinishForgetPasswordDialog(RESULT_OK, mEmail.getText().toString(), "");
                }
                dismiss();
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                DialogHelper.getInstance().hideLoading();
                if (activityListener != null) {
                    // On failure the listener gets an empty email and the message set by
                    // DataManager. That message is either the server's error text or, for a thrown
                    // network error, the exception message.
                    activityListener.onFinishForgetPasswordDialog(RESULT_ERROR, "", getMessage());
                }
                dismiss();
            }
        };


        PasswordResetRequest passwordResetRequest = new PasswordResetRequest();
        passwordResetRequest.email = mEmail.getText().toString();
        passwordResetRequest.password = mPassword.getText().toString();

        DataManager dataManager = new DataManager();
        // The indicator is shown before the call is made. Each callback hides it again, so it
        // stays up until the reset request completes.
        DialogHelper.getInstance().showLoading(getActivity());
        dataManager.call(DataConnection.getService(AuthService.class).passwordReset(passwordResetRequest), succCallback, failureCallback);
    }

    /**
     * The host activity implements this to receive RESULT_OK or RESULT_ERROR, together with either
     * the email or the error message.
     */
    public interface ForgetPasswordDialogListener {
        void onFinishForgetPasswordDialog(int result, String inputEmail, String message);
    }
}
