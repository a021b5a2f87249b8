/*
 * Previews slideshow effects in a looping player and returns the chosen one. A radio button's view
 * id picks the effect. createEffect builds a two-photo movie sized to the preview and maps that id
 * to a PhotoMovieFactory code. The player starts only from its prepared callback. Selecting an
 * effect pauses playback and posts the rebuild to the preview view. The fab returns the checked id
 * as "effect_id", the same extra read at launch.
 */
package com.ralroza.videoslide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.ralroza.photomovie.render.GLTextureView;
import com.ralroza.photomovie.render.GLTextureMovieRender;
import com.ralroza.videoslide.R;

import movie.PhotoMovie;
import movie.PhotoMovieFactory;
import movie.PhotoMoviePlayer;

import photo.BitmapPhotoData;
import photo.PhotoData;
import photo.PhotoSource;

import java.util.ArrayList;
import java.util.List;

public class EffectSelector extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener {
    public RadioGroup effectGroup;
    public GLTextureView previewView;
    public PhotoMoviePlayer effectPlayer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_selector);
        previewView = findViewById(R.id.effect_preview);
        effectGroup = findViewById(R.id.rg_effect);
        // Built on the application context and drawn into the preview view; loop makes the short
        // preview repeat.
        effectPlayer = new PhotoMoviePlayer(getApplicationContext());
        effectPlayer.setLoop(true);
        effectPlayer.setMovieRender(new GLTextureMovieRender(previewView));
        effectPlayer.setOnPreparedListener(new PhotoMoviePlayer.OnPreparedListener() {
            @Override
            public void onError(PhotoMoviePlayer player) {
            }

            @Override
            public void onPrepared(PhotoMoviePlayer player, int width,
                    int height) {
                // Playback starts only once the effect is prepared.
                player.start();
            }

            @Override
            public void onPreparing(PhotoMoviePlayer player, float progress) {
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // -1 when no effect was passed; check(-1) clears the group, and selectEffect(-1) falls
            // through to generator code 0.
            final int effect = intent.getIntExtra("effect_id", -1);
            effectGroup.check(effect);
            selectEffect(effect);
        }

        // Set after the initial check, so the preselection does not fire selectEffect a second
        // time.
        effectGroup.setOnCheckedChangeListener(this);

        findViewById(R.id.fab).setOnClickListener(
                v -> finishWithSelection(v)
        );
    }

    @Override
    public void onPause() {
        // The player is paused before the preview view pauses. In onResume playback restarts only
        // if a movie is already prepared.
        if (effectPlayer.isPlaying()) {
            effectPlayer.pause();
        }
        previewView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (effectPlayer.isPrepared()) {
            effectPlayer.start();
        }

        previewView.onResume();
    }

    private void finishWithSelection(View view) {
        int id = effectGroup.getCheckedRadioButtonId();
        // With nothing checked the activity finishes without setting RESULT_OK.
        if (id != -1) {
            setResult(RESULT_OK,
                    new Intent().putExtra("effect_id", id)
            );
        }
        finish();
    }

    public final void selectEffect(int id) {
        if (effectPlayer.isPlaying()) {
            effectPlayer.pause();
        }
        // Posted so the rebuild runs later on the UI thread; createEffect reads the preview's
        // width and height.
        previewView.post(() -> applyEffect(id));
    }

    private void applyEffect(int id) {
        effectPlayer.setDataSource(createEffect(id));
        effectPlayer.prepare();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        selectEffect(checkedId);
    }

    public final PhotoMovie createEffect(int id) {
        // Both bundled preview images are decoded at the preview view's current size.
        List<PhotoData> sources = new ArrayList<>(2);
        sources.add(
                new BitmapPhotoData(this,
                        "drawable://" + R.drawable.effect_preview_1,
                        previewView.getWidth(), previewView.getHeight(),
                        2)
        );
        sources.add(
                new BitmapPhotoData(this,
                        "drawable://" + R.drawable.effect_preview_2,
                        previewView.getWidth(), previewView.getHeight(),
                        2)
        );

        PhotoSource photoSource =
                new PhotoSource(sources);

        // Each effect button maps to codes 1 to 8; any other id, including -1, gives code 0.
        switch (id) {
            case R.id.rb_horizontal_slide:
                return PhotoMovieFactory.generate(photoSource, 1);
            case R.id.rb_vertical_slide:
                return PhotoMovieFactory.generate(photoSource, 2);
            case R.id.rb_random_slide:
                return PhotoMovieFactory.generate(photoSource, 3);
            case R.id.rb_window:
                return PhotoMovieFactory.generate(photoSource, 4);
            case R.id.rb_gradient:
                return PhotoMovieFactory.generate(photoSource, 5);
            case R.id.rb_translation:
                return PhotoMovieFactory.generate(photoSource, 6);
            case R.id.rb_thaw:
                return PhotoMovieFactory.generate(photoSource, 7);
            case R.id.rb_scale:
                return PhotoMovieFactory.generate(photoSource, 8);
            default:
                return PhotoMovieFactory.generate(photoSource, 0);
        }

    }
}
