package app.banking.data.model.history;

import java.math.BigDecimal;
import java.util.Date;

import core.mobile.model.data.transfers.PayeeInfo;
import core.mobile.model.data.transfers.Payment;

/**
 * One row of the customer-to-customer payment history as the history list shows it: read from a
 * {@link Payment} (c2cpayments item) with its from-account number and the payee it went to.
 */
public class TransferInfo {

    /** The receiving side of a transfer, shown by its display name. */
    public static class Party {
        public final String displayName;

        public Party(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public final Payment payment;
    /** The server gives c2c payments no status; null unless set. */
    public String status;

    public TransferInfo(Payment payment) {
        this.payment = payment;
    }

    public static TransferInfo of(Payment payment) {
        return new TransferInfo(payment);
    }

    public String getFromAccountNumber() {
        return payment.getFromAccount() == null ? null : payment.getFromAccount().getAccountNumber();
    }

    public Party getToAccount() {
        PayeeInfo payee = payment.getPayee();
        return new Party(payee == null ? null : payee.getNickname());
    }

    public String getStatus() {
        return status;
    }

    public Date getDate() {
        return payment.getDate();
    }

    public BigDecimal getAmount() {
        return payment.getAmount();
    }
}
