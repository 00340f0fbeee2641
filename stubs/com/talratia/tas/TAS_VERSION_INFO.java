// Stand-in for the Talratia TAS risk SDK: version and configuration of the SDK.
package com.talratia.tas;

import java.util.Date;

public class TAS_VERSION_INFO {

    int major;
    int minor;
    int build;
    int apiLevel;
    int confVer;
    Date confLastUpdated;

    public static long getPointer(TAS_VERSION_INFO info) {
        return info == null ? 0L : e_2.register(info);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getBuild() {
        return build;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public int getConfVer() {
        return confVer;
    }

    public Date getConfLastUpdated() {
        return confLastUpdated;
    }
}
