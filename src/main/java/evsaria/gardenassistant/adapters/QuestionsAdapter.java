/*
 * Shows the user's questions in a RecyclerView, one row per Question with its body and category.
 * The adapter reads the shared list on every bind and count, so rows follow whatever the owning
 * screen puts into it. A row's category line is hidden when the question has none.
 */
package evsaria.gardenassistant.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import evsaria.gardenassistant.R;
import evsaria.gardenassistant.model.Question;

import java.util.List;

/**
 * Rows of the user's questions: the question and its category.
 */
public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.ViewHolder> {

    /**
     * Holds the two text views of one row, found once when the row is inflated so binding needn't
     * search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView body;
        public TextView category;

        public ViewHolder(View v) {
            super(v);
            this.body = v.findViewById(R.id.question_body);
            this.category = v.findViewById(R.id.question_category);
        }
    }

    private List<Question> mDataset;
    private Activity activity;

    /**
     * Keeps the caller's list by reference; the activity refills it and notifies.
     */
    public QuestionsAdapter(List<Question> dataset, Activity activity) {
        this.mDataset = dataset;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params resolve, but attachToRoot is false
        // because RecyclerView adds the row itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.question_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Question question = mDataset.get(position);

        holder.body.setText(question.body);
        holder.category.setText(question.category);
        // TextUtils.isEmpty is true for both null and "", so such rows drop the category line
        // entirely. VISIBLE must be set in the other case too, since a recycled holder may still
        // be hidden from an earlier row.
        holder.category.setVisibility(TextUtils.isEmpty(question.category) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so the count changes only as that list does.
        return mDataset.size();
    }
}
