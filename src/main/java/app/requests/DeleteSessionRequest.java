/*
 * Ends a session on the server after first reporting the session's activity. buildResult collects
 * the start screen's recorded shortcut and its JSON, but only when marketing resources are loaded,
 * along with the UI log sink's events. It sends these through recordSessionInfo, then posts
 * deletesession in a finally block, so deletion is attempted even if recording throws. The start
 * screen counters are reset afterwards.
 */
package app.requests;

import api.request.SessionInfoRequest;
import api.request.params.RequestParams;
import app.branding.StartScreenManager;
import app.data.AppState;
import app.net.security.HttpHelper;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;
import app.sami.calls.SamiCall;
import app.shortcut.ShortcutSpec;
import app.ui.util.UiHelper;
import app.core.api.model.response.ApiResponse2;

import java.io.IOException;
import java.util.Map;

/**
 * Sami call that is responsible to delete current session and record session activity
 *
 */
public class DeleteSessionRequest extends SamiCall<ApiResponse2> {
    public final String sessionId;


    /**
     * Creates an instance of {@link DeleteSessionRequest}
     *
     * @param sessionId the session to be deleted
     */
    public DeleteSessionRequest(String sessionId) {
        super(99907);
        this.sessionId = sessionId;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        ApiResponse2 response = null;
        // This stays null when ResourceResolver has no resources. In that case shortcutName below
        // is null and startScreenJson is an empty string.
        StartScreenManager startScreenManager = null;
        final MarketingManager marketingManager = ResourceResolver.instance.resources;
        if (marketingManager != null) {
            startScreenManager = StartScreenManager.getInstance();
        }

        ShortcutSpec shortcutSpec = null;
        if (startScreenManager != null) {
            shortcutSpec = startScreenManager.getRecordedConfig();
        }

        SessionInfoRequest sessionInfoRequest = new SessionInfoRequest(requestParams);
        final String shortcutName = (shortcutSpec == null)?null: shortcutSpec.name;
        final String startScreenJson = (startScreenManager == null)?"":startScreenManager.toJson();
        final String eventData = UiHelper.getLogSink().toJson();
        try {
            response = sessionInfoRequest.recordSessionInfo(sessionId,
                    shortcutName,
                    startScreenJson,
                    eventData);
        } finally {
            // If recordSessionInfo threw, its exception still propagates once this block finishes,
            // so resetCounts below is skipped.
            try {
                final Map<String, String> apiParams = AppState.getSessionParams(sessionInfoRequest);
                apiParams.put("session", this.sessionId);
                // The delete response replaces the recording response, so the caller receives the
                // delete status. If the delete post throws an IOException, response keeps whatever
                // recording returned.
                response = new ApiResponse2(HttpHelper.postJsonRequest("deletesession", apiParams), false);
            } catch (Exception e) {
                // I/O failures while deleting the session are ignored; anything else propagates.
                if (!(e instanceof IOException)) {
                    throw e;
                }
            }
        }
        // This is reached only when neither the recording nor the delete step propagated an
        // exception.
        if (startScreenManager != null) {
            startScreenManager.resetCounts();
        }
        return response;
    }
}
