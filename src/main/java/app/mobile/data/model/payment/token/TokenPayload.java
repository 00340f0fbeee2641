package app.mobile.data.model.payment.token;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The card gateway's token request ({"object": "token", "token_type": "supt", "card": {...}}) and
 * its reply (token_value, or error {code, message}).
 */
public class TokenPayload implements Serializable {

    public String object = "token";
    @SerializedName("token_type")
    public String tokenType = "supt";
    public CardDetails card;
    @SerializedName("token_value")
    public String tokenValue;
    public Error error;

    public TokenPayload(CardDetails card) {
        this.card = card;
    }

    /** The reply's error. */
    public static class Error implements Serializable {
        public String code;
        public String message;
    }
}
