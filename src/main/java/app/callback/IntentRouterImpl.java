package app.callback;

import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.sami.calls.SamiCall;

/**
 * Decides which calls, screens and fragments need a logged-in session. Everything not listed as
 * public here needs one.
 */
public class IntentRouterImpl implements RequestTag {

    /** Calls made before or while logging in, and the logout, which names the session it ends. */
    public static final Set<String> PUBLIC_CALLS = new HashSet<>(Arrays.asList(
            "app.requests.RouteInfoRequest",
            "app.requests.LoadContentRequest",
            "app.requests.CloseCampaignMessageRequest",
            "app.requests.UpdateCampaignMessageViewRequest",
            "app.requests.CreateSessionRequest",
            "app.requests.CreateSessionWithPinRequest",
            "app.requests.CreateSessionWithFingerprintRequest",
            "app.requests.CreateSmartTextSessionRequest",
            "app.requests.FingerprintLoginCall",
            "app.requests.OnboardRequest",
            "app.requests.NewAccountsRequest",
            "app.requests.DirectoryRequest",
            "app.requests.LoyaltyLogin",
            "app.requests.DeleteSessionRequest",
            "app.requests.NearbyLocationsRequest",
            "app.requests.SearchAreaRequest",
            "app.requests.StoreDetailRequest",
            "app.requests.LoadPayees",
            "app.requests.RalrovelCalendarRequest",
            "app.requests.BankNameLookupRequest",
            "app.requests.PaymentSubmit"));

    /** Screens open to everyone. */
    public static final Set<String> PUBLIC_SCREENS = new HashSet<>(Arrays.asList(
            "com.dortevik.app.login.splashscreen.SplashScreen",
            "com.dortevik.app.login.springboard.SpringboardActivity",
            "com.dortevik.app.login.login.LoginActivity",
            "com.dortevik.app.register.RegisterActivity",
            "com.dortevik.app.marketingmessage.MarketingMessagesActivity",
            "com.dortevik.app.directory.DirectoryActivity",
            "com.dortevik.app.directory.DirectoryListActivity",
            "com.dortevik.app.location.activity.LocationsActivity",
            "com.dortevik.app.location.activity.StoreDetailActivity",
            "com.dortevik.app.web.WebViewActivity",
            "com.dortevik.app.web.ExternalUrlActivity",
            "com.dortevik.app.web.ExternalInterfaceActivity",
            "com.dortevik.app.errortesting.CrashAppActivity",
            "com.dortevik.app.ralrovel.activity.RalroVelSelectMerchant",
            "com.dortevik.app.ralrovel.activity.RalroVelCreateUserInfo",
            "com.dortevik.app.ralrovel.activity.RalroVelCreatePayment",
            "com.dortevik.app.ralrovel.activity.RalroVelCreateAch",
            "com.dortevik.app.ralrovel.activity.RalroVelCreateCreditCard",
            "com.dortevik.app.ralrovel.activity.RalroVelCreateRdc",
            "com.dortevik.app.ralrovel.activity.RalroVelSubmitPayment",
            "com.dortevik.app.check.CameraPreview"));

    /** Fragment tags open to everyone. */
    public static final Set<String> PUBLIC_FRAGMENTS = new HashSet<>(Arrays.asList(
            "ContactFragment"));

    /** Whether the call needs a session. */
    public boolean allows(SamiCall<?> call) {
        return !PUBLIC_CALLS.contains(call.getClass().getName());
    }

    /** Whether the fragment with this tag needs a session. */
    public boolean canNavigate(String tag) {
        return !PUBLIC_FRAGMENTS.contains(tag);
    }

    /** Whether the intent opens one of this app's screens that needs a session. */
    public boolean requiresLogin(Intent intent) {
        return intent != null && intent.getComponent() != null
               && intent.getComponent().getPackageName().equals(com.dortevik.App.sharedInstance.getPackageName())
               && !PUBLIC_SCREENS.contains(intent.getComponent().getClassName());
    }

    /** Whether the intent must go through the login screen first. */
    public boolean shouldRoute(Intent intent) {
        return requiresLogin(intent);
    }
}
