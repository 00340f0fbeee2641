package api.model.location;

import java.io.Serializable;

/**
 * The features listed for a branch or ATM.
 */
public class LocationFeatures implements Serializable {

    /** One entry: its name and its value (a phone number, an e-mail address or a text). */
    public static class FeatureItem implements Serializable {
        public String name;
        public String value;
    }
}
