/*
 * Shows a form for creating or editing one garden and sends it to the garden service. onCreate
 * fills the state and area lookup from a semicolon-separated raw resource and wires the fields.
 * When the screen is opened from the dashboard with a positive garden_id, it also fetches that
 * garden and copies it into the fields. The area dropdown is rebuilt from the typed state whenever
 * the state field changes focus. Saving first validates the form, copies the fields into the
 * shared garden object and stores it; on success it marks the returned garden as selected in App,
 * returns RESULT_OK and closes.
 */
package evsaria.gardenassistant.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import evsaria.foundations.AppBase;
import evsaria.foundations.activities.BaseActivity;
import evsaria.foundations.data.DataManager;
import evsaria.foundations.data.remote.DataConnection;
import evsaria.foundations.data.remote.DataFailureCallback;
import evsaria.foundations.data.remote.DataSuccessCallback;
import evsaria.foundations.utils.DialogHelper;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.data.GardenAssistantService;
import evsaria.gardenassistant.data.request.GardenResponse;
import evsaria.gardenassistant.model.Garden;
import evsaria.gardenassistant.utils.CSVReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GardenEditActivity extends BaseActivity {

    /**
     * Values of the "request" intent extra; only REQUEST_FROM_DASHBOARD lets an existing garden be
     * loaded, so a startup request always starts with an empty form.
     */
    public static final int REQUEST_FROM_STARTUP = 1;
    public static final int REQUEST_FROM_DASHBOARD = 2;

    /**
     * Maps a state name to its list of area names and is filled by loadResources; every key also
     * appears in states, which isFormValid relies on when it calls areas.get without a null check.
     */
    private Map<String,List<String>> areas = new HashMap<String, List<String>>();
    MaterialAutoCompleteTextView areaText;

    /**
     * State names in first-seen order from the resource; the state dropdown adapter is built over
     * this list.
     */
    private List<String> states = new ArrayList<String>();

    MaterialAutoCompleteTextView stateText;
    MaterialEditText cityText;
    MaterialEditText nameText;
    MaterialEditText surfaceText;
    MaterialEditText grassSurfaceText;
    SwitchCompat irrigationSystemSwitch;
    SwitchCompat weatherStationSwitch;

    /**
     * The edited garden; loadGarden replaces it with the loaded one and saveGarden overwrites it
     * field by field, so its id decides which garden storeGarden targets.
     */
    private Garden garden = new Garden();
    /**
     * Zero, or a missing extra, means no garden is fetched.
     */
    private int garden_id = 0;
    private int requestCode = REQUEST_FROM_DASHBOARD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A missing extra counts as a dashboard request.
        requestCode = getIntent().getIntExtra("request",REQUEST_FROM_DASHBOARD);

        if(requestCode == REQUEST_FROM_DASHBOARD) {
            garden_id = getIntent().getIntExtra("garden_id", 0);

            if (garden_id > 0) {
                // show loading
                DialogHelper.getInstance().showLoading(this);
                // load garden info
                loadGarden(garden_id);
            }
        }

        // load resources
        loadResources();

        // garden state
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, states);
        // The adapter above was built after loadResources, so the states list it shows is already
        // filled.
        final MaterialAutoCompleteTextView stateTextView = findViewById(R.id.state);
        stateTextView.setAdapter(adapter);
        // Runs both on gaining and on losing focus, so leaving the field after picking a state
        // rebuilds the area choices for whatever text is there.
        stateTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                loadAreasToField(stateTextView.getText().toString());
            }
        });
        Button saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isFormValid()) {
                    saveGarden();
                }
            }
        });
        surfaceText = findViewById(R.id.surface);
        nameText = findViewById(R.id.name);
        cityText = findViewById(R.id.city);
        stateText = findViewById(R.id.state);
        areaText = findViewById(R.id.area);
        grassSurfaceText = findViewById(R.id.grass_surface);
        irrigationSystemSwitch = findViewById(R.id.irrigation_system);
        weatherStationSwitch = findViewById(R.id.rain_sensor);

        // The weather station switch is selectable only while irrigation is on; turning irrigation
        // off also unchecks and disables it. When fillGardenData changes the irrigation state,
        // this listener runs as well.
        irrigationSystemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    weatherStationSwitch.setEnabled(true);
                } else {
                    weatherStationSwitch.setChecked(false);
                    weatherStationSwitch.setEnabled(false);
                }
            }
        });

        GoogleAnaliticsHelper.trackScreen("GardenEdit");
    }

    /**
     * Points the area dropdown at the areas of the given state; an unknown or partly typed state
     * gets an empty list, so no suggestions appear.
     */
    private void loadAreasToField(String state) {
        List<String> ar = areas.get(state);
        // unknown state has no areas
        if (ar == null) {
            ar = new ArrayList<String>();
        }
        ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, ar);
        final AutoCompleteTextView areaTextView = findViewById(R.id.area);
        areaTextView.setAdapter(ad);
    }

    /**
     * Copies the loaded garden into the form. Surfaces are shown truncated to whole numbers, e.g.
     * 12.7 becomes "12", which matches the digits-only check in isFormValid. Irrigation is set
     * before the rain sensor, so the switch listener has already enabled or disabled that switch.
     */
    private void fillGardenData() {
        nameText.setText(garden.getName());
        surfaceText.setText(Integer.toString((int)garden.getSurface()));
        cityText.setText(garden.getCity());
        stateText.setText(garden.getState());
        areaText.setText(garden.getArea());
        // Area suggestions are loaded only for a non-empty state; the area text itself is already
        // set above.
        if(!stateText.getText().toString().isEmpty()) {
            loadAreasToField(stateText.getText().toString());
        }
        grassSurfaceText.setText(Integer.toString((int)garden.getGrassSurface()));
        irrigationSystemSwitch.setChecked(garden.getIrrigationSystem());
        weatherStationSwitch.setChecked(garden.getRainSensor());
    }

    /**
     * Fetches one garden by id. Success replaces garden and fills the form, while failure keeps
     * the empty form and shows a message. Both paths hide the loading dialog opened in onCreate.
     */
    private void loadGarden(int id) {

        DataSuccessCallback<Garden> successCallback = new DataSuccessCallback<Garden>() {
            @Override
            public void run() {
                garden = getValue();
                // fill garden data
                fillGardenData();
                // hide loading
                DialogHelper.getInstance().hideLoading();
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                // hide loading
                DialogHelper.getInstance().hideLoading();
                // show loading error
                showSnackBar("Błąd podczas wczytywanie danych ogrodu");
            }
        };

        DataManager dataManager = new DataManager();
        dataManager.call(
                DataConnection.getService(GardenAssistantService.class).getGarden(id),
                successCallback,
                failureCallback
        );
    }

    /**
     * State, area and city are checked as one else-if chain, so only the first failing one of them
     * gets an error, while surface and grass surface are checked independently. An empty area is
     * not in its state's list, so it gets the invalid-area message before the empty check below is
     * reached. The name is not checked.
     */
    private boolean isFormValid() {
        boolean valid = true;

        if (TextUtils.isEmpty(stateText.getText().toString())) {
            stateText.setError("to pole nie może być puste");
            valid = false;
        } else if(states.indexOf(stateText.getText().toString()) == -1) {
            stateText.setError("wybierz prawidłowe województwo");
            valid = false;
        } else if(areas.get(stateText.getText().toString()).indexOf(areaText.getText().toString()) == -1) {
            areaText.setError("wybierz prawidłowy powiat");
            valid = false;
        } else if (TextUtils.isEmpty(areaText.getText().toString())) {
            areaText.setError("to pole nie może być puste");
            valid = false;
        } else if (TextUtils.isEmpty(cityText.getText().toString())) {
            cityText.setError("to pole nie może być puste");
            valid = false;
        }

        if(TextUtils.isEmpty(surfaceText.getText().toString())) {
            surfaceText.setError("to pole nie może być puste");
            valid = false;
        }

        // TextUtils.isDigitsOnly returns true for an empty string, so an empty surface gets only
        // the empty message above; "12.5" or "-3" fail here.
        if(!TextUtils.isDigitsOnly(surfaceText.getText().toString())) {
            surfaceText.setError("podaj prawidłową liczbę");
            valid = false;
        }

        // An empty grass surface passes this check; saveGarden later turns it into 0.
        if(!TextUtils.isDigitsOnly(grassSurfaceText.getText().toString())) {
            grassSurfaceText.setError("podaj prawidłową liczbę");
            valid = false;
        }

        return valid;
    }

    /**
     * Expects isFormValid to have passed, so both surface texts are digit strings for parseDouble;
     * e.g. "150" becomes 150.0.
     */
    private void saveGarden() {

        garden.setName(nameText.getText().toString());
        garden.setSurface(
            Double.parseDouble(surfaceText.getText().toString())
        );
        garden.setState(stateText.getText().toString());
        garden.setArea(areaText.getText().toString());
        garden.setCity(cityText.getText().toString());
        garden.setIrrigationSystem(irrigationSystemSwitch.isChecked());
        garden.setRainSensor(weatherStationSwitch.isChecked());
        // Writes "0" back into the field so the parse below sees a number.
        if(grassSurfaceText.getText().length() == 0) {
            grassSurfaceText.setText("0");
        }
        garden.setGrassSurface(
            Double.parseDouble(grassSurfaceText.getText().toString())
        );

        DataSuccessCallback<GardenResponse> successCallback = new DataSuccessCallback<GardenResponse>() {
            @Override
            public void run() {
                // The selected garden changes only when the response carries a garden with a
                // positive id.
                if(getValue().garden != null &&
                        getValue().garden.getId() > 0
                ) {
                    ((App) AppBase.getInstance()).setSelectedGardenId(
                            getValue().garden.getId()
                    );
                }
                // The caller gets RESULT_OK only after a successful save; on failure the form
                // stays open with the entered values.
                setResult(RESULT_OK);
                finish();
            }
        };

        DataFailureCallback failureCallback = new DataFailureCallback() {
            @Override
            public void run() {
                showSnackBar("Nie udało się zapisać danych ogrodu");
            }
        };

        DataManager dataManager = new DataManager();
        dataManager.call(
                DataConnection.getService(GardenAssistantService.class).storeGarden(garden.getId(), garden),
                successCallback,
                failureCallback
        );


    }

    /**
     * Reads the raw resource as rows split on ";": column 0 is an area and column 1 its state, so
     * each row needs at least two columns. For rows "A;X", "B;X", "C;Y" this gives states [X, Y]
     * and areas {X: [A, B], Y: [C]}. A repeated row adds the area twice.
     */
    private void loadResources() {
        InputStream inputStream = getResources().openRawResource(R.raw.powiaty);
        CSVReader csvFile = new CSVReader(inputStream,";");
        List<String[]> resList = csvFile.read();

        for (String[] line : resList) {
            // add places
            if(!areas.containsKey(line[1])) {
                List<String> p = new ArrayList<String>();
                p.add(line[0]);
                areas.put(line[1], p);
                // add states
                states.add(line[1]);
            } else {
                areas.get(line[1]).add(line[0]);
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Set before super, so the caller sees a cancel instead of a save.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow takes the same path, so it also returns RESULT_CANCELED.
        onBackPressed();
        return true;
    }

}
