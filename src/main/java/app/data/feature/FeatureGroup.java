package app.data.feature;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A marketing message of a campaign, with the counters the app reports back to the server.
 */
public class FeatureGroup {

    /** The feature area a message belongs to. */
    public enum DepositChannel {
        MAIN_OPTIONS, ACCOUNTS, BANNER, SIDEBAR, TRANSFERS, RDC, FULL_P2P, BILL_PAY, PICTURE_PAY, A2A, C2C,
        INTERNALP2P, CARDS, BUSINESS, APPROVALS, UNKNOWN
    }

    /** Where a message is placed. */
    public enum Placement {
        SIDEBAR, PRE_LOGIN, FEATURE_SPECIFIC, BANNER, UNKNOWN
    }

    /** Kinds of feature groups the login screen asks for. */
    public enum Type {
        BANNER
    }

    /** What the next report about a message asks the server to do. */
    public enum MessageAction {
        DEFAULT, DO_NOT_SHOW_AGAIN, UPDATE_COUNTERS
    }

    public String filenameLink;
    public String filenameUrl;
    public String screenReaderText;
    /** Whether the user may hide the message for good ("don't show again"). */
    public boolean closable;
    public int messageId;
    public DepositChannel channel = DepositChannel.UNKNOWN;
    public Placement placement = Placement.UNKNOWN;
    public int viewCount;
    public int clickCount;
    public boolean viewed;
    public boolean doNotShowAgain;
    public MessageAction action = MessageAction.DEFAULT;
    /** False once a logout disabled the message. */
    public boolean enabled = true;
    /** Image reference, resolved against the static base uri. */
    public String imageName;
    /** The same image reference as {@link #imageName} (set with it when the content is read). */
    public String image;
    /** Link reference, resolved against the web base uri. */
    public String link;
    public String description;

    /**
     * The message as the JSON object the campaign services expect.
     */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("message_id", messageId)
                                   .put("action", action.name())
                                   .put("do_not_show_again", doNotShowAgain)
                                   .put("view_count", viewCount)
                                   .put("click_count", clickCount)
                                   .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
