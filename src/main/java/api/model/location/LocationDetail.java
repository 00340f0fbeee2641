package api.model.location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of a location's contacts (the phones, the e-mails, or one feature group).
 */
public class LocationDetail implements Serializable {

    /** The group title; null for the phone and e-mail groups. */
    public String title;
    public List<LocationContact> contacts = new ArrayList<>();
}
