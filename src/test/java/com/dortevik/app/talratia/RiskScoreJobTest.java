package com.dortevik.app.talratia;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortevik.app.talratia.activity.GetTalratiaRiskItemsActivity;
import com.dortevik.app.talratia.activity.GetTalratiaSuppInfoActivity;
import com.dortevik.app.talratia.activity.TalratiaTestActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Risk scoring: with the app's is_talratia_enabled the launch sends the risk SDK's item counts (score); the SDK's
 * test screen starts the SDK and shows its risk items and supplementary info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class RiskScoreJobTest {

    @Test
    public void theLaunchSendsTheScoreAndTheTestScreensShowTheRiskItems() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            // the SDK stand-in found no root, emulator, debugger or malware on this device
            String score = app.server.bank().riskScores.values().iterator().next();
            assertTrue(score, score.contains("\"root.any\":0") && score.contains("\"emulator.any\":0"));

            app.start(new Intent(AppDriver.context(), TalratiaTestActivity.class));
            app.press("btnToggleSdk");
            assertTrue(app.texts().toString(), app.texts().contains("Stop the SDK"));
            app.press("btnGetRskScore");
            assertTrue(app.texts().toString(), app.waitFor(() -> app.current instanceof GetTalratiaRiskItemsActivity
                    && app.texts().stream().anyMatch(t -> t.contains("Name: 'debugger.any', Value: 0")), 20000));
            app.current.onBackPressed();
            app.settle();
            app.press("btnGenSupp");
            assertTrue(app.texts().toString(), app.waitFor(() -> app.current instanceof GetTalratiaSuppInfoActivity
                    && app.texts().stream().anyMatch(t -> t.startsWith("Device Key: ")), 20000));
        }
    }
}
