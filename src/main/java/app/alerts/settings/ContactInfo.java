/*
 * Email and phone contact details for alerts. hasContact is true when either value is non-empty,
 * and isRestricted is true when the contact is verified or opted out.
 */
package app.alerts.settings;

import android.text.TextUtils;

import java.io.Serializable;

public class ContactInfo implements Serializable {
    public String email;
    public String label;
    public boolean verified = false;
    public String phone = "";
    public String code = "";
    public boolean optedOut = false;
    public boolean locked = false;

    public boolean hasContact() {
        return (email != null && !TextUtils.isEmpty(email)) || (phone != null && !TextUtils.isEmpty(phone));
    }

    public boolean isRestricted() {
        return verified || optedOut;
    }
}
