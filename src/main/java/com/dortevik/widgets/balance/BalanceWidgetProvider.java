/*
 * Drives the home-screen balance widgets. onUpdate and onSyncIntervalChanged call
 * updateSyncStatus, which either fills every widget with an error layout asking the user to enable
 * syncing, or calls refreshWidgets. refreshWidgets shows a loading spinner and then runs the
 * account-list call on a new thread through SmartTextControllerServiceWorkManager.
 * updateBalanceViews draws the first configured account, and its refresh button broadcasts
 * SCHEDULE_SINGLE back to onReceive, which starts refreshWidgets again. The drawing methods read
 * the first entry of App.sharedInstance.appConfig accounts and update every widget id registered
 * for this provider.
 */
package com.dortevik.widgets.balance;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.dortevik.App;
import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.firstunited.R;
import com.dortevik.sami.smarttext.SmartTextControllerServiceWorkManager;

import androidx.preference.PreferenceManager;

import app.accounts.details.AccountDetailsFragment;
import app.login.dialog.LoginConfig;
import app.core.feature.sync.status.SyncStatus;
import e.f.f.j.account.AccountBalance;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountMap;
import app.requests.AccountListRequest;
import app.widget.BalanceWidgetUpdater;
import app.resources.ResourceResolver;
import app.idling.SessionChecker;
import app.core.util.format.MoneyParser;

public class BalanceWidgetProvider extends AppWidgetProvider {

    /**
     * When extras is null it defaults to the same arguments the refresh button carries: an
     * AccountListRequest call handled by BalanceWidgetUpdater. The loading state is set on the
     * calling thread before the call starts on a new thread, so the widgets show the spinner
     * straight away.
     */
    public static void refreshWidgets(Bundle extras) {

        if(extras == null) {
            extras = SmartTextControllerServiceWorkManager.buildArgs(AccountListRequest.class, BalanceWidgetUpdater.class);
        }

        // The lambda can capture only effectively final variables, and extras is reassigned above,
        // so it is copied to a final local first.
        final Bundle fExtras = extras;
        Context context = App.sharedInstance.getApplicationContext();
        AppWidgetManager widgetManager =
                AppWidgetManager.getInstance(context);

        ComponentName widget = new ComponentName(
                context, BalanceWidgetProvider.class);
        int[] widgetIds = widgetManager.getAppWidgetIds(widget);

        // setLoadingState returns without drawing anything when there are no accounts.
        setLoadingState(context, widgetManager, widgetIds, true);

        new Thread(() -> {
            String call = fExtras.getString("com.dortevik.sami.smarttext.CALL");
            // This check runs on the worker thread, so the exception is raised there and not in
            // the caller of refreshWidgets.
            if (call == null) {
                throw new IllegalArgumentException("No call class provided");
            }
            Bundle args = fExtras;
            // The work tag is built from the call name and "action.SYNC".
            SmartTextControllerServiceWorkManager.runCall(args,
                    SmartTextControllerServiceWorkManager.buildWorkTag(call, "action.SYNC"));
        }).start();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // updateSyncStatus runs first and has side effects: it draws the error layout or starts
        // refreshWidgets. The account count is checked only when syncing is allowed, and it guards
        // the get(0) call in updateBalanceViews. A null lastUpdate makes the sync line fall back
        // to the stored preference.
        if (updateSyncStatus(SyncStatus.getSyncStatus(App.sharedInstance.getApplicationContext())) && App.sharedInstance.appConfig.getAccounts().size() > 0) {
            updateBalanceViews(context, appWidgetManager, appWidgetIds, null);
        }
    }

    /**
     * Returns true only when the widget and background-sync resource flags are both true, the
     * status is not DISABLED, and a session is active. When it returns false it overwrites every
     * widget with the error layout. When it returns true it calls refreshWidgets(null), so
     * checking the status also starts a refresh.
     */
    public static boolean updateSyncStatus(SyncStatus syncStatus) {
        boolean shouldSync = ResourceResolver.instance.getBoolean(R.string.alias_is_widget_enabled)
                && ResourceResolver.instance.getBoolean(R.string.alias_is_background_sync_enabled)
                && syncStatus != SyncStatus.DISABLED
                && new SessionChecker(App.sharedInstance).isSessionActive();

        if (!shouldSync) {
            String header = ResourceResolver.instance.getString(R.string.alias_widget_enable_syncing_header);
            String message = ResourceResolver.instance.getString(R.string.alias_widget_enable_sync_txt);

            Context context = App.sharedInstance.getApplicationContext();
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            ComponentName widget = new ComponentName(context, BalanceWidgetProvider.class);
            int[] widgetIds = widgetManager.getAppWidgetIds(widget);
            // Every widget gets the same header and message, so one RemoteViews is built and
            // reused for each id.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.balance_widget_error);

            for (int widgetId : widgetIds) {
                views.setTextViewText(R.id.header_text, header);
                views.setTextViewText(R.id.error_txt, message);
                widgetManager.updateAppWidget(widgetId, views);
            }
        } else {
            refreshWidgets(null);
        }
        return shouldSync;
    }

    /**
     * Chooses the dual layout only when both balances exist, the retail setting is on, and the
     * amounts differ. For example, primary 10 and secondary 10 show a single balance. At least one
     * account must exist because get(0) is read. A non-null lastUpdate replaces the stored
     * last-sync text.
     */
    public static void updateBalanceViews(Context context, AppWidgetManager widgetManager,
                                          int[] widgetIds, String lastUpdate) {
        AccountDetails2 account = App.sharedInstance.appConfig.getAccounts().get(0);
        AccountMap accountMap = account.accountMap;
        AccountBalance primary = accountMap.primary;
        AccountBalance secondary = accountMap.secondary;
        boolean isRetailDualBalance = primary != null && secondary != null &&
                LoginConfig.getInstance().settings.getBooleanOr(R.string.alias_is_retail, false) &&
                !primary.balance.equals(secondary.balance);

        final RemoteViews views;
        if (primary != null && secondary != null && isRetailDualBalance) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.account_balance_item_dual_balance);
        } else {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.account_balance_item);
        }

        for (int widgetId : widgetIds) {
            // Hides the spinner that setLoadingState showed during the refresh.
            views.setViewVisibility(R.id.loading_frame, View.INVISIBLE);
            views.setViewVisibility(R.id.btn_refresh, View.VISIBLE);


            // Last Synced
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String lastSyncText = ResourceResolver.instance.getString(R.string.alias_widget_last_update_txt);
            // If lastUpdate is null and the preference is absent, sync_txt keeps the text from the
            // layout.
            if (lastUpdate != null) {
                views.setTextViewText(R.id.sync_txt, lastSyncText + " " + lastUpdate);
            } else if (sp.contains(context.getResources().getString(R.string.preference_key_last_device_sync))) {
                views.setTextViewText(R.id.sync_txt, lastSyncText + " " + sp.getString(context.getResources().getString(R.string.preference_key_last_device_sync), ""));
            }

            final AccountBalance balance;
            // The first slot shows the primary balance, or the secondary one only when primary is
            // null. If both are null, the label and amount are left unset.
            if (primary != null) {
                balance = primary;
            } else {
                balance = secondary;
            }

            // Account Nickname
            views.setTextViewText(R.id.account_name_txt, account.displayName);

            // Balance Labels
            if (balance != null) {
                views.setTextViewText(R.id.primary_balance_label, ResourceResolver.instance.getString(balance.getBalanceLabelId(context)));
                views.setTextViewText(R.id.primary_balance_txt, MoneyParser.format(balance.balance));
            }
            // The secondary views exist only in the dual layout, and isRetailDualBalance being
            // true guarantees that layout was chosen.
            if (secondary != null && isRetailDualBalance) {
                views.setTextViewText(R.id.secondary_balance_label, ResourceResolver.instance.getString(secondary.getBalanceLabelId(context)));
                views.setTextViewText(R.id.secondary_balance_txt, MoneyParser.format(secondary.balance));
            }


            // On Click - Refresh Balance
            Intent refreshIntent = new Intent(context, BalanceWidgetProvider.class);
            // onReceive matches this action and passes the extras below to refreshWidgets.
            refreshIntent.setAction("com.dortevik.sami.smarttext.SCHEDULE_SINGLE");
            refreshIntent.putExtras(SmartTextControllerServiceWorkManager.buildArgs(AccountListRequest.class, BalanceWidgetUpdater.class));
            PendingIntent pendingRefresh = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
            views.setOnClickPendingIntent(R.id.btn_refresh, pendingRefresh);

            // On Click - Launch Account Details
            Intent launchIntent = new Intent(context, SplashScreen.class);
            // Names the account-details fragment that the splash screen opens after login.
            launchIntent.putExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                    AccountDetailsFragment.TAG);
            launchIntent.setAction("android.intent.action.VIEW");
            PendingIntent pendingMainActivity = PendingIntent.getActivity(context, 0, launchIntent, 0);
            views.setOnClickPendingIntent(R.id.item_root, pendingMainActivity);


            widgetManager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Switches between the spinner and the refresh button on every widget, and does nothing when
     * there are no accounts. Only these two visibilities are set, on the layout updateBalanceViews
     * would choose for the same balances.
     */
    public static void setLoadingState(Context context, AppWidgetManager widgetManager,
                                       int[] widgetIds, boolean isLoading) {
        if (App.sharedInstance.appConfig.getAccounts().size() == 0) {
            return;
        }

        AccountDetails2 account = App.sharedInstance.appConfig.getAccounts().get(0);
        AccountMap accountMap = account.accountMap;
        AccountBalance primary = accountMap.primary;
        AccountBalance secondary = accountMap.secondary;
        // True here when the single layout applies (retail setting off or equal balances); the
        // dual layout below needs the retail setting and differing balances, as in updateBalanceViews.
        boolean isRetailDualBalance = primary != null && secondary != null &&
                (!LoginConfig.getInstance().settings.getBooleanOr(R.string.alias_is_retail, false) || primary.balance.equals(secondary.balance));

        final RemoteViews views;
        if (primary != null && secondary != null && !isRetailDualBalance) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.account_balance_item_dual_balance);
        } else {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.account_balance_item);
        }

        for (int widgetId : widgetIds) {
            views.setViewVisibility(R.id.btn_refresh, isLoading ? View.INVISIBLE : View.VISIBLE);
            views.setViewVisibility(R.id.loading_frame, isLoading ? View.VISIBLE : View.INVISIBLE);
            widgetManager.updateAppWidget(widgetId, views);
        }

    }

    /** The background sync interval changed: the widgets show the new sync state. */
    public static void onSyncIntervalChanged(app.sync.SyncInterval interval) {
        // checkSyncStatus draws the error layout or starts a refresh. The update broadcast then
        // reaches onUpdate through super.onReceive, which checks the status again.
        checkSyncStatus();
        updateWidgets();
    }

    /** Redraws all balance widgets (the same broadcast the launcher sends). */
    public static void updateWidgets() {
        final Context context = App.sharedInstance.getApplicationContext();
        final int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, BalanceWidgetProvider.class));
        context.sendBroadcast(new Intent(context, BalanceWidgetProvider.class)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }

    public static boolean checkSyncStatus() {
        return updateSyncStatus(SyncStatus.getSyncStatus(App.sharedInstance.getApplicationContext()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // super.onReceive has already dispatched the standard widget broadcasts, such as update,
        // to onUpdate. Only the custom refresh action is handled here, and it needs extras to
        // carry the call name.
        if (intent.getAction() == null || intent.getExtras() == null) {
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case "com.dortevik.sami.smarttext.SCHEDULE_SINGLE":
                refreshWidgets(intent.getExtras());
                break;
        }
    }
}
