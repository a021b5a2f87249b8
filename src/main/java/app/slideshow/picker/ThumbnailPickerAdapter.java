package app.slideshow.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.videoslide.R;

import java.util.Arrays;
import java.util.List;

/**
 * An {@link RecyclerView.Adapter} implementation for selecting a thumbnail drawable.
 */
public class ThumbnailPickerAdapter extends RecyclerView.Adapter<ThumbnailPickerAdapter.ThumbnailViewHolder> {

    /**
     * The Ids of all available thumbnails.
     */
    public final List<Integer> thumbnailIds = Arrays.asList(
            R.drawable.filter_default,
            R.drawable.filter_cameo,
            R.drawable.filter_snow,
            R.drawable.filter_gray,
            R.drawable.filter_kuwahara,
            R.drawable.filter_l1,
            R.drawable.filter_l2,
            R.drawable.filter_l3,
            R.drawable.filter_l4,
            R.drawable.filter_l5);

    /**
     * The Id of currently selected thumbnail.
     */
    public int selectedId = R.drawable.filter_default;

    /**
     * On thumbnail selection listener.
     */
    public OnThumbnailSelectedListener listener;

    /**
     * Gets selected id.
     *
     * @return the selected id
     */
    public int getSelectedId() {
        // Holds a drawable resource id, not a position in the list.
        return selectedId;
    }

    @Override
    public void onBindViewHolder(@NonNull final ThumbnailViewHolder holder, int position) {
        final int thumbnailId = thumbnailIds.get(position);
        holder.image.setImageResource(thumbnailId);
        // The selected state drives the highlight. It is refreshed only when this item is rebound.
        holder.image.setSelected(selectedId == thumbnailId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectThumbnail(thumbnailId);
            }
        });
    }

    @Override
    public @NonNull
    ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThumbnailViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false));
    }

    public void setOnThumbnailSelectedListener(OnThumbnailSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selecting the id that is already selected does nothing and fires no callback. The listener
     * is called unconditionally, so it has to be set before the first change.
     */
    public void selectThumbnail(int value) {
        if (selectedId != value) {
            // The old index is read before selectedId is overwritten. Both the old and the new
            // item are then rebound, so only one shows as selected.
            int oldIndex = thumbnailIds.indexOf(selectedId);
            selectedId = value;
            notifyItemChanged(oldIndex);
            notifyItemChanged(thumbnailIds.indexOf(selectedId));
            listener.onThumbnailSelected(value);
        }
    }

    @Override
    public int getItemCount() {
        return thumbnailIds.size();
    }

    /**
     * The View Holder class for a thumbnail item.
     */
    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        /**
         * Thumbnail image view
         */
        public final ImageView image;

        /**
         * Instantiates a new Thumbnail view holder.
         *
         * @param itemView the item view
         */
        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_item);
        }
    }

    /**
     * The interface On thumbnail selected listener.
     */
    public interface OnThumbnailSelectedListener {
        /**
         * On thumbnail selected.
         *
         * @param id the thumbnail drawable id
         */
        void onThumbnailSelected(int id);

    }
}
