package app.slideshow.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralroza.videoslide.R;
import com.ralroza.videoslide.model.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link RecyclerView.Adapter} implementation for {@link Album} objects.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * All albums displayed by the adapter.
     */
    public final List<Album> albums = new ArrayList<>();
    /**
     * On album click listener.
     */
    public OnAlbumClickListener listener;

    /**
     * Instantiates a new Album adapter.
     *
     * @param albums the albums
     */
    public AlbumAdapter(List<Album> albums) {
        // A null list leaves the adapter empty. The albums are added to the adapter's own list, so
        // later changes to the caller's list are not seen here.
        if (albums != null) {
            this.albums.addAll(albums);
        }
    }

    /**
     * Dispatch on album item click.
     *
     * @param album the album
     * @param view  the view
     */
    private void dispatchClick(Album album, View view) {
        // Clicks are ignored while no listener is set.
        if (listener != null) {
            listener.onAlbumClick(view, album);
        }
    }

    /**
     * Gets album.
     *
     * @param position the position
     * @return album
     */
    public Album getAlbum(int position) {
        return albums.get(position);
    }

    /**
     * Is empty boolean.
     *
     * @return boolean
     */
    public boolean isEmpty() {
        return albums.isEmpty();
    }

    @Override
    public void onBindViewHolder(@NonNull final AlbumViewHolder holder, int position) {
        final Album album = getAlbum(position);
        Glide.with(holder.itemView)
                .load(album.getThumbnail())
                .centerCrop()
                .into(holder.icon);
        holder.name.setText(album.getName());
        // Shows the number of images in the album, not a storage size.
        holder.size.setText(String.valueOf(album.getImages().size()));
        // The click handler is attached again on every bind because holders are recycled. It
        // captures the album bound at this position.
        holder.itemView.setOnClickListener(view -> dispatchClick(album, view));
    }

    @Override
    public @NonNull
    AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        return new AlbumViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album, parent, false));
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        // The album id serves as the item id. RecyclerView uses it only when stable ids are turned
        // on.
        return getAlbum(position).getAlbumId();
    }

    /**
     * The View Holder class for {@link Album}
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        /**
         * Album's icon, name and size textviews
         */
        public final ImageView icon;
        public final TextView name;
        public final TextView size;

        /**
         * Instantiates a new Album view holder.
         *
         * @param itemView the item view
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.album_icon);
            name = itemView.findViewById(R.id.album_name);
            size = itemView.findViewById(R.id.album_size);
        }
    }

    /**
     * The interface On album click listener.
     */
    public interface OnAlbumClickListener {
        /**
         * On album click.
         *
         * @param view  the view
         * @param album the album
         */
        void onAlbumClick(View view, Album album);
    }
}
