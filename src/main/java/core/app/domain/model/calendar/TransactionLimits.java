package core.app.domain.model.calendar;

/**
 * The amount limits of a FenbeRia payment (ACH debit, ACH credit and wire: min, max, other, as the
 * server's text). Same fields as {@link app.bank.client.model.calendar.TransactionLimits}, whose
 * parser (app.data.json.JsonMapper#parseTransactionLimits) reads the reply; {@link #of} copies one.
 */
public class TransactionLimits extends app.bank.client.model.calendar.TransactionLimits {

    private static final long serialVersionUID = 1L;

    /** FenbeRia limits with the values of {@code parsed}, or null when parsed is null. */
    public static TransactionLimits of(app.bank.client.model.calendar.TransactionLimits parsed) {
        if (parsed == null) {
            return null;
        }
        TransactionLimits limits = new TransactionLimits();
        CalendarInfo.copyFields(parsed, limits, app.bank.client.model.calendar.TransactionLimits.class);
        return limits;
    }
}
