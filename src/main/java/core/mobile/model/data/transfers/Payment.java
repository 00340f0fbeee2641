/*
 * Defines a customer-to-customer payment, with Builder holding a payment being filled in and
 * TransferRecord extending it with the id and date of a made one. TransferRecord's Parcel layout
 * extends Builder's: writeToParcel calls super before writing id and date, and the Parcel
 * constructor calls super(in) before reading them, so both orders stay aligned. getDate is null
 * for a Builder and the stored date for a record.
 */
package core.mobile.model.data.transfers;

import android.os.Parcel;
import android.os.Parcelable;

import app.bank.client.model.identity.AccountId;
import e.f.f.j.account.AccountSummary;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A customer-to-customer payment: one being made, or a made one of the payment history.
 */
public interface Payment extends Parcelable {

    PayeeInfo getPayee();

    BigDecimal getAmount();

    AccountSummary getFromAccount();

    CharSequence getMemo();

    /**
     * @return When the payment was made; null for one not yet sent.
     */
    Date getDate();

    /**
     * Aliases: getAccount forwards to getFromAccount and getNote to getMemo.
     */
    default AccountSummary getAccount() {
        return getFromAccount();
    }

    default CharSequence getNote() {
        return getMemo();
    }

    /**
     * A payment filled in on the form; it is the payment itself.
     */
    class Builder implements Payment {

        /**
         * Public fields that the form fills in; the getters return them unchanged.
         */
        public AccountSummary fromAccount;
        public PayeeInfo payee;
        public BigDecimal amount;
        public CharSequence memo;

        public Builder() {
        }

        public Builder(Parcel in) {
            fromAccount = (AccountSummary) in.readSerializable();
            // Uses PayeeInfo's class loader so the payee comes back as the class that was written,
            // Builder or NewPayee.
            payee = in.readParcelable(PayeeInfo.class.getClassLoader());
            amount = (BigDecimal) in.readSerializable();
            // The memo comes back as a plain String, because writeToParcel stores only its
            // toString.
            memo = in.readString();
        }

        @Override
        public PayeeInfo getPayee() {
            return payee;
        }

        @Override
        public BigDecimal getAmount() {
            return amount;
        }

        @Override
        public AccountSummary getFromAccount() {
            return fromAccount;
        }

        @Override
        public CharSequence getMemo() {
            return memo;
        }

        @Override
        public Date getDate() {
            // A payment being built has not been sent, so it has no date.
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(fromAccount);
            dest.writeParcelable(payee, flags);
            dest.writeSerializable(amount);
            // Null stays null; other values lose any text styling when turned into a String.
            dest.writeString(memo == null ? null : memo.toString());
        }

        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };
    }

    /**
     * A payment that was made, kept in the payment history.
     */
    class TransferRecord extends Builder {

        public AccountId id;
        public Date date;

        public TransferRecord() {
        }

        public TransferRecord(Parcel in) {
            // Reads Builder's fields first, matching writeToParcel, which writes them before id
            // and date.
            super(in);
            id = (AccountId) in.readSerializable();
            date = (Date) in.readSerializable();
        }

        @Override
        public Date getDate() {
            return date;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeSerializable(id);
            dest.writeSerializable(date);
        }

        /**
         * A separate CREATOR, so a parcelled record is rebuilt as a TransferRecord rather than a
         * plain Builder.
         */
        public static final Creator<TransferRecord> CREATOR = new Creator<TransferRecord>() {
            @Override
            public TransferRecord createFromParcel(Parcel in) {
                return new TransferRecord(in);
            }

            @Override
            public TransferRecord[] newArray(int size) {
                return new TransferRecord[size];
            }
        };
    }
}
