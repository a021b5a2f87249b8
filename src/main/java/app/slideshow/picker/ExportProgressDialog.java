/*
 * Shows a Material alert dialog built around an inflated progress layout, with a progress bar, a
 * percentage and a current/max count. The constructor builds the dialog, and adds a negative
 * button when asked to be cancelable. That button only exists once the dialog is shown, so show()
 * fetches it then and routes its clicks to onCancelClick. There the cancel listener decides
 * whether the dialog closes or stays open with the button disabled.
 */
package app.slideshow.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.ralroza.videoslide.R;
import com.ralroza.videoslide.widget.CustomProgressBar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ExportProgressDialog {
    public final CustomProgressBar progressBar;
    public final TextView percentText, currentText;
    public final AlertDialog dialog;

    public Button cancelButton;

    public CancelListener cancelListener;

    public ExportProgressDialog(Context context, boolean cancelable) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_custom_progress, null, false);
        progressBar = view.findViewById(R.id.custom_progress_bar);
        percentText = view.findViewById(R.id.tv_percent);
        currentText = view.findViewById(R.id.tv_current);

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context)
                .setView(view)
                .setCancelable(false);
        // The null listener only creates the button; show() later replaces its click handling so a
        // press need not close the dialog.
        if (cancelable) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        dialog = builder.create();
    }

    private void onCancelClick(View v) {
        if (cancelListener != null) {
            // A true result closes the dialog, while false keeps it open and disables the button
            // so it cannot be pressed again.
            if (cancelListener.onCancel()) {
                dialog.cancel();
            } else {
                cancelButton.setEnabled(false);
            }
        } else {
            dialog.cancel();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setProgress(long progress) {
        // Values outside 0..max are dropped; for example, progress 30 with max 120 gives 3000 /
        // 120 = 25%, with integer division truncating.
        if (progress < 0 || progress > progressBar.getMax()) return;
        progressBar.setProgress(progress);
        percentText.setText((100L * progress / progressBar.getMax()) + "%");
        currentText.setText(progress + "/" + progressBar.getMax());
    }

    public void setTitle(@StringRes int title) {
        dialog.setTitle(title);
    }

    public void show() {
        dialog.show();
        // getButton returns null before the dialog is shown, and the null check keeps later show
        // calls from fetching and wiring the button again.
        if (cancelButton == null) {
            cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (cancelButton != null) {
                cancelButton.setOnClickListener(this::onCancelClick);
            }
        }
    }

    public interface CancelListener {
        boolean onCancel();
    }
}
