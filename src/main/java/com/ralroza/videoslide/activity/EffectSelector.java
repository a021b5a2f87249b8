package com.ralroza.videoslide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.ralroza.photomovie.render.GLTextureView;
import com.ralroza.photomovie.render.TextureRenderer;
import com.ralroza.videoslide.R;

import slideshow.Effect;
import slideshow.EffectFactory;
import slideshow.EffectPlayer;

import source.ImageSource;
import source.MediaSource;
import source.SourceList;

import java.util.ArrayList;
import java.util.List;

/**
 * Previews the effect for each radio button on two bundled images. Returns the checked button id
 * as effect_id.
 */
public class EffectSelector extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener {
    public RadioGroup effectGroup;
    public GLTextureView previewView;
    public EffectPlayer effectPlayer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_selector);
        previewView = findViewById(R.id.effect_preview);
        effectGroup = findViewById(R.id.rg_effect);
        effectPlayer = new EffectPlayer(getApplicationContext());
        effectPlayer.setRepeat(true);
        effectPlayer.setTarget(new TextureRenderer(previewView));
        effectPlayer.setListener(new EffectPlayer.Listener() {
            @Override
            public void onSurfaceCreated(EffectPlayer player) {
            }

            @Override
            public void onSurfaceChanged(EffectPlayer player, int width,
                    int height) {
                // Playback starts only once the preview surface has a size.
                player.resume();
            }

            @Override
            public void onFrame(EffectPlayer player, float progress) {
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which clears the radio selection and previews the default
            // effect.
            final int effect = intent.getIntExtra("effect_id", -1);
            effectGroup.check(effect);
            selectEffect(effect);
        }

        // Registered after the initial check so that check does not start a second preview.
        effectGroup.setOnCheckedChangeListener(this);

        findViewById(R.id.fab).setOnClickListener(
                v -> finishWithSelection(v)
        );
    }

    @Override
    public void onPause() {
        // The player is paused before the view gives up its surface.
        if (effectPlayer.isPlaying()) {
            effectPlayer.pause();
        }
        previewView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (effectPlayer.isPaused()) {
            effectPlayer.resume();
        }

        previewView.onResume();
    }

    private void finishWithSelection(View view) {
        int id = effectGroup.getCheckedRadioButtonId();
        // With nothing checked, the activity finishes without setting RESULT_OK.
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
        // Posted so that createEffect reads the preview size after layout; before that the width
        // and height can be 0.
        previewView.post(() -> applyEffect(id));
    }

    private void applyEffect(int id) {
        effectPlayer.setEffect(createEffect(id));
        effectPlayer.start();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        selectEffect(checkedId);
    }

    /**
     * Any id not in the switch, including -1, falls back to factory code 0.
     */
    public final Effect createEffect(int id) {
        List<MediaSource> sources = new ArrayList<>(2);
        sources.add(
                new ImageSource(this,
                        "drawable://2131165475",
                        previewView.getWidth(), previewView.getHeight(),
                        2)
        );
        sources.add(
                new ImageSource(this,
                        "drawable://2131165476",
                        previewView.getWidth(), previewView.getHeight(),
                        2)
        );

        SourceList mediaSources =
                new SourceList(sources);

        switch (id) {
            case R.id.rb_horizontal_slide:
                return EffectFactory.create(mediaSources, 1);
            case R.id.rb_vertical_slide:
                return EffectFactory.create(mediaSources, 2);
            case R.id.rb_random_slide:
                return EffectFactory.create(mediaSources, 3);
            case R.id.rb_window:
                return EffectFactory.create(mediaSources, 4);
            case R.id.rb_gradient:
                return EffectFactory.create(mediaSources, 5);
            case R.id.rb_translation:
                return EffectFactory.create(mediaSources, 6);
            case R.id.rb_thaw:
                return EffectFactory.create(mediaSources, 7);
            case R.id.rb_scale:
                return EffectFactory.create(mediaSources, 8);
            default:
                return EffectFactory.create(mediaSources, 0);
        }

    }
}
