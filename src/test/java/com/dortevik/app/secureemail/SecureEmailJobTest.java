package com.dortevik.app.secureemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;
import com.dortevik.test.WebPostShadow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ui.secureemail.SecureEmailFragment;

/** Secure e-mail: the bank's mail page, posted with the session, and a photo the page asks the camera for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class SecureEmailJobTest {

    @Test
    public void thePageGetsTheSessionAndAPhotoFromTheCamera() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Secure Email");
            assertTrue(app.waitFor(() -> fragment(app) != null && fragment(app).webView != null, 10000));
            SecureEmailFragment mail = fragment(app);
            String start = app.server.baseUrl() + "/web/secureemail.html";
            assertEquals(start, shadowOf(mail.webView).getLastLoadedUrl());
            assertTrue(app.server.bank().sessions.containsKey(WebPostShadow.posted(mail.webView).get("session")));

            // On the mailbox page a photo cannot be attached.
            takePhoto(app, mail);
            assertTrue(app.texts().contains("The photo could not be attached."));

            // The message page the mailbox links to asks for one, and gets it back.
            app.pressOnPage("Write a message");
            takePhoto(app, mail);
            String call = shadowOf(mail.webView).getLastLoadedUrl();
            assertTrue(call, call.startsWith("javascript:nativeCallbacks.cameraResponse('"));
            // the single-quoted JavaScript string the page's callback gets
            String literal = call.substring(call.indexOf('\'') + 1, call.lastIndexOf('\''));
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < literal.length(); i++) {
                text.append(literal.charAt(i) == '\\' ? literal.charAt(++i) : literal.charAt(i));
            }
            JSONObject reply = new JSONObject(text.toString());
            assertEquals("200", reply.getString("code"));
            assertEquals("receipt", reply.getJSONObject("message").getString("context"));
            assertEquals("image/jpeg", reply.getJSONObject("message").getString("mimetype"));
            assertTrue(reply.getJSONObject("message").getString("data").length() > 100);
        }
    }

    @Test
    public void aPhotoThatComesBackBeforeAnyPageHasLoadedIsRefused() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Secure Email");
            assertTrue(app.waitFor(() -> fragment(app) != null && fragment(app).webView != null, 10000));
            SecureEmailFragment mail = fragment(app);
            // a web view that has loaded no page yet, as when the screen is rebuilt while the camera is open
            mail.webView = new android.webkit.WebView(app.current);
            mail.onActivityResult(3, android.app.Activity.RESULT_OK, null);
            assertTrue(app.waitFor(() -> app.texts().contains("The photo could not be attached."), 10000));
        }
    }

    /** The page's "Attach a photo": the app's dialog, its camera choice, and the camera's photo. */
    private static void takePhoto(AppDriver app, SecureEmailFragment mail) throws Exception {
        mail.bridge.openCamera("\"receipt\"");
        app.press("choose_camera");
        app.settle(); // the camera app's photo comes back
    }

    private static SecureEmailFragment fragment(AppDriver app) {
        return (SecureEmailFragment) ((androidx.fragment.app.FragmentActivity) app.current).getSupportFragmentManager()
                .findFragmentByTag(SecureEmailFragment.TAG);
    }
}
