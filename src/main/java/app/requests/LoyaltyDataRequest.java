/*
 * Fetches loyalty data and, on a successful reply, parses the JSON message into a points count and
 * three lists: offers, purchased rewards and redeemed rewards. Each is stored on the shared
 * DataStore from AppState.environment, and each list is wrapped in a BillPayState. A missing
 * top-level key yields zero points or an empty list rather than an error, so a partial reply still
 * replaces every field. A failed reply leaves the store untouched.
 */
package app.requests;

import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.core.data.model.BillPayState;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;
import app.core.common.platform.loyalty.model.Offer;
import rewards.model.RedeemedReward;
import rewards.model.RedemptionReward;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoyaltyDataRequest extends SamiCall<ApiResponse2> {
    public LoyaltyDataRequest() {
        super(2);
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {
        BasicRequest request = new BasicRequest(requestParams);

        Map<String, String> postParams = HttpHelper.postJsonRequest("loyaltydata", AppState.getSessionParams(request));

        final ApiResponse2 response = new ApiResponse2(postParams, false);
        if (response.isSuccessful()) {
            JSONObject jsonObject = new JSONObject(response.getMessage());

            // points defaults to 0 when absent; for example, a reply of {"myoffers":[]} sets
            // revision to 0 and stores an empty offers list.
            int revision;
            if (jsonObject.has("points")) {
                revision = jsonObject.getInt("points");
            } else {
                revision = 0;
            }

            List<Offer> bookings;
            List<RedemptionReward> reviews;
            List<RedeemedReward> drafts;

            DataStore environment = (DataStore) AppState.environment;
            // Points are written before the lists are parsed, so a JSON error in a later array
            // leaves the new revision stored next to the older lists.
            environment.revision = revision;

            if (jsonObject.has("myoffers")) {
                JSONArray offersArray = jsonObject.getJSONArray("myoffers");
                bookings = new ArrayList<>(offersArray.length());
                for (int i = 0; i < offersArray.length(); i++) {
                    bookings.add(new Offer(offersArray.getJSONObject(i)));
                }
            } else {
                bookings = new ArrayList<>(0);
            }

            environment.bookings = new BillPayState(bookings);
            // purchased and redeemed both sit under myrewards. If myrewards exists but lacks
            // either array, getJSONArray throws, and through @SneakyThrows the exception leaves
            // buildResult.
            if (jsonObject.has("myrewards")) {
                JSONArray rewardsArray = jsonObject.getJSONObject("myrewards").getJSONArray("purchased");
                reviews = new ArrayList<>(rewardsArray.length());
                for (int i = 0; i < rewardsArray.length(); i++) {
                    reviews.add(new RedemptionReward(rewardsArray.getJSONObject(i)));
                }
            } else {
                reviews = new ArrayList<>(0);
            }

            // environment is read again from AppState before each write, so each assignment goes
            // to whatever object AppState.environment holds at that moment.
            environment = (DataStore) AppState.environment;
            environment.reviews = new BillPayState(reviews);
            if (jsonObject.has("myrewards")) {
                JSONArray redeemedArray = jsonObject.getJSONObject("myrewards").getJSONArray("redeemed");
                drafts = new ArrayList<>(redeemedArray.length());
                for (int i = 0; i < redeemedArray.length(); i++) {
                    drafts.add(new RedeemedReward(redeemedArray.getJSONObject(i)));
                }
            } else {
                drafts = new ArrayList<>(0);
            }

            environment = (DataStore) AppState.environment;
            environment.drafts = new BillPayState(drafts);

            return response;
        }
        return response;
    }
}
