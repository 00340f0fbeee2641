/*
 * Builds Installment objects from a JSON array of recurring payments, one per element and in array
 * order. For each entry, the amount, status and next date are read, the frequency code is looked
 * up in the supplied frequency list, and the termination label is turned into a NavigationPolicy
 * type plus its data. A schedule is attached only when the frequency code matches one of the
 * listed options.
 */
package app.payments.schedule;

import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.transfers.Installment;
import app.ui.util.UiHelper;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecurringPaymentParser {
    // Labels without '/' or '-' that contain a digit carry an instance count (group 3)
    public static final Pattern TERMINATION_COUNT_PATTERN = Pattern.compile("^((?!.*/.*))((?!.*-.*))\\D*(\\d+).*?$");

    /**
     * Scans allFrequencies once per payment, and the first option whose code equals the entry's
     * frequency is taken.
     */
    public static List<Installment> parseRecurringPayments(JSONArray rawPayments, List<Frequency> allFrequencies)
            throws JSONException {
        List<Installment> payments = new ArrayList<>();
        for (int i = 0; i != rawPayments.length(); ++i) {
            final JSONObject rawPayment = rawPayments.getJSONObject(i);

            final Installment payment = new Installment();
            payment.id = UiHelper.optStringOrNull(rawPayment, "id");
            payment.type = UiHelper.optStringOrNull(rawPayment, "type");
            // amount is required, and getString throws JSONException when it is missing.
            payment.amount = MoneyParser.parse(rawPayment.getString("amount"));

            payment.status = UiHelper.optStringOrNull(rawPayment, "status");

            if (!rawPayment.isNull("start_date")) {
                DateFormatter.parseDate(rawPayment.getString("start_date"));
            }
            if (!rawPayment.isNull("next_date")) {
                // A null or absent next_date leaves payment.date unset.
                payment.date = DateFormatter.parseDate(rawPayment.getString("next_date"));
            }

            Frequency frequencyOption = null;
            String frequencyCode = UiHelper.optStringOrNull(rawPayment, "frequency");
            for (Frequency option : allFrequencies) {
                // When no option matches, frequencyOption stays null.
                if (option.identifier.code.equals(frequencyCode)) {
                    frequencyOption = option;
                    break;
                }
            }

            // Check to see if this recurring payment has a
            // termination rule that carries an instance count
            String complexTerminationLabel;
            if (rawPayment.isNull("termination_condition")) {
                // An empty label cannot match the pattern, since the pattern needs a digit, so it
                // falls through to NONE in the switch below.
                complexTerminationLabel = "";
            } else {
                complexTerminationLabel = rawPayment.optString("termination_condition");
            }

            // matches() must cover the whole label. For example, "After 12 payments" has no '/' or
            // '-' and does contain a digit, so group 3 is "12" and the result is NUMBER with 12; a
            // date-like label such as "12/31" is rejected by the lookaheads.
            final Matcher m = TERMINATION_COUNT_PATTERN.matcher(complexTerminationLabel);
            NavigationPolicy.TerminationType termType;
            Object termData;

            if (m.matches()) {
                termType = NavigationPolicy.TerminationType.NUMBER;
                // Integer.valueOf throws NumberFormatException when the digit run exceeds the int
                // range.
                termData = Integer.valueOf(m.group(3));
            }
            // Otherwise map the named rule and take the end date, if any
            else {
                // The named labels contain no digits, so they always arrive here, and for every
                // resulting type the data is the end_date value or null.
                switch (complexTerminationLabel) {
                    case "UntilDate":
                        termType = NavigationPolicy.TerminationType.END_DATE;
                        break;
                    case "AfterNInstances":
                        termType = NavigationPolicy.TerminationType.NUMBER;
                        break;
                    default:
                        termType = NavigationPolicy.TerminationType.NONE;
                        break;
                }
                Date endDate = null;
                // end_date is read for every named rule, including the ones that map to NONE.
                if (!rawPayment.isNull("end_date")) {
                    endDate = DateFormatter.parseDate(rawPayment.getString("end_date"));
                }
                termData = endDate;
            }
            // Without a matched frequency, the termination result is dropped and payment.schedule
            // stays unset.
            if (frequencyOption != null) {
                payment.schedule = new RecurringSchedule(frequencyOption, new NavigationPolicy(termType,
                        termData));
            }

            payments.add(payment);
        }
        return payments;
    }
}
