/*
 * Shows a list of Task objects as card rows in a RecyclerView, each with name, description, one
 * formatted date, a type icon and action buttons. Every click hands the task at the row's bound
 * index back to the owning TaskListFragment, which performs the done, postpone, edit, delete or
 * reset action. The viewMode set through setViewMode is read on each bind, so a mode change only
 * shows on rows bound after it. The constructor keeps the given list, and binding and counting
 * read it directly.
 */
package evsaria.gardenassistant.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import evsaria.gardenassistant.R;
import evsaria.gardenassistant.activities.fragments.TaskListFragment;
import evsaria.gardenassistant.helpers.TaskIconHelper;
import evsaria.gardenassistant.model.Task;

import java.text.SimpleDateFormat;
import java.util.List;

public class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.ViewHolder>{



    /**
     * Looks up each child view once, when the row is created, so binding only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView taskName;
        public TextView taskDescription;
        public TextView taskWhen;
        /**
         * The date's colour from the layout, given back to a row whose task is not overdue.
         */
        public ColorStateList taskWhenColors;
        public View editButton;
        public View deleteButton;
        public View postponeButton;
        public View doneButton;
        public View card;
        public ImageView icon;
        public View overdue;

        public ViewHolder(View v) {
            super(v);

            this.taskName = v.findViewById(R.id.title);
            this.taskDescription = v.findViewById(R.id.subtitle);
            this.taskWhen = v.findViewById(R.id.due);
            // Captured before any bind can tint the date red, so a reused row can get its layout
            // colour back.
            this.taskWhenColors = this.taskWhen.getTextColors();
            this.doneButton = v.findViewById(R.id.doneTaskButton);
            this.editButton = v.findViewById(R.id.editTaskButton);
            this.deleteButton = v.findViewById(R.id.deleteTaskButton);
            this.postponeButton = v.findViewById(R.id.postponeTaskButton);
            this.icon = v.findViewById(R.id.icon);
            this.overdue = v.findViewById(R.id.task_overdue);
            this.card = v.findViewById(R.id.card);
        }
    }


    /**
     * Compared with TaskListFragment.MODE_DONE, MODE_NEXT and MODE_CURRENT in onBindViewHolder;
     * any other value leaves the default buttons.
     */
    public int viewMode;
    private List<Task> mDataset;
    /**
     * Receives every row action and supplies the resources used for the overdue colour.
     */
    private TaskListFragment parentFragment;

    public TasksAdapter(List<Task> dataset, TaskListFragment parent){
        mDataset = dataset;
        parentFragment = parent;
    }

    public void setViewMode(int mode){
        viewMode = mode;
    }

    @Override
    public TasksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The cast needs the root of task_list_item to be a CardView; attachToRoot is false
        // because RecyclerView adds the row itself.
        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.task_list_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        
        return vh;
    }

    @Override
    public void onBindViewHolder(TasksAdapter.ViewHolder holder, int position) {

        // The listeners below look up mDataset.get(currentPosition) when clicked, not when bound,
        // so they act on whichever task is at this index at click time.
        final int currentPosition = holder.getAbsoluteAdapterPosition();

        Task item = mDataset.get(currentPosition);

        holder.taskName.setText(item.getName());
        holder.taskDescription.setText(item.getDescription());
        // Month abbreviation and time follow the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, HH:mm");

        // A done task with a done date shows when it was finished; otherwise a postponed date
        // takes priority over the due date, and a done task with no done date falls through to
        // those.
        if(item.getStatus() == Task.STATUS_DONE && item.getDoneDate() != null){
            holder.taskWhen.setText(sdf.format(item.getDoneDate()));
        } else {

            if (item.getPostponed() != null) {
                holder.taskWhen.setText(sdf.format(item.getPostponed()));
            } else {
                holder.taskWhen.setText(sdf.format(item.getDue()));
            }
        }


        // Both branches are needed because holders are recycled: without the else, red would stay
        // on a row rebound to a task that is not overdue.
        if(mDataset.get(position).isOverdue()){
            holder.taskWhen.setTextColor(parentFragment.getResources().getColor(R.color.colorRed));
        } else {
            holder.taskWhen.setTextColor(holder.taskWhenColors);
        }


        // Default done action; MODE_DONE replaces this listener further down.
        holder.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentFragment.taskDoneAction(mDataset.get(currentPosition));
            }
        });

        holder.postponeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentFragment.taskPostponeAction(mDataset.get(currentPosition));
            }
        });

        // Tapping anywhere on the card does the same as the edit button.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentFragment.taskEditAction(mDataset.get(currentPosition));
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentFragment.taskDeleteAction(mDataset.get(currentPosition));
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentFragment.taskEditAction(mDataset.get(currentPosition));
            }
        });


        holder.icon.setImageDrawable(TaskIconHelper.getIcon(mDataset.get(currentPosition).getTaskType()));


        // Default visibility for actions
        holder.overdue.setVisibility(View.GONE);
        // Restored on every bind because MODE_DONE hides the postpone button and a recycled holder
        // may still carry that state.
        holder.postponeButton.setVisibility(View.VISIBLE);
        holder.doneButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setVisibility(View.VISIBLE);

        // Default buttons

        ((TextView)holder.doneButton).setText(R.string.done);


        // Only MODE_DONE, MODE_NEXT and MODE_CURRENT change the defaults, and any other mode keeps
        // the overdue badge hidden. This switch must come after the default listeners so MODE_DONE
        // can replace the done
        // listener.
        switch (viewMode){

            // Hides postpone, relabels the done button as reset and swaps its listener to
            // taskResetAction; delete stays visible.
            case TaskListFragment.MODE_DONE:

                holder.postponeButton.setVisibility(View.GONE);
                ((TextView)holder.doneButton).setText(R.string.reset);

                holder.doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        parentFragment.taskResetAction(mDataset.get(currentPosition));
                    }
                });

                break;
            // The overdue badge is shown only here and in MODE_CURRENT, and only for an overdue
            // task.
            case TaskListFragment.MODE_NEXT:

                if(mDataset.get(position).isOverdue()){
                    holder.overdue.setVisibility(View.VISIBLE);
                }

                break;
            case TaskListFragment.MODE_CURRENT:

                if(mDataset.get(position).isOverdue()){
                    holder.overdue.setVisibility(View.VISIBLE);
                }

                break;
        }

    }

    @Override
    public int getItemCount() {
        // Follows the list's current size, so additions or removals appear once the adapter is
        // told to refresh.
        return mDataset.size();
    }
    
    
}
