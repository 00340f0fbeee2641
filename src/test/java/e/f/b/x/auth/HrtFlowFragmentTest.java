/*
 * For each case the test builds a new Host activity and gives an HrtFlowFragment that activity's
 * fragment manager. It feeds routeToTokenPage WeldaZoData parsed from a JSON hard-token rule set,
 * then reads which fragment class sits under the tag "current_form_page". The test pairs a
 * credential count, an invalid-attempt count, the self-registration flag and a just-refused flag
 * with the expected page class.
 */
package e.f.b.x.auth;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dortevik.firstunited.R;

import app.data.json.JsonMapper;
import app.sami.calls.CallHost;
import e.f.b.x.form.WeldaZoEntryPage;
import e.f.b.x.form.WeldaZoLockedPage;
import e.f.b.x.form.WeldaZoMaxAttemptsPage;
import e.f.b.x.g.WeldaZoData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;

/** Hard-token step-up: which page the token state leads to (locked, too many attempts, code entry). */
@RunWith(RobolectricTestRunner.class)
public class HrtFlowFragmentTest {

    /** Hosts the pages up to started (resumed pages look for the WeldaZo dialog around them). */
    public static class Host extends FragmentActivity implements CallHost {
        /**
         * The CallHost methods do nothing, so the pages can call them without side effects.
         */
        @Override
        public void dismissLoading() {
        }

        @Override
        public Observable<Integer> getBackEvents() {
            // An empty Observable completes at once without items, so a page that listens for back
            // presses never gets one.
            return Observable.empty();
        }

        @Override
        public void showLoginDialog() {
        }
    }

    private static Class<? extends Fragment> pageFor(int credentials, int invalid, boolean selfRegistration, boolean credentialInvalid)
            throws Exception {
        // A new activity for each call, so each case starts with an empty fragment manager.
        FragmentActivity activity = Robolectric.buildActivity(Host.class).create().start().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.fragment_container);
        activity.setContentView(container);
        HrtFlowFragment flow = new HrtFlowFragment();
        flow.fragmentManager = activity.getSupportFragmentManager();
        // org.json accepts the unquoted keys. pageFor(1, 2, false, false) sends credential_count
        // 1, invalid_attempts 2 and self-registration false.
        WeldaZoData data = new WeldaZoData(JsonMapper.parseWeldaZoRules(new JSONObject("{hrt:{hrt_methods:[],"
                + " hrt_hard_token:{credential_count:" + credentials + ", invalid_attempts:" + invalid
                + ", hard_token_self_registration_enabled:" + selfRegistration + "}}}")), 1);
        flow.routeToTokenPage(data, credentialInvalid);
        FragmentManager fragments = flow.fragmentManager;
        // Runs the pending commits so findFragmentByTag sees the page that routeToTokenPage added.
        fragments.executePendingTransactions();
        return fragments.findFragmentByTag("current_form_page").getClass();
    }

    @Test
    public void tokenStateChoosesThePage() throws Exception {
        // One registered credential leads to code entry. With no credentials and 3 invalid
        // attempts, the page is the locked one when self-registration is off and the max-attempts
        // one when it is on; only that flag differs between these two cases.
        assertEquals(WeldaZoEntryPage.class, pageFor(1, 2, false, false));
        assertEquals(WeldaZoLockedPage.class, pageFor(0, 3, false, false));
        assertEquals(WeldaZoMaxAttemptsPage.class, pageFor(0, 3, true, false));
        // A code just refused goes back to entry, whatever the counts.
        assertEquals(WeldaZoEntryPage.class, pageFor(0, 3, false, true));
    }
}
