// Stand-in for the Talratia TAZ SDK's scan context: the application, the shown activity and the system services the scanners read.
package com.talratia.taz.scanners;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.view.View;

import java.lang.ref.WeakReference;

public class ScanContext {

    private final Context context;
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public ScanContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (context instanceof Activity) {
            setActivity((Activity) context);
        }
    }

    public Context getContext() {
        return context;
    }

    public Application getApplication() {
        return context instanceof Application ? (Application) context : null;
    }

    /** The activity on screen, as the gesture tracker reports it. */
    public void setActivity(Activity shown) {
        activity = new WeakReference<>(shown);
    }

    public Activity getActivity() {
        return activity.get();
    }

    /** The decor view of the activity on screen; null when none is known. */
    public View getContentView() {
        Activity shown = activity.get();
        return shown == null || shown.getWindow() == null ? null : shown.getWindow().getDecorView();
    }

    public SensorManager getSensorManager() {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public BatteryManager getBatteryManager() {
        return (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    }

    public ActivityManager getActivityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public PowerManager getPowerManager() {
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public AudioManager getAudioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
