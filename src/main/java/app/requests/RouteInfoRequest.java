/*
 * Loads the route configuration that points the app at its content, feature, image, web view and
 * Sami API locations. buildResult reads the route address from the default shared preferences,
 * falls back to a built-in address, and fetches it with an empty query. On success it parses the
 * JSON body's prefix strings into Uris on a new MediaSet, together with the org id, the Sami
 * version and an optional idp_prefix. The MediaSet, or null on failure, is wrapped in an
 * ObjectResponse and also stored in its extras.
 */
package app.requests;

import android.net.Uri;

import androidx.preference.PreferenceManager;

import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.model.media.MediaSet;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.idling.AppContext;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * Call to fetch the route configuration.
 *
 * @see MediaSet
 */
public class RouteInfoRequest extends SamiCall<ApiResponse2> {

    public RouteInfoRequest() {
        super(1008);
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        try {
            final BasicRequest params = new BasicRequest(requestParams);
            // The setting route_url points the app at another route server, e.g. a stand-in on this machine.
            final Uri configUri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(AppContext.context)
                    .getString("route_url", "https://routes.example/route/client-80/android.json"));

            // The route fetch carries no session or other query parameters. Collections.emptyMap
            // is immutable, so nothing can be added to it afterwards.
            final Map<String, String> apiParams = Collections.emptyMap();

            final ApiResponse2 response = new ApiResponse2(HttpHelper.fetchWithQuery(configUri, apiParams), false);

            MediaSet mediaSet = null;
            if (response.isSuccess()) {
                final JSONObject json = new JSONObject(response.getBody());
                mediaSet = new MediaSet();
                // getString throws JSONException when any required key is missing. That aborts the
                // whole call through sneakyThrow rather than returning a partly filled MediaSet.
                mediaSet.contentUri = Uri.parse(json.getString("content_prefix"));
                mediaSet.orgFeatureUri = Uri.parse(json.getString("feature_prefix"));
                mediaSet.imageUri = Uri.parse(json.getString("image_prefix"));
                mediaSet.htmlUri = Uri.parse(json.getString("image_prefix"));
                mediaSet.samiUri = Uri.parse(json.getString("sami_prefix"));
                mediaSet.webViewUri = Uri.parse(json.getString("webview_prefix"));
                mediaSet.orgId = json.getString("org");
                mediaSet.samiVersion = json.getString("sami_version");
                final JSONObject addParams = json.optJSONObject("additional_params");
                if(addParams != null) {
                    // optString returns an empty string when idp_prefix is absent. So
                    // reservedValue is set whenever additional_params exists, and stays untouched
                    // otherwise.
                    mediaSet.reservedValue = addParams.optString("idp_prefix");
                }
            }

            final ObjectResponse<MediaSet> result = new ObjectResponse<>(response, mediaSet);
            // After a failed fetch result.data is null, so a null is stored under this key.
            result.getExtras().putSerializable("com.dortevik.intent.extra.ROUTE_INFO", (Serializable) result.data);
            return result;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because the cast to T is erased, the throwable passes through unchanged and the method
        // never returns normally.
        throw (T) thrown;
    }
}
