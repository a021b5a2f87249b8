/*
 * Lets the user pick images album by album. loadAlbums fetches albums in the background and fills
 * the album list. Tapping an album swaps in an image grid whose checked state lives in
 * imageAdapter, so checks survive moving between albums. currentAlbum sets the view mode: null
 * means the album list, and it decides what back and up do and whether select-all is visible.
 * Images passed in at launch start out checked. The fab returns all checked images as the result.
 */
package com.ralroza.videoslide.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.AlbumLoader;
import app.slideshow.picker.AlbumAdapter;
import app.slideshow.picker.ImageCheckAdapter;

import com.ralroza.videoslide.R;
import com.ralroza.videoslide.model.Album;
import com.ralroza.videoslide.model.Image;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;
import java.util.List;

public class ImageSelector extends BaseActivity {
    public RecyclerView albumsList, imagesList;
    public GridLayoutManager layoutManager;
    public View emptyView;
    public MenuItem selectAllItem;
    public CircularProgressIndicator progressBar;
    public ImageCheckAdapter imageAdapter;
    public AlbumAdapter albumAdapter;
    public Album currentAlbum;
    public ArrayList<Image> images;
    /**
     * Held so onDestroy can cancel a load still running; cleared when the albums arrive.
     */
    public AsyncTask loadTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        Intent intent = getIntent();
        if (intent != null) {
            images = AlbumLoader.getImagesFromIntent(intent);
        }
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.empty_layout);
        albumsList = findViewById(R.id.image_albums);
        imagesList = findViewById(R.id.images_list);
        findViewById(R.id.fab).setOnClickListener(
                v -> onFabClicked(v)
        );
        loadAlbums();
        setupImagesList();
    }

    @Override
    public void onConfigurationChanged(
            @NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when this activity receives the configuration change instead of being recreated, so
        // the grid adapts to the new orientation.
        layoutManager.setSpanCount(columnCount());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_selector, menu);
        selectAllItem = menu.findItem(R.id.action_select_all);
        // The menu may be created after an album is already open, so visibility follows
        // currentAlbum here.
        selectAllItem.setVisible(currentAlbum != null);
        return true;
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    public final void loadAlbums() {
        loadTask = AlbumLoader.loadAlbums(
                this, this::onAlbumsLoaded
        );
    }

    private void onAlbumsLoaded(List<Album> albums) {
        // The load is done, so onDestroy has nothing to cancel.
        loadTask = null;
        albumAdapter = new AlbumAdapter(albums);
        albumAdapter.setOnAlbumClickListener(
                this::onAlbumClicked
        );
        albumsList.setAdapter(albumAdapter);
        albumsList.setHasFixedSize(true);
        progressBar.setVisibility(View.GONE);
        // With no albums the empty layout replaces the list.
        if (albumAdapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            albumsList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            albumsList.setVisibility(View.VISIBLE);
        }
    }

    public final void setupImagesList() {
        imageAdapter = new ImageCheckAdapter();
        layoutManager =
                new GridLayoutManager(this, columnCount());
        imagesList.setAdapter(imageAdapter);
        imagesList.setLayoutManager(layoutManager);
        imagesList.setHasFixedSize(true);
        // Images handed in at launch start out checked.
        if (images != null) {
            imageAdapter.setCheckedImages(images);
        }
    }

    private void onFabClicked(View v) {
        // Always returns RESULT_OK, even when no image is checked.
        setResult(RESULT_OK,
                AlbumLoader.createImagesIntent(
                        imageAdapter.getCheckedImages()));
        finish();
    }

    public int columnCount() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;
        // Three columns in portrait and five otherwise; e.g. 1080x2340 gives 3, and 2340x1080
        // gives 5.
        return screenWidth < screenHeight ? 3 : 5;
    }

    @Override
    public void onBackPressed() {
        // Inside an album, back returns to the album list instead of leaving.
        if (currentAlbum == null) {
            super.onBackPressed();
        } else {
            showAlbums();
        }
    }

    @Override
    public boolean onOptionsItemSelected(
            @NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (currentAlbum == null) {
                    finish();
                } else {
                    showAlbums();
                }
                return true;
            case R.id.action_select_all:
                // Select-all only toggles the checks in the image adapter.
                imageAdapter.toggleAll();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void showAlbums() {
        currentAlbum = null;
        // The menu may not exist yet, hence the null check; showAlbum makes the same check.
        if (selectAllItem != null) {
            selectAllItem.setVisible(false);
        }
        imagesList.setVisibility(View.GONE);
        albumsList.setVisibility(View.VISIBLE);
        albumsList.startAnimation(
                AnimationUtils.loadAnimation(this,
                        R.anim.slide_in_right));
        setTitle(R.string.album);
    }

    private void onAlbumClicked(View view, Album album) {
        showAlbum(album);
    }

    public final void showAlbum(Album album) {
        this.currentAlbum = album;
        if (selectAllItem != null) {
            selectAllItem.setVisible(true);
        }
        albumsList.setVisibility(View.GONE);
        imagesList.setVisibility(View.VISIBLE);
        // Resets the scroll before new images load, so a new album starts at the top.
        imagesList.scrollToPosition(0);
        imagesList.startAnimation(
                AnimationUtils.loadAnimation(this,
                        R.anim.slide_in_left));
        setTitle(album.getName());
        // Swapping images in place leaves the checks made in other albums.
        imageAdapter.setImages(album.getImages());
    }
}
