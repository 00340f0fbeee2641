/*
 * Submits a check deposit by posting the account number, the formatted amount and the front and
 * back images, loaded as base64, to remotedepositcapture. On success the accounts holder and the
 * getAll() holder are marked stale. postProcess reports a qualifying rating event when the store
 * is a present RatingManager.
 */
package app.requests;

import com.dortevik.App;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.core.util.format.MoneyParser;
import app.model.transaction.Transaction;
import app.net.security.HttpHelper;
import app.rating.RatingManager;
import app.rating.model.RatingEvent;
import app.sami.calls.SamiCall;
import app.core.data.store.DataStore;
import app.ui.util.UiHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;

import java.util.Map;

public class RemoteDepositCaptureRequest extends SamiCall<ApiResponse2>
{
    public final Transaction depositCheck;

    public RemoteDepositCaptureRequest(Transaction depositCheck) {
        super(2);
        timeoutMs = 102;
        this.depositCheck = depositCheck;
    }

    @Override
    public void postProcess(ApiResponse2 response) {
        RatingManager manager = (RatingManager) App.sharedInstance.getStore();
        if (null != manager) {
            manager.onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public ApiResponse2 buildResult(RequestParams requestParams) {
        BasicRequest rdcRequest = new BasicRequest(requestParams);

        Map<String, String> postParams = AppState.getSessionParams(rdcRequest);
        postParams.put("accountnumber", depositCheck.account.getAccountNumber());
        postParams.put("amount", MoneyParser.format(depositCheck.amount));

        // When status is null, only reference is sent, as checkimagefront. When status is set,
        // status becomes checkimagefront and reference moves to checkimagefrontcolor; for example,
        // status "a" and reference "b" send front=a and frontcolor=b.
        if (depositCheck.status == null) {
            postParams.put("checkimagefront", UiHelper.loadImageAsBase64(depositCheck.reference));
        } else {
            postParams.put("checkimagefront", UiHelper.loadImageAsBase64(depositCheck.status));
            postParams.put("checkimagefrontcolor", UiHelper.loadImageAsBase64(depositCheck.reference));
        }

        // The back side follows the same rule with type and category: category alone when type is
        // null, otherwise type as checkimageback and category as checkimagebackcolor.
        if (depositCheck.type == null) {
            postParams.put("checkimageback", UiHelper.loadImageAsBase64(depositCheck.category));
        } else {
            postParams.put("checkimageback", UiHelper.loadImageAsBase64(depositCheck.type));
            postParams.put("checkimagebackcolor", UiHelper.loadImageAsBase64(depositCheck.category));
        }

        final Map<String, String> result = HttpHelper.postJsonRequest("remotedepositcapture", postParams);
        final ApiResponse2 response = new ApiResponse2(result, true);
        if (!response.isSuccessful()) {
            return response;
        }
        // Reached only on success, so the stale flags are left alone after a failed deposit.
        final DataStore store = App.sharedInstance.appConfig;
        store.accounts.stale = true;
        store.getAll().stale = true;
        return response;
    }
}
