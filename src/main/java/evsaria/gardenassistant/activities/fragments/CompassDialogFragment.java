/*
 * Shows a rotatable wind-rose image and reports its final angle to a listener when the fragment is
 * destroyed. Show creates the dialog without a frame, sets the listener and start angle, then
 * displays it. onCreateView hands the image to an ImageViewRotator that starts at that angle and
 * also handles touches on the image.
 */
package evsaria.gardenassistant.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.utils.ImageViewRotator;

public class CompassDialogFragment extends DialogFragment {

    public static final String TAG = "CompassDialogFragment";

    /**
     * Start angle given to Show; it is 0 if none was set.
     */
    private int position = 0;
    private ImageViewRotator viewRotator;
    private CompassPositionListener resultListener;

    public CompassDialogFragment() {
    }

    /**
     * Listener and start position go into fields before show, so onCreateView finds them when it
     * builds the rotator.
     */
    public static CompassDialogFragment Show(FragmentManager fragmentManager, CompassPositionListener resultListener, int startPosition) {

        CompassDialogFragment dialogFragment = new CompassDialogFragment();
        dialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
        dialogFragment.setResultListener(resultListener);
        dialogFragment.setPosition(startPosition);
        dialogFragment.show(fragmentManager, TAG);

        return dialogFragment;
    }

    private void setPosition(int position) {
        this.position = position;
    }

    private void setResultListener(CompassPositionListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.compass_dialog, container);

        ImageView compassDialogWindrose = view.findViewById(R.id.compass_dialog_windrose);
        viewRotator = new ImageViewRotator(compassDialogWindrose);
        viewRotator.setPosition(this.position);
        compassDialogWindrose.setOnTouchListener(viewRotator);

        GoogleAnaliticsHelper.trackScreen("CompassDialog");

        return view;
    }

    /**
     * Reports the rotator's current angle whenever the fragment is destroyed, however the dialog
     * was closed.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (resultListener != null) {
            resultListener.onCompassPositionSet(viewRotator.getAngle());
        }
    }

    /**
     * Receives the angle read from the rotator.
     */
    public interface CompassPositionListener {

        void onCompassPositionSet(int position);
    }
}
