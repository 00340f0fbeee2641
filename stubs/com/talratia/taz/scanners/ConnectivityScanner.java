// Stand-in for the Talratia TAZ SDK's connectivity scanner: the kind of network the device is on.
package com.talratia.taz.scanners;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talratia.taz.FragmentHost;

public final class ConnectivityScanner extends Scanner {

    public static String scannerName = "ConnectivityScanner";
    public final ScanContext context;

    public ConnectivityScanner(ScanContext context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return scannerName;
    }

    @Override
    public void start() {
        try {
            ConnectivityManager manager = context.getConnectivityManager();
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            putAttribute("isConnected", info != null && info.isConnected());
            putAttribute("networkType", info == null ? "NONE" : info.getTypeName());
            putAttribute("isRoaming", info != null && info.isRoaming());
        } catch (SecurityException e) {
            FragmentHost.log("putAttribute: no permission to read the network state.  " + e.getMessage());
        }
    }

    @Override
    public void stop() {
        flushAttributes();
    }
}
