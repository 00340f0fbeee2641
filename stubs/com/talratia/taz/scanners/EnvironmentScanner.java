// Stand-in for the Talratia TAZ SDK's environment scanner: the device and system the app runs on.
package com.talratia.taz.scanners;

import android.os.Build;

public final class EnvironmentScanner extends Scanner {

    public static String scannerName = "EnvironmentScanner";
    public final ScanContext context;

    public EnvironmentScanner(ScanContext context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return scannerName;
    }

    @Override
    public void start() {
        putAttribute("manufacturer", Build.MANUFACTURER);
        putAttribute("model", Build.MODEL);
        putAttribute("sdkInt", Build.VERSION.SDK_INT);
        putAttribute("release", Build.VERSION.RELEASE);
        putAttribute("locale", context.getContext().getResources().getConfiguration().locale.toString());
    }

    @Override
    public void stop() {
        flushAttributes();
    }
}
