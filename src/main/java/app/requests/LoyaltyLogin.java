/*
 * Logs in to the loyalty account through "loyaltylogin" and, on success, spreads the JSON body
 * over shared state. The points total and the offer, purchased-reward and redeemed-reward lists go
 * into the environment DataStore, each list wrapped in a BillPayState. Registration, verification,
 * email and points are copied into the TelviLiaStatus singleton, which is then attached to the
 * response extras. Failed responses return without touching this state.
 */
package app.requests;

import android.os.Bundle;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.data.model.BillPayState;
import app.data.telvilia.TelviLiaStatus;
import app.core.common.platform.loyalty.model.Offer;
import rewards.model.RedeemedReward;
import rewards.model.RedemptionReward;
import app.core.api.model.response.ApiResponse;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;
import lombok.SneakyThrows;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logs the user in to a buzz points account.
 */
public class LoyaltyLogin extends SamiCall<ApiResponse> {

    public LoyaltyLogin() {

        super(8807);
        timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse buildResult(RequestParams params) {

        ApiResponse response = new ApiResponse(HttpHelper.postJsonRequest("loyaltylogin", AppState.getSessionParams(new BasicRequest(params))), false);

        ArrayList<Offer> offers;
        ArrayList<RedemptionReward> purchased;
        ArrayList<RedeemedReward> redeemed;

        if (response.isSuccessful()) {

            JSONObject data = new JSONObject(response.getBody());

            ((DataStore) AppState.environment).revision = data.has("points") ? data.getInt("points") : 0;

            if (data.has("myoffers")) {

                JSONArray offersArray = data.getJSONArray("myoffers");
                // Lists are presized to the array length, and a missing key gives an empty list,
                // so no stored BillPayState wraps null.
                offers = new ArrayList(offersArray.length());

                for (int i = 0; i < offersArray.length(); i++) {

                    offers.add(new Offer(offersArray.getJSONObject(i)));
                }

            } else {

                offers = new ArrayList(0);
            }

            ((DataStore) AppState.environment).bookings = new BillPayState<>(offers);

            // When "myrewards" is present it must hold a "purchased" array, and the redeemed step
            // below also needs a "redeemed" array. Otherwise getJSONArray throws through
            // @SneakyThrows after the earlier lists have already been stored.
            if (data.has("myrewards")) {

                JSONArray purchasedArray = data.getJSONObject("myrewards").getJSONArray("purchased");
                purchased = new ArrayList(purchasedArray.length());

                for (int i = 0; i < purchasedArray.length(); i++) {

                    purchased.add(new RedemptionReward(purchasedArray.getJSONObject(i)));
                }

            } else {

                purchased = new ArrayList(0);
            }

            ((DataStore) AppState.environment).reviews = new BillPayState<>(purchased);

            if (data.has("myrewards")) {

                JSONArray redeemedArray = data.getJSONObject("myrewards").getJSONArray("redeemed");
                redeemed = new ArrayList(redeemedArray.length());

                for (int i = 0; i < redeemedArray.length(); i++) {

                    redeemed.add(new RedeemedReward(redeemedArray.getJSONObject(i)));
                }

            } else {

                redeemed = new ArrayList(0);
            }

            ((DataStore) AppState.environment).drafts = new BillPayState<>(redeemed);
            
            Bundle extras = new Bundle();

            TelviLiaStatus status = TelviLiaStatus.getInstance();

            // The body is parsed a second time for the status fields. registered, verified, email
            // and points are all required here, so a missing one throws after the DataStore lists
            // are set.
            JSONObject statusData = new JSONObject(response.getBody());

            status.enrolled = statusData.getBoolean("registered");
            status.verified = statusData.getBoolean("verified");
            status.email = statusData.getString("email");
            status.points = statusData.getInt("points");
            
            // The extra uses the static TelviLiaStatus.instance field, not the local status
            // variable.
            extras.putSerializable("com.dortevik.intent.extra.BUZZ_POINTS_LOGIN_STATUS", TelviLiaStatus.instance);
            
            response.setExtras(extras);
        }

        return response;
    }
}
