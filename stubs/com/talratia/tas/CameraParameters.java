// Stand-in for the Talratia TAS risk SDK: version, termination and key/value object calls.
package com.talratia.tas;

import android.os.Build;

public class CameraParameters {

    public static int terminate() {
        return e_2.d();
    }

    /**
     * Adds the SDK's value for key to an object. Given an object reference instead, a new object
     * holding the key is created and stored in the reference.
     */
    public static int addItem(long pointer, String key) {
        return e_2.addItem(pointer, key);
    }

    public static int getCurrentVersion(long pointer, TAS_VERSION_INFO info) {
        if (info == null) {
            return -2;
        }
        info.major = 1;
        info.minor = 0;
        info.build = 1;
        info.apiLevel = Build.VERSION.SDK_INT;
        info.confVer = 1;
        info.confLastUpdated = e_2.startedAt();
        return 0;
    }
}
