package app.core.data.model.p2p;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A full P2P payee, reached by email or phone.
 */
public class Payee implements Serializable {

    public final String id;
    public final String name;
    /** The email address or phone number. */
    public final String contact;
    /** The same value as {@link #contact}. */
    public final String address;
    public final RecipientType type;
    public final boolean isEmail;
    public final boolean hasContactEntry;

    public Payee(String id, String name, String contact, RecipientType type) {
        this.id = id;
        this.name = name;
        this.contact = contact;
        this.address = contact;
        this.type = type;
        this.isEmail = type == RecipientType.EMAIL;
        this.hasContactEntry = contact != null && !contact.isEmpty();
    }

    /**
     * Reads {id, name, contact, type ("EMAIL" or "PHONE")}.
     */
    public Payee(JSONObject json) {
        this(json.optString("id", null), json.optString("name", null), json.optString("contact", null),
                RecipientType.valueOf(json.optString("type", RecipientType.EMAIL.name())));
    }
}
