/*
 * Builds and shows an exit dialog for an activity. The dialog holds either a native ad or a
 * shuffled list of other apps, and its neutral button finishes the activity. showIfAvailable is
 * the entry point: it checks the ads config, network state and content, then builds one of the two
 * dialogs on first use and re-shows that same dialog on later calls. Clicks on a listed app come
 * back through onItemClick, which opens the store listing or hands the app to a custom listener.
 * destroy releases the ad loader.
 */
package app.moreapps;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ads.NativeAdLoader;

import app.ads.AdManager;

import com.ralroza.videoslide.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import model.MoreApp;

import java.util.List;

public class ExitDialog implements MoreAppsAdapter.ItemClickListener {

    public final Activity activity;
    public final List<MoreApp> apps;
    public final NativeAdLoader adLoader;

    public CharSequence negativeText;
    public CharSequence neutralText;
    public boolean finishOnAction = true;
    /**
     * The buttons' text colour; 0 keeps the theme's.
     */
    public int color;
    public boolean cancelable = true;

    public AlertDialog dialog;
    public MoreAppsAdapter.ItemClickListener itemClickListener;
    public MoreAppsAdapter adapter;

    /**
     * Uses the app list that AdManager supplies for this activity.
     */
    public ExitDialog(@NonNull Activity activity) {
        this(activity, AdManager.getMoreApps(activity));
    }

    public ExitDialog(@NonNull Activity activity, @NonNull List<MoreApp> apps) {
        this.activity = activity;
        this.apps = apps;
        // The loader is created here so an ad can start loading before any dialog exists;
        // destroy() releases it.
        this.adLoader = new NativeAdLoader(activity);
    }

    /**
     * A custom itemClickListener replaces the default behaviour entirely, so neither the store
     * listing nor finishOnAction applies when one is set.
     */
    @Override
    public void onItemClick(MoreApp entry) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(entry);
        } else {
            AdManager.openStoreListing(activity, entry.getPackageName());

            // Dismisses first so the dialog does not outlive the finishing activity.
            if (finishOnAction) {
                dismissDialog();
                activity.finish();
            }
        }
    }

    /**
     * An empty or null neutralText or negativeText falls back to the yes and no strings. Texts,
     * colour and cancelable are read only when a dialog is built, so changing them after the first
     * show has no effect on the reused dialog.
     */
    public final void showMoreAppsDialog() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                .setView(R.layout.dialog_more_apps)
                .setCancelable(cancelable)
                .setNeutralButton(TextUtils.isEmpty(neutralText) ? activity.getText(R.string.yes) : neutralText,
                        (dialog, which) -> {
                            dialog.dismiss();
                            activity.finish();
                        })
                .setNegativeButton(TextUtils.isEmpty(negativeText) ? activity.getText(R.string.no) : negativeText,
                        (dialog, which) -> dialog.cancel());

        // show() must come before applyColor and findViewById, because the buttons and the
        // recycler view exist only once the dialog is shown.
        dialog = builder.show();
        applyColor();

        final RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
        // The adapter is kept so showIfAvailable can reshuffle it when the same dialog is shown
        // again.
        recyclerView.setAdapter(adapter = new MoreAppsAdapter(apps, this));
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Same button rules as the apps dialog, but the fallback texts are exit and cancel.
     */
    public final void showNativeAdsDialog() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                .setView(R.layout.dialog_native_ads)
                .setCancelable(cancelable)
                .setNeutralButton(TextUtils.isEmpty(neutralText) ? activity.getText(R.string.exit) : neutralText,
                        (dialog, which) -> {
                            dialog.dismiss();
                            activity.finish();
                        })
                .setNegativeButton(TextUtils.isEmpty(negativeText) ? activity.getText(R.string.cancel) : negativeText,
                        (dialog, which) -> dialog.cancel());

        dialog = builder.show();
        applyColor();

        // The ad view is placed into the dialog's fl_native_ads container.
        adLoader.showNativeAd(dialog.findViewById(R.id.fl_native_ads), R.layout.admob_native_ad_view);
    }

    public void destroy() {
        adLoader.destroy();
    }

    /**
     * The dialog is null until one of the show methods has run, so this is a no-op before the
     * first show.
     */
    public void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    private void applyColor() {
        if (color != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(color);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        }
    }

    /**
     * Unlike the other setters, this one returns this so calls can be chained.
     */
    public ExitDialog setColor(int color) {
        this.color = color;
        return this;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setFinishOnAction(boolean finishOnAction) {
        this.finishOnAction = finishOnAction;
    }

    public void setNegativeTextRes(@StringRes int text) {
        setNegativeText(activity.getText(text));
    }

    public void setNegativeText(CharSequence negativeText) {
        this.negativeText = negativeText;
    }

    public void setNeutralTextRes(@StringRes int text) {
        setNeutralText(activity.getText(text));
    }

    public void setNeutralText(CharSequence neutralText) {
        this.neutralText = neutralText;
    }

    public boolean showIfAvailable() {
        // Shows something only when the config is enabled, the network is connected, and there are
        // apps or a loaded ad. Returns whether a dialog was shown.
        if (AdManager.getAdsConfig(activity).isEnabled() && AdManager.isNetworkConnected(activity) && (!apps.isEmpty() || adLoader.isLoaded())) {
            // The kind of dialog is fixed on the first call. For example, if no ad is loaded on
            // the first call, the apps dialog is built. A later call then re-shows that apps
            // dialog even if an ad has since loaded.
            if (this.dialog == null) {
                if (adLoader.isLoaded()) {
                    showNativeAdsDialog();
                } else {
                    showMoreAppsDialog();
                }
            } else {
                // adapter stays null when the native-ad dialog was built, so only the apps dialog
                // is reshuffled.
                if (this.adapter != null) {
                    this.adapter.reload();
                }
                this.dialog.show();
            }

            return true;
        }

        return false;
    }
}
