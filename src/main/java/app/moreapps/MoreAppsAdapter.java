/*
 * Supplies app entries to a RecyclerView. It keeps its own copy of all entries and shows a
 * shuffled subset of at most six. Each row binds a name and an icon loaded through Glide, with a
 * randomly chosen gift drawable as placeholder and error image. reload draws a new random subset,
 * and clicks are passed to the listener.
 */
package app.moreapps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.ralroza.videoslide.R;

import model.MoreApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppViewHolder> {

    /**
     * addAll copies the entries, so shuffling reorders only this list and never the caller's.
     */
    public final List<MoreApp> items = new ArrayList<>();
    /**
     * Holds the rows actually shown; getItemCount and binding read only this list.
     */
    public final List<MoreApp> visibleItems = new ArrayList<>();
    public final ItemClickListener listener;
    public final Random random = new Random();

    public MoreAppsAdapter(@NonNull List<MoreApp> items, ItemClickListener listener) {
        this.listener = listener;
        this.items.addAll(items);

        shuffleAndLimit();
    }

    public void reload() {
        // shuffleAndLimit appends, so the list must be cleared first or each reload would add up
        // to six duplicates.
        visibleItems.clear();
        shuffleAndLimit();
        notifyDataSetChanged();
    }

    public final void shuffleAndLimit() {
        Collections.shuffle(items);
        // With 10 entries, the first 6 after shuffling are shown; with 4 entries, all 4 are shown.
        visibleItems.addAll(items.size() <= 6 ? items : items.subList(0, 6));
    }

    public interface ItemClickListener {
        void onItemClick(MoreApp entry);
    }

    @Override
    public void onBindViewHolder(@NonNull MoreAppViewHolder holder, int position) {
        MoreApp entry = visibleItems.get(position);
        holder.nameView.setText(entry.getName());

        // Picks one of the ma_gift_1..3 drawables at random
        final int resId = holder.itemView.getResources().getIdentifier("ma_gift_" + (random.nextInt(3) + 1), "drawable", holder.itemView.getContext().getPackageName());

        // The same drawable is used as placeholder and error image, so a failed icon load leaves
        // the gift in place. The random pick happens on every bind, so a recycled row may show a
        // different gift.
        Glide.with(holder.itemView)
                .load(entry.getIcon())
                .placeholder(resId)
                .error(resId)
                .into(holder.iconView);

        // The lambda captures this row's entry, so each rebind replaces the listener with one for
        // the new entry.
        holder.itemView.setOnClickListener(v -> onItemClicked(entry, v));
    }

    private void onItemClicked(MoreApp entry, View v) {
        // With a null listener, clicks are ignored.
        if (listener != null) {
            listener.onItemClick(entry);
        }
    }

    @NonNull
    @Override
    public MoreAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false);
        return new MoreAppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    public static class MoreAppViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;

        public MoreAppViewHolder(View view) {
            super(view);

            this.iconView = view.findViewById(R.id.ma_app_icon);
            this.nameView = view.findViewById(R.id.ma_app_name);
        }
    }
}
