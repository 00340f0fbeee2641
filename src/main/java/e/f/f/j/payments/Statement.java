package e.f.f.j.payments;

import e.f.f.j.address.Address2;

import java.io.Serializable;
import java.util.List;

/**
 * Built from StatementBuilder; dates and amounts stay strings exactly as supplied.
 */
public class Statement implements Serializable {
    public final String id, period, accountId, startDate,
            endDate, paymentDueDate, minimumDue;
    public final Address2 summary;
    public final List<PaymentMethod> transactions;
    /**
     * closed stays mutable while all other fields are final.
     */
    public boolean closed;

    private Statement(StatementBuilder builder) {
        this.id = builder.id;
        this.accountId = builder.accountId;
        this.period = builder.period;
        this.summary = builder.summary;
        // The list is shared with the builder, so later changes to it show here.
        this.transactions = builder.transactions;
        this.closed = builder.closed;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.paymentDueDate = builder.paymentDueDate;
        this.minimumDue = builder.minimumDue;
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
     * Mutable builder implementing every step interface; fields are set directly before
     * construction.
     */
    public static class StatementBuilder implements FinalStep, SummaryStep, PeriodStep, ClosedStep, DatesStep, TransactionsStep {
        public String id, period, accountId, startDate,
                endDate, paymentDueDate, note, minimumDue;
        public Address2 summary;
        public List<PaymentMethod> transactions;
        public boolean closed;
    }
}
