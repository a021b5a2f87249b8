/*
 * Relays movie export events to the wizard: progress updates retitle and advance the dialog, and
 * completion dismisses it, then either bumps the stored badge count, resumes preview playback and
 * shows the result sheet, or toasts an error.
 */
package com.ralroza.videoslide.activity;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.ralroza.photomovie.model.VideoDetail;
import com.ralroza.videoslide.R;

import export.MovieExporter;
import app.slideshow.picker.ExportProgressDialog;
import app.media2.Prefs;

public class ExportCallback implements MovieExporter.Listener {
    private final VideoWizard wizard;
    private final ExportProgressDialog progressDialog;

    public ExportCallback(VideoWizard wizard, ExportProgressDialog progressDialog) {
        this.wizard = wizard;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onProgress(@StringRes int stageId, int progress) {
        progressDialog.setTitle(stageId);
        progressDialog.setProgress(progress);
    }

    @Override
    public void onFinished(VideoDetail detail, boolean success) {
        progressDialog.dismiss();
        if (success) {
            //Update badge
            Prefs.putInt("badge_count", Prefs.getInt("badge_count", 0) + 1);
            // Starts the player only when it is paused, so a running preview is left as it is.
            if (!wizard.videoPlayer.isPlaying()) wizard.videoPlayer.start();

            wizard.showActionSheet(detail);
            wizard.handler.postDelayed(wizard.delayedRunnable, 1000L);
        } else {
            Toast.makeText(wizard.getApplicationContext(), R.string.msg_save_error,
                    Toast.LENGTH_SHORT).show();
        }
        // Runs for both success and failure; clearing the field stops a later callback from
        // releasing the same lock twice.
        if (wizard.wakeLock != null) {
            wizard.wakeLock.release();
            wizard.wakeLock = null;
        }
    }
}
