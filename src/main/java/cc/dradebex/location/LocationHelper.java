/*
 * Finds the most accurate last known location across the enabled providers without requesting new
 * fixes. All state is static: a shared callback and one listener that forwards each fix to that
 * callback. LocationService calls getBestLastKnownLocation as its fallback when no fresh fix
 * arrives before its timeout.
 */
package cc.dradebex.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.List;

public class LocationHelper {


    private static LocationCallback callback;
    /**
     * Shared by all callers; it forwards each fix to callback, or drops the fix while callback is
     * null.
     */
    private static LocationListener listener = new CallbackListener();


    private static LocationManager getLocationManager(@NonNull Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public interface LocationCallback {
        void onLocation(Location location);
    }

    private static class CallbackListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (callback != null) {
                callback.onLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    public static Location getBestLastKnownLocation(Context context) {
        LocationManager manager = getLocationManager(context);
        // true limits the list to enabled providers. With none enabled, the loop never runs and
        // null comes back without any permission check.
        List<String> providers = manager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            // Either fine or coarse permission is enough. Without both, the method returns null
            // instead of calling getLastKnownLocation, which would throw a SecurityException.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            Location location = manager.getLastKnownLocation(provider);
            // A provider with no cached fix is skipped.
            if (location == null)
                continue;
            // Accuracy is a radius in meters, so the smaller value wins: with fixes of 50 m and
            // then 20 m, the second is kept. On a tie the earlier fix stays.
            if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                Log.d("shell_tree", String.format("found best last known location: %s", location));
                bestLocation = location;
            }
        }
        return bestLocation;
    }
}
