/*
 * Defines the accessors of a customer-to-customer payee, with two Parcelable implementations:
 * Builder for a payee typed on a form, and NewPayee for a saved payee whose account number is
 * masked. The default methods getNickname, getAccountType and getAccount forward to getName and
 * getAccountInfo. Each class writes its fields to a Parcel in a fixed order, and its Parcel
 * constructor reads them back in that same order, so a new field has to go in at the same place in
 * both.
 */
package core.mobile.model.data.transfers;

import android.os.Parcel;
import android.os.Parcelable;

import app.bank.client.model.identity.AccountId;
import e.f.f.j.billpay.Named;
import mobile.banking.model.data.c2c.AccountInfo;

/**
 * A customer-to-customer payee: a saved one, or one typed in for a single payment.
 */
public interface PayeeInfo extends Parcelable, Named {

    String getName();

    String getAccountNumber();

    String getConfirmAccountNumber();

    /**
     * @return The payee's id, or null for a payee that is not saved.
     */
    AccountId getId();

    /**
     * In both classes this replaces the stored id; a payee counts as saved once it has one.
     */
    void setId(AccountId id);

    AccountInfo getAccountInfo();

    String getCategory();

    /**
     * Aliases for callers that use other names; each forwards to an abstract accessor.
     */
    default String getNickname() {
        return getName();
    }

    default AccountInfo getAccountType() {
        return getAccountInfo();
    }

    default AccountInfo getAccount() {
        return getAccountInfo();
    }

    /**
     * A payee typed in on a form; it is the payee itself.
     */
    class Builder implements PayeeInfo {

        /**
         * Public fields that the form fills in directly; the getters return them unchanged.
         */
        public String name;
        public AccountInfo accountType;
        public String accountNumber;
        public String confirmAccountNumber;
        public AccountId id;

        public Builder() {
        }

        /**
         * Reads in writeToParcel's order: name, accountType, accountNumber, confirmAccountNumber,
         * id.
         */
        public Builder(Parcel in) {
            name = in.readString();
            accountType = (AccountInfo) in.readSerializable();
            accountNumber = in.readString();
            confirmAccountNumber = in.readString();
            id = (AccountId) in.readSerializable();
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAccountNumber() {
            return accountNumber;
        }

        @Override
        public String getConfirmAccountNumber() {
            return confirmAccountNumber;
        }

        @Override
        public AccountId getId() {
            return id;
        }

        @Override
        public void setId(AccountId id) {
            this.id = id;
        }

        @Override
        public AccountInfo getAccountInfo() {
            return accountType;
        }

        @Override
        public String getCategory() {
            // A typed-in payee has no category, so this is always null.
            return null;
        }

        @Override
        public int describeContents() {
            // 0 means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeSerializable(accountType);
            dest.writeString(accountNumber);
            dest.writeString(confirmAccountNumber);
            dest.writeSerializable(id);
        }

        /**
         * Parcelable needs this static CREATOR to rebuild a Builder, or an array of them, from a
         * Parcel.
         */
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
     * A saved payee, as the payee list holds it; only its masked account number is known.
     */
    class NewPayee implements PayeeInfo {

        public AccountId accountId;
        public String nickname;
        /**
         * The only account number known for a saved payee; it serves as both the number and the
         * confirm number.
         */
        public String maskedNumber;
        public AccountInfo accountType;
        public String category;

        public NewPayee() {
        }

        /**
         * Reads in writeToParcel's order: accountId, nickname, maskedNumber, accountType,
         * category.
         */
        public NewPayee(Parcel in) {
            accountId = (AccountId) in.readSerializable();
            nickname = in.readString();
            maskedNumber = in.readString();
            accountType = (AccountInfo) in.readSerializable();
            category = in.readString();
        }

        @Override
        public String getName() {
            return nickname;
        }

        @Override
        public String getAccountNumber() {
            return maskedNumber;
        }

        @Override
        public String getConfirmAccountNumber() {
            // Returns the same masked value as getAccountNumber, so the number and the confirm
            // number of a saved payee always match.
            return maskedNumber;
        }

        @Override
        public AccountId getId() {
            return accountId;
        }

        @Override
        public void setId(AccountId id) {
            this.accountId = id;
        }

        @Override
        public AccountInfo getAccountInfo() {
            return accountType;
        }

        @Override
        public String getCategory() {
            return category;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order must stay the same as the reads in the Parcel constructor.
            dest.writeSerializable(accountId);
            dest.writeString(nickname);
            dest.writeString(maskedNumber);
            dest.writeSerializable(accountType);
            dest.writeString(category);
        }

        public static final Creator<NewPayee> CREATOR = new Creator<NewPayee>() {
            @Override
            public NewPayee createFromParcel(Parcel in) {
                return new NewPayee(in);
            }

            @Override
            public NewPayee[] newArray(int size) {
                return new NewPayee[size];
            }
        };
    }
}
