/*
 * Fetches the "ralrovel_customers" list and builds a Contact for each entry in the body's
 * "customers" array, returning the list in an ApiResponse. A failed reply yields an ApiResponse
 * with an empty list and no parsing. When the result reports success, the list is also stored as
 * contacts on the app-wide StatementPreferences. This call therefore updates shared state as well
 * as returning data.
 */
package app.requests;

import com.dortevik.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppState;
import e.f.f.j.payments.Contact;
import e.f.f.j.payments.StatementPreferences;
import app.core.api.model.response.ApiResponse;
import app.core.api.model.response.ApiResponse2;
import app.net.security.HttpHelper;
import api.request.PaymentRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import lombok.SneakyThrows;
import shared.parsing.JsonParsers;
import app.ui.util.UiHelper;

public class RalrovelCustomersRequest extends SamiCall
{
    public RalrovelCustomersRequest()
    {
        super(11);
        timeoutMs = 104;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(final RequestParams requestParams)
    {
        final PaymentRequest pr = new PaymentRequest(requestParams);

        final Map<String, String> params = AppState.getSessionParams(pr);

        final Map<String, String> json = HttpHelper.postJsonRequest("ralrovel_customers", params);

        final ApiResponse2 response = new ApiResponse2(json, true);

        ApiResponse result;

        if (response.isSuccessful())
        {
            final String body = response.getBody();
            final JSONObject jsobj = new JSONObject(body);
            final JSONArray contacts = (jsobj.getJSONArray("customers"));
            final List<Contact> contactList = new ArrayList<>();

            for (int i = 0; i < contacts.length(); i++)
            {
                final JSONObject item = contacts.getJSONObject(i);
                final Contact.ContactBuilder b = new Contact.ContactBuilder();

                // id, firstname, lastname and login are required, and getString throws when any of
                // them is missing, which aborts the whole list. email and phone become null when
                // absent or JSON null, and company goes through optStringOrNull into name.
                b.id = item.getString("id");
                b.firstName = item.getString("firstname");
                b.lastName = item.getString("lastname");
                b.login = item.getString("login");
                b.email = item.isNull("email") ? null : item.getString("email");
                b.phone = item.isNull("phone") ? null : item.getString("phone");
                b.address = JsonParsers.parseAddress(item);
                b.name = UiHelper.optStringOrNull(item, "company");

                contactList.add(new Contact(b));
            }

            result = new ApiResponse<>(response, contactList);
        }
        else
        {
            final List<Contact> contactList = new ArrayList<>();

            result = new ApiResponse<>(response, contactList);
        }

        if (result.isSuccessful())
        {
            // The assignment below replaces any earlier contacts list on the shared preferences
            // object rather than merging with it.
            final App myApp = App.sharedInstance;

            final StatementPreferences statementPreferences = myApp.appConfig.statusHolder.value;

            //noinspection unchecked
            statementPreferences.contacts = result.items;
        }

        return result;
    }
}
