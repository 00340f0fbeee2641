package app.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.HandlerThread;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Looks up the device location in the background. The argument of execute is the timeout in
 * milliseconds. A last known fix younger than two minutes is taken at once; otherwise one fresh fix
 * from GPS or the network is awaited until the timeout. The result is null when the location
 * permission is missing, no provider is on, or no fix came in time. Subclasses hand the result to
 * {@link #onLocationReceived} (or {@link #handleLocation}) in their onPostExecute, which stores it
 * in {@link #location}. The result type is the location (subclasses may use it raw, receiving it as
 * an Object).
 */
public class CurrentLocationTask<Result> extends AsyncTask<Integer, Void, Result> {

    /** A last known fix at most this old is good enough. */
    public static final long MAX_FIX_AGE_MS = 2 * 60 * 1000;

    public final WeakReference<Activity> activity;
    public final Context context;
    /** The location found by the last run; null until then, or when none was found. */
    public Location location;

    public CurrentLocationTask(Activity activity) {
        this.activity = new WeakReference<>(activity);
        this.context = activity == null ? null : activity.getApplicationContext();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Result doInBackground(Integer... timeout) {
        long timeoutMs = timeout != null && timeout.length > 0 && timeout[0] != null ? timeout[0] : 10000;
        return (Result) fetchLocation(context, timeoutMs);
    }

    /** Stores the found location; same as {@link #handleLocation}. */
    public void onLocationReceived(Location location) {
        this.location = location;
    }

    public void handleLocation(Location location) {
        onLocationReceived(location);
    }

    /**
     * The current device location, blocking for at most timeoutMs; call it off the main thread.
     */
    @SuppressWarnings("MissingPermission")
    public static Location fetchLocation(Context context, long timeoutMs) {
        if (context == null) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            }
            if (best != null && System.currentTimeMillis() - best.getTime() <= MAX_FIX_AGE_MS) {
                return best;
            }
            String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER
                    : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
            if (provider == null) {
                return best;
            }
            final Location[] fresh = new Location[1];
            final CountDownLatch latch = new CountDownLatch(1);
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location l) {
                    fresh[0] = l;
                    latch.countDown();
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            HandlerThread thread = new HandlerThread("location");
            thread.start();
            try {
                manager.requestSingleUpdate(provider, listener, thread.getLooper());
                latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            } finally {
                manager.removeUpdates(listener);
                thread.quit();
            }
            return fresh[0] != null ? fresh[0] : best;
        } catch (SecurityException | InterruptedException | IllegalArgumentException e) {
            return null;
        }
    }
}
