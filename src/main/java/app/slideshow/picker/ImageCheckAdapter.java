package app.slideshow.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralroza.videoslide.R;
import com.ralroza.videoslide.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link RecyclerView.Adapter} implementation for checkable {@link Image} objects.
 */
public class ImageCheckAdapter extends RecyclerView.Adapter<ImageCheckAdapter.ImageCheckViewHolder> {

    /**
     * The images.
     */
    public final List<Image> images = new ArrayList<>();
    /**
     * The Checked images.
     */
    public final List<Image> checkedImages = new ArrayList<>();

    /**
     * Toggle item checked/unchecked
     *
     * @param image    the item
     * @param position the item position
     * @param v        the item's view
     */
    private void toggleChecked(Image image, int position, View v) {
        // Toggles membership by Image equality.
        if (checkedImages.contains(image)) {
            checkedImages.remove(image);
        } else {
            checkedImages.add(image);
        }
        // Uses the position captured at bind time. The item is rebound so its check mark updates.
        notifyItemChanged(position);
    }

    /**
     * Gets the image.
     *
     * @param position the position
     * @return the image
     */
    public Image getImage(int position) {
        return images.get(position);
    }

    /**
     * Gets checked images.
     *
     * @return the checked images
     */
    public List<Image> getCheckedImages() {
        return checkedImages;
    }

    /**
     * Checks if is all images are checked.
     *
     * @return true if all images are checked, false otherwise
     */
    public boolean isAllChecked() {
        // Also returns true when there are no images, because every list contains all of an empty
        // list.
        return checkedImages.containsAll(images);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public long getItemId(int position) {
        return getImage(position).getImageId();
    }

    /**
     * Sets the images list.
     *
     * @param items the items
     */
    public void setImages(List<Image> items) {
        images.clear();
        // items must not be null. Checked images are kept across calls, even ones no longer in the
        // list.
        images.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Sets every item checked by the state given.
     *
     * @param state the state
     */
    public void setAllChecked(boolean state) {
        // Clears only the currently shown images from the checked list. Checked images outside it
        // stay checked.
        checkedImages.removeAll(images);
        if (state) {
            checkedImages.addAll(images);
        }
        notifyDataSetChanged();
    }

    /**
     * Set list of checked items.
     *
     * @param items the items
     */
    public void setCheckedImages(List<Image> items) {
        checkedImages.clear();
        // items must not be null. The checked list is replaced outright and is not matched against
        // the shown images.
        checkedImages.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Change all images state
     */
    public void toggleAll() {
        // A partial selection becomes fully checked. Only a fully checked list is cleared.
        setAllChecked(!isAllChecked());
    }

    @Override
    public void onBindViewHolder(@NonNull ImageCheckViewHolder holder, int position) {
        final Image image = getImage(position);
        Glide.with(holder.itemView)
                .load(image.getUri())
                .centerCrop()
                .into(holder.image);
        // GONE hides the check view and frees its layout space.
        holder.check.setVisibility(checkedImages.contains(image) ? View.VISIBLE : View.GONE);
        // Captures the bind position, which the toggle uses for its rebind.
        holder.itemView.setOnClickListener(v -> toggleChecked(image, position, v));
    }

    @NonNull
    @Override
    public ImageCheckViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageCheckViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_square_image, parent, false));
    }

    /**
     * The View Holder class for {@link Image} grid item.
     */
    public static class ImageCheckViewHolder extends RecyclerView.ViewHolder {

        /**
         * The Image and check view.
         */
        public final ImageView image;
        public final View check;

        /**
         * Instantiates a new Image check view holder.
         *
         * @param itemView the item view
         */
        public ImageCheckViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_item);
            check = itemView.findViewById(R.id.item_check);
        }
    }
}
