package app.core.data.model.calendar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import app.core.util.format.MoneyParser;

/**
 * One way a bill payment can be delivered on a given day (e.g. standard or overnight), with its
 * fee and the dates it is sent and delivered. Day keys are {@link CalendarArgs#DATE_KEY_FORMAT}
 * strings.
 */
public class DeliveryOption implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String label;
    public String description;
    public BigDecimal fee = BigDecimal.ZERO;
    public Date deliveryDate;
    public Date date;
    public Date estimatedSendDate;
    public String sendDateKey;
    public String deliveryDateKey;
    /** The calendar marks the send day rather than the delivery day. */
    public boolean usesSendDate;

    /** "20240115" -> 20240115. */
    public static int dateKey(String key) {
        return Integer.parseInt(key);
    }

    public String formattedFee() {
        return MoneyParser.format(fee);
    }

    public String getFee() {
        return formattedFee();
    }

    public String getFeeText() {
        return formattedFee();
    }

    public String getFormattedAmount() {
        return formattedFee();
    }

    public String getDescription() {
        return description;
    }

    public String getDetails() {
        return description;
    }

    @Override
    public String toString() {
        return label != null ? label : name;
    }
}
