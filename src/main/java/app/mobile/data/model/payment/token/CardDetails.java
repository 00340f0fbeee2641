package app.mobile.data.model.payment.token;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A card as the card gateway's token service reads it.
 */
public class CardDetails implements Serializable {

    public String number;
    @SerializedName("exp_month")
    public int expMonth;
    @SerializedName("exp_year")
    public int expYear;
    @SerializedName("cvc")
    public String cvv;
}
