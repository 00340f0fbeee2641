/*
 * Callback that refreshes the home-screen balance widgets after a balance request. On success it
 * syncs app shortcuts when enabled, stores the current time as the last sync, and redraws every
 * balance widget instance with that time. On failure it only clears the loading state. onFinish
 * clears the loading state again for every instance, whatever the result was.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import app.account.Callback;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ApiResponse2;
import app.idling.WidgetSyncHelper;
import app.core.util.format.DateFormatter;
import app.navigation.AppShortcuts;
import app.shortcut.ShortcutItem;

import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.balance.BalanceWidgetProvider;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BalanceWidgetUpdater implements Callback {
    @Override
    public void onResult(ApiResponse2 response) {
        // Every response passed here must be an ApiResponse; any other ApiResponse2 throws
        // ClassCastException before the widgets are touched.
        ApiResponse apiResponse = (ApiResponse) response;
        // update widget here
        final Context context = App.sharedInstance.getApplicationContext();
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final ComponentName appWidget = new ComponentName(context, BalanceWidgetProvider.class);
        // IDs of all placed instances of the balance widget; the array is empty when none are
        // placed and is passed to the provider as is.
        final int[] ids = appWidgetManager.getAppWidgetIds(appWidget) ;

        if (apiResponse.isSuccess()) {// update balances here
            // The preference is read with a default of false, so shortcuts are synced only after
            // it has been switched on.
            final boolean shouldSyncShortcuts =
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                            context.getResources().getString(R.string.preference_key_app_shortcut_sync),
                            false);
            // The candidates are copied into a new list before the shortcut list is built from
            // them.
            final List shortcutCandidates = new ArrayList<>(App.sharedInstance.appConfig.getShortcutCandidates());
            // Shortcut sync needs API level 25 (N_MR1) or higher as well as the preference.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && shouldSyncShortcuts) {
                final List<ShortcutItem> s =
                        ShortcutItem.buildList(AppShortcuts.SHORTCUTS, shortcutCandidates);
                // An empty built list skips the update call.
                if (s.size() > 0) {
                    WidgetSyncHelper.updateShortcuts(App.sharedInstance.getApplicationContext(), s);
                }
            }

            // The same formatted string is both stored and shown on the widgets, so the preference
            // and the widgets show the same time.
            final Date date = Calendar.getInstance().getTime();
            final String dateString = DateFormatter.dateFormat.format(date);
            // Save the last updated date/time as a preference
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(
                            context.getResources().getString(R.string.preference_key_last_device_sync),
                            dateString
                    ).apply();

            // apply writes the preference asynchronously, so this redraw does not wait on the disk
            // write.
            BalanceWidgetProvider.updateBalanceViews(context, appWidgetManager, ids, dateString);
        } else {
            // error, update anyways
            BalanceWidgetProvider.setLoadingState(context, appWidgetManager, ids, false);
        }

    }

    @Override
    public void onFinish() {
        // The widget IDs are looked up again here rather than shared with onResult, so this works
        // whether or not onResult ran.
        final Context context = App.sharedInstance.getApplicationContext();
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final ComponentName appWidget = new ComponentName(context, BalanceWidgetProvider.class);
        final int[] ids = appWidgetManager.getAppWidgetIds(appWidget) ;
        BalanceWidgetProvider.setLoadingState(context, appWidgetManager, ids, false);
    }
}
