/*
 * Lists sounds for the user to choose from and returns the chosen one. start puts a given sound
 * into the launch intent. onMusicLoaded builds the adapter and plays that sound. musicAdapter
 * stays null until loading ends, so the search, the fab and onDestroy check it. The toolbar search
 * filters the adapter only while it is expanded. Each filter change first releases the preview
 * player.
 */
package com.ralroza.videoslide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.SoundLoader;
import app.slideshow.picker.SoundAdapter;

import com.ralroza.videoslide.R;
import com.ralroza.videoslide.model.Sound;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.List;

public class MusicSelector extends BaseActivity {
    public RecyclerView musicList;
    public CircularProgressIndicator progressBar;
    public SoundAdapter musicAdapter;
    public AsyncTask loadTask;
    public View emptyView;

    /**
     * A null sound launches with a plain intent, so no sound is preselected.
     */
    public static void start(Activity activity, @Nullable Sound sound,
            int requestCode) {
        Intent intent;
        if (sound == null) {
            intent =
                    new Intent(activity, MusicSelector.class);
        } else {
            intent = SoundLoader.createSoundIntent(sound);
            intent.setClass(activity, MusicSelector.class);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_selector);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.empty_layout);
        musicList = findViewById(R.id.musics_list);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.fab).setOnClickListener(
                v -> onFabClicked(v)
        );

        loadTask = SoundLoader.loadSounds(
                this, this::onMusicLoaded
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.music_selector, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView.OnQueryTextListener onQueryTextListener =
                new SearchView.OnQueryTextListener() {
                    public boolean onQueryTextChange(String newText) {
                        // Stops any preview before the list changes under it.
                        musicAdapter.releasePlayer();
                        musicAdapter.applyFilter(
                                newText);
                        musicList.scrollToPosition(0);
                        return true;
                    }

                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit to SearchView's default handling;
                        // filtering already happens on each text change.
                        return false;
                    }
                };

        final SearchView searchView =
                (SearchView) searchItem.getActionView();
        // Lets the search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchItem.setOnActionExpandListener(
                new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(
                            MenuItem item) {
                        // Search opens only once the sounds have loaded.
                        if (musicAdapter == null) return false;
                        musicAdapter.releasePlayer();
                        searchView.setOnQueryTextListener(
                                onQueryTextListener);
                        // Shows the full list when search opens, and hides the empty view until a
                        // filter applies.
                        musicAdapter.applyFilter(null);
                        emptyView.setVisibility(View.GONE);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(
                            MenuItem item) {
                        musicAdapter.releasePlayer();
                        // Detached before the filter is cleared, so query changes after collapse
                        // don't reach the adapter.
                        searchView.setOnQueryTextListener(null);
                        musicAdapter.clearFilter();
                        // Restores the list or empty view and scrolls back to the selection.
                        updateViews();
                        return true;
                    }
                });
        return true;
    }

    private void onFabClicked(View v) {
        Sound selectedSound = musicAdapter == null ? null : musicAdapter.getSelectedSound();
        // With no selection, or before the sounds have loaded, the activity finishes without
        // RESULT_OK.
        if (selectedSound != null) {
            setResult(Activity.RESULT_OK,
                    SoundLoader.createSoundIntent(selectedSound));
        }
        finish();
    }

    private void onMusicLoaded(List<Sound> sounds) {
        musicAdapter = new SoundAdapter(this, sounds);
        // Plays the sound passed at launch, which becomes the preselected one.
        musicAdapter.play(
                SoundLoader.getSoundFromIntent(getIntent())
        );
        musicList.setAdapter(musicAdapter);
        musicList.setHasFixedSize(true);
        progressBar.setVisibility(View.GONE);
        // Decides between list and empty view once the progress bar is gone.
        updateViews();
    }

    public final void updateViews() {
        if (musicAdapter.isEmpty()) {
            musicList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            musicList.setVisibility(View.VISIBLE);
            if (musicAdapter.getSelectedSound() != null) {
                // Scrolls so the selected sound is visible.
                musicList.scrollToPosition(
                        musicAdapter.indexOfSound(
                                musicAdapter.getSelectedSound()));
            }
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // the adapter only exists once loading has finished
        if (musicAdapter != null) {
            musicAdapter.releasePlayer();
        }
        // A load still running is cancelled so it can't call back into a destroyed activity.
        if (loadTask != null) loadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(
            @NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
