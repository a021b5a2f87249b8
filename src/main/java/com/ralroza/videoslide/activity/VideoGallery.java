/*
 * Shows the device's videos in a grid and lets the user play, share and delete them. loadVideos
 * starts a VideoLoader task, and its result arrives in onVideosLoaded, which fills the adapter and
 * switches between the grid and the empty layout. mediaObserver calls loadVideos again whenever
 * the observed MediaStore video content changes. A long press starts an ActionMode, and from then
 * on taps toggle selection until onDestroyActionMode resets the adapter. Multi-item deletes on R
 * and later go out as one MediaStore request; other deletes on Q and later are queued in
 * pendingDeletes and launched one video at a time; before Q each video is deleted directly.
 */
package com.ralroza.videoslide.activity;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralroza.photomovie.model.VideoDetail;
import com.ralroza.videoslide.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.media.VideoUtils;
import app.media2.VideoLoader;

import app.slideshow.picker.VideoAdapter;

public class VideoGallery extends BaseActivity implements VideoAdapter.ItemActionListener,
        ActionMode.Callback, VideoLoader.VideosCallback {
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a one-second delay after a confirmed delete; it passes a null callback to
     * registerCallback from the base activity.
     */
    public final Runnable reloadRunnable = this::runPendingLoad;
    public final ContentObserver mediaObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        // Any open action mode is finished first so that the selection does not outlive the list
        // it was made on, then the grid is reloaded.
        @Override
        public void onChange(boolean selfChange) {
            if (actionMode != null) {
                actionMode.finish();
            }
            loadVideos();
        }
    };
    /**
     * Queue of videos still waiting for a per-item delete request, worked from index 0 by
     * deleteNextPending and shrunk by the result handlers.
     */
    public final List<VideoDetail> pendingDeletes = new ArrayList<>();
    /**
     * Both launchers are registered as field initializers because registerForActivityResult must
     * run before the activity reaches STARTED.
     */
    public final ActivityResultLauncher<IntentSenderRequest> bulkDeleteLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), this::onBulkDeleteResult);
    public final ActivityResultLauncher<IntentSenderRequest> deleteLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), this::onDeleteResult);
    /**
     * Holds the running load so that a new load or onDestroy can cancel it; it is reset to null
     * once results arrive.
     */
    public AsyncTask loadTask;
    public VideoAdapter adapter;
    public ActionMode actionMode;
    public GridLayoutManager layoutManager;
    public CircularProgressIndicator progressBar;
    public View emptyLayout;
    public RecyclerView videoList;

    private void runPendingLoad() {
        registerCallback(null);
    }

    private void onBulkDeleteResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            handler.postDelayed(reloadRunnable, 1000);
        }
    }

    private void onDeleteResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // On success with videos still queued, deleteNextPending launches the request for the
            // head of the queue.
            if (!pendingDeletes.isEmpty()) {
                deleteNextPending();
            } else {
                updateEmptyState();
                handler.postDelayed(reloadRunnable, 1000);
            }
        } else {
            // On cancel or failure the head video is dropped, so one refused item does not stop
            // the rest of the queue.
            if (!pendingDeletes.isEmpty()) {
                pendingDeletes.remove(0);
                deleteNextPending();
            }
        }
    }

    private void playVideo(final VideoDetail item, boolean read) {
        VideoUtils.viewVideo(this, item);
    }

    private boolean onPopupItemClicked(final VideoDetail item, @NonNull MenuItem menuItem) {
        // Returns true only for share and delete so that the popup treats those taps as handled.
        switch (menuItem.getItemId()) {
            case R.id.action_share:
                VideoUtils.shareVideo(this, item);
                return true;
            case R.id.action_delete:
                confirmDelete(item);
                return true;
        }
        return false;
    }

    public final void confirmDelete(final VideoDetail item) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.confirm)
                .setMessage(R.string.msg_confirm_delete)
                .setPositiveButton(R.string.yes, (dialog, which) -> confirmDeleteSingle(item, dialog, which))
                .setNegativeButton(R.string.no, null).show();
    }

    private void confirmDeleteSingle(final VideoDetail item, DialogInterface dialog, int which) {
        // On Q and later the single video goes through the same queue as a batch, so its result is
        // handled by onDeleteResult.
        if (VideoUtils.isQOrLater()) {
            pendingDeletes.clear();
            pendingDeletes.add(item);
            deleteNextPending();
        } else {
            item.delete(this);
        }
    }

    public final void deleteVideos(final List<VideoDetail> items) {
        // A one-item selection reuses the single-video dialog instead of the bulk paths.
        if (items.size() == 1) {
            confirmDelete(items.get(0));
        } else {
            // On R and later, MediaStore shows its own consent dialog for the whole batch, so no
            // app dialog is shown first.
            if (VideoUtils.isROrLater()) {
                deleteWithMediaStore(items);
            } else {
                new MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.msg_confirm_delete)
                        .setPositiveButton(R.string.yes, (dialog, which) -> confirmDeleteAll(items, dialog, which))
                        .setNegativeButton(R.string.no, null).show();
            }

        }
    }

    private void confirmDeleteAll(final List<VideoDetail> items, DialogInterface dialog, int which) {
        if (VideoUtils.isQOrLater()) {
            pendingDeletes.clear();
            pendingDeletes.addAll(items);
            deleteNextPending();
            updateEmptyState();
        } else {
            for (VideoDetail item : items) {
                item.delete(this);
            }
        }
    }

    public final void deleteNextPending() {
        // An empty queue ends the chain of requests.
        if (pendingDeletes.isEmpty()) return;
        VideoDetail next = pendingDeletes.get(0);
        IntentSender intentSender = next.createDeleteRequest(this);
        if (intentSender != null) {
            IntentSenderRequest request = new IntentSenderRequest.Builder(intentSender)
                    .setFlags(0, 0)
                    .build();
            deleteLauncher.launch(request);
        } else {
            pendingDeletes.remove(0);
            if (!pendingDeletes.isEmpty()) {
                deleteNextPending();
            }
        }
    }

    /**
     * One system consent covers every URI in the list, and the result is handled by
     * onBulkDeleteResult.
     */
    @TargetApi(Build.VERSION_CODES.R)
    public final void deleteWithMediaStore(final List<VideoDetail> items) {
        final List<Uri> uris = new ArrayList<>();
        for (VideoDetail item : items) {
            uris.add(item.getUri());
        }

        PendingIntent deletePendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uris);
        IntentSenderRequest request = new IntentSenderRequest.Builder(deletePendingIntent.getIntentSender())
                .setFlags(0, 0)
                .build();
        bulkDeleteLauncher.launch(request);
    }

    public int getColumnCount() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Picks 3 columns when the window is taller than it is wide, otherwise 5; a 1080 x 2340
        // portrait display gives 3.
        return metrics.widthPixels < metrics.heightPixels ? 3 : 5;
    }

    public final void loadVideos() {
        // A still-running earlier load is cancelled before a new one starts, so two loads never
        // compete to fill the adapter.
        if (loadTask != null) loadTask.cancel(true);
        progressBar.setVisibility(View.VISIBLE);
        videoList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadTask = VideoLoader.loadVideos(this, this);
    }

    public final void updateEmptyState() {
        // Shows exactly one of the grid or the empty layout, depending on whether the adapter
        // holds any videos.
        videoList.setVisibility(adapter.hasNoVideos() ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(adapter.hasNoVideos() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVideosLoaded(List<VideoDetail> list) {
        loadTask = null;
        // Hide loading progress
        progressBar.setVisibility(View.GONE);
        adapter.setItems(list);
        updateEmptyState();
    }

    @Override
    public boolean onItemLongClick(View view, VideoDetail item) {
        // The first long press opens selection mode; later long presses only toggle items, and the
        // title always shows the current selection count.
        if (actionMode == null) {
            actionMode = startSupportActionMode(VideoGallery.this);
        }
        adapter.toggleSelection(item);
        actionMode.setTitle(String.valueOf(adapter.getSelectedItems().size()));
        return true;
    }

    @Override
    public void onItemClick(View view, VideoDetail item) {
        if (actionMode == null) {
            // Outside selection mode, playback is handed to registerCallback instead of being
            // started directly; inside it, a tap toggles the video like a long press.
            registerCallback(read -> playVideo(item, read));
        } else {
            adapter.toggleSelection(item);
            actionMode.setTitle(String.valueOf(adapter.getSelectedItems().size()));
        }
    }

    @Override
    public void onMoreClick(View view, VideoDetail item) {
        if (actionMode == null) {
            PopupMenu popupMenu = new PopupMenu(this, view);
            // Inflate the menu from xml
            popupMenu.inflate(R.menu.popup_menu);

            // Force the popup to show the menu item icons
            try {
                // Reaches PopupMenu's private mPopup helper by reflection and calls its
                // setForceShowIcon(true); any failure is printed and the menu is still shown, only
                // without icons.
                Field[] fields = popupMenu.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popupMenu);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                .getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", Boolean.TYPE);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Setup menu item selection
            popupMenu.setOnMenuItemClickListener(
                    menuItem -> onPopupItemClicked(item, menuItem)
            );
            // Show the popup menu
            popupMenu.show();
        } else {
            adapter.toggleSelection(item);
            actionMode.setTitle(String.valueOf(adapter.getSelectedItems().size()));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The span count is recomputed so that rotating switches between 3 and 5 columns.
        layoutManager.setSpanCount(getColumnCount());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progress_bar);
        emptyLayout = findViewById(R.id.empty_layout);
        videoList = findViewById(R.id.video_list);

        adapter = new VideoAdapter();
        adapter.setListener(this);
        videoList.setAdapter(adapter);

        layoutManager = new GridLayoutManager(this, getColumnCount());
        // Positions the adapter reports as checkable span the whole row, 3 cells in portrait or 5
        // in landscape; every other position takes one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isCheckable(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        videoList.setLayoutManager(layoutManager);
        videoList.setHasFixedSize(true);

        // Watches the external video collection including descendant URIs, so changes to any
        // single video also trigger a reload; on Q and later the VOLUME_EXTERNAL URI is used.
        getContentResolver().registerContentObserver(
                VideoUtils.isQOrLater()
                        ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                true,
                mediaObserver
        );

        loadVideos();
    }

    @Override
    public void onDestroy() {
        // The observer is unregistered and any load is cancelled so that no callback reaches this
        // activity after it is destroyed.
        getContentResolver().unregisterContentObserver(mediaObserver);
        if (loadTask != null) loadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        adapter.setSelectionMode(true);
        mode.getMenuInflater().inflate(R.menu.action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the action-mode menu is never changed after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                adapter.toggleSelectAll();
                mode.setTitle(String.valueOf(adapter.getSelectedItems().size()));
                return true;
            case R.id.action_share:
                // Share and delete act only when at least one video is selected, and neither ends
                // the action mode here.
                final List<VideoDetail> selected = adapter.getSelectedItems();
                if (selected.size() > 0) {
                    VideoUtils.shareVideos(this, selected);
                }
                return true;
            case R.id.action_delete:
                if (adapter.getSelectedItems().size() > 0) {
                    deleteVideos(adapter.getSelectedItems());
                }
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The field is cleared so that the next long press starts a fresh action mode, and the
        // adapter leaves selection mode with every video deselected.
        actionMode = null;
        adapter.setSelectionMode(false);
        adapter.setSelectAll(false);
    }
}
