package evsaria.foundations.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import evsaria.foundations.R;

/**
 * Shared dialogs: one loading dialog at a time (showLoading ... hideLoading) and yes/no confirms.
 * Call it on the main thread with an activity context.
 */
public class DialogHelper {

    private static DialogHelper instance;
    private AlertDialog loadingDialog;

    private DialogHelper() {
    }

    public static synchronized DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    public void showLoading(Context context) {
        showLoading(context, null);
    }

    /**
     * Shows a loading dialog that the user cannot cancel, replacing one already shown. A null
     * message shows the default one.
     */
    public void showLoading(Context context, String message) {
        hideLoading();
        if (isGone(context)) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.loading_message))
                .setText(message != null ? message : context.getString(R.string.foundations_loading));
        loadingDialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .create();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // Its activity is already gone, and the dialog with it.
            }
            loadingDialog = null;
        }
    }

    /**
     * Asks a yes/no question. "Tak" runs onConfirm; "Nie" or cancelling (back) runs onCancel.
     * Either may be null.
     */
    public void showConfirm(Context context, String message, final Runnable onConfirm, final Runnable onCancel) {
        if (isGone(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.foundations_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirm != null) {
                            onConfirm.run();
                        }
                    }
                })
                .setNegativeButton(R.string.foundations_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }
                })
                .show();
    }

    private boolean isGone(Context context) {
        return context == null || (context instanceof Activity && ((Activity) context).isFinishing());
    }
}
