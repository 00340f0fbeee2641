/*
 * Defines an account as a parcelable, named item with an id and a name, and supplies
 * SimpleAccount, an immutable implementation. SimpleAccount writes the id and then the name to a
 * Parcel, and CREATOR reads them back in that order. Equality and hash code use only the id, so
 * two accounts with the same id and different names are equal and hash alike.
 */
package app.payments.model;

import android.os.Parcel;
import android.os.Parcelable;

import e.f.f.j.billpay.Named;
import app.bank.client.model.identity.AccountId;
import app.parcel.ParcelCreator;

public interface Account extends Parcelable, Named {
  /**
   * Identifies this account.
   */
  @Override
  AccountId getId();

  /**
   * This account's name.
   */
  @Override
  String getName();

  final class SimpleAccount implements app.payments.model.Account {
    public static final Creator<SimpleAccount> CREATOR = new ParcelCreator<SimpleAccount>(
        SimpleAccount.class) {
      // Reads must follow the write order in writeToParcel, id first and then name, or the casts
      // fail.
      @Override public SimpleAccount createFromParcel(Parcel input, ClassLoader loader) {
        AccountId id = (AccountId) input.readValue(loader);
        String name = (String) input.readValue(loader);
        return new SimpleAccount(id, name);
      }
    };

    public final AccountId id;
    public final String name;

    @Override public String toString() {
      return name;
    }

    public SimpleAccount(AccountId id, String name) {
      this.id = id;
      this.name = name;
    }

    @Override public int describeContents() {
      return 0;
    }

    @Override public boolean equals(Object other) {
      if (this == other) {
        return true;
      } else if (!(other instanceof SimpleAccount)) {
        return false;
      } else {
        SimpleAccount that = (SimpleAccount) other;
        // Throws NullPointerException when this account's id is null.
        return id.equals(that.id);
      }
    }

    @Override public AccountId getId() {
      return id;
    }

    @Override public String getName() {
      return name;
    }

    @Override public int hashCode() {
      return id.hashCode();
    }

    @Override public void writeToParcel(Parcel out, int flags) {
      out.writeValue(id);
      out.writeValue(name);
    }
  }
}
