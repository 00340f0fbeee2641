package app.model.payee;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.bank.client.model.identity.AccountId;
import app.core.util.format.MoneyParser;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.address.Address2;

/**
 * A picture-pay (TorvaVik) payee. Its id is also the template id of its payments. paymentInfo is
 * its recurring payment, if any; the scheduled and history lists are filled on demand
 * (ppbillpayments_bypayee), after which {@link #loaded} is set.
 */
public class Payee implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String nameSuffix;
    public String nickname;
    public String accountNumber;
    public Address2 address;
    /** The account that pays this payee, by number, and the account itself when known. */
    public String fromAccountNumber;
    public AccountSummary fromAccount;
    public BigDecimal lastPaymentAmount;
    public Date lastPaymentDate;
    public Payment paymentInfo;
    public boolean loaded;
    public List<Payment> scheduledPayments = new ArrayList<>();
    public List<Payment> historyPayments = new ArrayList<>();

    // The same values under the names the screens read; see sync().
    public String payeeId;
    public String internalId;
    public AccountId payeeCode;
    public boolean hasDetails;
    public Payment recurringPayment;
    /** The payee's account number as shown. */
    public String accountLabel;

    public boolean hasRecurrence() {
        return isRecurring();
    }

    /** Copies the fields the services use to the names the screens read. */
    public Payee sync() {
        payeeId = id;
        internalId = id;
        payeeCode = fromAccountNumber == null ? null : new AccountId(fromAccountNumber);
        hasDetails = loaded;
        recurringPayment = paymentInfo;
        accountLabel = accountNumber;
        return this;
    }

    public boolean isRecurring() {
        return paymentInfo != null && paymentInfo.isRecurring();
    }

    public List<Payment> getHistory() {
        return historyPayments;
    }

    /**
     * Reads a payee object: id, name, name_suffix, nickname, accountnumber, fromaccountnumber,
     * address {street, unit, city, state, zip}, lastpaymentamount, lastpaymentdate and
     * recurringpayment (a payment object).
     */
    public static Payee fromJson(JSONObject json) {
        Payee payee = new Payee();
        payee.id = json.optString("id", null);
        payee.name = json.optString("name", null);
        payee.nameSuffix = json.optString("name_suffix", null);
        payee.nickname = json.isNull("nickname") ? null : json.optString("nickname", null);
        payee.accountNumber = json.optString("accountnumber", null);
        payee.fromAccountNumber = json.optString("fromaccountnumber", null);
        if (payee.fromAccountNumber != null && com.dortevik.App.sharedInstance != null
                && com.dortevik.App.sharedInstance.appConfig != null) {
            payee.fromAccount = com.dortevik.App.sharedInstance.appConfig.findByCode(payee.fromAccountNumber);
        }
        JSONObject address = json.optJSONObject("address");
        if (address != null) {
            payee.address = new Address2();
            payee.address.street = address.optString("street", null);
            payee.address.unit = address.optString("unit", null);
            payee.address.city = address.optString("city", null);
            payee.address.state = address.optString("state", null);
            payee.address.zipCode = address.optString("zip", null);
        }
        payee.lastPaymentAmount = MoneyParser.parse(json.optString("lastpaymentamount", null));
        payee.lastPaymentDate = Payment.date(json, "lastpaymentdate");
        JSONObject recurring = json.optJSONObject("recurringpayment");
        if (recurring != null) {
            payee.paymentInfo = Payment.fromJson(recurring);
            payee.paymentInfo.payee = payee;
            payee.paymentInfo.sync();
        }
        return payee.sync();
    }

    static List<Payee> listFromJson(JSONArray array) {
        List<Payee> payees = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            payees.add(fromJson(array.optJSONObject(i)));
        }
        return payees;
    }

    @Override
    public String toString() {
        return nickname != null && !nickname.isEmpty() ? nickname : name;
    }
}
