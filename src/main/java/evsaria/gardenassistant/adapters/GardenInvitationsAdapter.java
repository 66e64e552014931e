/*
 * Binds each GardenInvitation in the activity's list to a row inflated from
 * garden_invitation_list_item, and wires the row's two buttons back to GardenInvitationsActivity.
 * Edit passes the whole invitation, while delete passes only its id. The list is read live on
 * every bind and count, so a change shows only after the adapter is notified.
 */
package evsaria.gardenassistant.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.GardenInvitationsActivity;
import evsaria.gardenassistant.model.GardenInvitation;

import java.util.List;

/**
 * Rows of a garden's invitations: name and e-mail, with an edit button (the activity's invitation
 * dialog) and a delete button (the activity asks first).
 */
public class GardenInvitationsAdapter extends RecyclerView.Adapter<GardenInvitationsAdapter.ViewHolder> {

    /**
     * Looks up the four row views once, when a row is inflated, so that rebinding a recycled row
     * needs no findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView email;
        public View editButton;
        public View deleteButton;

        public ViewHolder(View v) {
            super(v);
            this.name = v.findViewById(R.id.garden_invitation_name);
            this.email = v.findViewById(R.id.garden_invitation_email);
            this.editButton = v.findViewById(R.id.garden_invitation_edit_button);
            this.deleteButton = v.findViewById(R.id.garden_invitation_delete_button);
        }
    }

    private List<GardenInvitation> mDataset;
    private GardenInvitationsActivity activity;

    /**
     * Keeps the caller's list by reference; the activity refills it and notifies.
     */
    public GardenInvitationsAdapter(List<GardenInvitation> dataset, GardenInvitationsActivity activity) {
        this.mDataset = dataset;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.garden_invitation_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The final local is what both click listeners capture. They are set again on every bind
        // and replace those of the invitation the recycled row showed before.
        final GardenInvitation invitation = mDataset.get(position);

        holder.name.setText(invitation.name);
        holder.email.setText(invitation.email);

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.addEditInvitation(invitation);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is handed over here, unlike edit, which needs the whole invitation
                // to fill its dialog.
                activity.askDeleteGardenInvitation(invitation.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
