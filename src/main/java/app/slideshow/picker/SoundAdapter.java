/*
 * Lists sound files with a title search, highlights the match in each title and previews one sound
 * at a time. allSounds keeps every sound whose exists() was true at construction, and filtered is
 * the subset on screen; every position-based method reads filtered. A row tap goes to play(),
 * which releases the previous MediaPlayer, starts one for the tapped sound, records it as
 * selectedSound and rebinds the old and new rows so their radio buttons match. The player is
 * released again on completion or through releasePlayer().
 */
package app.slideshow.picker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralroza.videoslide.R;
import com.ralroza.videoslide.model.Sound;

import java.util.ArrayList;
import java.util.List;

import app.util.DurationFormat;

public class SoundAdapter extends RecyclerView.Adapter<SoundAdapter.SoundViewHolder> {
    public final List<Sound> filtered = new ArrayList<>();
    public final List<Sound> allSounds = new ArrayList<>();
    public final Context context;
    public MediaPlayer player;
    public Sound selectedSound;
    public String filter;

    public SoundAdapter(@NonNull Context context, List<Sound> sounds) {
        this.context = context;
        if (sounds != null) {
            for (Sound sound : sounds) {
                if (sound.exists()) {
                    filtered.add(sound);
                    allSounds.add(sound);
                }
            }
        }
    }

    private void onSoundClick(Sound sound, View view) {
        play(sound);
    }

    public void applyFilter(String filter) {
        this.filter = filter;
        filtered.clear();
        // Matching is a case-insensitive substring test, so "rain" keeps "Summer RAIN". An empty
        // or null filter leaves the list empty; clearFilter() is what restores every sound.
        if (!TextUtils.isEmpty(filter)) {
            for (Sound sound : allSounds) {
                String songTitle = sound.getTitle();
                if (songTitle.toUpperCase().contains(filter.toUpperCase())) {
                    filtered.add(sound);
                } else {
                    filtered.remove(sound);
                }
            }
        }
        notifyDataSetChanged();
    }

    public Sound getSound(int position) {
        return filtered.get(position);
    }

    public Sound getSelectedSound() {
        return selectedSound;
    }

    public final Spannable highlight(String title) {
        Spannable text = new SpannableString(title);
        // For example, with title "Rain on Rain" and filter "rain", the search starts at 12 - 4 =
        // 8, matches at once and bolds characters 8 to 12.
        if (!TextUtils.isEmpty(filter)) {
            // Highlights the last occurrence of the filter, compared char by char ignoring case, so
            // the span of the filter's length stays within the title.
            int start = title.length() - filter.length();
            while (start >= 0 && !title.regionMatches(true, start, filter, 0, filter.length())) start--;
            if (start >= 0) {
                // A single empty state set applies the accent color in every view state; the
                // span's null family and -1 size keep the title's own font and size.
                ColorStateList colorStateList = new ColorStateList(new int[][]{new int[0]},
                        new int[]{ContextCompat.getColor(context, R.color.colorAccent)});
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD,
                        -1, colorStateList, null);
                text.setSpan(highlightSpan, start, start + filter.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /**
     * Is empty boolean.
     *
     * @return the boolean
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    @Override
    public long getItemId(int position) {
        return getSound(position).getSoundId();
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, int position) {
        final Sound sound = getSound(position);
        // The default music drawable shows while the cover loads and stays if the album art cannot
        // be loaded.
        Glide.with(context)
                .load(sound.getAlbumArtUri())
                .centerCrop()
                .placeholder(R.drawable.music_sheet_default)
                .error(R.drawable.music_sheet_default)
                .into(holder.cover);
        holder.name.setText(highlight(sound.getTitle()));
        holder.artistDuration.setText(
                DurationFormat.format(sound.getDuration()) + " - " + sound.getArtist());
        // Comparing ids rather than references keeps the playing sound's radio checked when the
        // row is rebound after a filter change.
        holder.radio.setChecked(selectedSound != null && selectedSound.getSoundId() == sound.getSoundId());
        holder.itemView.setOnClickListener(v -> onSoundClick(sound, v));
    }

    @Override
    public @NonNull
    SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SoundViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_song, parent, false));
    }

    /**
     * Index of the sound with the same id.
     *
     * @param item the item
     * @return the index, or -1 if not found
     */
    public int indexOfSound(Sound item) {
        // Lookup is by id within filtered only, so a sound hidden by the current filter gives -1.
        if (item == null) return -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (getSound(i).getSoundId() == item.getSoundId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clear filter.
     */
    public void clearFilter() {
        filter = null;
        filtered.clear();
        filtered.addAll(allSounds);
        notifyDataSetChanged();
    }

    /**
     * Release player.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Play.
     *
     * @param item the item
     */
    public void play(Sound item) {
        // Both indices are taken before selectedSound changes, so the row losing its check and the
        // row gaining it are both known; a -1 row is off screen and is skipped below.
        int oldIndex = indexOfSound(selectedSound);
        int index = indexOfSound(item);
        if (player != null) {
            player.release();
        }
        if (item != null) {
            // MediaPlayer.create returns null when the sound cannot be prepared; the sound is then
            // still selected but nothing plays.
            player = MediaPlayer.create(context, Uri.parse(item.getUri()));
            if (player != null) {
                player.setOnCompletionListener(this::onPlaybackCompleted);
                player.start();
            }
        }
        selectedSound = item;
        if (oldIndex != -1) {
            notifyItemChanged(oldIndex);
        }
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Nulling the field after release lets play() and releasePlayer() skip a player that has
     * already been freed.
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        player.release();
        player = null;
    }

    public static class SoundViewHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final TextView name;
        public final TextView artistDuration;
        public final RadioButton radio;

        public SoundViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_cover);
            name = itemView.findViewById(R.id.song_name);
            artistDuration = itemView.findViewById(R.id.song_artist_and_duration);
            radio = itemView.findViewById(R.id.rb_select_song);
        }
    }
}
