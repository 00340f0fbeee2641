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
