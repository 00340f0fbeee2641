/*
 * Serializable record of a payment recipient: contact, address and bank details plus status flags.
 * The second constructor starts a new payee from a PaymentRequest.
 */
package payments.model;

import java.io.Serializable;

public class Payee implements Serializable {
    public String id;
    public String name;
    public String street1;
    public String street2;
    public String city;
    public String state;
    public String zipCode;
    public String country;
    public String phone;
    public String email;
    public String taxId;
    public String accountNumber;
    public String routingNumber;
    public String bankName;
    public PaymentNote address;
    public PayeeContact contact;
    public boolean isActive;
    public boolean isDeleted;
    public boolean isVerified;
    /**
     * Set to true only by the PaymentRequest constructor.
     */
    public boolean isNew = false;
    public PaymentRequest request;
    public String requestEmail;
    public String requestName;
    /** The payee's nickname; parsePayeeDetails reads none, so it stays null unless set. */
    public String nickname;

    public Payee() {}

    /**
     * req must be non-null; its reference becomes requestEmail and its description becomes
     * requestName, and the payee is marked new.
     */
    public Payee(PaymentRequest req) {
        request = req;
        isNew = true;
        requestEmail = req.reference;
        requestName = req.description;
    }
}
