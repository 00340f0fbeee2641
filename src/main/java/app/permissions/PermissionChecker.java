package app.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.navigation.PermissionType;

/**
 * Checks and requests runtime permissions. A request uses the permission type's ordinal as its
 * request code; once every permission of it is granted, the view that asked (by id) is clicked
 * again so the action goes on.
 */
public final class PermissionChecker {

    /** View id that asked, by request code. */
    public static final SparseIntArray pendingViews = new SparseIntArray();

    private PermissionChecker() {
    }

    public static String[] permissionsOf(PermissionType type) {
        switch (type) {
            case CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case CONTACTS:
                return new String[]{Manifest.permission.READ_CONTACTS};
            case LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            case PHONE:
                return new String[]{Manifest.permission.CALL_PHONE};
            case STORAGE:
                // From Android 10 the app's own storage needs no permission.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[0] : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case NOTIFICATIONS:
                return new String[]{Manifest.permission.POST_NOTIFICATIONS};
            default:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{Manifest.permission.CAMERA}
                        : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    public static boolean isGranted(Activity activity, PermissionType type) {
        for (String permission : permissionsOf(type)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when granted; otherwise asks for the permission and returns false. */
    public static boolean checkPermission(Activity activity, PermissionType type, int viewId) {
        if (isGranted(activity, type)) {
            return true;
        }
        requestPermission(activity, type, viewId);
        return false;
    }

    public static boolean hasPermission(Activity activity, PermissionType type, int viewId) {
        return checkPermission(activity, type, viewId);
    }

    public static void requestPermission(Activity activity, PermissionType type, int viewId) {
        pendingViews.put(type.ordinal(), viewId);
        ActivityCompat.requestPermissions(activity, permissionsOf(type), type.ordinal());
    }

    /** Clicks the asking view again when every permission of the request was granted. */
    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        int viewId = pendingViews.get(requestCode, 0);
        pendingViews.delete(requestCode);
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        View view = viewId == 0 ? null : activity.findViewById(viewId);
        if (view != null) {
            view.performClick();
        }
    }

    public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        handleResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Whether the intent may be started now: a camera capture needs the camera permission, which
     * is asked for otherwise.
     */
    public static boolean canStart(Activity activity, Intent intent, Fragment fragment, int requestCode) {
        if (intent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            return checkPermission(activity, PermissionType.CAMERA, 0);
        }
        return true;
    }
}
