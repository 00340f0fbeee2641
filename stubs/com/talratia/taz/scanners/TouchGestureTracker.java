// Stand-in for the Talratia TAZ SDK's activity tracker: follows the shown activity so the touch scanners hook each new screen.
package com.talratia.taz.scanners;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class TouchGestureTracker implements Application.ActivityLifecycleCallbacks {

    public final ScanContext context;
    public final ScannerRegistry registry;

    public TouchGestureTracker(ScanContext context, ScannerRegistry registry) {
        this.context = context;
        this.registry = registry;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        context.setActivity(activity);
        registry.attachTouchers();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (context.getActivity() == activity) {
            context.setActivity(null);
        }
    }
}
