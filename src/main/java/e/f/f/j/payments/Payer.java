/*
 * Holds a payer's name, contact details and address, built through a chain of step interfaces.
 * Payer.builder() hands back one PayerBuilder typed as the first step, and each step's return type
 * allows only the next setter: first name, last name, address, phone, email, then build. The
 * builder also exposes public fields, so callers such as the JSON parser can set values directly
 * and skip the step order.
 */
package e.f.f.j.payments;

import e.f.f.j.address.Address2;

import java.io.Serializable;

public class Payer implements Serializable {

    public final String firstName;
    public final String lastName;
    public final String email;
    public final String phone;
    public final Address2 address;
    /**
     * Not set by the constructor, so every new Payer starts with active false until a caller
     * changes it.
     */
    public boolean active;

    /**
     * Copies the builder's five values as they stand; fields the builder never set stay null.
     */
    public Payer(PayerBuilder builder) {
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.email = builder.email;
        this.phone = builder.phone;
        this.address = builder.address;
    }

    /**
     * The step interfaces enforce the call order at compile time: each method returns the
     * interface for the next step, and only PayerFinalStep exposes build().
     */
    public interface PayerInitStep extends Serializable {
        PayerNameStep firstName(String firstName);
    }

    public interface PayerNameStep extends Serializable {
        PayerAddressStep lastName(String lastName);
    }

    public interface PayerContactStep extends Serializable {
        PayerFinalStep email(String email);
    }

    public interface PayerPhoneStep extends Serializable {
        PayerContactStep phone(String phone);
    }

    public interface PayerAddressStep extends Serializable {
        PayerPhoneStep address(Address2 address);
    }

    public interface PayerFinalStep extends Serializable {
        Payer build();
    }

    /**
     * Returns a PayerBuilder seen only as PayerInitStep; casting the result back to PayerBuilder
     * works because that is the concrete type.
     */
    public static PayerInitStep builder() {
        return new PayerBuilder();
    }

    /**
     * Implements every step interface, so each setter returns the same instance and the whole
     * chain fills a single object.
     */
    public static class PayerBuilder implements PayerInitStep, PayerNameStep, PayerAddressStep, PayerContactStep, PayerFinalStep, PayerPhoneStep {

        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        public Address2 address;

        public PayerBuilder() {
            super();
        }

        public Payer build() {
            return new Payer(this);
        }

        public PayerBuilder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public PayerBuilder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public PayerBuilder address(Address2 address) {
            this.address = address;
            return this;
        }

        public PayerBuilder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public PayerBuilder email(String email) {
            this.email = email;
            return this;
        }
    }
}
