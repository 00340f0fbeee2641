package app.banking.data.model.images;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an image attached to a transaction, as it was set: {"image_name", "image_data" (Base64)}.
 */
public class TransactionImageParser {

    /** The Base64 image. */
    public final String value;

    public TransactionImageParser(JSONObject json) throws JSONException {
        value = json.getString("image_data");
    }
}
