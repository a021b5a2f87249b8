/*
 * Receives exactly one of the two answers for each PermissionHelper request.
 */
package permission;

/**
 * The answer to one PermissionHelper.request.
 */
public interface PermissionCallback {
    void onDenied();

    void onGranted();
}
