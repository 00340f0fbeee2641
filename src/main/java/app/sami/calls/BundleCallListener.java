package app.sami.calls;

import android.os.Bundle;

/**
 * A subtype of {@link app.sami.calls.CallListener} that supplies a callback to provide the result of
 * the call to whatever implementation this is registered with.
 */
public interface BundleCallListener extends app.sami.calls.CallListener {

    /**
     * Notification method that results after a call yields a result that requires the caller
     * interference prior to rendering to the user.
     * @param method_id The method id of the performed call.
     * @param code The status code of the call.
     * @param extras A bundle containing the necessary data.
     */
	void onCallStartedExtras(int method_id, int code, Bundle extras);
}
