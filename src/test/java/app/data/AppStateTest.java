/*
 * Checks AppState.getSessionParams, which merges the state held in the static AppState.appData
 * with a request's own parameters. The test installs a session first, then asks for the parameters
 * of a small BasicRequest. It then refreshes the state. AppState is static, so what one call sets
 * is still there for the next.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.model.media.impl.ReadyMedia;

/** The parameters every JSON call carries: app and device ids, the session, then the call's own (which win). */
@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    /**
     * Arguments alternate between key and value, so the count must be even or pairs[i + 1] runs
     * off the end. The method is fixed at 1.
     */
    private static BasicRequest call(final String... pairs) {
        return new BasicRequest(new RequestParams() {
            @Override
            public int getMethod() {
                return 1;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                for (int i = 0; i < pairs.length; i += 2) {
                    map.put(pairs[i], pairs[i + 1]);
                }
                return map;
            }
        });
    }

    @Test
    public void everyCallCarriesTheAppDeviceAndSessionAndItsOwnParametersWin() {
        // The session must be installed before getSessionParams is called, because it reads the
        // session from AppState.appData.
        AppState.appData.updateState(new ReadyMedia("S42"), AppState.updater);
        Map<String, String> params = AppState.getSessionParams(call("limit", "5", "serviceversion_id", "77"));
        assertEquals("S42", params.get("session"));
        assertEquals(AppState.appData.appVersion, params.get("version"));
        // The app version is sent under two keys with the same value.
        assertEquals(params.get("version"), params.get("appversionexternalid"));
        assertEquals(AppState.appData.org, params.get("org"));
        // deviceexternalid is expected to be the fixed value "4", while did only has to be
        // present.
        assertEquals("4", params.get("deviceexternalid"));
        assertNotNull(params.get("did"));
        assertEquals("5", params.get("limit"));
        assertEquals("77", params.get("serviceversion_id"));
        // is_wearable is left out.
        assertFalse(params.containsKey("is_wearable"));

        // the device id is made once and kept
        assertEquals(params.get("did"), AppState.getSessionParams(call()).get("did"));
        // After refresh, the stored session no longer counts as usable.
        AppState.refresh();
        assertFalse(AppState.appData.session.isUsable());
    }
}
