/*
 * Models one payment or invoice, created only through its nested InvoiceBuilder. Fields are set on
 * the builder, either directly or through fluent with methods that each return the same builder
 * typed as a step interface, and build passes the builder to the private constructor. Most fields
 * are then final, while note, externalId, the image fields, status and the cancel and schedule
 * flags stay mutable. toBuilder copies the final data back into a fresh builder so a changed copy
 * can be built, and isCancellable combines the cancellable flag with the payment method.
 */
package e.f.f.j.payments;

import e.f.f.j.billpay.RecurringSchedule;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Payment implements Serializable {
    public final String id, description, routingNumber, accountNumber, confirmationNumber,
            checkNumber, invoiceNumber, methodLabel, reference;
    public String note, externalId;
    public final Statement statement;
    public final BigDecimal amount;
    public final Date date;
    public final RecurringSchedule schedule;
    public final Transaction transaction;
    public final PaymentMethod method;
    public final Payer payer;
    /**
     * Raw flags; isCancellable also checks the method before reporting a payment cancellable.
     */
    public boolean cancellable, scheduled;
    /** The invoice's status, its check and bill images (file names) and whether an image is still to be loaded. */
    public String status, checkImage, billImage;
    public boolean hasImage;
    public final String bankName, accountType, accountHolderName;

    /**
     * Private, so InvoiceBuilder.build is the only way to create a Payment; note, status and the
     * boolean flags start at null or false.
     */
    private Payment(InvoiceBuilder builder) {
        this.payer = builder.payer;
        this.statement = builder.statement;
        this.id = builder.id;
        this.method = builder.method;
        // A known method supplies its own name, and a null or UNKNOWN method falls back to the
        // builder's text; for example, method UNKNOWN with methodLabel "Wire" keeps "Wire".
        this.methodLabel = this.method != PaymentMethod.UNKNOWN && this.method != null ? this.method.getName() : builder.methodLabel;
        this.amount = builder.amount;
        this.description = builder.description;
        this.date = builder.date;
        this.schedule = builder.schedule;
        this.confirmationNumber = builder.confirmationNumber;
        this.routingNumber = builder.routingNumber;
        this.accountNumber = builder.accountNumber;
        this.checkNumber = builder.checkNumber;
        this.transaction = builder.transaction;
        this.invoiceNumber = builder.invoiceNumber;
        this.externalId = builder.externalId;
        this.reference = builder.reference;
        this.checkImage = builder.checkImage;
        this.billImage = builder.billImage;
        this.bankName = builder.bankName;
        this.accountType = builder.accountType;
        this.accountHolderName = builder.accountHolderName;
    }

    public boolean isCancellable() {
        // Both conditions must hold: the flag is set and the method is neither RDC nor UNKNOWN. A
        // cancellable CC payment returns true, while a cancellable RDC one returns false.
        if (!cancellable) {
            return false;
        }
        // method must be non-null once cancellable is true, because switching on a null enum
        // throws NullPointerException.
        switch (method) {
            case RDC:
            case UNKNOWN:
                return false;
            default:
                return true;
        }
    }

    /**
     * Copies the fields the constructor reads, so build on the result recreates the same data,
     * while note, status, hasImage, cancellable and scheduled return to their defaults.
     * methodLabel is copied already resolved, so rebuilding with an unchanged method gives the
     * same label.
     */
    public InvoiceBuilder toBuilder() {
        InvoiceBuilder builder = new InvoiceBuilder();
        builder.transaction = this.transaction;
        builder.method = this.method;
        builder.schedule = this.schedule;
        builder.invoiceNumber = this.invoiceNumber;
        builder.externalId = this.externalId;
        builder.confirmationNumber = this.confirmationNumber;
        builder.routingNumber = this.routingNumber;
        builder.accountNumber = this.accountNumber;
        builder.checkNumber = this.checkNumber;
        builder.amount = this.amount;
        builder.payer = this.payer;
        builder.description = this.description;
        builder.methodLabel = this.methodLabel;
        builder.date = this.date;
        builder.reference = this.reference;
        builder.id = this.id;
        builder.statement = this.statement;
        builder.checkImage = this.checkImage;
        builder.billImage = this.billImage;
        builder.bankName = this.bankName;
        builder.accountType = this.accountType;
        builder.accountHolderName = this.accountHolderName;
        return builder;
    }

    /**
     * The step interfaces type the values returned by the fluent methods; most declare nothing,
     * and InvoiceBuilder implements all of them, so a chain always works on one object.
     */
    public interface InvoiceBuilderStep extends Serializable {

    }

    public interface InvoiceStartStep extends Serializable {
        InvoiceOptions withAccountHolder(String accountHolderName);
    }

    /** The start of an RDC (check image) payment. */
    public interface InvoiceStart extends Serializable {
        InvoiceBuilder withCheckFile(String checkFile);
    }

    public interface InvoiceOptionalStep extends Serializable {

    }

    public interface InvoiceScheduleStep extends Serializable {

    }

    public interface InvoiceAddressStep extends Serializable {

    }

    public interface InvoiceDetailsStep extends Serializable {

    }

    public interface InvoiceRecipientChoice extends InvoiceRecipientStep {

    }

    public interface InvoiceRecipientStep extends Serializable {

    }

    public interface InvoicePayerStep extends Serializable {

    }

    public interface ConfirmationStep extends Serializable {
        InvoiceOptions withConfirmationNumber(String confirmationNumber);
    }

    public interface InvoiceOptions extends Serializable {

    }

    public interface InvoiceMethodStep extends Serializable {

    }

    public interface InvoiceDateStep extends Serializable {

    }

    public interface InvoiceAmountStep extends Serializable {

    }

    public interface InvoiceTransactionStep extends Serializable {
        InvoiceBuilderStep withTransaction(Transaction transaction);
    }

    public interface InvoiceNumberStep extends Serializable {
        InvoiceFinalStep withInvoiceNumber(String key);
    }

    public interface InvoiceFinalStep extends Serializable {

    }

    /**
     * One mutable object stands in for every step. Each with method sets one field and returns
     * this, so a chain such as withCheckFile followed by withAccountHolder writes both fields into
     * the same builder.
     */
    public static class InvoiceBuilder implements InvoiceOptionalStep, InvoiceScheduleStep,
            InvoiceAddressStep, InvoiceDetailsStep, InvoiceRecipientChoice, InvoiceRecipientStep,
            InvoiceMethodStep, InvoicePayerStep, ConfirmationStep, InvoiceOptions,
            InvoiceDateStep, InvoiceAmountStep, InvoiceTransactionStep, InvoiceNumberStep,
            InvoiceFinalStep, InvoiceBuilderStep, InvoiceStartStep, InvoiceStart {
        public BigDecimal amount;
        /**
         * dueDate is kept only on the builder; Payment has no field for it.
         */
        public Date date, dueDate;
        public String id, description, routingNumber, accountNumber,
                confirmationNumber, checkNumber, invoiceNumber, methodLabel,
                reference, externalId;
        public Statement statement;
        public RecurringSchedule schedule;
        public Transaction transaction;
        public PaymentMethod method;
        public Payer payer;
        public String checkImage, billImage, bankName, accountType, accountHolderName;

        public InvoiceBuilder() {
        }

        public InvoiceBuilder withAccount(String accountNumber) {
            this.accountNumber = accountNumber;
            return this;
        }

        public InvoiceBuilder withCheckImage(String checkImage) {
            this.checkImage = checkImage;
            return this;
        }

        @Override
        public InvoiceBuilder withCheckFile(String checkFile) {
            // Alias for withCheckImage, typed for the InvoiceStart step.
            return withCheckImage(checkFile);
        }

        @Override
        public InvoiceOptions withAccountHolder(String accountHolderName) {
            this.accountHolderName = accountHolderName;
            return this;
        }

        @Override
        public InvoiceOptions withConfirmationNumber(String confirmationNumber) {
            this.confirmationNumber = confirmationNumber;
            return this;
        }

        @Override
        public InvoiceBuilderStep withTransaction(Transaction transaction) {
            this.transaction = transaction;
            return this;
        }

        @Override
        public InvoiceFinalStep withInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
            return this;
        }

        /**
         * Each call creates a new Payment from the builder's current values, and the builder can
         * be changed and built again.
         */
        public Payment build() {
            return new Payment(this);
        }
    }

}
