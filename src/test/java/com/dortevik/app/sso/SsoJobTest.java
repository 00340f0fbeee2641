package com.dortevik.app.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;


import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.dortevik.test.WebPostShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;

import bank.SsoServices;

/** The menu's partner pages: each asks the bank to sign on and opens the page by GET, POST or the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class SsoJobTest {

    @Test
    public void eachPartnerPageOpensAsTheBankSays() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // Bill pay adds payees on the partner's page when the bank does not let the app create them.
            app.setFlag("createpayee_billpay_enabled", false);
            app.setFlag("is_billpay_payees_sso_enabled", true);
            app.launchToSpringboard();
            app.logIn("Bill Pay", "jsmith", "Passw0rd!");
            String web = app.server.baseUrl() + "/web/";

            // Bill pay's add button opens the payees' partner page (payees are not created in the app here).
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Bill Pay"), 20000));
            app.settle();
            app.press("parallax_button_2");
            assertTrue(app.waitFor(() -> app.current instanceof SsoWebViewActivity, 10000));
            app.settle();
            assertEquals(web + "sso_payees.html", shadowOf(page(app)).getLastLoadedUrl());
            assertToken(app, "billpay_payees_sso", WebPostShadow.posted(page(app)));

            assertToken(app, "a2a_sso", WebPostShadow.posted(open(app, "btn_sso_account_to_account", web + "sso_a2a.html")));
            assertEquals("100200300", WebPostShadow.posted(page(app)).get("customer_number"));
            assertToken(app, "billpaysso", shadowOf(open(app, "btn_billpay_sso", web + "sso_billpay.html"))
                    .getLastAdditionalHttpHeaders());
            assertToken(app, "fullp2psso", WebPostShadow.posted(open(app, "btn_fullp2psso", web + "sso_p2p.html")));
            assertToken(app, "automated_savings", shadowOf(open(app, "btn_monotto_sso", web + "sso_savings.html"))
                    .getLastAdditionalHttpHeaders());

            // The new account page opens in the browser, and the screen closes.
            app.openMenuItem("btn_sso_new_account");
            Intent[] browser = new Intent[1];
            assertTrue(app.waitFor(() -> (browser[0] = app.startedWith(Intent.ACTION_VIEW)) != null, 10000));
            assertTrue(browser[0].getDataString(), browser[0].getDataString().startsWith("https://www.firstunited.example/open-an-account?token="));
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity, 10000));

            // The numbered online services post the device and session to the bank's own page.
            app.pressItem("auxiliary_menu_fragment", "btn_ffdcsso2");
            assertTrue(app.waitFor(() -> app.current instanceof SsoWebViewActivity, 10000));
            assertEquals(web + "samplebank-80/mobile/ffdcsso", shadowOf(page(app)).getLastLoadedUrl());
            Map<String, String> ffdc = WebPostShadow.posted(page(app));
            assertEquals("2", ffdc.get("type"));
            assertEquals("samplebank-80", ffdc.get("cms_route"));
            assertTrue(ffdc.toString(), app.server.bank().sessions.containsKey(ffdc.get("session"))
                    && ffdc.get("did") != null && ffdc.get("deviceexternalid") != null);

            // A partner the bank has not set up is refused.
            app.server.bank().ssoPartners.remove("a2a_sso");
            app.openMenuItem("btn_sso_account_to_account");
            assertTrue(app.waitFor(() -> app.texts().contains("This service is not available at this time."), 10000));
        }
    }

    @Test
    public void aPageAsksForAFileAndTheCameraGetsTheAppsOwnAddressToWriteTo() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // The device has a camera app, and the user has let the app use the camera.
            ShadowPackageManager apps = shadowOf(AppDriver.context().getPackageManager());
            ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
            apps.addActivityIfNotPresent(camera);
            IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.addCategory(Intent.CATEGORY_DEFAULT);
            apps.addIntentFilterForActivity(camera, capture);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            app.logInToDashboard();
            WebView page = open(app, "btn_sso_account_to_account", app.server.baseUrl() + "/web/sso_a2a.html");
            SsoWebViewActivity screen = (SsoWebViewActivity) app.current;

            // the page's file input: the chooser offers the camera beside the files
            screen.fileChooser.onShowFileChooser(page, uris -> { }, null);
            Intent chooser = shadowOf(screen).peekNextStartedActivityForResult().intent;
            Intent photo = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("content", output.getScheme());
            int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            assertEquals(grants, photo.getFlags() & grants);
            // what the camera writes there is the photo the page gets
            assertEquals(new java.io.File(Uri.parse(screen.fileChooser.photoPath).getPath()).getCanonicalFile(),
                    AppDriver.fileOf(output).getCanonicalFile());
        }
    }

    private static WebView open(AppDriver app, String row, String url) {
        app.openMenuItem(row);
        assertTrue(app.waitFor(() -> app.current instanceof SsoWebViewActivity && url.equals(shadowOf(page(app)).getLastLoadedUrl()), 10000));
        return page(app);
    }

    private static WebView page(AppDriver app) {
        return ((SsoWebViewActivity) app.current).webView;
    }

    /** The page got a token that the bank issued to the user for that service. */
    private static void assertToken(AppDriver app, String service, Map<String, String> sent) {
        String value = sent.containsKey("token") ? sent.get("token") : sent.get("X-SSO-Token");
        SsoServices.Token token = app.server.bank().ssoTokens.get(value);
        assertNotNull(service + " " + sent, token);
        assertEquals(service, token.service);
        assertEquals("jsmith", token.uid);
    }
}
