/*
 * Wraps runtime permission checks for one activity. request stores the callback, code and
 * permissions of the latest request. Then it either answers at once or starts the system prompt.
 * The activity has to pass its later permission and activity results to the handle methods, which
 * compare the code and check the stored permissions again.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for runtime permissions and reports the outcome of the pending request to its callback.
 */
public class PermissionHelper {
    public final Activity activity;
    public PermissionCallback callback;
    public String[] permissions;
    /**
     * -1 until the first request. Results that arrive before then match only if their code is also
     * -1.
     */
    public int requestCode = -1;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers at once when everything is already granted; otherwise shows the system request,
     * whose result comes back through handlePermissionResult.
     */
    public void request(PermissionCallback callback, int requestCode, String... permissions) {
        // The request is stored before the check so a later result can be matched. A new request
        // replaces the previous one, so only the latest callback will hear back.
        this.callback = callback;
        this.requestCode = requestCode;
        this.permissions = permissions;
        if (isGranted()) {
            callback.onGranted();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Checks each permission and stops at the first one not granted. An empty list counts as
     * granted.
     */
    public boolean isGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The system's grant array is not read. The stored permissions are checked again, so a partly
     * granted request reports onDenied. Codes of other requests are ignored.
     */
    public void handlePermissionResult(int requestCode) {
        if (requestCode == this.requestCode && callback != null) {
            if (isGranted()) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }

    /**
     * Claims a result under the request's code (e.g. back from the app's settings screen) and
     * checks the permissions again. Returns whether the result was claimed.
     */
    public boolean handleActivityResult(int requestCode) {
        if (requestCode != this.requestCode) return false;
        handlePermissionResult(requestCode);
        return true;
    }
}
