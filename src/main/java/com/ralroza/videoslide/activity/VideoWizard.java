/*
 * Builds a photo slideshow video from images, a music track, a transition style and a colour
 * filter the user picks, and lets them save it. Every change to those choices goes through
 * refresh(). refresh() stops playback, updates the music and style labels and posts a rebuild of
 * two GL players: the main preview, and a looping sample of the style on two bundled pictures. The
 * choices are written to Prefs in onDestroy and read back in onCreate. Saving re-renders the
 * current photos through MovieExporter while holding a wake lock. A "badge_count" preference
 * drives the folder menu badge through the shared-preference listener.
 */
package com.ralroza.videoslide.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralroza.photomovie.model.VideoDetail;
import com.ralroza.photomovie.render.GLTextureMovieRender;
import com.ralroza.photomovie.render.GLTextureView;
import com.ralroza.videoslide.R;
import com.ralroza.videoslide.model.Image;
import com.ralroza.videoslide.model.Sound;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.reflect.TypeToken;

import badge.BadgeDrawable;
import badge.BadgeStyle;
import badge.MenuBadge;

import export.MovieExporter;

import filter.CameoFilter;
import filter.GrayFilter;
import filter.KuwaharaFilter;
import filter.LutFilter;
import filter.MovieFilter;
import filter.SnowFilter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.media.VideoUtils;

import movie.PhotoMovie;
import movie.PhotoMovieFactory;
import movie.PhotoMoviePlayer;

import permission.PermissionCallback;
import permission.PermissionHelper;

import photo.BitmapPhotoData;
import photo.PhotoData;
import photo.PhotoSource;

import playback.MovieController;

import render.FilterRenderer;
import render.MovieRenderer;

import app.util.DurationFormat;

import app.moreapps.ExitDialog;
import app.slideshow.picker.ExportProgressDialog;
import app.slideshow.picker.ImageSelectAdapter;
import app.slideshow.picker.SwipeDragCallback;
import app.slideshow.picker.ThumbnailPickerAdapter;

import app.media2.AlbumLoader;
import app.media2.Prefs;
import app.media2.SoundLoader;

/**
 * Listens to shared preferences only for the "badge_count" key. It is registered in onCreate and
 * unregistered in onDestroy, so badge changes made anywhere while the activity lives reach the
 * toolbar.
 */
public class VideoWizard extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Main preview player, drawing into videoPreview. saveVideo builds its export renderer from
     * this player's renderer, so the chosen filter set on it also applies when saving.
     */
    public PhotoMoviePlayer videoPlayer;
    /**
     * Plays the selected transition on two sample drawables, loops, and starts itself as soon as
     * it is prepared.
     */
    public PhotoMoviePlayer stylePlayer;
    /**
     * Set by showActionSheet. The delete paths dismiss it, and the scoped-storage path also sets
     * it back to null.
     */
    public BottomSheetDialog actionSheet;

    // Videos
    public View imagesContainer;
    public View noImagesView;
    public RecyclerView imagesList;
    public View addImageButton;
    public TextView currentTime;
    public TextView maxTime;
    public SeekBar videoSeekBar;
    public ImageButton playButton;
    public ItemTouchHelper touchHelper;
    /**
     * Holds the ordered image list and the current selection. That order is the slide order in
     * both the preview and the export.
     */
    public ImageSelectAdapter imagesAdapter;

    // Badge
    public TextView badgeView;
    /**
     * badgeDrawable and folderItem stay null until onCreateOptionsMenu runs.
     */
    public BadgeDrawable.Builder badgeDrawable;
    public MenuItem folderItem;

    // Music
    public int musicIndex = -1;
    public ImageView musicCover;
    public TextView musicTitle;
    public Sound music;

    // Styles
    public int effectId = -1;
    public ImageView styleIcon;
    public GLTextureView stylePreview;
    public TextView styleName;

    // Filters
    public ThumbnailPickerAdapter filterAdapter;

    // Permissions
    public PermissionHelper permissions;

    /**
     * Posts to the main looper, so delayed work runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single stored instance, so the same Runnable is posted after a save, a direct delete and a
     * confirmed delete.
     */
    public final Runnable delayedRunnable = this::onDelayed;
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. Results go to onDeleteResult.
     */
    public final ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), this::onDeleteResult);

    /**
     * Held only while an export runs. It is released before a new save takes one, and on destroy.
     */
    public PowerManager.WakeLock wakeLock;
    public GLTextureView videoPreview;
    /**
     * The video waiting for the user to confirm its deletion. It is null when no delete is in
     * progress.
     */
    public VideoDetail pendingDetail;
    /**
     * Stays null when the "show_rate" preference is false, so showRateDialog then returns false.
     */
    public ExitDialog rateDialog;

    /**
     * Set to false while the user drags the seek bar, so playback updates do not move the thumb
     * under their finger.
     */
    public boolean updateProgress = true;

    /**
     * Removing a saved video under scoped storage takes two passes. If createDeleteRequest returns
     * a sender, the user is asked to confirm and the answer comes back through onDeleteResult,
     * which calls this again on RESULT_OK. With no sender, the delete counts as done and the state
     * is cleared.
     */
    public final void deletePendingVideo() {
        // Guards against a stale result arriving after the pending delete was cancelled.
        if (pendingDetail == null) return;
        IntentSender senderRequest = pendingDetail.createDeleteRequest(this);
        if (senderRequest != null) {
            // No flags are added to the request. The user's answer comes back through
            // intentSenderLauncher.
            intentSenderLauncher.launch(new IntentSenderRequest.Builder(senderRequest).setFlags(0, 0).build());
        } else {
            pendingDetail = null;
            if (actionSheet != null) {
                actionSheet.dismiss();
                actionSheet = null;
            }
            // Writing this key fires onSharedPreferenceChanged, which redraws or clears the folder
            // badge.
            Prefs.putInt("badge_count", Prefs.getInt("badge_count", 0) - 1);
            // Calls registerCallback(null) one second later through delayedRunnable. It is the same
            // delay used after a successful save and after a direct delete.
            handler.postDelayed(delayedRunnable, 1000);
        }
    }

    /**
     * Shows a non-cancelable-looking progress dialog, then sets up an export sized to the
     * on-screen preview. Bitrate is 8,000,000 when the pixel count exceeds 1,500,000, otherwise
     * 4,000,000. Example: 1080x1080 gives 1,166,400 pixels, so 4,000,000; 1440x1080 gives
     * 1,555,200, so 8,000,000.
     */
    private void saveVideo() {
        ExportProgressDialog progressDialog = new ExportProgressDialog(this, false);
        progressDialog.setTitle(R.string.saving_video);
        progressDialog.show();

        MovieExporter exporter = new MovieExporter(this);
        // Both sides are rounded to even numbers, for example a width of 1081 becomes 1082.
        int width = toEven(videoPreview.getWidth());
        int height = toEven(videoPreview.getHeight());
        exporter.setVideoParams(width, height, width * height > 1500000 ? 8000000 : 4000000, 30, 1);

        // A new movie is generated from the preview's photo source with the current style, so the
        // export does not drive the preview's own movie.
        PhotoMovie exportMovie = PhotoMovieFactory.generate(videoPlayer.getPhotoMovie().getPhotoSource(), getStyleType());
        MovieRenderer exportRenderer = new MovieRenderer(videoPlayer.getMovieRenderer());
        exportRenderer.setPhotoMovie(exportMovie);
        // Without a track, no music is set on the exporter. That covers both "none" and a track
        // that was never chosen.
        if (music != null) exporter.setMusic(Uri.parse(music.getPath()));
        exporter.setRenderer(exportRenderer);

        // Drops any lock left from an earlier save, so at most one lock is held at a time.
        if (wakeLock != null) wakeLock.release();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, VideoWizard.class.getName());
        // Timeout of 30 * 60 * 1000 = 1,800,000 ms. After 30 minutes the lock lets go by itself,
        // even if the export is still running.
        wakeLock.acquire(30 * 60 * 1000L);

        // Progress and the end of the export are reported to ExportCallback, which is handed the
        // dialog shown above.
        exporter.start(new ExportCallback(this, progressDialog));
    }

    private void onDeleteResult(ActivityResult result) {
        // message response upon deleting the item
        if (result.getResultCode() == RESULT_OK) {
            // The second pass runs the same steps as the first. Because pendingDetail is still
            // set, it can either ask again or finish the delete.
            deletePendingVideo();
        } else {
            // On cancel or refusal, only the pending video is forgotten. The action sheet stays
            // open and the badge is unchanged.
            pendingDetail = null;
        }
    }

    /**
     * Runs one second after a save or delete. The call to registerCallback is inherited.
     */
    private void onDelayed() {
        registerCallback(null);
    }

    /**
     * Both positions are ignored. Any item change rebuilds the whole preview.
     */
    private void onItemChanged(int fromPosition, int toPosition) {
        refresh();
    }

    /**
     * Shows how many images are selected. For example, three selected images show "3", and an
     * empty selection hides the badge.
     */
    private void updateSelectionBadge(List<Image> images) {
        if (images.isEmpty()) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setText(String.valueOf(images.size()));
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The position is not used. The filter is rebuilt from the adapter's selected id. This relies
     * on the player's renderer being a FilterRenderer; any other renderer would throw
     * ClassCastException.
     */
    private void onFilterSelected(int position) {
        ((FilterRenderer) videoPlayer.getMovieRenderer())
                .setFilter(createFilter());
    }

    /**
     * Toggles the preview. The button icon is updated by the movie listener callbacks, not here.
     */
    private void onPlayClick(View v) {
        if (imagesAdapter.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.msg_image_empty_warning, Toast.LENGTH_SHORT).show();
            return;
        }
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        } else {
            videoPlayer.start();
        }
    }

    private void onAddImageClick(View v) {
        // Request 15. The current images are passed to the picker, and its result replaces the
        // whole list in onActivityResult.
        startActivityForResult(AlbumLoader.createImagesIntent(imagesAdapter.getImages()).setClass(this, ImageSelector.class), 15);
    }

    private void onRemoveImageClick(View v) {
        // raise warning if selection is empty.
        if (imagesAdapter.getSelectedImages().isEmpty()) {
            Toast.makeText(this, R.string.msg_image_selected_empty_warning, Toast.LENGTH_SHORT).show();
        } else {
            // Removes the selected items through the list view, then rebuilds the preview from the
            // images that remain.
            imagesAdapter.removeSelected(imagesList);
            refresh();
        }
    }

    /**
     * Long press toggles between selecting all images and clearing the selection. For example, 2
     * of 5 selected becomes 5 of 5, and 5 of 5 becomes none.
     */
    private boolean onRemoveImageLongClick(View v) {
        if (imagesAdapter.getSelectedImages().size() < imagesAdapter.getItemCount()) {
            imagesAdapter.setSelectedImages(imagesAdapter.getImages()); // select all
        } else {
            imagesAdapter.setSelectedImages(null);
        }
        // Returning true consumes the long click, so onRemoveImageClick does not also fire.
        return true;
    }

    /**
     * Row 0 switches music off at once. Row 1 opens the picker but leaves musicIndex unchanged
     * until it returns RESULT_OK, so cancelling the picker keeps the previous choice.
     */
    private void onMusicChoice(DialogInterface dialog, int which) {
        if (which == 0) { // none
            if (musicIndex != 0)
                musicIndex = 0;
            music = null;
            refresh();
        } else { // select another music
            // Request 13. The current track is passed to the picker.
            MusicSelector.start(this, music, 13);
        }
        dialog.dismiss();
    }

    /**
     * The dialog opens with musicIndex as the checked row. When it is -1, no row is checked.
     */
    private void onSelectMusic(View v) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.select_music)
                .setSingleChoiceItems(new String[]{getString(R.string.none), getString(R.string.music_track)}, musicIndex, this::onMusicChoice)
                .show();
    }

    private void onSelectStyle(View v) {
        // Request 14. The current style is passed along, and the chosen one comes back under the
        // same "effect_id" key.
        startActivityForResult(new Intent(this, EffectSelector.class)
                .putExtra("effect_id", effectId), 14);
    }

    /**
     * A long press on an image hands its holder to touchHelper, which starts a reorder drag.
     */
    private void startDrag(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }

    /**
     * Open and share only pass the video on. Delete takes one of two routes, depending on the
     * platform version.
     */
    private void onSheetAction(VideoDetail detail, View view) {
        switch (view.getId()) {
            case R.id.action_open_with:
                VideoUtils.viewVideo(this, detail);
                break;
            case R.id.action_share:
                VideoUtils.shareVideo(this, detail);
                break;
            case R.id.action_delete:
                // On Android Q and later, deletion goes through deletePendingVideo and may need
                // the user's confirmation. Earlier versions delete directly, and the sheet and
                // badge change only when that delete returns true.
                if (VideoUtils.isQOrLater()) {
                    pendingDetail = detail; // wait for the user's response upon deleting the file
                    deletePendingVideo();
                } else if (detail.delete(this)) {
                    actionSheet.dismiss();
                    // Decrease badge count
                    int count = Prefs.getInt("badge_count", 0);
                    Prefs.putInt("badge_count", --count);
                    handler.postDelayed(delayedRunnable, 1000);
                }
                break;
        }
    }

    /**
     * Rounds to the nearest even integer, with halves rounded up. Example: 1081 → round(540.5) =
     * 541 → 1082, and 1079 → round(539.5) = 540 → 1080.
     */
    public final int toEven(float val) {
        return Math.round(val / 2f) * 2;
    }

    /**
     * Checks run in this order, and the first one that fails shows its toast: no images, no style,
     * then music never chosen. Picking "none" for music (musicIndex 0) passes. Saving is posted to
     * the preview view, so it runs on a later UI-thread pass and reads the preview's size then.
     */
    public final void checkAndSave() {
        if (imagesAdapter.isEmpty()) {
            Toast.makeText(this, R.string.msg_image_empty_warning, Toast.LENGTH_SHORT).show();
        } else if (effectId == -1) {
            Toast.makeText(this, R.string.msg_style_warning, Toast.LENGTH_SHORT).show();
        } else if (musicIndex == -1 && music == null) {
            Toast.makeText(this, R.string.msg_music_warning, Toast.LENGTH_SHORT).show();
        } else {
            if (videoPlayer.isPlaying())
                videoPlayer.stop();
            videoPreview.post(this::saveVideo);
        }
    }

    /**
     * Maps the selected thumbnail's drawable id to a new filter. The five lookup-table thumbnails
     * give LutFilter indexes 0 to 4. filter_default, or any id not listed, returns null.
     */
    public final MovieFilter createFilter() {
        switch (filterAdapter.getSelectedId()) {
            case R.drawable.filter_cameo:
                return new CameoFilter();
            case R.drawable.filter_snow:
                return new SnowFilter();
            case R.drawable.filter_gray:
                return new GrayFilter();
            case R.drawable.filter_kuwahara:
                return new KuwaharaFilter();
            case R.drawable.filter_l1:
                return new LutFilter(0);
            case R.drawable.filter_l2:
                return new LutFilter(1);
            case R.drawable.filter_l3:
                return new LutFilter(2);
            case R.drawable.filter_l4:
                return new LutFilter(3);
            case R.drawable.filter_l5:
                return new LutFilter(4);
            default:
                return null;
        }
    }

    /**
     * Turns the radio button id in effectId into the style number used by PhotoMovieFactory. For
     * example, rb_window gives 4. rb_none, -1 and any unlisted id fall through to 0.
     */
    public final int getStyleType() {
        switch (effectId) {
            case R.id.rb_random_slide:
                return 3;
            case R.id.rb_horizontal_slide:
                return 1;
            case R.id.rb_vertical_slide:
                return 2;
            case R.id.rb_window:
                return 4;
            case R.id.rb_gradient:
                return 5;
            case R.id.rb_translation:
                return 6;
            case R.id.rb_thaw:
                return 7;
            case R.id.rb_scale:
                return 8;
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!permissions.handleActivityResult(requestCode)
                && resultCode == RESULT_OK) {
            Sound selected;
            int effect;
            switch (requestCode) {
                case 13:
                    // Moving from "none" or "not chosen" to a track always refreshes. When a track
                    // is already set, the preview is rebuilt only if the new sound id differs.
                    if (musicIndex != 1) {
                        musicIndex = 1;
                        music = SoundLoader.getSoundFromIntent(data);
                        refresh();
                    } else {
                        selected = SoundLoader.getSoundFromIntent(data);
                        if (selected.getSoundId() != music.getSoundId()) {
                            music = selected;
                            refresh();
                        }
                    }
                    break;
                case 14:
                    // A missing extra yields -1, which puts the style back to "not chosen" if it
                    // differs from the current one.
                    effect = data.getIntExtra("effect_id", -1);
                    if (effect != effectId) {
                        effectId = effect;
                        refresh();
                    }
                    break;
                case 15:
                    // Replaces the whole list with the picker's result. A non-empty result fills
                    // unset music with "none" and an unset style with rb_none, so checkAndSave can
                    // pass without the user choosing either.
                    ArrayList<Image> selection = AlbumLoader.getImagesFromIntent(data);
                    imagesAdapter.setImages(selection);
                    if (!selection.isEmpty()) {
                        if (music == null && musicIndex == -1)
                            musicIndex = 0;
                        if (effectId == -1)
                            effectId = R.id.rb_none;
                    }
                    refresh();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Short-circuit order: the exit dialog is tried first, then the rate dialog. Back
        // navigation goes ahead only when neither one is shown.
        if (!showExitDialog() && !showRateDialog()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Setup order matters here. Views are found before the players and listeners use them, and
        // both adapters exist before the saved session is loaded into them. refresh runs only
        // after every saved choice is restored.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_wizard);

        prepareRateDialog();

        // Toolbar && Actionbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Init views
        addImageButton = findViewById(R.id.btn_add_image);
        noImagesView = findViewById(R.id.no_images);
        imagesContainer = findViewById(R.id.images_container);
        imagesList = findViewById(R.id.images_list);
        RecyclerView filterList = findViewById(R.id.filter_list);
        musicCover = findViewById(R.id.music_cover);
        musicTitle = findViewById(R.id.music_title);
        styleIcon = findViewById(R.id.style_icon);
        stylePreview = findViewById(R.id.style_preview);
        styleName = findViewById(R.id.style_name);
        playButton = findViewById(R.id.btn_play_video);
        currentTime = findViewById(R.id.current_time);
        maxTime = findViewById(R.id.max_time);
        videoSeekBar = findViewById(R.id.video_seek_bar);
        videoPreview = findViewById(R.id.video_preview);
        badgeView = findViewById(R.id.tv_badge);
        View removeImageButton = findViewById(R.id.btn_remove_image);

        // Init preview
        videoPlayer = new PhotoMoviePlayer(this);
        // The main preview draws into videoPreview through a GL texture renderer.
        videoPlayer.setMovieRender(new GLTextureMovieRender(videoPreview));
        videoPlayer.setMovieListener(new MovieController.MovieListener() {
            @Override
            public void onMovieStarted() {
                playButton.setImageDrawable(null);
            }

            @Override
            public void onMovieUpdate(int currentTime) {
                // Progress and the time label follow playback unless the user is dragging the seek
                // bar.
                if (updateProgress) {
                    videoSeekBar.setProgress(currentTime);
                    VideoWizard.this.currentTime.setText(DurationFormat.format(currentTime));
                }
            }

            @Override
            public void onMovieResumed() {
                playButton.setImageDrawable(null);
            }

            @Override
            public void onMovieEnd() {
                // At the end of the movie, the play icon and the time position go back to the
                // start.
                playButton.setImageResource(R.drawable.btn_play_video);
                currentTime.setText(DurationFormat.format(0));
                videoSeekBar.setProgress(0);
            }

            @Override
            public void onMoviePaused() {
                playButton.setImageResource(R.drawable.btn_play_video);
            }
        });
        videoPlayer.setOnPreparedListener(new PhotoMoviePlayer.OnPreparedListener() {
            @Override
            public void onPreparing(PhotoMoviePlayer player, float scale) {

            }

            @Override
            public void onError(PhotoMoviePlayer player) {

            }

            @Override
            public void onPrepared(PhotoMoviePlayer player, int width, int height) {
                // The seek bar range is set to the movie duration in the same units that
                // onMovieUpdate reports. That lets seekTo use the bar's progress directly.
                playButton.setImageResource(R.drawable.btn_play_video);
                int duration = player.getDuration();
                maxTime.setText(DurationFormat.format(duration));
                videoSeekBar.setMax(duration);
            }
        });

        // Init style preview
        stylePlayer = new PhotoMoviePlayer(this);
        stylePlayer.setLoop(true);
        stylePlayer.setMovieRender(new GLTextureMovieRender(stylePreview));
        stylePlayer.setOnPreparedListener(new PhotoMoviePlayer.OnPreparedListener() {
            @Override
            public void onPreparing(PhotoMoviePlayer player, float scale) {

            }

            @Override
            public void onError(PhotoMoviePlayer player) {

            }

            @Override
            public void onPrepared(PhotoMoviePlayer player, int width, int height) {
                // Starts the style sample as soon as it is ready. With setLoop(true) it keeps
                // repeating.
                player.start();
            }
        });

        playButton.setOnClickListener(this::onPlayClick);
        // The large and small add buttons share one listener, so both open the same picker.
        View.OnClickListener imageClick = this::onAddImageClick;
        addImageButton.setOnClickListener(imageClick);
        findViewById(R.id.btn_add_image_small).setOnClickListener(imageClick);
        removeImageButton.setOnClickListener(this::onRemoveImageClick);
        removeImageButton.setOnLongClickListener(this::onRemoveImageLongClick);
        findViewById(R.id.btn_select_music).setOnClickListener(this::onSelectMusic);
        findViewById(R.id.btn_select_style).setOnClickListener(this::onSelectStyle);

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) currentTime.setText(DurationFormat.format(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // From this point, only the user moves the bar. The player is asked to seek only
                // when the drag ends.
                updateProgress = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoPlayer.seekTo(seekBar.getProgress());
                updateProgress = true;
            }
        });

        // Init images list
        imagesAdapter = new ImageSelectAdapter();
        // Reordering the list through the move listener rebuilds the preview so the slide order
        // follows it.
        imagesAdapter.setOnItemLongClickListener(this::startDrag);
        imagesAdapter.setOnItemMoveListener(this::onItemChanged);
        imagesAdapter.setOnSelectionChangedListener(this::updateSelectionBadge);
        imagesList.setAdapter(imagesAdapter);
        imagesList.setHasFixedSize(true);
        // A swipe removes that image and rebuilds the preview. A drag move is applied to the
        // adapter and accepted by returning true.
        touchHelper = new ItemTouchHelper(new SwipeDragCallback(new SwipeDragCallback.ItemTouchListener() {
            @Override
            public void onItemSwiped(int position) {
                imagesAdapter.removeAt(position);
                refresh();
            }

            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                imagesAdapter.moveImage(fromPosition, toPosition);
                return true;
            }
        }, false, false));
        touchHelper.attachToRecyclerView(imagesList);

        // Init filters list
        filterAdapter = new ThumbnailPickerAdapter();
        filterAdapter.setOnThumbnailSelectedListener(this::onFilterSelected);
        filterList.setAdapter(filterAdapter);
        filterList.setHasFixedSize(true);

        // Get data from preferences
        musicIndex = Prefs.getInt("last_session_music_index", -1);
        if (musicIndex == 1) {
            music = Prefs.getObject("last_session_sound", Sound.class);
            if (!music.exists()) {
                music = null;
                musicIndex = 0;
            }
        }
        effectId = Prefs.getInt("last_session_effect", -1);
        // Without a saved filter, the default thumbnail is selected, and createFilter maps it to
        // null.
        filterAdapter.selectThumbnail(Prefs.getInt("last_session_filter", R.drawable.filter_default));
        // The TypeToken keeps the generic element type, so the saved JSON list comes back as Image
        // objects.
        Type type = new TypeToken<ArrayList<Image>>() {
        }.getType();
        ArrayList<Image> list = Prefs.getList("last_session_images", type);
        imagesAdapter.setImages(list);
        ArrayList<Image> selected = Prefs.getList("last_session_images_selected", type);
        imagesAdapter.setSelectedImages(selected);
        refresh();

        // From here on, "badge_count" writes update the menu badge through
        // onSharedPreferenceChanged.
        Prefs.registerListener(this);

        permissions = new PermissionHelper(this);
        // On Q and later only read access is requested; earlier versions also ask for write
        // access. Refusing either request finishes the activity.
        if (VideoUtils.isQOrLater()) {
            permissions.request(new PermissionCallback() {
                        @Override
                        public void onDenied() {
                            finish();
                        }

                        @Override
                        public void onGranted() {

                        }
                    }, 1234,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            permissions.request(new PermissionCallback() {
                        @Override
                        public void onDenied() {
                            finish();
                        }

                        @Override
                        public void onGranted() {

                        }
                    }, 1234,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // folderItem and badgeDrawable are created here. updateBadge(false) does nothing on a zero
        // count, which avoids invalidating the menu from inside its own creation.
        getMenuInflater().inflate(R.menu.video_wizard, menu);
        folderItem = menu.findItem(R.id.action_folder);
        badgeDrawable = new BadgeDrawable.Builder(this, BadgeStyle.create(0.5f, Gravity.END | Gravity.TOP));
        updateBadge(false);
        return true;
    }

    @Override
    public void onDestroy() {
        if (rateDialog != null) {
            rateDialog.destroy();
        }
        stylePlayer.release();
        videoPlayer.release();

        Prefs.putInt("last_session_music_index", musicIndex);
        Prefs.putObject("last_session_sound", music);
        Prefs.putInt("last_session_effect", effectId);
        Prefs.putInt("last_session_filter", filterAdapter.getSelectedId());
        Prefs.putObject("last_session_images", imagesAdapter.getImages());
        Prefs.putObject("last_session_images_selected", imagesAdapter.getSelectedImages());

        Prefs.unregisterListener(this);

        // Cleared, so that an export finishing later does not release the lock a second time.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_folder:
                startActivity(new Intent(this, VideoGallery.class));
                // Clear badge
                Prefs.putInt("badge_count", 0);
                return true;
            case R.id.action_help:
                startActivity(new Intent(this, Helper.class));
                return true;
            case R.id.action_restore:
                // Resets every choice to its "not chosen" value and rebuilds the screen. onDestroy
                // later writes the current values for all six session keys anyway.
                musicIndex = -1;
                music = null;
                effectId = -1;
                filterAdapter.selectThumbnail(R.drawable.filter_default);
                imagesAdapter.clear();
                refresh();

                Prefs.putInt("last_session_music_index", -1);
                Prefs.putInt("last_session_sound", -1);
                Prefs.putInt("last_session_effect", -1);
                Prefs.putString("last_session_images", null);
                return true;
            case R.id.action_save:
                checkAndSave();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        if (videoPlayer.isPlaying())
            videoPlayer.stop();
        if (stylePlayer.isPlaying())
            stylePlayer.stop();

        videoPreview.onPause();
        stylePreview.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.permissions.handlePermissionResult(requestCode);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The filter comes from the saved bundle first, then from Prefs, then falls back to the
        // default thumbnail.
        filterAdapter.selectThumbnail(savedInstanceState.getInt("last_session_filter", Prefs.getInt("last_session_filter", R.drawable.filter_default)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the looping style sample restarts by itself. The main preview waits for the play
        // button.
        if (stylePlayer.isPrepared())
            stylePlayer.start();

        videoPreview.onResume();
        stylePreview.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves just the filter id in the bundle. The other choices are kept in Prefs.
        outState.putInt("last_session_filter", filterAdapter.getSelectedId());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // No other preference keys are handled here.
        if ("badge_count".equals(key))
            updateBadge(true);
    }

    /**
     * Builds the rate dialog once and only while "show_rate" is true. Otherwise rateDialog stays
     * null and back navigation skips it.
     */
    public final void prepareRateDialog() {
        if (!Prefs.getBoolean("show_rate", true)) {
            return;
        }
        if (rateDialog == null) {
            rateDialog = new ExitDialog(this);
            rateDialog.setCancelable(false);
            rateDialog.setNeutralTextRes(R.string.exit);
            rateDialog.setNegativeTextRes(R.string.cancel);
        }
    }

    /**
     * A new sheet is built on each call and stored in actionSheet. Every button calls
     * onSheetAction with the same video.
     */
    public final void showActionSheet(VideoDetail detail) {
        actionSheet = new BottomSheetDialog(this);

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_action, null, false);
        View.OnClickListener clickListener = v -> onSheetAction(detail, v);
        view.findViewById(R.id.action_open_with).setOnClickListener(clickListener);
        view.findViewById(R.id.action_share).setOnClickListener(clickListener);
        view.findViewById(R.id.action_delete).setOnClickListener(clickListener);

        actionSheet.setContentView(view);
        actionSheet.show();
    }

    public final boolean showRateDialog() {
        return rateDialog != null && rateDialog.showIfAvailable();
    }

    public final boolean showExitDialog() {
        // A new exit dialog is created on every back press. It returns whether it actually
        // appeared.
        return new ExitDialog(this).setColor(-151710).showIfAvailable();
    }

    /**
     * A non-zero count updates the badge on the folder item. A zero count clears it only when it
     * came from a preference change, through invalidateOptionsMenu, which re-runs
     * onCreateOptionsMenu. Example: a delete drops the count from 1 to 0, and the menu is rebuilt
     * without the badge.
     */
    public final void updateBadge(final boolean fromPreferences) {
        int count = Prefs.getInt("badge_count", 0);
        if (count != 0) {
            MenuBadge.update(folderItem, badgeDrawable).setCount(count);
        } else if (fromPreferences) { // Clear badge
            invalidateOptionsMenu();
        }
    }

    public final void refresh() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.stop();
        }
        if (stylePlayer.isPlaying()) {
            stylePlayer.stop();
        }
        // The three music states are -1 with no track (not chosen), 0 (none, music removed) and
        // any other value (uses the track). The last branch reads music.getAlbumArtUri(), so it relies
        // on music being set.
        if (musicIndex == -1 && music == null) {
            musicCover.setImageResource(R.drawable.ic_select_music);
            musicTitle.setText(R.string.select_music);
        } else if (musicIndex == 0) {
            musicCover.setImageResource(R.drawable.ic_select_music);
            musicTitle.setText(R.string.none);
            // Only the "none" state removes the player's music. The "not chosen" branch above
            // leaves the player's music as it was.
            videoPlayer.removeMusic();
        } else {
            Glide
                    .with(this)
                    .load(music.getAlbumArtUri())
                    .centerCrop()
                    .placeholder(R.drawable.ic_select_music)
                    .error(R.drawable.ic_select_music)
                    .into(musicCover);
            musicTitle.setText(music.getTitle());
            videoPlayer.setMusic(Uri.parse(music.getPath()));
        }
        // rb_none shows "none". An id missing from this switch leaves the label text unchanged.
        if (effectId != -1) {
            switch (effectId) {
                case R.id.rb_none:
                    styleName.setText(R.string.none);
                    break;
                case R.id.rb_random_slide:
                    styleName.setText(R.string.random_slide);
                    break;
                case R.id.rb_horizontal_slide:
                    styleName.setText(R.string.horizontal_slide);
                    break;
                case R.id.rb_vertical_slide:
                    styleName.setText(R.string.vertical_slide);
                    break;
                case R.id.rb_window:
                    styleName.setText(R.string.window);
                    break;
                case R.id.rb_gradient:
                    styleName.setText(R.string.gradient);
                    break;
                case R.id.rb_translation:
                    styleName.setText(R.string.translation);
                    break;
                case R.id.rb_thaw:
                    styleName.setText(R.string.thaw);
                    break;
                case R.id.rb_scale:
                    styleName.setText(R.string.scale);
                    break;
            }
        } else {
            styleIcon.setVisibility(View.VISIBLE);
            stylePreview.setVisibility(View.GONE);
            styleName.setText(R.string.select_style);
        }
        // With a style chosen, the GL sample replaces the icon. Its load is posted so that it
        // reads the view's laid-out size.
        if (effectId != -1) {
            styleIcon.setVisibility(View.GONE);
            stylePreview.setVisibility(View.VISIBLE);
            stylePreview.post(this::loadStylePreview);
        }
        // The bar is emptied until onPrepared sets the new duration as its maximum.
        videoSeekBar.setProgress(0);
        videoSeekBar.setMax(0);

        if (imagesAdapter.isEmpty()) {
            addImageButton.setClickable(true);
            addImageButton.setFocusable(true);
            noImagesView.setVisibility(View.VISIBLE);
            imagesContainer.setVisibility(View.GONE);
            currentTime.setText(DurationFormat.format(0));
            maxTime.setText(DurationFormat.format(0));
            // With no images, the player's data source is cleared, so there is nothing to play and
            // the times show zero.
            videoPlayer.setDataSource(null);
            videoPreview.onResume();
        } else {
            addImageButton.setClickable(false);
            addImageButton.setFocusable(false);
            noImagesView.setVisibility(View.GONE);
            imagesContainer.setVisibility(View.VISIBLE);
            // Posted so the preview has been laid out before its size sets the bitmap dimensions.
            videoPreview.post(this::loadVideoPreview);
        }
    }

    private void loadStylePreview() {
        List<PhotoData> sources = new ArrayList<>(2);
        sources.add(new BitmapPhotoData(this, "drawable://" + R.drawable.style_preview_1, stylePreview.getWidth(), stylePreview.getHeight(), 2));
        sources.add(new BitmapPhotoData(this, "drawable://" + R.drawable.style_preview_2, stylePreview.getWidth(), stylePreview.getHeight(), 2));
        stylePlayer.setDataSource(PhotoMovieFactory.generate(new PhotoSource(sources), getStyleType()));
        stylePlayer.prepare();
    }

    private void loadVideoPreview() {
        // Adds one photo per image, in adapter order, sized to the preview. The list's capacity is
        // preset to the item count.
        List<PhotoData> sources = new ArrayList<>(imagesAdapter.getItemCount());
        for (Image image : imagesAdapter.getImages()) {
            sources.add(new BitmapPhotoData(this, image.getUri(), videoPreview.getWidth(), videoPreview.getHeight(), 2));
        }
        videoPlayer.setDataSource(PhotoMovieFactory.generate(new PhotoSource(sources), getStyleType()));
        videoPlayer.prepare();
    }
}
