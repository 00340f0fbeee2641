/*
 * Tests which calls, screens and fragments are tied to a logged-in session. allows returns false
 * for the calls that run before login or on the springboard's locator, and true for a call such as
 * the account list. requiresLogin is true only for the app's own private activities; the
 * springboard, the locator, outside intents and null are not gated. canNavigate decides by
 * fragment tag.
 */
package app.callback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.model.location.LocationItem;
import app.accounts.details.AccountDetailsFragment;
import app.requests.AccountListRequest;
import app.requests.CreateSessionRequest;
import app.requests.NearbyLocationsRequest;
import app.requests.RouteInfoRequest;
import app.requests.SearchAreaRequest;
import app.requests.StoreDetailRequest;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.location.activity.LocationsActivity;
import com.dortevik.app.login.springboard.SpringboardActivity;

/** Session gating: which calls, screens and fragments need a logged-in session (the springboard's locator does not). */
@RunWith(RobolectricTestRunner.class)
public class IntentRouterImplTest {

    private final IntentRouterImpl router = new IntentRouterImpl();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startLoginAndTheLocatorRunWithoutASession() {
        // Route info, session creation and every locator call (nearby, area search, store detail)
        // give false; the account list, which needs a session, gives true.
        assertFalse(router.allows(new RouteInfoRequest()));
        assertFalse(router.allows(new CreateSessionRequest("ann", "pw", null, null, null, null)));
        // The request builders only need some position; the same point is used for both corners.
        LatLng here = new LatLng(40, -75);
        assertFalse(router.allows(new NearbyLocationsRequest(here, here)));
        assertFalse(router.allows(new SearchAreaRequest(here, here, 10)));
        assertFalse(router.allows(new StoreDetailRequest(new LocationItem())));
        assertTrue(router.allows(new AccountListRequest()));
    }

    @Test
    public void onlyTheAppsOwnPrivateScreensNeedALogin() {
        assertTrue(router.requiresLogin(new Intent(context, DashboardActivity.class)));
        assertFalse(router.requiresLogin(new Intent(context, SpringboardActivity.class)));
        assertFalse(router.requiresLogin(new Intent(context, LocationsActivity.class)));
        // An intent for an outside web page does not point at an app screen, so it never asks for
        // a login.
        assertFalse(router.requiresLogin(new Intent(Intent.ACTION_VIEW, Uri.parse("https://bank.example"))));
        // A null intent gives false instead of throwing.
        assertFalse(router.requiresLogin(null));
        assertTrue(router.canNavigate(AccountDetailsFragment.TAG));
        // Fragment names are compared with known tags; a name that is not known is refused.
        assertFalse(router.canNavigate("ContactFragment"));
    }
}
