package e.f.f.j.payments;

import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.NavigationPolicy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatementPreferences implements Serializable {
    public boolean enrolled, optedOut, lockedForEdit;
    public List<Contact> contacts;
    /**
     * Lists start empty, except contacts and recurringFrequencies, which start null.
     */
    public List<Statement> statements = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();

    public String memo, reference;
    public Payer payer;
    public List<Frequency> frequencies = new ArrayList<>(), recurringFrequencies;
    public List<NavigationPolicy.TerminationType> terminationTypes = new ArrayList<>();
    public Payment.InvoiceBuilder invoiceBuilder, fallbackInvoiceBuilder;
    public StatementRequest request;
    public List<String> tags = new ArrayList<>();
    /** The ids of every payment loaded so far. */
    public List<String> paymentIds = new ArrayList<>();
    /** The last page of payments has been loaded. */
    public boolean endReached;
    public boolean needsRefresh;
    public boolean hasPayer;
    public boolean fenbeRiaEnabled;
    /** The bank of the routing number entered last (bank_name_lookup). */
    public String bankName, abaNumber;
    /** The session was opened for one preselected merchant. */
    public boolean merchantSelected;
    /** Recurring payments may be set up, and the date of a one-time card payment stays editable. */
    public boolean recurrenceEnabled, dateEditable;
    /** The payer is a person, not a business (no business name row). */
    public boolean personal;
    /** RalroVelCreateUserInfo hands its result codes back unchanged. */
    public boolean returnToCaller;
    /** Paging counters of the merchant list; the ralrovel_payees reply carries none. */
    public int totalCount, nextOffset, lastPage;

    /**
     * True only with a payer present and marked active.
     */
    public boolean isFlagged() {
        return payer != null && payer.active;
    }

    /**
     * Drops both in-progress invoice builders; all other fields keep their values.
     */
    public void reset() {
        this.invoiceBuilder = null;
        this.fallbackInvoiceBuilder = null;
    }
}
