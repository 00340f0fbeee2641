// Stand-in for the Talratia TAS risk SDK: initialisation entry point.
package com.talratia.tas;

import android.content.Context;

public class atasImpl {

    /**
     * Returns 0 when the SDK starts, -9 when it is already running, -1 without client credentials.
     * Flag bit 1 (2) selects manual mode: background operations then wait for e_2.c().
     */
    public static int TasInitializeImpl(Context context, TAS_CLIENT_INFO clientInfo, int flags, boolean debug, Object reserved) {
        return e_2.initialize(context, clientInfo, flags);
    }
}
