/*
 * Runs a runtime permission request under one request code for an Activity or a Fragment, both
 * held weakly. requestPermissions answers at once through the callback when everything is already
 * granted; otherwise it asks the system. The host must then pass the grant results to
 * onRequestPermissionsResult, which reports granted or denied. The callback must be set before
 * either call, or the outcome is dropped.
 */
package cc.dradebex.inf.corework.permission;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private PermissionCallback callback;
    private int requestCode;

    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;

    public PermissionHelper(Activity activity, int requestCode) {
        this.requestCode = requestCode;
        this.activityRef = new WeakReference<>(activity);
    }

    public PermissionHelper(Fragment fragment, int requestCode) {
        this.requestCode = requestCode;
        this.fragmentRef = new WeakReference<>(fragment);
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions) {

        // When everything is already granted, no system dialog appears and onPermissionGranted
        // fires synchronously.
        if (hasAllPermissions(permissions)) {
            if (callback != null) {
                callback.onPermissionGranted(requestCode);
            }
        } else {
            // The activity path asks only for this filtered list; it is empty when no activity is
            // reachable.
            List<String> toRequest = getPermissionsToRequest(permissions);
            if (activityRef != null && activityRef.get() != null) {
                ActivityCompat.requestPermissions(activityRef.get(), toRequest.toArray(new String[toRequest.size()]), requestCode);
            } else if (fragmentRef != null && fragmentRef.get() != null) {
                // The fragment path passes the full array, and the result arrives in the
                // fragment's own onRequestPermissionsResult.
                fragmentRef.get().requestPermissions(permissions, requestCode);
            }
        }
    }

    /**
     * One denial is enough: with {GRANTED, DENIED}, onPermissionDenied fires once and the loop
     * stops. An empty array reports granted. The callback always gets this helper's request code,
     * so the host should forward only results whose code matches.
     */
    public void onRequestPermissionsResult(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PERMISSION_GRANTED) {
                if (callback != null) {
                    callback.onPermissionDenied(requestCode);
                }
                return;
            }
        }
        if (callback != null) {
            callback.onPermissionGranted(requestCode);
        }
    }

    private boolean hasAllPermissions(String[] permissions) {
        // Before API 23 permissions are granted at install, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        Context context = null;
        if (activityRef != null && activityRef.get() != null) {
            context = activityRef.get();
        } else if (fragmentRef != null && fragmentRef.get() != null) {
            context = fragmentRef.get().getContext();
        }

        // With both references cleared there is no context, the loop is skipped and the method
        // reports true.
        if (context != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private List<String> getPermissionsToRequest(String[] permissions) {
        Activity activity = getActivity();
        List<String> toRequest = new ArrayList<>();
        if (activity != null) {
            for (String permission : permissions) {
                // A permission is kept if it is not granted, or if the system says a rationale
                // should be shown.
                if (ContextCompat.checkSelfPermission(activity, permission) != PERMISSION_GRANTED
                        || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    toRequest.add(permission);
                }
            }
        }
        return toRequest;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private Activity getActivity() {
        Activity activity = null;
        if (activityRef != null && activityRef.get() != null) {
            activity = activityRef.get();
        } else if (fragmentRef != null && fragmentRef.get() != null) {
            activity = fragmentRef.get().getActivity();
        }
        return activity;
    }

}
