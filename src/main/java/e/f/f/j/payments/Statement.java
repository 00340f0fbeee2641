/*
 * Immutable statement copied from a StatementBuilder whose public fields are set directly or
 * through its setters. Several setters store into fields with different names, so a field's name
 * does not always match the setter that fills it. The step interfaces are empty markers, and the
 * builder implements all of them.
 */
package e.f.f.j.payments;

import e.f.f.j.address.Address2;

import java.io.Serializable;
import java.util.List;

public class Statement implements Serializable {
    public final String id, period, accountId, startDate,
            endDate, paymentDueDate, minimumDue;
    public final Address2 summary;
    public final List<PaymentMethod> transactions;
    public boolean closed;
    public final String name, merchantKey, type, email, contactPhone;

    /**
     * Copies fields as stored, and only closed stays mutable afterwards; the builder's note is not
     * copied.
     */
    public Statement(StatementBuilder builder) {
        this.id = builder.id;
        this.accountId = builder.accountId;
        this.period = builder.period;
        this.summary = builder.summary;
        this.transactions = builder.transactions;
        this.closed = builder.closed;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.paymentDueDate = builder.paymentDueDate;
        this.minimumDue = builder.minimumDue;
        this.name = builder.name;
        this.merchantKey = builder.merchantKey;
        this.type = builder.type;
        this.email = builder.email;
        this.contactPhone = builder.contactPhone;
    }

    public interface FinalStep extends Serializable {

    }

    public interface TransactionsStep extends Serializable {

    }

    public interface DatesStep extends Serializable {

    }

    public interface ClosedStep extends Serializable {

    }

    public interface PeriodStep extends Serializable {

    }

    public interface SummaryStep extends Serializable {

    }

    /**
     * Implements every step interface so one instance serves as any step; unset fields reach the
     * Statement as null or false.
     */
    public static class StatementBuilder implements FinalStep, SummaryStep, PeriodStep, ClosedStep, DatesStep, TransactionsStep {
        public String id, period, accountId, startDate,
                endDate, paymentDueDate, note, minimumDue;
        public Address2 summary;
        public List<PaymentMethod> transactions;
        public boolean closed;
        public String name, merchantKey, type, email, contactPhone;

        /**
         * Setter-to-field mapping: setDescription fills accountId, setImageUrl fills period,
         * setIsFavorite fills closed, setAddress fills summary, setPaymentOptions fills
         * transactions and setPhone fills contactPhone.
         */
        public void setId(String id) { this.id = id; }
        public void setName(String name) { this.name = name; }
        public void setMerchantKey(String merchantKey) { this.merchantKey = merchantKey; }
        public void setType(String type) { this.type = type; }
        /**
         * The list is stored as given, so later changes to it show in the built Statement.
         */
        public void setPaymentOptions(List<PaymentMethod> options) { this.transactions = options; }
        public void setDescription(String description) { this.accountId = description; }
        public void setAddress(Address2 address) { this.summary = address; }
        public void setEmail(String email) { this.email = email; }
        public void setPhone(String phone) { this.contactPhone = phone; }
        public void setIsFavorite(boolean favorite) { this.closed = favorite; }
        public void setImageUrl(String imageUrl) { this.period = imageUrl; }
    }
}
