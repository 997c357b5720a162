/*
 * Runs a task at once when a permission is already held; otherwise it stores the task under a
 * fresh request code and asks the system. The task runs later from onRequestPermissionsResult,
 * which the owning activity must forward here.
 */
package com.pelnenix.bearing.client.util.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Asks for a runtime permission and runs what needed it once the permission is granted.
 */
public class PermissionManager {
    private final Activity activity;
    private final SparseArray<Runnable> pending = new SparseArray<>();
    /**
     * Starts at 1 and grows by one per request, so two outstanding requests never share a code.
     */
    private int nextRequestCode = 1;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public void runWithPermission(String permission, Runnable onGranted) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
        } else {
            int requestCode = nextRequestCode++;
            pending.put(requestCode, onGranted);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Runnable onGranted = pending.get(requestCode);
        // The entry is dropped whether or not the permission was granted; a denied task is
        // discarded, not retried.
        pending.remove(requestCode);
        // Only one permission is asked per request, so the first result decides; an empty result
        // array, as for a cancelled request, runs nothing.
        if (onGranted != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
        }
    }
}
