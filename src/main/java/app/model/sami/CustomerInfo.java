package app.model.sami;

/**
 * What the session-usage report says about the customer: the screen last used.
 */
public class CustomerInfo {

    /** Name of the last used screen. */
    public final String id;

    public CustomerInfo(String id) {
        this.id = id;
    }
}
