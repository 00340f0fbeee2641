/*
 * Startup activity that checks Google Play services, sets up the default notification channel and
 * sends a route request, then moves forward through server callbacks. onCallStartedExtras advances
 * by request id: it stores the returned endpoints, loads content when needed and calls
 * proceedToApp, continueStartup or routeAfterLogin. proceedToApp may first show a
 * marketing-messages screen, and its result (request code 1) can resume continueStartup; screens
 * started by routeAfterLogin use request code 2 and finish this activity when they return.
 * progressBarVisible, configLoaded and isPlaying are the flags that gate these steps, and an
 * on-screen console, off by default, can hold the hand-off and print configuration details.
 */
package com.dortevik.app.login.splashscreen;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.App;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.app.marketingmessage.MarketingMessagesActivity;
import com.dortevik.firstunited.R;
import com.dortevik.model.notifications.FirebaseTokenGenerator;

import app.data.AppData;
import app.data.AppState;
import app.dormancy.DormancyReceiver;
import app.ui.util.UiHelper;
import app.data.telvilia.TelviLiaStatus;
import app.data.feature.FeatureGroup;
import app.model.media.MediaSet;
import app.navigation.BaseFragment;
import app.idling.LoginType;
import app.idling.SessionChecker;
import app.idling.LoginTypeResolver;
import app.idling.WidgetSyncHelper;
import app.requests.CreateSmartTextSessionRequest;
import app.requests.LoadContentRequest;
import app.requests.LoyaltyLogin;
import app.requests.RouteInfoRequest;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;
import app.banking.service.resources.ResourceManager;
import app.shortcut.ShortcutItem;
import app.accounts.details.AccountDetailsFragment;
import app.navigation.AppShortcuts;
import app.navigation.BaseActivity;
import app.navigation.SessionLogoutHandler;
import app.banking.ui.notifications.status.NotificationStatus;
import app.branding.StartScreenManager;
import app.crash.CrashReporter;
import app.util.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SplashScreen extends BaseActivity {

    /**
     * Console views are looked up only when consoleEnabled is true; otherwise they stay null.
     */
    public TextView consoleText;
    public CoordinatorLayout consoleView;
    public FloatingActionButton consoleFab;
    /**
     * Gates the console setup in onAfterCreate, the delayed hand-off in the content response, and
     * every write in logToConsole.
     */
    public boolean consoleEnabled = false;
    /**
     * Set true only when the content response arrives with status 200; the console button proceeds
     * only after that.
     */
    public boolean configLoaded;
    /**
     * While true, proceedToApp returns at once, so the console button can hold startup on this
     * screen.
     */
    public boolean isPlaying;
    /**
     * Delay in milliseconds before proceedToApp runs after config loads, used only when the
     * console is enabled.
     */
    public int splashDelay = 1000;

    /**
     * Assigned only when a new channel is created in onAfterCreate; otherwise it stays null.
     */
    public NotificationChannel notificationChannel;

    /**
     * Marks a request in flight; it is saved and restored across recreation and checked before a
     * content download so a second one is not sent.
     */
    public boolean progressBarVisible;

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {

        setContentView(R.layout.splash);
        // The splash bitmap is set as the window background, so it shows before and behind the
        // inflated layout.
        getWindow().setBackgroundDrawableResource(R.drawable.splash_image_bitmap);

        progressBarVisible = false;

        // Check that Google Play services are available
        boolean isGooglePlayServicesAvailable = true;
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(this);
        // When the user can fix the problem, the library's error dialog is shown; otherwise the
        // activity finishes. In both cases execution goes on below with the flag cleared.
        if (result != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(result)) {
                Dialog dialog = availability.getErrorDialog(this, result, 9000);
                dialog.show();
            } else {
                finish();
            }

            isGooglePlayServicesAvailable = false;
        }

        // The token service starts only when Play services reported success.
        if (isGooglePlayServicesAvailable) {
            // Generating a token
            startService(new Intent(this, FirebaseTokenGenerator.class));
        }

        // Create notification channel (Android O+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            int numOfNotifications = notifications.length;

            // The channel is created only when no notifications are active; with even one showing,
            // the step is skipped and notificationChannel stays null.
            if (numOfNotifications == 0) {
                notificationChannel = new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationChannel.canShowBadge();
                // The importance passed to the constructor is replaced here by IMPORTANCE_HIGH
                // before the channel is registered.
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Launching from notification
        if (getIntent().getAction() != null &&
                getIntent().getAction().equals("com.dortevik.intent.action.ACTION_LAUNCH_FROM_NOTIFICATION") &&
                !AppState.appData.session.isUsable()) {
            // Launch to app directly
            routeAfterLogin();
            // A launch from a notification while the session is not usable goes straight to
            // routing and skips the console setup and the route request below.
            return;
        }

        if (savedInstanceState != null) {
            // A recreated activity does not resend the route request; progressBarVisible is
            // restored in onRestoreInstanceState instead.
            return;
        }

        if (consoleEnabled) {
            consoleView = (CoordinatorLayout) findViewById(R.id.console_view);
            consoleView.setVisibility(View.VISIBLE);
            consoleText = (TextView) findViewById(R.id.console_text);
            consoleFab = (FloatingActionButton) findViewById(R.id.console_fab);
            consoleFab.setColorFilter(Color.WHITE);

            final AnimatedVectorDrawableCompat playToPause =
                    AnimatedVectorDrawableCompat.create(this, R.drawable.playtopause_anim);
            final AnimatedVectorDrawableCompat pauseToPlay =
                    AnimatedVectorDrawableCompat.create(this, R.drawable.pausetoplay_anim);

            // The drawable is chosen from the current isPlaying value: pause-to-play when not
            // playing, which is the default.
            consoleFab.setImageDrawable(isPlaying ? playToPause : pauseToPlay);
            consoleFab.setOnClickListener((view) -> {
                // Each tap flips the paused state and starts the matching icon animation on the
                // drawable just set.
                isPlaying = !isPlaying;
                consoleFab.setImageDrawable(!isPlaying ? playToPause : pauseToPlay);
                ((Animatable2Compat) consoleFab.getDrawable()).start();

                // A tap that unpauses resumes startup only if the content response has already set
                // configLoaded; otherwise that response calls proceedToApp itself.
                if (!isPlaying && configLoaded) {
                    proceedToApp();
                }
            });
        }

        progressBarVisible = true;

        this.logToConsole("Route: samplebank-80");
        this.logToConsole("Route URL: https://route.example/route/samplebank-80/android.json");
        // The reply arrives in onCallStartedExtras, whose route-info branch stores the endpoints
        // and drives the next step.
        requestSender.send(false, new RouteInfoRequest(), false);
    }


    /**
     * Proceeds to the app unless the console is paused.
     */
    public final void proceedToApp() {
        // The console's paused state blocks the whole hand-off, including the timeout setup at the
        // end.
        if (isPlaying) {
            return;
        }

        NotificationStatus notificationStatus = NotificationStatus.fromContext(this);
        // On API 25 and above, when notifications are reported disabled, the shortcut widget is
        // filled with the top shortcut items, and only if there is at least one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && notificationStatus == NotificationStatus.DISABLED) {
            // Populate shortcut widget with first set of shortcuts
            List<ShortcutItem> widgetItems = ShortcutItem.topItems(AppShortcuts.shortcuts);
            if (widgetItems.size() > 0) {
                WidgetSyncHelper.sync(getApplicationContext(), widgetItems);
            }
        }

        LoginTypeResolver baseFragment = new LoginTypeResolver(this);
        // A saved fingerprint login mode is reset to password when the resolver's prefs are not
        // enabled, so the next login screen cannot rely on it.
        if (baseFragment.getLoginMode() == LoginType.FINGERPRINTLOGIN && !baseFragment.prefs.isEnabled()) {
            baseFragment.setLoginMode(LoginType.PASSWORD);
        }

        // A non-null intent means there are marketing messages to show first; its result returns
        // as request code 1 to onActivityResult, which then calls continueStartup. A null intent
        // continues straight away.
        Intent intent = MarketingMessagesActivity.createIntent(MarketingManager.current.resourceManager, FeatureGroup.DepositChannel.MAIN_OPTIONS, true);
        if (intent != null) {
            startActivityForResult(intent, 1);
        } else {
            continueStartup(App.isSyncEnabled());
        }

        // Set the session timeout global.
        Long sessionTimeout = Long.valueOf(MarketingManager.current.getInt(R.string.alias_global_dormant_timeout).intValue()) * 60L * 1000L;
        // Values below 120000 ms are raised to it. A configured 1 minute gives 60000, which
        // becomes 120000, leaving the two warnings at 60000 and 0 ms.
        sessionTimeout = sessionTimeout < 120000L ?
                120000L : sessionTimeout;
        // These static delays are written after the hand-off call above, so they are set even when
        // continueStartup has already started another screen.
        DormancyReceiver.DORMANT_DELAY_MS = sessionTimeout;
        // Show dormant warning 1 minute before timeout.
        DormancyReceiver.DORMANT_WARNING_DELAY_MS = sessionTimeout - TimeUnit.MINUTES.toMillis(1);
        // Show warning 2 minutes before timeout.
        DormancyReceiver.WARNING_DELAY_MS = sessionTimeout - TimeUnit.MINUTES.toMillis(2);

    }

    /**
     * Routes to the appropriate screen after login.
     */
    public final void routeAfterLogin() {
        final StartScreenManager startScreenManager = StartScreenManager.getInstance();
        // Two routing paths: one uses the start screen chosen from preferences, the other uses the
        // launch intent's extras and the default start screen.
        if (startScreenManager.fromPreference) {
            boolean retrieveTelviLia = MarketingManager.current.getBooleanOr(R.string.alias_is_buzz_points_enabled, false);
            // The loyalty login is sent only when the corresponding boolean alias is enabled, with
            // false as the default when it is missing.
            if (retrieveTelviLia) {
                requestSender.send(false, new LoyaltyLogin(), true);
            }

            UiHelper.getLogSink().logEvent(1846);
            // A pending pre-login dialog from a shortcut takes precedence and goes to the
            // springboard instead of the dashboard.
            if (getIntent()
                    .getStringExtra("com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN") != null) {
                startActivity(SpringboardActivity.createIntent()
                        .putExtra("com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN",
                                getIntent().getStringExtra(
                                        "com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN")));
            } else {
                final StartScreenManager currentManager = StartScreenManager.getInstance();
                // The dashboard is started only when the current start-screen config names a
                // fragment; otherwise this branch starts nothing.
                if (currentManager.getConfig(currentManager.current).fragmentName != null) {
                    String alias = StartScreenManager.getInstance().currentAlias();

                    Intent intent = new Intent(this, DashboardActivity.class);
                    intent.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
                    intent.putExtra("Extra.EXTRA_RESPECT_STARTSCREEN", true);
                    // With no alias, account details becomes the start fragment and the dashboard
                    // is told to show the start-screen warning.
                    if (alias == null) {
                        alias = AccountDetailsFragment.TAG;
                        intent.putExtra("com.dortevik.extra.STARTSCREEN_TELVILIA_WARNING", true);
                    }
                    // Shortcut extras are checked in order (fragment first, then activity), and
                    // only the first one present is forwarded; the alias is used only when neither
                    // is present.
                    if (getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
                        intent.putExtra(
                                "com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                                getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
                    } else if (getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
                        intent.putExtra(
                                "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                                getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
                        // For an activity shortcut, a springboard view intent is also started,
                        // carrying the plain fragment-to-launch extra from the launch intent.
                        startActivity(SpringboardActivity.createIntent()
                                .putExtra(
                                        "com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN",
                                        getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN"))
                                .setAction(Intent.ACTION_VIEW));
                    } else {
                        intent.putExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN", alias);
                    }

                    // Request code 2 makes onActivityResult finish this activity when the
                    // dashboard returns, provided resources are loaded.
                    startActivityForResult(intent, 2);
                }
            }
        } else {
            if (getIntent().getStringExtra("com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN") != null) {
                startActivity(SpringboardActivity.createIntent()
                        .putExtra("com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN",
                                getIntent().getStringExtra(
                                        "com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN")));
            } else {
                // A parcelled follow-up intent from the launch intent is used only when
                // ownActivityFor resolves it to an activity in this package.
                Intent parcel = (Intent) getIntent().getParcelableExtra("com.dortevik.intent.extra.INTENT_TO_LAUNCH_AFTER_LOGIN");
                ComponentName parcelTarget = parcel != null ? ownActivityFor(parcel) : null;
                if (parcelTarget != null) {
                    parcel.setComponent(parcelTarget);
                    // URI-grant flags are stripped before the parcelled intent is started, so it
                    // is launched without read, write, persistable or prefix grants.
                    parcel.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    startActivityForResult(parcel, 2);
                } else {
                    String fragmentToStartWith = getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN");
                    // If the launch intent names no fragment, the default start screen's fragment
                    // is used.
                    if (fragmentToStartWith == null) {
                        fragmentToStartWith = startScreenManager.getConfig(startScreenManager.defaultScreen()).fragmentName;
                    }

                    Intent intent = new Intent(this, DashboardActivity.class);
                    intent.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
                    // Same precedence as above: a fragment shortcut, then an activity shortcut,
                    // then the resolved start fragment. Unlike the preference path, no extra
                    // springboard launch happens here.
                    if (getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
                        intent.putExtra(
                                "com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                                getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
                    } else if (getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
                        intent.putExtra(
                                "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                                getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
                    } else {
                        intent.putExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN", fragmentToStartWith);
                    }

                    startActivityForResult(intent, 2);
                }
            }
        }
    }

    public void continueStartup(boolean proceed) {
        // The flag comes from App.isSyncEnabled at each call site: true starts a session request
        // with the stored token, and false sends the user to the springboard.
        if (proceed) {
            UiHelper.getLogSink().logEvent(1336);
            progressBarVisible = true;
            // The session reply comes back to onCallStartedExtras under one of the two ids handled
            // first there, which then routes on or falls back to continueStartup(false).
            requestSender.send(false, new CreateSmartTextSessionRequest(new SessionChecker(this).getToken()), false);
        } else {
            // The springboard intent carries the first shortcut extra found, in this order:
            // pre-login dialog, post-login fragment, post-login activity. With none, it gets no
            // extra.
            Intent intent =
                    getIntent().getStringExtra(
                            "com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN") != null ? SpringboardActivity
                            .createIntent().putExtra(
                                    "com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN",
                                    getIntent().getStringExtra(
                                            "com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN"))
                            : getIntent().getStringExtra(
                            "com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null ? SpringboardActivity
                            .createIntent().putExtra(
                                    "com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                                    getIntent().getStringExtra(
                                            "com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"))
                            : getIntent().getStringExtra(
                            "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null ? SpringboardActivity
                            .createIntent().putExtra(
                                    "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                                    getIntent().getStringExtra(
                                            "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"))
                            : SpringboardActivity.createIntent();
            startActivity(intent);
            // Finishing after the start removes the splash screen from the back stack.
            finish();
        }
    }

    // region Server response handlers

    /**
     * Handles server call responses.
     */
    @Override
    public void onCallStartedExtras(int id, int status, Bundle extras) {
        // The base class sees every response before the id-specific handling below.
        super.onCallStartedExtras(id, status, extras);
        switch (id) {
            case 99901:
            // Both ids share one handler: 200 routes after login, 201 falls back to the
            // springboard, and any other status only hides the progress flag.
            case 99903:
                progressBarVisible = false;
                switch (status) {
                    case 200:
                        routeAfterLogin();
                        break;
                    case 201:
                        continueStartup(false);
                }
                break;
            case 1007:
                progressBarVisible = false;
                switch (status) {
                    case 200: {
                        // Language labels are joined with comma and space, for example "English"
                        // and "Spanish" give "English, Spanish"; an empty list logs "Languages: ".
                        StringBuilder languageString = new StringBuilder();
                        for (int i = 0; i < MarketingManager.current.resourceManager.languages
                                .size(); i++) {
                            if (i == 0) {
                                languageString.append(MarketingManager.current.resourceManager
                                        .languages.get(i).label);
                            } else {
                                languageString
                                        .append(", " + MarketingManager.current.resourceManager
                                                .languages.get(i).label);
                            }
                        }
                        logToConsole("Languages: " + languageString.toString());

                        // Log enabled boolean aliases
                        StringBuilder boolStr = new StringBuilder();
                        ResourceManager resourceManager = MarketingManager.current.resourceManager;
                        List<String> boolList = new ArrayList<>();
                        // Only entries whose value is the Boolean.TRUE instance are listed, one
                        // key per line.
                        for (Map.Entry<?, ?> entry : resourceManager.booleanAliases.entrySet()) {
                            if (entry.getValue() == Boolean.TRUE) {
                                boolList.add((String) entry.getKey());
                            }
                        }
                        for (String string : boolList) {
                            boolStr.append(string + "\n");
                        }
                        logToConsole("Enabled Booleans:\n" + boolStr.toString());

                        configLoaded = true;

                        // Without the console this proceeds at once. With the console unpaused it
                        // proceeds after splashDelay. While paused it waits for the console
                        // button.
                        if (!consoleEnabled || !isPlaying) {
                            if (consoleEnabled) {
                                new Handler().postDelayed(this::proceedToApp, splashDelay);
                            } else {
                                proceedToApp();
                            }
                        }
                        break;
                    }
                    case 201:
                        // A 201 status shows the server text from the extras as a sliding error
                        // and goes no further.
                        showSlidingError(extras.getString(Intent.EXTRA_TEXT));
                }
                break;
            case 1008:
                progressBarVisible = false;
                switch (status) {
                    case 200:
                        // The route-info response carries a serialized media set; its URIs are
                        // copied into the shared app data, the marketing manager and the resource
                        // resolver, so later requests use these endpoints.
                        MediaSet resourceInfo = (MediaSet) extras.getSerializable(
                                "com.dortevik.intent.extra.ROUTE_INFO");
                        logToConsole("Org ID: " + resourceInfo.orgId);
                        logToConsole("SAMI Version: " + resourceInfo.samiVersion);
                        logToConsole("Content URL: " + resourceInfo.contentUri);
                        logToConsole("Org. Feature URL: " + resourceInfo.orgFeatureUri);
                        logToConsole("Image URL: " + resourceInfo.imageUri);
                        logToConsole("HTML URL: " + resourceInfo.htmlUri);
                        logToConsole("SAMI URL: " + resourceInfo.samiUri);
                        // The base interface URI is the SAMI URI with the "securedappservices"
                        // segment appended, for example a path "/api" becomes
                        // "/api/securedappservices".
                        logToConsole("Base Interface URL: " + resourceInfo.samiUri
                                .buildUpon().appendEncodedPath("securedappservices").build().toString());
                        logToConsole("WebView URL: " + resourceInfo.webViewUri);

                        MarketingManager marketingManager = MarketingManager.current;
                        AppState.appData.contentPrefix = resourceInfo.contentUri.toString();
                        marketingManager.contentUri = resourceInfo.contentUri;
                        marketingManager.orgFeatureUri = resourceInfo.orgFeatureUri;
                        AppState.appData.imagePrefix = resourceInfo.imageUri.toString();
                        marketingManager.imageUri = resourceInfo.imageUri;
                        marketingManager.htmlUri = resourceInfo.htmlUri;
                        marketingManager.samiUri = resourceInfo.samiUri;
                        marketingManager.baseInterfaceUri =
                                resourceInfo.samiUri.buildUpon().appendEncodedPath(
                                        "securedappservices").build();
                        marketingManager.webViewUri = resourceInfo.webViewUri;
                        // The resolver is a shared singleton, so these assignments change the
                        // endpoints for every user of it.
                        final ResourceResolver resolver = ResourceResolver.instance;
                        resolver.baseUri = resourceInfo.contentUri;
                        resolver.marketingUri = resourceInfo.orgFeatureUri;
                        resolver.jsonUri = marketingManager.baseInterfaceUri;
                        resolver.dataUri = resourceInfo.webViewUri;
                        resolver.staticUri = resourceInfo.samiUri;
                        resolver.localUri = resourceInfo.imageUri;
                        resolver.webUri = resourceInfo.htmlUri;
                        AppState.appData.webviewRoute = resourceInfo.webViewUri.toString();
                        AppState.appData.org = resourceInfo.orgId;
                        AppState.appData.appVersion = resourceInfo.samiVersion;
                        AppState.appData.reservedValue = resourceInfo.reservedValue;

                        // When this activity is opened from the launcher on top of an existing
                        // task, it finishes. Execution still continues below, and the isFinishing
                        // check then stops a new content download.
                        if (!isTaskRoot()
                                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
                            finish();
                        } else {
                            ((SessionLogoutHandler) sessionHandler).clearSession();
                        }

                        // Display the version of the app in the splash screen.
                        TextView versionNumberView = (TextView) this.findViewById(
                                R.id.version_number);
                        String version;
                        try {
                            // The package's version name is shown as "Version x"; if the package
                            // lookup fails, the exception is reported and the label is hidden.
                            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            DialogHelper.applyTextColor(ResourceResolver.instance,
                                    R.string.alias_splash_versionlabeltextcolor_txt, versionNumberView);
                            versionNumberView.setText(String.format("Version %s", version));
                        } catch (PackageManager.NameNotFoundException e) {
                            CrashReporter.logException(e, Collections.singletonMap("Exception displayVersionInfo ", "SplashScreen"));
                            versionNumberView.setVisibility(View.GONE);
                        }

                        // If we already have a ResourceManager and aren't restarting, don't re-download
                        // configuration data.
                        final Intent i = getIntent();
                        // Existing resources are reused unless the launch intent sets
                        // IS_RESTARTING, in which case content is downloaded again.
                        if (MarketingManager.current.resourceManager != null && !i.getBooleanExtra(
                                "IS_RESTARTING", false)) {
                            continueStartup(App.isSyncEnabled());
                            // Otherwise start downloading the resources.
                        } else {
                            // progressBarVisible was cleared at the start of this case, so the
                            // download is skipped mainly when the activity is finishing.
                            if (!progressBarVisible && !isFinishing()) {
                                UiHelper.getLogSink().logEvent(1085);
                                progressBarVisible = true;
                                String segment = AppState.appData.getSegment();
                                requestSender.send(false, new LoadContentRequest(segment), false);
                            }
                        }

                        // Record org ID, OS version and user session for crash reports.
                        AppData appData = AppState.appData;
                        // These values are logged after the endpoints are stored, so crash reports
                        // carry the org ID just received.
                        CrashReporter.log("orgId", appData.org);
                        CrashReporter.log("osVersion", appData.osVersion);
                        CrashReporter.log("userSession", appData.session.path);
                        break;
                    case 201:
                        showSlidingError(extras.getString(Intent.EXTRA_TEXT));
                }
                break;

            case 8807:
                // Loyalty status is recorded as a string code; on 201 the server text is stored
                // with it.
                switch (status) {
                    case 200:
                        TelviLiaStatus.getInstance().statusCode = "200";
                        break;
                    case 201:
                        String statusText = extras.getString(Intent.EXTRA_TEXT);
                        TelviLiaStatus.getInstance().statusCode = "201";
                        TelviLiaStatus.getInstance().statusText = statusText;
                }
                break;
        }
    }

    @Override
    public void onCallStarted(int id, int status) {
        // For ids 1007 and 1008 the base class is not notified when the call starts; all other ids
        // go to it.
        switch (id) {
            case 1007:
            case 1008:
                break;
            default:
                super.onCallStarted(id, status);
                break;
        }
    }

    // endregion

    // region Helpers
    private ComponentName ownActivityFor(Intent target) {
        // Returns the resolved component only when it belongs to this app's own package; an
        // unresolved intent or another package gives null.
        ComponentName component = target.resolveActivity(getPackageManager());
        if (component != null && getPackageName().equals(component.getPackageName())) {
            return component;
        }
        return null;
    }

    public final void logToConsole(String string) {
        if (consoleEnabled) {
            // Each entry is preceded by a blank line; nothing is written while the console is
            // disabled.
            consoleText.append("\n\n" + string);
        }
    }
    // endregion

    // region Activity lifecycle callbacks
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the progress bar visibility
        progressBarVisible = savedInstanceState.getBoolean("com.dortevik.intent.extra.PROGRESS_BAR_VISIBILITY");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the progress bar visibility
        outState.putBoolean("com.dortevik.intent.extra.PROGRESS_BAR_VISIBILITY", progressBarVisible);
    }
    // endregion

    // region Overridden Activity methods
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 1 returns from the marketing-messages screen and resumes startup, but only
            // if resources are loaded.
            case 1:
                if (MarketingManager.current.resourceManager != null) {
                    continueStartup(App.isSyncEnabled());
                }
                break;
            // Request 2 returns from a screen started by routeAfterLogin and closes this activity,
            // again only when resources are loaded.
            case 2:
                if (MarketingManager.current.resourceManager != null) {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
    // endregion
}
