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
import java.util.Collections;
import java.util.List;

/**
 * An {@link RecyclerView.Adapter} implementation for {@link Image} objects.
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.ImageSelectViewHolder> {

    /**
     * The images data.
     */
    public final List<Image> images = new ArrayList<>();
    /**
     * The selected images.
     */
    public final List<Image> selectedImages = new ArrayList<>();
    /**
     * Item long click listener.
     */
    public OnItemLongClickListener longClickListener;
    /**
     * Item move listener
     */
    public OnItemMoveListener moveListener;
    /**
     * Is selection enabled.
     */
    public boolean selectable = true;

    /**
     * Is longpress enabled.
     */
    public boolean longPressEnabled = true;
    /**
     * Image selected listener
     */
    public OnSelectionChangedListener selectionListener;

    /**
     * Toggle item selection.
     *
     * @param image  the image
     * @param holder the holder
     * @param v      the item's view
     */
    private void toggleSelection(Image image, ImageSelectViewHolder holder, View v) {
        // The selected list keeps the order in which items were picked. contains and remove depend
        // on Image equality, not on ids.
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        // Uses the holder's current adapter position rather than the bound one, so it stays
        // correct after items have moved.
        notifyItemChanged(holder.getAdapterPosition());
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedImages);
        }
    }

    /**
     * Clear all images and the selection.
     */
    public void clear() {
        images.clear();
        // Read before clearing, so the listener fires only when something was actually deselected.
        boolean triggerSelectionChanged = !selectedImages.isEmpty();
        selectedImages.clear();
        notifyDataSetChanged();
        if (selectionListener != null && triggerSelectionChanged) {
            selectionListener.onSelectionChanged(selectedImages);
        }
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
     * Gets image.
     *
     * @param position the position
     * @return image
     */
    public Image getImage(int position) {
        return images.get(position);
    }

    /**
     * Gets images list.
     *
     * @return the images
     */
    @NonNull
    public List<Image> getImages() {
        return images;
    }

    /**
     * Gets selected images list.
     *
     * @return the selected images
     */
    @NonNull
    public List<Image> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Index of image item.
     *
     * @param image the item
     * @return index
     */
    public int indexOfImage(Image image) {
        // A null image yields -1. Matching is by image id through a linear scan, not by equals.
        if (image == null) {
            return -1;
        }
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == image.getImageId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Is empty boolean
     *
     * @return boolean
     */
    public boolean isEmpty() {
        return images.isEmpty();
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageSelectViewHolder holder, int position) {
        final Image image = getImage(position);
        Glide.with(holder.itemView)
                .load(image.getUri())
                .centerCrop()
                .into(holder.image);
        // With selection off, binding sets neither a click handler nor a selected state.
        if (selectable) {
            holder.itemView.setOnClickListener(v -> toggleSelection(image, holder, v));
            holder.image.setSelected(selectedImages.contains(image));
        }
    }

    @Override
    public @NonNull
    ImageSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageSelectViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false));
    }

    /**
     * Remove the item by index.
     *
     * @param index the index
     */
    public void removeAt(int index) {
        // A negative index is ignored, so removing an image that is not present does nothing.
        if (index < 0) return;
        images.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Remove the item.
     *
     * @param image the item
     */
    public void removeImage(Image image) {
        removeAt(indexOfImage(image));
    }

    /**
     * Remove list of items
     *
     * @param selection the items
     */
    public void removeImages(List<Image> selection) {
        if (selection == null) return;
        // The index is looked up again for every image, because each removal shifts the positions
        // of the items after it.
        for (Image image : selection) {
            removeImage(image);
        }
    }

    /**
     * Remove selected items.
     *
     * @param recyclerView the RecyclerView scrolled to the first selected item
     */
    public void removeSelected(@NonNull RecyclerView recyclerView) {
        // The selection must not be empty, because get(0) throws on an empty list. The scroll
        // target is the first image picked, found before any removal shifts indexes.
        int selectedIndex = indexOfImage(selectedImages.get(0));
        recyclerView.scrollToPosition(selectedIndex);
        // Removes the images from the list only. The selection is cleared separately below.
        removeImages(selectedImages);
        boolean triggerSelectionChanged = !selectedImages.isEmpty();
        selectedImages.clear();
        if (selectionListener != null && triggerSelectionChanged) {
            selectionListener.onSelectionChanged(selectedImages);
        }
    }

    /**
     * Sets images.
     *
     * @param items the items
     */
    public void setImages(List<Image> items) {
        images.clear();
        // Read before clearing, so the listener fires only when a previous selection is dropped.
        boolean triggerSelectionChanged = !selectedImages.isEmpty();
        selectedImages.clear();
        if (items != null) {
            for (Image image : items) {
                // Only images whose exists() is true are kept. A null list leaves the adapter
                // empty.
                if (image.exists()) {
                    images.add(image);
                }
            }
        }
        notifyDataSetChanged();
        if (selectionListener != null && triggerSelectionChanged) {
            selectionListener.onSelectionChanged(selectedImages);
        }
    }

    /**
     * Sets on item long click listener.
     *
     * @param longClickListener the long click listener
     */
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Sets on item move listener.
     *
     * @param moveListener the move listener
     */
    public void setOnItemMoveListener(OnItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Sets the pre-selected items.
     *
     * @param items the items
     */
    public void setSelectedImages(List<Image> items) {
        selectedImages.clear();
        // Pre-selection is ignored while no images are loaded. The items are not checked against
        // the loaded images.
        if (items != null && !images.isEmpty()) {
            for (Image image : items) {
                if (image.exists()) {
                    selectedImages.add(image);
                }
            }
        }
        notifyDataSetChanged();
        // Unlike the other setters, this notifies the listener every time, even when the selection
        // is empty.
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedImages);
        }
    }

    /**
     * Move item at position to a new position.
     *
     * @param fromIndex the original index
     * @param toIndex   the new index
     */
    public void moveImage(int fromIndex, int toIndex) {
        // Moves the item one step at a time. For example, from 1 to 4 swaps (1,2), (2,3) and
        // (3,4), so items 2 to 4 each shift back by one. That matches the single notifyItemMoved
        // below.
        if (fromIndex < toIndex) {
            /* Change the position of the dragged item with all the items
             * between original and new positions, one time each  */
            for (int i = fromIndex; i < toIndex; i++) {
                Collections.swap(images, i, i + 1);
            }
        } else {
            for (int i = fromIndex; i > toIndex; i--) {
                Collections.swap(images, i, i - 1);
            }
        }
        notifyItemMoved(fromIndex, toIndex);
    }

    /**
     * The interface On Selection changed listener.
     */
    public interface OnSelectionChangedListener {
        /**
         * Callback invoked when selection changed.
         *
         * @param selected the selected items
         */
        void onSelectionChanged(List<Image> selected);
    }

    /**
     * The interface On item long click listener.
     */
    public interface OnItemLongClickListener {
        /**
         * Callback invoked when an item is long pressed.
         *
         * @param viewHolder the clicked item
         */
        void onItemLongClick(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * The interface On item move listener.
     */
    public interface OnItemMoveListener {
        /**
         * Callback invoked when an item is dragged from one position to another
         *
         * @param fromIndex the fromIndex
         * @param toIndex   the toIndex
         */
        void onItemMoved(int fromIndex, int toIndex);
    }

    /**
     * The View Holder class for an image item.
     */
    public class ImageSelectViewHolder extends RecyclerView.ViewHolder implements
            SwipeDragCallback.TouchStateListener {

        /**
         * This is an inner class because it reads the adapter's listeners, flags and selection.
         */
        public final ImageView image;
        /**
         * Adapter position at the start of a drag.
         */
        public int position;

        /**
         * Instantiates a new Image view holder.
         *
         * @param itemView the item view
         */
        public ImageSelectViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_item);
            // longPressEnabled is read only when the holder is created. Changing it later affects
            // only holders created afterwards.
            if (longPressEnabled) {
                itemView.setOnLongClickListener(this::handleLongClick);
            }
        }

        private boolean handleLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(this);
                // The long press is consumed only when a listener handles it.
                return true;
            }
            return false;
        }

        @Override
        public void onClear() {
            if (moveListener == null) return;
            // Reports a single move from the drag start to the drop position. Nothing is reported
            // if the item ends where it started.
            int newPosition = getAdapterPosition();
            if (position == newPosition) return;
            moveListener.onItemMoved(position, newPosition);
        }

        @Override
        public void onSelected() {
            // A dragged or swiped item is added to the selection. The listener fires only if the
            // item was not selected already.
            position = getAdapterPosition();
            Image image = getImage(position);
            if (!selectedImages.contains(image)) {
                selectedImages.add(image);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selectedImages);
                }
            }
            this.image.setSelected(true);
        }
    }
}
