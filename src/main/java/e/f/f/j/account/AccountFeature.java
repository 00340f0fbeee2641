/*
 * Lists the actions that AccountDetails2.isAllowed can check; ALL always answers true there.
 */
package e.f.f.j.account;

public enum AccountFeature {
    ALL,
    TRANSFER_FROM,
    TRANSFER_TO,
    RDC,
    PICTURE_PAYMENT,
    PERSON_TO_PERSON_FROM,
    PERSON_TO_PERSON_TO,
    CUSTOMER_TO_CUSTOMER,
    INTERNAL_PERSON_TO_PERSON,
    ACCOUNT_TO_ACCOUNT,
    TEXT_BANKING_PRIMARY,
    TEXT_BANKING_FROM,
    SMART_TRANSFER
}
