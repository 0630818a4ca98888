package widered.PermissionUtil;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Replacement for the widered utility library (not served): asks for the storage permissions and
 * reports the user's answer. The activity must be a WideredActivity, which passes the results back
 * here.
 */
public final class PermissionUtils {

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Listeners waiting for the user's answer, by request code. */
    private static final SparseArray<OnRequestedPermissionListener> pending = new SparseArray<>();

    private PermissionUtils() {
    }

    /**
     * Answers at once with true when both permissions are already granted; otherwise requests them
     * and answers with the same request code once the user has chosen.
     */
    public static void requestPermission(Activity activity, int requestCode, OnRequestedPermissionListener listener) {
        boolean granted = true;
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            listener.onPermissionResult(requestCode, true);
        } else {
            pending.put(requestCode, listener);
            ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
        }
    }

    /**
     * Called by WideredActivity. Granted means every asked permission was granted; an empty result
     * (the request was interrupted) counts as denied.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        OnRequestedPermissionListener listener = pending.get(requestCode);
        if (listener == null) {
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        listener.onPermissionResult(requestCode, granted);
    }

    public interface OnRequestedPermissionListener {
        void onPermissionResult(int requestCode, boolean granted);
    }
}
