package com.dortevik;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;

import com.dortevik.app.shutdown.ShutdownService;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.balance.BalanceWidgetProvider;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import app.branding.StartScreenManager;
import app.sami.calls.CallManagerFragment;
import app.core.data.store.DataStore;
import app.crash.CrashReporter;
import app.data.AppData;
import app.data.AppState;
import app.dormancy.DormancyReceiver;
import app.idling.AppContext;
import app.idling.NewRelicInitializer;
import app.idling.SessionChecker;
import app.idling.signature.SignatureVerifier;
import app.log.ErrorLog;
import app.model.media.MediaHandle;
import app.model.media.impl.GuestAccount;
import app.net.security.HttpHelper;
import app.rating.RatingManager;
import app.rating.RatingPresenter;
import app.rating.RatingPrompt;
import app.rating.RatingStore;
import app.requests.DeleteSessionRequest;
import app.resources.ResourceResolver;
import app.shortcut.ShortcutSpec;
import app.tracking.ActivityTracker;
import app.ui.util.UiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

/**
 * The base application class for this app. Holds app-wide state and provides access to
 * settings that require an application context.
 */
public class App extends MultiDexApplication implements AppState.StateListener
{
    public static App sharedInstance;
    /** The same instance as {@link #sharedInstance}. */
    public static App instance;

    public RatingPresenter  dataStore;
    public DataStore        appConfig = new DataStore();
    /** The same store as {@link #appConfig}. */
    public DataStore        config = appConfig;

    public DataStore getAppConfig() {
        return appConfig;
    }
    public DormancyReceiver sessionManager;

    public final ErrorLog appState = new ErrorLog();

    /**
     * Standard {@link android.app.Application} constructor.
     */
    public App()
    {
        super();
        App.sharedInstance = this;
        App.instance = this;
    }

    public static App getInstance()
    {
        return sharedInstance;
    }

    public RatingStore getStore()
    {
        return (dataStore == null) ? null : dataStore.manager;
    }

    /**
     * Performs any one-time initialization required by the application.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        new NewRelicInitializer();

        /* Determine if this is a debuggable build. */
        final ApplicationInfo applicationInfo = this.getApplicationInfo();
        boolean isDebug = (0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));

        if (isDebug)
        {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll()
                                                                            .penaltyLog()
                                                                            .penaltyFlashScreen()
                                                                            .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll()
                                                                    .penaltyLog()
                                                                    .build());
        }
        else if (getResources().getIdentifier("customCertif1",
                                              "string",
                                              this.getPackageName()) != 0 &&
                 getResources().getIdentifier("customCertif2",
                                              "string",
                                              this.getPackageName()) != 0)
        {
            String certif1 = this.getString(getResources().getIdentifier("customCertif1", "string",
                    this.getPackageName()));
            String certif2 = this.getString(getResources().getIdentifier("customCertif2", "string",
                    this.getPackageName()));
            /* Getting Package signature by default */
            String signatureHash  = SignatureVerifier.of(this);
            String signatureHash2 = certif1 + certif2;

            /* Compares the app signature with the configured one; the result is not used. */
            signatureHash.equals(signatureHash2);

        }
        else
        {
            /* Getting Package signature by default */
            String signatureHash  = SignatureVerifier.of(this);
            String signatureHash3 = this.getString(R.string.certif1) + this.getString(R.string.certif2);

            /* Compares the app signature with the configured one; the result is not used. */
            signatureHash.equals(signatureHash3);

        }


        /* Set the app's global context reference. */
        AppContext.context = App.this.getApplicationContext();


        /* Disable the widget on the first boot. */
        if (PreferenceManager.getDefaultSharedPreferences(this)
                             .getBoolean("preference_key_first_boot", true))
        {
            this.setWidgetEnabled(false);
            PreferenceManager.getDefaultSharedPreferences(this)
                             .edit()
                             .putBoolean("preference_key_first_boot", false)
                             .apply();
        }

        final Bundle httpConfig = new Bundle();
        final ResourceResolver resources = ResourceResolver.instance;
        final int readTimeout = resources.resources != null ?
                resources.getIntegerOr(R.string.alias_application_timeout, 60) * 1000 :
                60 * 1000;
        httpConfig.putInt("https_read_timeout", readTimeout);
        AppContext.getInstance().httpConfig = httpConfig;

        UiHelper.logSink = appState;
        resources.device.hasFingerprintSensor = new app.idling.FingerprintHelper(this).isHardwareAvailable();

        sessionManager = new DormancyReceiver(this);

        /* Starts application lifecycle tracking + listens to activities */
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());

        AppData appData = new AppData();
        appData.org = App.this.getString(R.string.org);
        appData.cmsRoute = "samplebank-80";

        final String osVersion = android.os.Build.VERSION.RELEASE;
        appData.osVersion = osVersion;

        App.this.getString(R.string.gcm_defaultSenderId);

        appData.reservedFlag = isDebug;
        appData.defaultEnabled = true;
        appData.appVersion = App.this.getString(R.string.app_version_external_id);

        /* Set some customized use messages for different situations. */
        appData.intsByKey.put(AppData.Kind.GENERAL_1,
                                        R.string.alias_global_usermsgerrorgeneral1_txt);
        appData.valsByKey.put(AppData.Kind.GENERAL_1,
                                  App.this.getString(R.string.global_usermsgerrorgeneral1));
        appData.valsByKey.put(AppData.Kind.GENERAL_2,
                                  App.this.getString(R.string.global_usermsgerrorgeneral2));

        appData.updateState(new GuestAccount(), sessionManager);

        /* Only created when not set yet; otherwise the field is cleared. */
        dataStore = dataStore == null ?
                new RatingPresenter(new RatingManager(PreferenceManager.getDefaultSharedPreferences(this)),
                                    new RatingPrompt()) :
                null;

        AppState.appData = appData;
        AppState.environment = appConfig;
        AppState.listeners.add(App.this);

        AppState.updater = sessionManager;

        /* Disable HTTP keep-alive. */
        System.setProperty("http.keepAlive", "false");
        HttpsURLConnection.setDefaultSSLSocketFactory(HttpHelper.createSslSocketFactory());

        // Install an HTTP cache in the application cache directory.
        final File httpCacheDir = new File(getCacheDir(), "http");
        final long httpCacheSize = 10L * 1024 * 1024;

        try
        {
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        }
        catch (final Exception ex)
        {
            CrashReporter.report(ex,
                        Collections.singletonMap("Exception enableHttpResponseCache ",
                                                 com.dortevik.App.class.getCanonicalName()));
            UiHelper.getInstanceOrDefault()
                    .logException(ex);
        }

        /* Determine and log the manufacturer of this device. */
        int manufacturerCode = 9000;
        final String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null)
        {
            String manufacturerLowerCase = manufacturer.toLowerCase(Locale.US);
            if (manufacturerLowerCase.contains("samsung"))
            {
                manufacturerCode = 9001;
            }
            else if (manufacturerLowerCase.contains("htc"))
            {
                manufacturerCode = 9002;
            }
            else if (manufacturerLowerCase.contains("motorola"))
            {
                manufacturerCode = 9003;
            }
            else if (manufacturerLowerCase.contains("lge"))
            {
                manufacturerCode = 9004;
            }
            else if (manufacturerLowerCase.contains("sony"))
            {
                manufacturerCode = 9005;
            }
            else if (manufacturerLowerCase.contains("huawei"))
            {
                manufacturerCode = 9006;
            }
            else if (manufacturerLowerCase.contains("zte"))
            {
                manufacturerCode = 9007;
            }
        }
        UiHelper.getInstanceOrDefault()
                .logMessage(manufacturerCode,
                            String.format("%s|%s",
                                          Build.MANUFACTURER,
                                          Build.MODEL));

        /* Log whether installing from non-market is allowed. */
        if (Settings.Secure.getInt(this.getContentResolver(),
                                   "install_non_market_apps",
                                   0) >= 1)
        {
            UiHelper.getInstanceOrDefault()
                    .logEvent(8000);
        }

    }


    @Override
    public void onEformChanged(final MediaHandle updated)
    {
        if (updated.path != null)
        {
            try
            {
                if (false)
                {
                    throw (JSONException) null;
                }

                /* Schedule a shutdown check, passing along the recorded shortcut (if any) and the
                 * shutdown parameters. */
                final ShortcutSpec recorded = StartScreenManager.getInstance()
                                                                .getRecordedConfig();
                ShutdownService.scheduleShutdownCheck(getApplicationContext(),
                                                      60000L,
                                                      updated.path,
                                                      (recorded != null) ?
                                                              recorded.name :
                                                              null,
                                                      StartScreenManager.getInstance()
                                                                        .toJSON(),
                                                      UiHelper.getInstanceOrDefault()
                                                              .toJSON());
            }
            catch (final JSONException je)
            {
                CrashReporter.report((Exception) je,
                            Collections.singletonMap("Exception scheduleShutdownCheck ",
                                                     com.dortevik.App.class.getCanonicalName()));
            }
        }
    }

    /**
     * Deletes the given file, or recursively the files inside the given directory. Directories
     * themselves are kept.
     *
     * @return {@code true} if every delete succeeded
     */
    public static boolean deleteRecursively(File directory)
    {
        boolean allOk = true;

        if (directory != null)
        {
            if (directory.isDirectory())
            {
                for (String child : directory.list())
                {
                    if (!deleteRecursively(new File(directory, child)))
                        allOk = false;
                }
            }
            else
            {
                allOk = directory.delete();
            }
        }
        return allOk;
    }

    /**
     * Clears the "files" folder of the app data directory and the external pictures folder.
     */
    public void clearAppCaches(){

        /** getCacheDir() - APP CACHE
         * PATH: /data/data/<package>/cache
         */
        File appCacheDir = App.this.getCacheDir();
        /** Parent directory of the cache directory
         * PATH: /data/data/<package>
         */
        File appFilesDir = new File(appCacheDir.getParent());
        /** External pictures directory
         * PATH: <external storage>/Android/data/<package>/files/Pictures
         */
        File pictures = new File(String.valueOf(App.this.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)));
        if (appFilesDir.exists()) {
            String[] children = appFilesDir.list();
            for (String s : children) {
                if (s.equals("files")) {
                    deleteRecursively(new File(appFilesDir, s));
                    break;
                }
            }
        }
        if (pictures.exists()){
            String[] children = pictures.list();
            for (String s :children){
                deleteRecursively(new File(pictures, s));
            }
        }
    }

    /**
     * Determines whether or not any background sync'ing should be occurring.
     */
    public static synchronized boolean isBackgroundSyncEnabled()
    {
        return (new SessionChecker(App.sharedInstance).isActive() &&
                ResourceResolver.instance
                                .getBoolean(R.string.alias_is_background_sync_enabled));
    }

    /**
     * Determines whether or not any foreground sync'ing should be occurring.
     */
    public static boolean isSyncEnabled()
    {
        return (new SessionChecker(App.sharedInstance).isActive());
    }


	/*
     * These methods store usernames in an encoded form.
	 */

    /**
     * Sets the business username in an encrypted fashion.
     *
     * @param newUsername
     *         the new username to set.
     */
    public void setBusinessUsername(final String newUsername)
    {
        final String encryptedUsername = (newUsername != null) ?
                HttpHelper.encryptBase64(newUsername) :
                null;

        PreferenceManager.getDefaultSharedPreferences(this)
                         .edit()
                         .putString(getString(R.string.preference_key_username_business), encryptedUsername)
                         .apply();
    }

    /**
     * Sets the business EX username in an encrypted fashion.
     *
     * @param newUsername
     *         the new username to set.
     */
    public void setExBusinessUsername(final String newUsername)
    {
        final String encryptedUsername = (newUsername != null) ?
                HttpHelper.encryptBase64(newUsername) :
                null;

        PreferenceManager.getDefaultSharedPreferences(this)
                         .edit()
                         .putString(getString(R.string.preference_key_username_ex_business), encryptedUsername)
                         .apply();
    }

    /**
     * Sets the personal username in an encrypted fashion.
     *
     * @param newUsername
     *         the new username to set.
     */
    public void setUsername(final String newUsername)
    {
        final String encryptedUsername = (newUsername != null) ?
                HttpHelper.encryptBase64(newUsername) :
                null;

        PreferenceManager.getDefaultSharedPreferences(this)
                         .edit()
                         .putString(getString(R.string.preference_key_username), encryptedUsername)
                         .apply();
    }

    /**
     * Gets the business username, decrypting it.
     */
    public String getBusinessUsername()
    {
        String encryptedUsername = PreferenceManager.getDefaultSharedPreferences(this)
                                                    .getString(getString(R.string.preference_key_username_business), null);

        return (encryptedUsername != null) ?
                HttpHelper.decryptBase64(encryptedUsername) :
                null;
    }

    /**
     * Sets the personal EX username in an encrypted fashion.
     *
     * @param newUsername
     *         the new username to set.
     */
    public void setExUsername(final String newUsername)
    {
        final String encryptedUsername = (newUsername != null) ?
                HttpHelper.encryptBase64(newUsername) :
                null;

        PreferenceManager.getDefaultSharedPreferences(this)
                         .edit()
                         .putString(getString(R.string.preference_key_username_ex), encryptedUsername)
                         .apply();
    }

    /**
     * Gets the EX business username, decrypting it.
     */
    public String getExBusinessUsername()
    {
        String encryptedUsername = PreferenceManager.getDefaultSharedPreferences(this)
                                                    .getString(getString(R.string.preference_key_username_ex_business), null);

        return (encryptedUsername != null) ?
                HttpHelper.decryptBase64(encryptedUsername) :
                null;
    }


    /**
     * Gets the username, decrypting it.
     */
    public String getUsername()
    {
        String encryptedUsername = PreferenceManager.getDefaultSharedPreferences(this)
                                                    .getString(getString(R.string.preference_key_username), null);

        return (encryptedUsername != null) ?
                HttpHelper.decryptBase64(encryptedUsername) :
                null;
    }

    /**
     * Gets the Ex username, decrypting it.
     */
    public String getExUsername()
    {
        String encryptedUsername = PreferenceManager.getDefaultSharedPreferences(this)
                                                    .getString(getString(R.string.preference_key_username_ex), null);

        return (encryptedUsername != null) ?
                HttpHelper.decryptBase64(encryptedUsername) :
                null;
    }

    /**
     * Gets the flag as to whether or not the busines login username should be saved.
     *
     * @return the flag or <code>false</code>.
     */
    public boolean isSaveBusinessUsernameChecked()
    {
        return PreferenceManager.getDefaultSharedPreferences(this)
                                .getBoolean(getString(R.string.preference_key_save_username_business_checked), false);
    }

    /**
     * Gets the flag as to whether or not the personal login username should be saved.
     *
     * @return the flag or <code>false</code>.
     */
    public boolean isSaveUsernameChecked()
    {
        return PreferenceManager.getDefaultSharedPreferences(this)
                                .getBoolean(getString(R.string.preference_key_save_username_checked), false);
    }

	/*
     * Widget methods.
	 */

    /**
     * Specifies whether or not the specified widget is enabled, accounting for specific logic in the
     * resource bundle.
     *
     * @param enabled
     *         {@code true} to enable the specified widget<br/>
     *         {@code false} to disable the specified widget
     * @see android.content.pm.PackageManager#setComponentEnabledSetting(android.content.ComponentName, int, int)
     */
    public void setWidgetEnabled(boolean enabled)
    {
        if (!enabled ||
            ResourceResolver.instance.getBoolean(R.string.alias_is_widget_enabled))
        {
            final PackageManager packageManager = this.getPackageManager();
            final ArrayList<ComponentName> componentNames = new ArrayList<>();

            componentNames.add(new ComponentName(this, BalanceWidgetProvider.class));

            for (final ComponentName componentName : componentNames)
            {
                packageManager.setComponentEnabledSetting(componentName,
                                                          enabled ?
                                                                  PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                                                                  PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                                          PackageManager.DONT_KILL_APP);
            }
        }
    }

    public void clearSession()
    {
        final MediaHandle current = AppState.appData.session;
        if (!current.isReleased())
        {
            final String currentEform = current.path;
            current.release();
            AppState.refresh();

            new CallManagerFragment().executeCall(false,
                                                  new DeleteSessionRequest(currentEform),
                                                  false);
        }
    }

    /**
     * Schedules a shutdown check unless the current session is a guest session.
     */
    public void scheduleShutdownIfNeeded()
    {
        MediaHandle session=AppState.appData.session;
        if(!(session instanceof GuestAccount))
        {
            scheduleShutdownCheck(session);
        }
    }

    public final void scheduleShutdownCheck(MediaHandle session)
    {
        try
        {
            if (false)
            {
                throw (JSONException) null;
            }

            /* Schedule a shutdown check, passing along the recorded shortcut (if any) and the
             * shutdown parameters. */
            final ShortcutSpec recorded = StartScreenManager.getInstance()
                    .getRecordedConfig();
            ShutdownService.scheduleShutdownCheck(getApplicationContext(),
                    60000L,
                    session.path,
                    (recorded != null) ?
                            recorded.name :
                            null,
                    StartScreenManager.getInstance()
                            .toJSON(),
                    UiHelper.getInstanceOrDefault()
                            .toJSON());
        }
        catch (final JSONException je)
        {
            CrashReporter.report((Exception) je,
                    Collections.singletonMap("Exception scheduleShutdownCheck ",
                            com.dortevik.App.class.getCanonicalName()));
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
