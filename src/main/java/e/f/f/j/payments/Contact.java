/*
 * Immutable contact built from a ContactBuilder whose public fields are set directly; the
 * constructor copies them, moving the builder's name into company.
 */
package e.f.f.j.payments;

import e.f.f.j.address.Address2;

import java.io.Serializable;

public class Contact implements Serializable {
    public final String firstName, lastName, email, phone, mobile, id, login;
    public final Address2 address;
    /** The customer's company (the builder's name). */
    public final String company;

    /**
     * Copies references as given with no checks, so any builder field left unset reaches the
     * Contact as null.
     */
    public Contact(ContactBuilder builder) {
        final String name = builder.name;
        this.company = name;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.email = builder.email;
        this.phone = builder.phone;
        this.mobile = builder.mobile;
        this.id = builder.id;
        this.login = builder.login;
        this.address = builder.address;
    }

    public interface ContactFinalStep extends Serializable {

    }

    public interface AddressStep extends Serializable {

    }

    public interface MobileStep extends Serializable {

    }

    public interface PhoneStep extends Serializable {

    }

    public interface EmailStep extends Serializable {

    }

    public interface LastNameStep extends Serializable {

    }

    public interface FirstNameStep extends Serializable {

    }

    /**
     * Implements every step interface, none of which declares a method, so a single builder
     * instance can be passed as any step type.
     */
    public static class ContactBuilder implements ContactFinalStep, FirstNameStep, AddressStep, MobileStep, PhoneStep, EmailStep, LastNameStep {
        public String name, firstName, lastName, email, phone, mobile, id, login;
        public Address2 address;
    }
}
