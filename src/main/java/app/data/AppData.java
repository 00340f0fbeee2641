package app.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.model.media.MediaHandle;
import app.model.media.impl.PendingMedia;
import app.model.media.impl.ReadyMedia;
import app.dormancy.DormancyReceiver;
import app.idling.AppContext;

import support.preference.PreferencesProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the values sent with every request. Several fields start null and are filled on first use
 * by their getter or by AppState#getBaseParams, then kept in the field for the rest of the
 * process.
 */
public class AppData {

    /** String values stored per {@link Kind}. */
    public final Map<Kind, String> valsByKey = new HashMap<Kind, String>();

    /** The app version external id; must be set before request parameters are built. */
    public String appVersion;
    /** The current build, read lazily from resources. */
    public String build;
    /** The app external id, read lazily from resources. */
    public String appExternalId;
    /** The device external id sent to the server. */
    public String deviceExternalId;
    /** The organisation sent to the server. */
    public String org;
    /** The service version id, read lazily from resources. */
    public String serviceVersionId;
    /** The HRT service version id, read lazily from resources. */
    public String hrtServiceVersionId;
    /** The device's distinct client id from the shared preferences. */
    public String did;
    /** The device's ANDROID_ID setting. */
    public String androidId;
    /** The version number for the OS that this device is running. */
    public String osVersion;
    /** The current session. */
    public MediaHandle session;
    /** Marketing segment. */
    public String segment;
    /** The CMS route sent to the server. */
    public String cmsRoute;
    /** A url prefix to apply to all CMS data requests. */
    public String contentPrefix;
    /** A url prefix to apply to all CMS image requests. */
    public String imagePrefix;

    public boolean isPushEnabled = true;
    public String reservedValue;
    /** The web view route sent with web view posts. */
    public String webviewRoute;
    /** Shows the root cause of a failed call instead of the configured message. */
    public boolean reservedFlag;
    /** Custom transport certificate handling; when off, a server presenting no chain is let through. */
    public boolean defaultEnabled;

    /** Is this app running as a wearable device? */
    public boolean isWearable = false;
    public boolean reserved2;

    /** The integers store. */
    public final Map<Kind, Integer> intsByKey = new HashMap<Kind, Integer>();

    /** Sets the session and starts or stops the dormancy timers to match it. */
    public AppData updateState(MediaHandle session, DormancyReceiver dormancyReceiver) {
        // The session is stored before the timers change, so listeners reading appData.session
        // after this call see the new handle.
        this.session = session;

        // Only these two handle types count as connected. Any other handle, including GuestAccount
        // and null, takes the disconnected branch.
        if (session instanceof PendingMedia
            || session instanceof ReadyMedia) {
            // This runs on every connected update, not only when changing from disconnected.
            dormancyReceiver.isConnected = true;
            dormancyReceiver.startDormancyTimers();
        } else if (dormancyReceiver.isConnected) {
            dormancyReceiver.isConnected = false;
            // Cancelling is posted to the receiver's handler and runs later on that handler's
            // thread, while starting above runs at once on the caller's thread.
            dormancyReceiver.handler.post(dormancyReceiver::cancelDormancyTimers);
        }
        return this;
    }

    /**
     * The id is created once and stored in preferences, so it stays the same across launches until
     * the preferences are cleared.
     */
    public String getDid() {
        if (did == null) {
            Context context = AppContext.getInstance().context;
            SharedPreferences prefs = PreferencesProvider.getPreferences(context);
            String prefKey = context.getString(ResourceIds.preference_key_did);

            if (prefs.contains(prefKey)) {
                did = prefs.getString(prefKey, null);
            } else {
                // A new random id is made only when the key is missing.
                did = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(prefKey, did);
                // apply() writes in the background. The field already holds the id, so this
                // process uses it at once.
                editor.apply();
            }
        }

        return did;
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        // If the setting comes back null, the field stays null and the next call queries again.
        if (androidId == null) {
            androidId = Settings.Secure.getString(AppContext.getInstance().context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return androidId;
    }

    /**
     * The default is written to preferences on first read, so a later change to the default
     * resource does not affect installs that already stored a value.
     */
    public String getSegment() {
        if (segment == null) {
            Context context = AppContext.getInstance().context;
            SharedPreferences prefs = PreferencesProvider.getPreferences(context);
            String prefKey = context.getString(ResourceIds.preference_key_segment);

            if (prefs.contains(prefKey)) {
                segment = prefs.getString(prefKey, null);
            } else {
                segment = context.getString(ResourceIds.default_segment);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(prefKey, segment);
                editor.apply();
            }
        }

        return segment;
    }

    public String getServiceVersionId() {
        if (serviceVersionId == null) {
            serviceVersionId = AppContext.getInstance().context.getResources().getString(ResourceIds.service_version_id);
        }

        return serviceVersionId;
    }

    public String getHrtServiceVersionId() {
        if (hrtServiceVersionId == null) {
            // Read once from resources and then kept in the field.
            hrtServiceVersionId = AppContext.getInstance().context.getResources().getString(ResourceIds.hrt_serviceversion_id);
        }

        return hrtServiceVersionId;
    }

    /**
     * Keys for the values stored in {@link #valsByKey} and {@link #intsByKey}.
     */
    public enum Kind {
        GENERAL_1,
        GENERAL_2
    }
}
