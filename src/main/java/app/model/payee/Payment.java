package app.model.payee;

import com.dortevik.App;

import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import app.bank.client.model.identity.AccountId;
import app.core.data.model.calendar.DeliveryOption;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.data.payments.NonBusinessRecord;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.billpay.RecurringSchedule;

/**
 * A picture-pay (TorvaVik) bill payment: one-time, or the next payment of a recurring schedule
 * (then {@link #recurrence} is set; it is cancelled through its payee's template id). A payment
 * made from a bill picture carries the picture id.
 */
public class Payment implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public Payee payee;
    public BigDecimal amount;
    public AccountSummary account;
    public String accountNumber;
    public String memo;
    /** The day the payment is sent. */
    public Date date;
    public Calendar deliverByDate;
    public DeliveryOption deliveryOption;
    public NonBusinessRecord nonBusinessDayOption;
    public RecurringSchedule recurrence;
    /** The payment pays a bill picture: pictureId names it. */
    public boolean usePicture;
    public String pictureId;
    /** The id of the recurring schedule (template) a scheduled payment belongs to ("template_id"). */
    public String templateId;
    public boolean cancellable;

    // The same values under the names the screens read; see sync().
    public String paymentId;
    public String accountId;
    public String accountName;
    public AccountSummary accountSummary;
    public AccountSummary fromAccount;
    public String fromAccountName;
    public String imageId;
    public boolean imageSubmitted;
    public Calendar sendDate;
    public Calendar paymentDate;
    public Calendar primaryDate;
    public Calendar deliveredByDate;
    public DeliveryOption deliveryMethod;
    public NonBusinessRecord nonBusiness;
    public RecurringSchedule recurringSchedule;
    public RecurringSchedule schedule;
    public boolean recurring;
    /** The cancel link of a cancellable payment ("cancel"), null when it cannot be cancelled. */
    public String cancelLink;
    /** The recurring payment this one belongs to (its payee's), if any. */
    public Payment paymentInfo;

    private static Calendar calendar(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** Copies the fields the services use to the names the screens read. */
    public Payment sync() {
        paymentId = id;
        accountId = accountNumber;
        accountSummary = account;
        fromAccount = account;
        accountName = account != null ? account.getName() : null;
        fromAccountName = accountName;
        imageId = pictureId;
        imageSubmitted = usePicture;
        sendDate = calendar(date);
        paymentDate = sendDate;
        primaryDate = sendDate;
        deliveredByDate = deliverByDate;
        deliveryMethod = deliveryOption;
        nonBusiness = nonBusinessDayOption;
        recurringSchedule = recurrence;
        schedule = recurrence;
        recurring = isRecurring();
        cancelLink = cancellable ? "cancel" : null;
        if (paymentInfo == null && payee != null) {
            paymentInfo = payee.paymentInfo;
        }
        return this;
    }

    public boolean isRecurring() {
        return recurrence != null && recurrence.frequency != null && !recurrence.frequency.oneTime;
    }

    public boolean isSeries() {
        return isRecurring();
    }

    /** A payment of a schedule (ppschedulebillpayment) rather than a one-time payment. */
    public boolean isScheduled() {
        return recurrence != null;
    }

    static Date date(JSONObject json, String key) {
        String text = json.optString(key, "");
        return text.isEmpty() || json.isNull(key) ? null : DateFormatter.parseDate(text);
    }

    /**
     * Reads a payment object: id, amount, accountnumber, memo, date, deliverbydate, picture_id,
     * cancellable, deliveryoption {id, name, fee, deliverydate}, nonbusinessdayoption {id, option,
     * label} and recurrence {frequency_id, frequency_label, terminatecondition
     * (UntilCanceled | UntilTotalTransfersMade | UntilButNotAfterDate), untiltotalpayments,
     * untilbutnotafterdate}. The payee is set by the caller.
     */
    public static Payment fromJson(JSONObject json) {
        Payment payment = new Payment();
        payment.id = json.optString("id", null);
        payment.amount = MoneyParser.parse(json.optString("amount", null));
        payment.accountNumber = json.optString("accountnumber", null);
        if (payment.accountNumber != null && App.sharedInstance != null && App.sharedInstance.appConfig != null) {
            payment.account = App.sharedInstance.appConfig.findByCode(payment.accountNumber);
        }
        payment.memo = json.optString("memo", "");
        payment.date = date(json, "date");
        payment.deliverByDate = calendar(date(json, "deliverbydate"));
        payment.pictureId = json.optString("picture_id", null);
        payment.usePicture = payment.pictureId != null;
        payment.cancellable = json.optBoolean("cancellable");
        payment.templateId = json.optString("template_id", null);
        JSONObject option = json.optJSONObject("deliveryoption");
        if (option != null) {
            DeliveryOption deliveryOption = new DeliveryOption();
            deliveryOption.id = option.optString("id", null);
            deliveryOption.name = option.optString("name", null);
            deliveryOption.label = deliveryOption.name;
            BigDecimal fee = MoneyParser.parse(option.optString("fee", null));
            deliveryOption.fee = fee == null ? BigDecimal.ZERO : fee;
            deliveryOption.deliveryDate = date(option, "deliverydate");
            payment.deliveryOption = deliveryOption;
        }
        JSONObject nonBusiness = json.optJSONObject("nonbusinessdayoption");
        if (nonBusiness != null) {
            payment.nonBusinessDayOption = NonBusinessRecord.fromJson(nonBusiness);
        }
        JSONObject recurrence = json.optJSONObject("recurrence");
        if (recurrence != null) {
            payment.recurrence = recurrence(recurrence);
        }
        return payment.sync();
    }

    static RecurringSchedule recurrence(JSONObject json) {
        NamedId.NamedIdBuilder id = new NamedId.NamedIdBuilder();
        id.identifier = new AccountId(json.optString("frequency_id", null));
        id.label = json.optString("frequency_label", null);
        Frequency.FrequencyBuilder frequency = new Frequency.FrequencyBuilder(id);
        frequency.repeating = "OneTime".equals(id.identifier.value);
        String condition = json.optString("terminatecondition", "UntilCanceled");
        NavigationPolicy termination;
        if (NavigationPolicy.TerminationType.NUMBER.identifier.value.equals(condition)) {
            termination = new NavigationPolicy(NavigationPolicy.TerminationType.NUMBER, json.optInt("untiltotalpayments"));
        } else if (NavigationPolicy.TerminationType.END_DATE.identifier.value.equals(condition)) {
            termination = new NavigationPolicy(NavigationPolicy.TerminationType.END_DATE, date(json, "untilbutnotafterdate"));
        } else {
            termination = new NavigationPolicy(NavigationPolicy.TerminationType.NONE, null);
        }
        return new RecurringSchedule(new Frequency(frequency), termination);
    }
}
