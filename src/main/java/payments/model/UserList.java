/*
 * Builds a list of UserProfile objects from a JSON array of user records, reading every field
 * null-safely.
 */
package payments.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserList implements Serializable {
    public List<UserProfile> users;

    /**
     * Each element must be a JSON object. isNull is true for a missing key as well as an explicit
     * null, so either case gives a null string field instead of an exception.
     */
    public UserList(JSONArray usersArray) throws JSONException {
        List<UserProfile> users = new ArrayList<>();

        for (int i = 0; i < usersArray.length(); i++) {
            JSONObject obj = usersArray.getJSONObject(i);
            UserProfile user = new UserProfile();

            user.id = obj.isNull("id") ? null : obj.getString("id");
            String organizationId = obj.isNull("organization_id") ? null:obj.getString("organization_id");
            String username = obj.isNull("login") ? null:obj.getString("login");
            user.firstName = obj.isNull("firstname")?null:obj.getString("firstname");
            user.lastName = obj.isNull("lastname")?null:obj.getString("lastname");
            String phone = obj.isNull("phone")?null:obj.getString("phone");
            user.email = obj.isNull("email")?null:obj.getString("email");
            String streetLn1 = obj.isNull("street1")?null:obj.getString("street1");
            String streetLn2 = obj.isNull("street2")?null:obj.getString("street2");
            String city = obj.isNull("city")?null:obj.getString("city");
            String state = obj.isNull("state")?null:obj.getString("state");
            String zipCode = obj.isNull("zip_code")?null:obj.getString("zip_code");
            String businessId = obj.isNull("business_id")?null:obj.getString("business_id");
            // Absent or null "is_locked" yields false without calling getBoolean; {"is_locked":
            // true} yields true.
            user.isLocked = !obj.isNull("is_locked") && obj.getBoolean("is_locked");
            // Absent or null count yields 0.
            user.invalidLoginCount = obj.isNull("invalid_number_of_logins")? 0 : obj.getInt("invalid_number_of_logins");

            users.add(user);
        }

        this.users = users;
    }

    /**
     * Leaves users null.
     */
    public UserList() {}
}
