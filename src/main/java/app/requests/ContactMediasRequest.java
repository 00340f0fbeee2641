/*
 * Fetches the organization's contact media list from contactmedias. On success it turns the
 * reply's top-level JSON array into a ContactList, stored in the response extras under the
 * ORGANIZATION_CONTACT_MEDIAS key. Each array element wraps its data in an
 * organizationcontactmedia field that is read as a string and parsed again before its fields are
 * copied into a Contact. One malformed element aborts the whole parse, and its JSONException is
 * rethrown.
 */
package app.requests;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.AppState;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.model.product.Contact;
import app.model.product.ContactList;
import app.core.api.model.response.ApiResponse2;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;

public class ContactMediasRequest extends SamiCall<ApiResponse2> {

    public ContactMediasRequest() {
        super(1);
        this.timeoutMs = 104;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {
        try {
            // Build request parameters
            BasicRequest ctx = new BasicRequest(params);
            Map<String, String> p = AppState.getSessionParams(ctx);

            // Build request
            ApiResponse2 apiResponse = new ApiResponse2(HttpHelper.postJsonRequest("contactmedias", p), false);

            // If request was successful, parse out the list of contact medias
            if (apiResponse.isSuccess()) {
                Bundle extras = new Bundle();
                ContactList contactList = new ContactList();

                // The body must be a JSON array; an empty array still produces extras holding a
                // ContactList with an empty list.
                JSONArray jsonAModel = new JSONArray(apiResponse.getBody());
                ArrayList<Contact> list = new ArrayList<>();
                for (int i = 0; i < jsonAModel.length(); i++) {
                    JSONObject jsonBModel = jsonAModel.getJSONObject(i);

                    // Parse the wrapped contact media object
                    JSONObject inner = new JSONObject(jsonBModel.getString("organizationcontactmedia"));

                    Contact c = new Contact();

                    // Each Contact field comes from one key of the inner object: id, name, phone,
                    // email and address in that order.
                    c.id = UiHelper.optStringOrNull(inner, "mycontactmediatype");
                    c.name = UiHelper.optStringOrNull(inner, "name_contactmediatype");
                    c.phone = UiHelper.optStringOrNull(inner, "contactmedia_data");
                    c.email = UiHelper.optStringOrNull(inner, "text2display");
                    c.address = UiHelper.optStringOrNull(inner, "optional_text");

                    list.add(c);
                }

                // Add the contact list to the response
                contactList.contacts = list;
                extras.putSerializable("com.dortevik.intent.extra.ORGANIZATION_CONTACT_MEDIAS", contactList);

                // Set extras
                apiResponse.extras = extras;
            }

            // Return the request object
            return apiResponse;
        } catch (JSONException e) {
            // The JSONException escapes unwrapped through the erased cast.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
