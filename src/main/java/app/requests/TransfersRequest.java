/*
 * Loads scheduled and historical transfers from the transfers endpoint and resolves account
 * references against the account summaries held in the app config. From these it builds an
 * OccurrenceIndex stored in the DataStore's serviceRoster. Besides the transfer details, the index
 * gets per-field edit settings from field_attributes, delete option strings and credit card
 * recurring transfer flags. After the roster is replaced, the store's message index is rebuilt; on
 * a failed call neither is touched and the response is returned as is.
 */
package app.requests;

import com.dortevik.App;

import app.data.AppState;
import app.data.ResourceIds;
import app.core.data.model.BillPayState;
import e.f.f.j.account.AccountSummary;
import app.core.api.model.response.ApiResponse;
import app.schedule.query.OccurrenceFlags;
import app.schedule.query.OccurrenceIndex;
import app.schedule.query.OccurrenceSummary;
import app.schedule.query.ScheduleDetails;
import app.schedule.parse.ScheduleParser;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.core.data.store.DataStore;
import app.idling.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TransfersRequest extends SamiCall<ApiResponse> {

    public TransfersRequest() {
        super(1);
        timeoutMs = 104;
    }

    @Override
    public ApiResponse buildResult(RequestParams requestParams) {
        try {
            final BasicRequest request = new BasicRequest(requestParams);
            final BillPayState config = App.sharedInstance.appConfig.getAll();
            final Map<String, String> params = AppState.getSessionParams(request);
            // Fails fast with a NullPointerException before any request when no app context
            // exists, because the next line reads a string resource through it.
            if (AppContext.getInstance() == null) {
                throw new NullPointerException();
            }
            params.put("serviceversion_id", AppContext.context.getResources().getString(ResourceIds.transfers_serviceversionid));
            params.put("numberoftransactions", "100");
            ApiResponse response = new ApiResponse(HttpHelper.postJsonRequest("transfers", params), false);
            if (response.isSuccessful()) {
                Map<String, AccountSummary> masterAccounts = new HashMap<>();
                // config.value is cast to an iterable of AccountSummary. The two maps index the
                // same accounts by account number and by internal id, and on a duplicate key the
                // later account wins.
                for (Object account : (Iterable<?>) config.value) {
                    masterAccounts.put(((AccountSummary) account).getAccountNumber(), (AccountSummary) account);
                }
                Map<String, AccountSummary> accountsByInternalId = new HashMap<>();
                for (Object account : (Iterable<?>) config.value) {
                    accountsByInternalId.put(((AccountSummary) account).getInternalId(), (AccountSummary) account);
                }
                final JSONObject jsonResponse = new JSONObject(response.getBody());
                OccurrenceIndex index = new OccurrenceIndex();
                // Both arrays are required. Scheduled transfers come first in details, followed by
                // historical ones.
                List<ScheduleDetails> scheduled = ScheduleParser.parseSchedules(jsonResponse.getJSONArray("scheduled_transfers"), masterAccounts, accountsByInternalId);
                List<ScheduleDetails> history = ScheduleParser.parseSchedules(jsonResponse.getJSONArray("historical_transfers"), masterAccounts, accountsByInternalId);
                List<ScheduleDetails> details = new ArrayList<>();
                details.addAll(scheduled);
                details.addAll(history);
                // index.details gets its own copy of the combined list.
                index.details = new ArrayList<>(details);
                /*
                    Read the individual occurrence field settings and convert them to a little more logical format
                 */
                JSONObject ffJson = jsonResponse.optJSONObject("field_attributes");
                if (ffJson != null) {
                    List<OccurrenceSummary> fieldFlags = new ArrayList<>();
                    JSONObject fieldFlagJson;
                    OccurrenceSummary.Builder builder;
                    for (Iterator<String> iterator = ffJson.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        fieldFlagJson = ffJson.getJSONObject(key);
                        /*
                                True when the response omits the is_editable_on_update flag
                         */
                        boolean editableOnCreate = !fieldFlagJson.has("is_editable_on_update");
                        // optBoolean defaults to false. So {} gives editableOnCreate true and
                        // editable false, while {"is_editable_on_update": true} gives false and
                        // true.
                        boolean editable = fieldFlagJson.optBoolean("is_editable_on_update");
                        // A missing max_limit becomes -1 and is stored as the builder's sequence.
                        int limit = fieldFlagJson.optInt("max_limit", -1);
                        builder = new OccurrenceSummary.Builder();
                        int action;
                        // Several field keys share the same action code. Any key not listed throws
                        // and, through sneakyThrow, fails the whole request even though the call
                        // itself succeeded, so a new field name from the server is accepted only
                        // once it has a case here.
                        switch (key) {
                            case "start_date":
                                action = 2;
                                break;
                            case "end_date":
                                action = 3;
                                break;
                            case "transfer_option":
                                action = 6;
                                break;
                            case "amount":
                                action = 5;
                                break;
                            case "total_transfers":
                                action = 3;
                                break;
                            case "to_acct":
                                action = 1;
                                break;
                            case "recurring_frequency":
                                action = 3;
                                break;
                            case "memo":
                                action = 4;
                                break;
                            case "recurring_terminate_option":
                                action = 3;
                                break;
                            case "from_account":
                                action = 0;
                                break;
                            default:
                                throw new RuntimeException("Unknown field option provided for " + key);
                        }
                        builder.action = action;
                        builder.sequence = limit;
                        builder.flags = new OccurrenceSummary.OccurrenceOptions(editableOnCreate, editable);
                        // A missing is_required_for_scheduled_recurring gives pending false.
                        builder.pending = fieldFlagJson.optBoolean("is_required_for_scheduled_recurring");
                        fieldFlags.add(builder.build());
                    }
                    // Without field_attributes, occurrences is never assigned here.
                    index.occurrences = fieldFlags;
                }
                // delete_option is optional. When present, each entry is read as a string, in
                // order, into tags.
                JSONArray deleteOptionArray = jsonResponse.optJSONArray("delete_option");
                if (deleteOptionArray != null) {
                    List<String> deleteOptions = new ArrayList<>();
                    for (int i = 0; i < deleteOptionArray.length(); i++) {
                        deleteOptions.add(deleteOptionArray.getString(i));
                    }
                    index.tags = new ArrayList<>(deleteOptions);
                }
                JSONObject transferLimits = jsonResponse.optJSONObject("cc_recurring_transfer_options");
                OccurrenceFlags flags = new OccurrenceFlags();
                // An absent options object allows both directions. A present object with a key
                // missing turns that flag off, since optBoolean defaults to false. The from_cc
                // flag goes to pastDue and the to_cc flag to isLast.
                if (transferLimits != null) {
                    flags.pastDue = transferLimits.optBoolean("recurring_transfer_from_cc_allowed");
                    flags.isLast = transferLimits.optBoolean("recurring_transfer_to_cc_allowed");
                } else {
                    flags.isLast = true;
                    flags.pastDue = true;
                }
                index.flags = flags;
                // Push the data into the store
                DataStore store = (DataStore) AppState.environment;
                store.serviceRoster = new BillPayState<>(index);
                // Runs only after serviceRoster holds the new index.
                store.messagesByCategory = store.buildMessageIndex();
            }


            return response;
        } catch (Throwable t) {
            // Any throwable, including JSON errors and the unknown-field exception, is rethrown
            // unchanged.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
