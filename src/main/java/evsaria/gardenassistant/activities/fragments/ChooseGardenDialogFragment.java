/*
 * Lets the user pick one of the gardens held by the host DashboardActivity, or start creating a
 * new one. onCreateView fills a ListView through the inner adapter with activity.getGardenList().
 * Tapping a row calls chooseGarden, which closes the dialog, stores the garden id as the app-wide
 * selection and asks the dashboard to refresh. The new-garden button instead opens
 * GardenEditActivity for a result delivered to the dashboard. The host must be a
 * DashboardActivity, because both paths cast getActivity() to it.
 */
package evsaria.gardenassistant.activities.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import evsaria.foundations.AppBase;
import evsaria.foundations.utils.GoogleAnaliticsHelper;
import evsaria.gardenassistant.App;
import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.DashboardActivity;
import evsaria.gardenassistant.activities.GardenEditActivity;
import evsaria.gardenassistant.model.Garden;

import java.util.List;

public class ChooseGardenDialogFragment extends DialogFragment {

    public static final String TAG = "ChooseGardenDialogFragment";

    /**
     * Stores g's id in the App singleton as the selected garden, then calls refresh on the
     * dashboard so it reloads for that garden.
     */
    private void chooseGarden(Garden g) {

        dismiss();

        App app = (App) AppBase.getInstance();
        app.setSelectedGardenId(g.getId());

        DashboardActivity activity = (DashboardActivity) getActivity();
        activity.refresh();
    }

    /**
     * The activity, not this fragment, starts GardenEditActivity, so the result with request code
     * 35 arrives in the activity's onActivityResult. The "request" extra tells the editor it was
     * opened from the dashboard.
     */
    private void showGardenNew() {

        dismiss();
        Intent intent = new Intent(getActivity(), GardenEditActivity.class);
        intent.putExtra("request", GardenEditActivity.REQUEST_FROM_DASHBOARD);
        getActivity().startActivityForResult(intent, 35);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_choose_garden, container);

        ListView listView = view.findViewById(R.id.choose_garden_list);

        DashboardActivity activity = (DashboardActivity) getActivity();
        GardenListAdapter gardenListAdapter = new GardenListAdapter(activity.getGardenList());

        listView.setAdapter(gardenListAdapter);

        Button cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button gardenNewButton = view.findViewById(R.id.choose_garden_new_button);
        gardenNewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                showGardenNew();
            }
        });

        getDialog().setTitle("Wybierz ogród");

        GoogleAnaliticsHelper.trackScreen("ChooseGardenDialog");

        return view;
    }

    /**
     * Serves rows straight from the given list: positions index into it and row ids are the garden
     * ids.
     */
    private class GardenListAdapter extends BaseAdapter {

        private List<Garden> items;

        public GardenListAdapter(List<Garden> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Garden getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getId();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            // Reuses the recycled row view when the ListView passes one and inflates a new row
            // only otherwise.
            if ( view == null )
            {
                view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.garden_choose_list_item, parent, false );
            }

            TextView itemName = view.findViewById(R.id.garden_name);
            itemName.setText(getItem(position).getName());

            TextView itemLocalization = view.findViewById(R.id.garden_localization);
            itemLocalization.setText(getItem(position).getCity());

            // The click listener is set again on every bind, so a recycled row picks the garden at
            // its current position rather than the one it first showed.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    chooseGarden(getItem(position));
                }
            });

            return view;
        }
    }
}
