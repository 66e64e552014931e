/*
 * Adds a plant to the selected garden or edits an existing garden plant, then stores it on the
 * server. Show packs the plant's fields into arguments, and the edit-only fields are present only
 * when the plant already has an id. onCreateView reads them back, fills the form and picks the add
 * or edit title. The save button validates the count, copies the form into the gardenPlant field
 * and sends it with storePlantInGarden for the App's selected garden. On success the host activity
 * is notified and the dialog closes; on failure a snackbar is shown and the dialog stays open.
 */
package evsaria.gardenassistant.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.data.response.StatusRequest;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.model.GardenPlant;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditPlantDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = "EditPlantDialogFragment";

    private TextView mName;
    private TextView mPlantName;
    private MaterialEditText mPlantCount;
    private MaterialEditText mPlantAge;
    private TextView mPlantingDate;
    private View mPlantingDateView;

    /**
     * 0 means a new garden plant; read from the arguments in onCreateView and copied to
     * gardenPlant.id on save.
     */
    private int garden_plant_id = 0;

    /**
     * Built in the constructor and filled gradually: the planting date when the view is created or
     * a date is picked, the other fields in save.
     */
    private GardenPlant gardenPlant;

    public EditPlantDialogFragment() {

        gardenPlant = new GardenPlant();
    }

    /**
     * Example: a new plant with id 0, plant_id 0 and a nested plant with id 12 yields arguments
     * holding only plant_id 12 and plant_name. An existing plant with id 5 also gets
     * garden_plant_id 5, name, count, planting_date and age.
     */
    public static EditPlantDialogFragment Show(FragmentManager fragmentManager, GardenPlant gardenPlant) {

        EditPlantDialogFragment dialogFragment = new EditPlantDialogFragment();

        Bundle bundle = new Bundle();
        if (gardenPlant.id > 0) {
            bundle.putInt("garden_plant_id", gardenPlant.id);
            bundle.putString("name", gardenPlant.name);
            bundle.putInt("count", gardenPlant.count);
            bundle.putSerializable("planting_date", gardenPlant.getPlantingDate());
            bundle.putInt("age", gardenPlant.age);
        }
        // plant_id is written first and is replaced by the nested plant's id only when it is 0 and
        // the plant object is set.
        bundle.putInt("plant_id", gardenPlant.plant_id);
        if (gardenPlant.plant_id == 0) {
            if (gardenPlant.plant != null) {
                bundle.putInt("plant_id", gardenPlant.plant.getId());
            }
        }
        bundle.putString("plant_name", gardenPlant.plant_name);

        dialogFragment.setArguments(bundle);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);

        dialogFragment.show(fragmentManager, TAG);

        return dialogFragment;
    }

    /**
     * Only the count is required; the age may be blank and the name is not checked.
     */
    private boolean isFormValid() {

        boolean res = true;

        if (TextUtils.isEmpty(mPlantCount.getText().toString())) {

            mPlantCount.setError(getString(R.string.validation_empty));
            res = false;
        }
        return res;
    }

    private void save() {

        if (!isFormValid()) {
            return;
        }

        gardenPlant.id = garden_plant_id;
        gardenPlant.plant_id = getArguments().getInt("plant_id");
        gardenPlant.plant_name = getArguments().getString("plant_name");
        gardenPlant.name = mName.getText().toString();
        gardenPlant.count = Integer.parseInt(mPlantCount.getText().toString());

        // A blank age is stored as 0.
        if (mPlantAge.getText().length() > 0) {
            gardenPlant.age = Integer.parseInt(mPlantAge.getText().toString());
        } else {
            gardenPlant.age = 0;
        }

        // Runs after the server accepted the request. The snackbar text depends on whether
        // gardenPlant.id is above 0, that is, whether this was an edit. The host activity is cast
        // to PlantEditListener and to BaseActivity, so it must be both.
        DataSuccessCallback successRun = new DataSuccessCallback<StatusRequest>() {

            @Override
            public void run() {

                GoogleAnaliticsHelper.trackEvent("PlantMod", gardenPlant.plant_name);

                PlantEditListener listener = (PlantEditListener) getActivity();

                if (listener != null) {

                    BaseActivity activity = (BaseActivity) listener;

                    if (gardenPlant.id > 0) {
                        activity.showSnackBar("Zapisano nasadzenie: " + gardenPlant.plant_name);

                    } else {
                        activity.showSnackBar("Dodano nasadzenie: " + gardenPlant.plant_name);
                    }

                    listener.onGardenPlantSaved(gardenPlant);
                }

                dismiss();
            }
        };

        DataFailureCallback failureRun = new DataFailureCallback() {

            @Override
            public void run() {

                // getActivity() is null once the fragment was detached; then nothing is shown.
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.showSnackBar("Błąd podczas zapisu nasadzenia!");
                }
            }
        };

        DataManager dataManager = new DataManager();

        GardenAssistantService service = DataConnection.getService(GardenAssistantService.class);

        App app = (App) App.getInstance();

        // The garden id comes from the App singleton, not the arguments, so the plant goes to
        // whichever garden is selected at save time.
        dataManager.call(service.storePlantInGarden(app.getSelectedGardenId(), gardenPlant), successRun, failureRun);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A missing key yields 0, which puts the dialog in add mode.
        garden_plant_id = getArguments().getInt("garden_plant_id");

        View view = inflater.inflate(R.layout.dialog_edit_plant, container);

        mName = view.findViewById(R.id.name);
        mName.setText(getArguments().getString("name", ""));

        mPlantAge = view.findViewById(R.id.plant_age);
        mPlantCount = view.findViewById(R.id.plant_count);
        mPlantName = view.findViewById(R.id.plant_name);
        mPlantName.setText(getArguments().getString("plant_name"));

        mPlantingDate = view.findViewById(R.id.planting_date);

        // Copying the date into gardenPlant here makes it part of the object save sends, even if
        // the picker is never opened.
        Date plantingDate = (Date) getArguments().getSerializable("planting_date");
        if (plantingDate != null) {
            gardenPlant.setPlantingDate(plantingDate);
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            mPlantingDate.setText(df.format(gardenPlant.getPlantingDate()));
        }

        mPlantingDateView = view.findViewById(R.id.planting_date_view);
        mPlantingDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                choosePlantingDate(v);
            }
        });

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

        mPlantCount.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        getDialog().setTitle("Dodaj nasadzenie");

        // Count and age are filled from the arguments only in edit mode.
        if (garden_plant_id > 0) {

            int count = getArguments().getInt("count");
            int age = getArguments().getInt("age");

            mPlantAge.setText(String.valueOf(age));
            mPlantCount.setText(String.valueOf(count));

            getDialog().setTitle("Edytuj nasadzenie");
        }

        GoogleAnaliticsHelper.trackScreen("AddEditPlantDialog");

        return view;
    }

    /**
     * Opens the picker at the stored planting date, first setting that date to now when none
     * exists. This dialog receives the result through onDateSet.
     */
    public void choosePlantingDate(View view) {

        Calendar c = Calendar.getInstance();
        if (gardenPlant.getPlantingDate() == null) {
            gardenPlant.setPlantingDate(c.getTime());
        }
        c.setTime(gardenPlant.getPlantingDate());

        DatePickerDialog dpd = DatePickerDialog.newInstance(this,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );
        getActivity();

        dpd.show(getFragmentManager(), "a");
    }

    /**
     * monthOfYear uses the same numbering that choosePlantingDate took from Calendar.MONTH, so 2
     * means March. The time of day stays that of the moment the date was set.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        gardenPlant.setPlantingDate(c.getTime());
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        mPlantingDate.setText(df.format(gardenPlant.getPlantingDate()));
    }

    /**
     * Implemented by the host activity; it is called with the saved plant after a successful
     * store.
     */
    public interface PlantEditListener {

        void onGardenPlantSaved(GardenPlant gardenPlant);
    }

}
