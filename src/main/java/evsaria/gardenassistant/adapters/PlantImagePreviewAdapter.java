/*
 * Shows each Image in the given list as a square thumbnail in a RecyclerView. Item views are built
 * in code rather than inflated from a layout. Each one loads its thumb_url through the loader that
 * PopupImageHelper returns, showing a loading placeholder until the image arrives.
 */
package evsaria.gardenassistant.adapters;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import evsaria.gardenassistant.R;
import evsaria.gardenassistant.model.Image;
import evsaria.gardenassistant.utils.PopupImageHelper;

import java.util.List;

/**
 * Thumbnails of a plant's images in a RecyclerView, one square image per item.
 */
public class PlantImagePreviewAdapter extends RecyclerView.Adapter<PlantImagePreviewAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolder(ImageView v) {
            super(v);
            this.image = v;
        }
    }

    private List<Image> images;
    public PlantImagePreviewAdapter(List<Image> images) {
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts 96 dp to pixels; at a density of 2.0, for example, each thumbnail is 192 x 192
        // px.
        int size = (int) (96 * parent.getResources().getDisplayMetrics().density);
        ImageView v = new ImageView(parent.getContext());
        v.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // CENTER_CROP fills the whole square and crops any image whose aspect ratio is not 1:1.
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PopupImageHelper.getImageLoader(holder.image.getContext()).load(images.get(position).thumb_url).placeholder(R.drawable.loading).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
