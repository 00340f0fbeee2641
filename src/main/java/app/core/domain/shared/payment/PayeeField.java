package app.core.domain.shared.payment;

/** Payee fields the user may change when editing a picture-pay payee. */
public enum PayeeField {
    /** The nickname shown for the payee. */
    DISPLAYNAME,
    /** The account that pays the payee. */
    PAYER
}
