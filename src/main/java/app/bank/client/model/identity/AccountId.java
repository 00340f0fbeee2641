package app.bank.client.model.identity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The server's identifier of an account, payee, payment, option or other record. Two ids are equal
 * when their values are.
 */
public final class AccountId implements Serializable, Parcelable {

    public final String value;

    /** The same value as {@link #value}. */
    public final String id;

    /** The same value as {@link #value}. */
    public final String identifier;

    /** The same value as {@link #value}. */
    public final String code;

    public AccountId(String value) {
        this.value = value;
        this.id = value;
        this.identifier = value;
        this.code = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccountId)) return false;
        AccountId other = (AccountId) o;
        return value == null ? other.value == null : value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    public static final Creator<AccountId> CREATOR = new Creator<AccountId>() {
        @Override
        public AccountId createFromParcel(Parcel source) {
            return new AccountId(source.readString());
        }

        @Override
        public AccountId[] newArray(int size) {
            return new AccountId[size];
        }
    };
}
