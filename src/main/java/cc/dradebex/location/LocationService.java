package cc.dradebex.location;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started service that resolves one location into an Address, sends it under the key "result" to
 * the ResultReceiver in the "receiver" extra, then stops itself.
 */
public class LocationService extends Service implements LocationListener {

    private LocationManager locationManager;
    private boolean locating = false;
    private Handler handler;
    private ResultReceiver resultReceiver;
    private Geocoder geocoder;
    private Criteria criteria;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        geocoder = new Geocoder(this, Locale.getDefault());
        // The handler runs on the thread that called onCreate, the main thread for a service, so
        // the timeout runnable runs there.
        handler = new Handler(Looper.myLooper());
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
    }

    /**
     * The result code is 455 in every case: missing permission with a null result, the timeout, or
     * the first fix.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        resultReceiver = intent.getParcelableExtra("receiver");
        // Either fine or coarse permission is enough. Without both, a null result is sent at once,
        // no updates are requested and the service stops.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            deliverResult(455, null);
            stopSelf();
        } else {
            // The network provider is preferred. The criteria (fine accuracy, speed required, no
            // cost) are consulted only when it is disabled.
            String bestProvider = LocationManager.NETWORK_PROVIDER;
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                bestProvider = locationManager.getBestProvider(criteria, true);
            }
            Log.d("shell_tree", "we will use " + bestProvider + " locating");
            // A minimum time and distance of 0 request updates as fast as the provider gives them;
            // the first fix is the one used. With no enabled provider only the timeout answers.
            locating = true;
            if (bestProvider != null) {
                locationManager.requestLocationUpdates(bestProvider, 0, 0, this);
            }
            // After 3000 ms, the most accurate cached fix is sent instead and the service stops,
            // unless onDestroy has already removed this runnable.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Location location = LocationHelper.getBestLastKnownLocation(LocationService.this);
                    deliverResult(455, location);
                    stopSelf();
                }
            }, 3000);
        }
        // Not sticky: a restart would come without the intent that holds the receiver.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout so it cannot deliver after the service is gone.
        handler.removeCallbacksAndMessages(null);
        Log.d("shell_tree", "location service was destroyed");
    }

    /**
     * A Location becomes an Address holding only its latitude and longitude, while an Address or
     * null passes through unchanged. Updates are removed before sending so no further fix is
     * delivered.
     */
    private void deliverResult(int resultCode, Parcelable parcelable) {
        Address address;
        if (parcelable != null && parcelable instanceof Location) {
            Location location = (Location) parcelable;
            address = new Address(Locale.getDefault());
            address.setLatitude(location.getLatitude());
            address.setLongitude(location.getLongitude());
        } else {
            address = (Address) parcelable;
        }
        locationManager.removeUpdates(this);
        Bundle bundle = new Bundle();
        bundle.putParcelable("result", address);
        resultReceiver.send(resultCode, bundle);
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (location != null && locating) {
            Log.d("shell_tree", location.toString());
            // The first fix is the answer: no further fix, even one already on its way, and no
            // timeout may send another.
            locating = false;
            locationManager.removeUpdates(this);
            handler.removeCallbacksAndMessages(null);
            // Geocoding can block on network I/O, so it runs off the main thread on a new
            // single-thread executor, whose thread ends after it.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When the geocoder throws or finds no match, an Address carrying only the
                    // coordinates is sent instead.
                    if (addresses == null || addresses.size() == 0) {
                        Address address = new Address(Locale.getDefault());
                        address.setLatitude(location.getLatitude());
                        address.setLongitude(location.getLongitude());
                        deliverResult(455, address);
                    } else {
                        Address address = addresses.get(0);
                        deliverResult(455, address);
                    }
                    stopSelf();
                }
            });
            executor.shutdown();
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
