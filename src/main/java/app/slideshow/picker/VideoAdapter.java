/*
 * Feeds a RecyclerView a flat list of VideoDetail entries in which non-video entries render as
 * category headers and video entries render as thumbnails with a duration, a more button and a
 * check mark. Callers load data through setItems, switch selection mode, and toggle single items
 * or select all. Selection lives in selectedItems, which the bind step reads to decide whether a
 * check mark shows. Taps, long presses and more-button taps are forwarded to an optional
 * ItemActionListener, and each mutating method ends with a notify call so rows are rebound.
 */
package app.slideshow.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DurationFormat;

import com.bumptech.glide.Glide;
import com.ralroza.photomovie.model.VideoDetail;
import com.ralroza.videoslide.R;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_CATEGORY = 1;

    /**
     * Read only at bind time; assigning it directly instead of through setSelectionMode leaves
     * rows already on screen unrefreshed.
     */
    public boolean selectionMode;

    public final List<VideoDetail> items = new ArrayList<>();
    /**
     * Membership is tested with contains and remove, so matching depends on VideoDetail.equals,
     * not on position.
     */
    public final List<VideoDetail> selectedItems = new ArrayList<>();

    public ItemActionListener listener;

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    private void dispatchClick(VideoDetail videoDetail, View view) {
        if (listener != null) listener.onItemClick(view, videoDetail);
    }

    /**
     * With no listener set, the long press reports false, meaning it is not consumed.
     */
    private boolean dispatchLongClick(VideoDetail videoDetail, View view) {
        return listener != null && listener.onItemLongClick(view, videoDetail);
    }

    private void dispatchMoreClick(VideoDetail videoDetail, View view) {
        if (listener != null) listener.onMoreClick(view, videoDetail);
    }

    public VideoDetail getItem(int position) {
        return items.get(position);
    }

    /**
     * A null list simply empties the adapter; the entries are copied into the adapter's own list,
     * so later changes to videoList are not seen here.
     */
    public void setItems(List<VideoDetail> videoList) {
        items.clear();
        if (videoList != null) {
            items.addAll(videoList);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true both for an empty list and for a list made only of category entries; the scan
     * stops at the first video it finds.
     */
    public boolean hasNoVideos() {
        int count = getItemCount();
        if (count == 0) return true;
        for (int i = 0; i < count; i++) {
            if (getItem(i).isVideo()) return false;
        }
        return true;
    }

    public boolean isCheckable(int position) {
        return getItem(position).isCheckable();
    }

    @NonNull
    public List<VideoDetail> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Uses >= against the video count, so 3 selected out of 3 videos counts as all; with zero
     * videos this is true even when nothing is selected.
     */
    public boolean isAllSelected() {
        return selectedItems.size() >= countVideos();
    }

    public int countVideos() {
        int total = 0;
        for (VideoDetail item : items) {
            if (item.isVideo()) total++;
        }
        return total;
    }

    /**
     * Linear scan using equals; returns -1 for null or for an entry that is not present.
     */
    public int indexOf(VideoDetail videoDetail) {
        if (videoDetail == null) return -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (videoDetail.equals(getItem(i))) return i;
        }
        return -1;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    /**
     * Only video entries are added, so category headers are never selected this way; the whole
     * list is rebound because any row's check mark may change.
     */
    public void setSelectAll(boolean selectAll) {
        selectedItems.clear();
        if (selectAll) {
            for (int i = 0; i < getItemCount(); i++) {
                if (getItem(i).isVideo()) {
                    selectedItems.add(getItem(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Entries not found in items are ignored, and only the one changed row is rebound; for
     * example, toggling the entry at index 4 twice adds it and then removes it, rebinding row 4
     * each time.
     */
    public void toggleSelection(VideoDetail videoDetail) {
        int idx = indexOf(videoDetail);
        if (idx >= 0) {
            if (selectedItems.contains(videoDetail)) {
                selectedItems.remove(videoDetail);
            } else {
                selectedItems.add(videoDetail);
            }
            notifyItemChanged(idx);
        }
    }

    public void toggleSelectAll() {
        setSelectAll(!isAllSelected());
    }

    @Override
    public int getItemViewType(int position) {
        // Entries that are not videos are shown as category headers
        return getItem(position).isVideo() ? TYPE_VIDEO : TYPE_CATEGORY;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoDetail videoDetail = getItem(position);
        // The holder class always matches the type chosen in onCreateViewHolder from
        // getItemViewType, so the cast holds only while those two methods stay in step.
        if (holder instanceof VideoViewHolder) {
            bindVideo((VideoViewHolder) holder, videoDetail);
        } else {
            bindCategory((CategoryViewHolder) holder, videoDetail);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // TYPE_VIDEO inflates the thumbnail layout; any other type value falls through to the
        // category layout.
        return viewType == TYPE_VIDEO ?
                new VideoViewHolder(inflater.inflate(R.layout.item_video_thumnail, parent, false)) :
                new CategoryViewHolder(inflater.inflate(R.layout.item_category, parent, false));
    }

    public final void bindCategory(final CategoryViewHolder holder, VideoDetail videoDetail) {
        holder.categoryName.setText(videoDetail.getCategoryName());
    }

    public final void bindVideo(final VideoViewHolder holder, final VideoDetail videoDetail) {
        Glide.with(holder.itemView)
                .load(videoDetail.getPath())
                .centerCrop()
                .into(holder.thumbnail);
        // Listeners are set again on every bind because holders are reused for different entries,
        // and each lambda captures the entry bound now.
        holder.thumbnail.setOnClickListener(v -> dispatchClick(videoDetail, v));
        holder.thumbnail.setOnLongClickListener(v -> dispatchLongClick(videoDetail, v));
        holder.moreButton.setOnClickListener(v -> dispatchMoreClick(videoDetail, v));
        holder.duration.setText(DurationFormat.format(videoDetail.getDuration()));
        // The check mark is only shown for selected items while in selection mode
        holder.checkBox.setVisibility(selectionMode && selectedItems.contains(videoDetail) ? View.VISIBLE : View.GONE);
    }

    /**
     * Implementations receive the tapped view and its entry; the boolean from onItemLongClick
     * becomes the long-press result.
     */
    public interface ItemActionListener {
        void onItemClick(View view, VideoDetail videoDetail);
        boolean onItemLongClick(View view, VideoDetail videoDetail);
        void onMoreClick(View view, VideoDetail videoDetail);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView duration;
        public final View moreButton;
        public final View checkBox;

        /**
         * View lookups run once per holder, not once per bind.
         */
        public VideoViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.video_thumbnail);
            duration = view.findViewById(R.id.video_duration);
            moreButton = view.findViewById(R.id.btn_more);
            checkBox = view.findViewById(R.id.item_check);
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView categoryName;

        public CategoryViewHolder(View view) {
            super(view);
            categoryName = view.findViewById(R.id.video_category);
        }
    }
}
