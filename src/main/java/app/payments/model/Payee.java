package app.payments.model;

import android.os.Parcel;
import android.os.Parcelable;

import e.f.f.j.billpay.Named;
import app.bank.client.model.identity.AccountId;
import app.parcel.ParcelCreator;

public interface Payee extends Parcelable, Named {
  /**
   * Whether this payee is enabled.
   */
  boolean isEnabled();

  /**
   * Displayable name for this payee.
   */
  String getDisplayName();

  /**
   * The last name of this payee.
   */
  String getLastName();

  /**
   * Set the unique identifier of this payee.
   */
  void setId(AccountId id);

  /**
   * The account number of this payee.
   */
  String getAccountNumber();

  /**
   * The first name of this payee.
   */
  String getFirstName();

  /**
   * The unique identifier of this payee.
   */
  @Override
  AccountId getId();

  /**
   * The account associated with this payee.
   */
  Account getAccount();

  /**
   * The nickname of this payee.
   */
  String getNickname();

  /**
   * All fields are public and mutable. The nine values in the parcel follow the field order used
   * by writeToParcel.
   */
  final class PayeeImpl implements Payee {
    public static final Creator<PayeeImpl> CREATOR = new ParcelCreator<PayeeImpl>(PayeeImpl.class) {
      @Override public PayeeImpl createFromParcel(Parcel input, ClassLoader loader) {
        return new PayeeImpl(input, loader);
      }
    };

    /**
     * Identifies this instance.
     */
    public AccountId id;

    /**
     * The nickname for this payee.
     */
    public String nickname;

    /**
     * The account number of this payee.
     */
    public String accountNumber;

    /**
     * The financial institution for this payee.
     */
    public String institution;

    /**
     * The account associated with this payee.
     */
    public Account account;

    /**
     * The first name of this payee.
     */
    public String firstName;

    /**
     * The last name of this payee.
     */
    public String lastName;

    /**
     * Whether this payee is enabled.
     */
    public boolean enabled;

    /**
     * The displayable name of this payee.
     */
    public String displayName;

    /**
     * Leaves every reference field null and enabled false until the caller assigns them.
     */
    public PayeeImpl() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on only one side shifts every later value into the wrong field.
     */
    public PayeeImpl(Parcel input, ClassLoader loader) {
      this.id = (AccountId) input.readValue(loader);
      this.nickname = (String) input.readValue(loader);
      this.accountNumber = (String) input.readValue(loader);
      this.institution = (String) input.readValue(loader);
      // The loader must be able to load the concrete Account class, because it comes back as a
      // Parcelable value.
      this.account = (Account) input.readValue(loader);
      this.firstName = (String) input.readValue(loader);
      this.lastName = (String) input.readValue(loader);
      // Unboxing needs a non-null Boolean in this slot. writeToParcel always boxes enabled, so its
      // output never holds null here.
      this.enabled = (Boolean) input.readValue(loader);
      this.displayName = (String) input.readValue(loader);
    }

    @Override public boolean isEnabled() {
      return enabled;
    }

    @Override public String getDisplayName() {
      return displayName;
    }

    @Override public String getLastName() {
      return lastName;
    }

    @Override public void setId(AccountId id) {
      this.id = id;
    }

    @Override public int describeContents() {
      return 0;
    }

    @Override public String getAccountNumber() {
      return accountNumber;
    }

    @Override public String getFirstName() {
      return firstName;
    }

    @Override public AccountId getId() {
      return id;
    }

    /**
     * Returns the display name, not the first name, last name or nickname.
     */
    @Override public String getName() {
      return displayName;
    }

    @Override public Account getAccount() {
      return account;
    }

    @Override public String getNickname() {
      return nickname;
    }

    @Override public void writeToParcel(Parcel out, int flags) {
      out.writeValue(id);
      out.writeValue(nickname);
      out.writeValue(accountNumber);
      out.writeValue(institution);
      out.writeValue(account);
      out.writeValue(firstName);
      out.writeValue(lastName);
      // Boxed so the value goes through writeValue and can be read back with a cast.
      out.writeValue(Boolean.valueOf(enabled));
      out.writeValue(displayName);
    }
  }
}
