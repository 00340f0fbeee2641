/*
 * Turns on automatic login and a 15-minute background sync through the Personalize screen, then
 * logs out. It places a balance widget with Robolectric's widget manager and checks that the
 * widget shows checking's name and balance. It then adds $100.00 to checking on the server and
 * runs the WorkManager sync job by hand, expecting $2,446.25 to become $2,546.25. The Personalize
 * steps come from PersonalizeJobTest, and text reads the widget's views.
 */
package com.dortevik.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.personalize.PersonalizeJobTest;
import com.dortevik.firstunited.R;
import com.dortevik.test.AppDriver;
import com.dortevik.test.DeviceDialogs;
import com.dortevik.test.PlayServicesShadow;
import com.dortevik.widgets.balance.BalanceWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.math.BigDecimal;

/**
 * The home-screen balance widget: with automatic login and background sync on, a placed widget shows the first
 * account's balance after the user logged out (createsmarttextsession, accounts), and the WorkManager sync job
 * refreshes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, DeviceDialogs.class})
public class BalanceWidgetJobTest {

    @Test
    public void theWidgetShowsTheBalanceAndTheSyncJobRefreshesIt() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // WorkManager is started before anything else, and the sync job is later looked up in
            // it by tag.
            AppDriver.startWorkManager();
            app.logInToDashboard();
            app.openMenuItem("Personalize");
            app.settle();
            PersonalizeJobTest.chooseLoginType(app, "Automatic login", "Passw0rd!");
            shows(app, "Automatic login is on for this device.");
            PersonalizeJobTest.syncEvery15Minutes(app);
            // Two back presses lead back to the dashboard, which the wait below confirms.
            app.current.onBackPressed();
            app.settle();
            app.current.onBackPressed();
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity, 10000));
            // logging out, automatic login keeps a session opened with its token
            app.press("btn_auxmenu");
            app.settle();
            app.press("btn_logout");
            app.pressText("Log Out");
            // After logout the server must still hold a session whose kind is smarttext.
            assertTrue(app.waitFor(() -> app.server.bank().sessions.values().stream().anyMatch(s -> "smarttext".equals(s.kind)), 20000));

            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppDriver.context()));
            // createWidget binds a new widget of the provider with the given layout and returns
            // its id. Its texts appear later, so the checks poll.
            int widget = widgets.createWidget(BalanceWidgetProvider.class, R.layout.account_balance_item);
            assertTrue(app.waitFor(() -> "$2,446.25".equals(text(widgets, widget, R.id.primary_balance_txt)), 20000));
            assertEquals("Everyday Checking", text(widgets, widget, R.id.account_name_txt));

            // a deposit at the branch; the periodic sync job shows it
            app.server.bank().account("1000123456").balance = app.server.bank().account("1000123456").balance.add(new BigDecimal("100.00"));
            // get() blocks on the future of work infos, and the first job under the sync tag is
            // the one run.
            WorkInfo sync = WorkManager.getInstance(AppDriver.context()).getWorkInfosByTag("action.SYNC//AccountListRequest").get().get(0);
            // Starting the job directly skips its 15-minute period, so the deposit shows at once:
            // 2,446.25 plus 100.00 is 2,546.25.
            WorkManagerImpl.getInstance(AppDriver.context()).startWork(sync.getId().toString());
            // The failure message is the widget's balance text at that moment.
            assertTrue(text(widgets, widget, R.id.primary_balance_txt),
                    app.waitFor(() -> "$2,546.25".equals(text(widgets, widget, R.id.primary_balance_txt)), 20000));
        }
    }

    // Returns null while the widget has no view or lacks the id, so waitFor keeps polling instead
    // of throwing.
    private static String text(ShadowAppWidgetManager widgets, int widget, int id) {
        View view = widgets.getViewFor(widget);
        TextView text = view == null ? null : view.findViewById(id);
        return text == null ? null : String.valueOf(text.getText());
    }

    private static void shows(AppDriver app, String text) {
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.texts().contains(text), 20000));
    }
}
