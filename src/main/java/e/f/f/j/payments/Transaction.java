/*
 * Immutable transaction built through TransactionBuilder, which newBuilder hands out typed as the
 * empty CardBuilderStep. The constructor uses the TransactionType's label as the description and
 * falls back to the builder's description when no type is set.
 */
package e.f.f.j.payments;

import e.f.f.j.billpay.Named;
import app.bank.client.model.identity.AccountId;

import java.io.Serializable;
import java.util.Date;

public class Transaction implements Serializable {
    public final String id,
            description, memo,
            reference, status;
    public final TransactionType amount;
    public final Date date;

    private Transaction(TransactionBuilder builder) {
        this.id = builder.id;
        this.amount = builder.amount;
        // For example, amount DEBIT gives "Debit" whatever description was set, while a null
        // amount keeps the builder's text.
        this.description = amount != null ? amount.label : builder.description;
        this.date = builder.date;
        this.memo = builder.memo;
        this.reference = builder.reference;
        this.status = builder.status;
    }

    public static CardBuilderStep newBuilder() {
        return new TransactionBuilder();
    }

    public interface CardBuilderStep extends Serializable {

    }

    public interface IdentifierStep extends Serializable {

    }

    public static class TransactionBuilder implements CardBuilderStep, OptionalStep, IdentifierStep {
        public String id,
            description, memo,
            reference, status;
        public TransactionType amount;
        public Date date;

        /**
         * Clears amount so that the given description is the one the built Transaction keeps.
         */
        public IdentifierStep withIdentifier(String description) {
            this.amount = null;
            this.description = description;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }

    public interface OptionalStep extends Serializable {

    }

    public enum TransactionType implements Named {
        DEBIT("Debit"), CREDIT("Credit");

        public final String label;

        private TransactionType(String label) {
            this.label = label;
        }

        @Override
        public AccountId getId() {
            // Creates a new AccountId from the label on each call, for example "Credit".
            return new AccountId(this.label);
        }

        @Override
        public String getName() {
            return this.label;
        }
    }
}
