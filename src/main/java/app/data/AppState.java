package app.data;

import app.model.media.MediaHandle;
import app.model.media.impl.GuestAccount;
import app.model.media.impl.PendingMedia;
import app.model.media.impl.ReadyMedia;
import app.data.core.settings.language.source.ProviderApi;
import app.dormancy.DormancyReceiver;
import api.request.BaseRequest;
import app.idling.AppContext;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Contains global state data
 *
 */
public class AppState {

    public static Environment2 environment;

    /**
     * Must be set before refresh or updateSession is called, because AppData#updateState reads its
     * fields in every branch.
     */
    public static DormancyReceiver updater;

    /** App data state holding keys and values. */
    public static AppData appData;

    /** List of listeners that react when the session changes. */
    public static List<StateListener> listeners = new LinkedList<StateListener>();

    /**
     * Called whenever a new session is obtained.
     */
    public static void refresh() {
        // A guest handle is never PendingMedia or ReadyMedia, so this stops the dormancy timers if
        // they were running.
        appData.updateState(new GuestAccount(), updater);

        for (StateListener listener : listeners) {
            listener.onEformChanged(appData.session);
        }
    }

    /** Builds a new map of the parameters common to all requests, loading lazy values as needed. */
    public static Map<String, String> getBaseParams() {
        // At most 13 keys are put here. getSessionParams adds more to the same map.
        HashMap<String, String> params = new HashMap<String, String>(13);
        String appVersion = appData.appVersion;
        // Checked first, so nothing is loaded from resources when the version is missing.
        if (appVersion == null) {
            throw new IllegalStateException("must set the app version number. see AppData#setAppVersionExternalId(String)");
        }
        params.put("version", appVersion);
        if (appData.build == null) {
            appData.build = AppContext.getInstance().context.getResources().getString(ResourceIds.app_build);
        }
        params.put("build", appData.build);
        // org, cms_route, content_prefix and image_prefix may be null. HashMap keeps such keys
        // with a null value rather than dropping them.
        params.put("org", appData.org);
        if (appData.appExternalId == null) {
            appData.appExternalId = AppContext.getInstance().context.getResources().getString(ResourceIds.app_external_id);
        }
        params.put("appexternalid", appData.appExternalId);
        // The same value is sent under both "version" and "appversionexternalid".
        params.put("appversionexternalid", appVersion);
        if (appData.deviceExternalId == null) {
            // An unset device id falls back to this fixed value and is stored, so later calls
            // reuse it.
            appData.deviceExternalId = "4";
        }
        params.put("deviceexternalid", appData.deviceExternalId);
        params.put("did", appData.getDid());
        if (appData.serviceVersionId == null) {
            appData.serviceVersionId = AppContext.getInstance().context.getResources().getString(ResourceIds.service_version_id);
        }
        params.put("serviceversion_id", appData.serviceVersionId);
        params.put("language_code", ProviderApi.getLanguageCode());
        params.put("cms_route", appData.cmsRoute);
        params.put("content_prefix", appData.contentPrefix);
        params.put("image_prefix", appData.imagePrefix);
        if (appData.isWearable) {
            // The key is absent, rather than "false", when the app is not running as a wearable.
            params.put("is_wearable", "true");
        }
        return params;
    }

    /**
     * Replaces the session with one for {@code newCustomerPath}.
     *
     * @param newCustomerPath The path of the new session.
     * @param containerResponse Whether the new session is a {@link ReadyMedia} rather than a {@link PendingMedia}.
     */
    public static void updateSession(String newCustomerPath, boolean containerResponse) {
        MediaHandle media;
        if (containerResponse) {
            // true gives a ReadyMedia and false gives a PendingMedia. Both count as connected and
            // start the dormancy timers.
            media = new ReadyMedia(newCustomerPath);
        } else {
            media = new PendingMedia(newCustomerPath);
        }

        appData.updateState(media, updater);

        for (StateListener listener : listeners) {
            listener.onEformChanged(appData.session);
        }
    }

    /**
     * Obtains the base parameters together with the session parameters and those of the request.
     *
     * <p>Requires an existing appData.session.
     *
     * @param caller The request whose own parameters are added.
     *
     * @return The full list of arguments for the call.
     */
    public static Map<String, String> getSessionParams(BaseRequest caller) {
        Map<String, String> baseParams = getBaseParams();

        String oldAndroidId = appData.getAndroidId();
        baseParams.put("olddid", oldAndroidId);
        baseParams.put("osversion", appData.osVersion);
        // Throws NullPointerException if no session has been set yet by refresh or updateSession.
        baseParams.put("session", appData.session.path);
        // The request's own parameters are added last, so they replace any base or session entry
        // with the same key.
        baseParams.putAll(caller.parameters.toMap());

        return baseParams;
    }

    /**
     * Listener notified when the session changes.
     */
    public interface StateListener {
        /**
         * Called after the session has been replaced.
         * @param session The new session.
         */
        public void onEformChanged(MediaHandle session);
    }
}
