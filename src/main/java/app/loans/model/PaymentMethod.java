package app.loans.model;

import e.f.f.j.billpay.Named;
import app.bank.client.model.identity.AccountId;

/**
 * Describes a payment amount type (i.e., regular, principal_only etc.) along with a name for
 * that type.
 */
public class PaymentMethod implements Named {
  /**
   * The name for this type; when empty, the type's label is used instead.
   */
  public final String name;

  /**
   * This payment method's id, derived from the payment type.
   */
  public AccountId typeId;

  /**
   * The payment type along with its configuration.
   */
  public PaymentSetup.PaymentType paymentType;

  @Override public String getName() {
    // name must be non-null. The label is used only when name is empty and a label is set;
    // otherwise the empty name is returned.
    if (name.isEmpty()) {
      if (paymentType.label != null) {
        return paymentType.label;
      }
    }
    return name;
  }

  public PaymentMethod(PaymentSetup.PaymentType paymentType, String name) {
    this.paymentType = paymentType;
    this.name = name;
    // This is the same string addPaymentType uses as the map key, so the id matches the key in
    // typeInfo.
    this.typeId = new AccountId(paymentType.toString());
  }

  @Override public AccountId getId() {
    return typeId;
  }
}
