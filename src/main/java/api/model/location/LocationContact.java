package api.model.location;

import java.io.Serializable;

/**
 * One entry of a location's contact group: a phone number, an e-mail address or another feature,
 * with its label.
 */
public class LocationContact implements Serializable {

    /**
     * The kind of entry. The order matters: JsonMapper.parseLocationFeatures reads the value of an
     * entry from "email" (EMAIL), "number" (PHONE) or "value" (GENERIC) by this ordinal.
     */
    public enum FeatureType {
        EMAIL,
        PHONE,
        GENERIC
    }

    public FeatureType type;
    /** The entry as parsed: its name (the label) and its value. */
    public LocationFeatures.FeatureItem item;

    /** The value, e.g. the phone number; an empty text when there is none. */
    public String getValue() {
        return item == null || item.value == null ? "" : item.value;
    }

    /** The label shown before the value; an empty text when there is none. */
    public String getLabel() {
        return item == null || item.name == null ? "" : item.name;
    }
}
