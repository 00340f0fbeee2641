package e.f.f.j.payments;

import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.TerminationOption;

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
    public List<TerminationOption.TerminationType> terminationTypes = new ArrayList<>();
    public Payment.InvoiceBuilder invoiceBuilder, fallbackInvoiceBuilder;
    public StatementRequest request;
    public List<String> tags = new ArrayList<>();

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
