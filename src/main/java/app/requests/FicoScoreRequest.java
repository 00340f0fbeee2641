/*
 * Loads the credit score screen content and, on success, maps its JSON object into a
 * ScheduleRecord stored in the response's Bundle. It then records the refresh time in the
 * DataStore. Each reason becomes a ScheduleAttachment and each additional disclosure becomes a
 * tag. Failed replies skip all parsing and leave the refresh time untouched.
 */
package app.requests;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.schedule.model.ScheduleAttachment;
import app.schedule.model.ScheduleRecord;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;
import app.sami.calls.SamiCall;
import lombok.SneakyThrows;

public class FicoScoreRequest extends SamiCall<ApiResponse2>
{
    public FicoScoreRequest()
    {
        super(1);
        timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(final RequestParams requestParams)
    {
        ApiResponse2 response;

        final BasicRequest ficoReq = new BasicRequest(requestParams);

        final Map<String, String> json = HttpHelper.postJsonRequest("fico_score", AppState.getSessionParams(ficoReq));

        response = new ApiResponse2(json, false);

        if (response.isSuccessful())
        {
            Bundle bundle = response.getBundle();

            JSONObject jsobj = new JSONObject(response.getBody());

            ScheduleRecord record = new ScheduleRecord();

            jsobj.optInt("score");

            // Each JSON key lands in a record field with an unrelated name, so readers of this
            // bundle entry must use the same mapping. For example, "score_image" is read back from
            // title and "meter_image" from description.
            record.type = UiHelper.optStringOrNull(jsobj, "disclosure_text");

            record.title = UiHelper.optStringOrNull(jsobj, "score_image");

            record.description = UiHelper.optStringOrNull(jsobj, "meter_image");

            // getJSONArray throws when "reasons" is missing or is not an array, so that key is
            // required. The string fields are optional and become null when absent.
            JSONArray associatedaccounts = jsobj.getJSONArray("reasons");

            ArrayList<ScheduleAttachment> attachmentList = new ArrayList<>();

            for (int i = 0; i < associatedaccounts.length(); i++)
            {
                ScheduleAttachment scheduleAttachment = new ScheduleAttachment();

                JSONObject reeason = associatedaccounts.getJSONObject(i);

                reeason.optInt("code");

                // For each reason, "reason" goes to name, "description" goes to url and
                // "keep_in_mind" goes to mimeType.
                scheduleAttachment.name = UiHelper.optStringOrNull(reeason, "reason");

                scheduleAttachment.url = UiHelper.optStringOrNull(reeason, "description");

                scheduleAttachment.mimeType = UiHelper.optStringOrNull(reeason, "keep_in_mind");

                attachmentList.add(scheduleAttachment);
            }

            record.attachments = attachmentList;

            record.startDate = UiHelper.optStringOrNull(jsobj, "congratulations_header");

            record.endDate = UiHelper.optStringOrNull(jsobj, "congratulations_message");

            record.status = UiHelper.optStringOrNull(jsobj, "reasons_header");

            // Like reasons, additional_disclosures must be present as an array or getJSONArray
            // throws. Each element is read with getString.
            JSONArray otherTags = jsobj.getJSONArray("additional_disclosures");

            record.tags = new ArrayList<>();

            if (otherTags != null)
            {
                for (int i = 0; i < otherTags.length(); i++)
                {
                    record.tags.add(otherTags.getString(i));
                }
            }

            bundle.putSerializable("com.dortevik.intent.extra.fico.SCORE_CONFIGURATION", record);

            final DataStore dataStore = (DataStore) AppState.environment;

            // elapsedRealtime is the monotonic time since boot in milliseconds, so the stored
            // stamp can only be compared with other elapsedRealtime readings, not with wall-clock
            // time.
            dataStore.setLastProductRefreshFicoScore(SystemClock.elapsedRealtime());
        }

        return response;
    }
}
