package e.f.f.j.payments;

import e.f.f.j.address.Address2;

import java.io.Serializable;

/**
 * Immutable apart from active, which the constructor never sets, so it always starts false.
 */
public class Payer implements Serializable {

    public final String firstName;
    public final String lastName;
    public final String email;
    public final String phone;
    public final Address2 address;
    public boolean active;

    public Payer(PayerBuilder builder) {
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.email = builder.email;
        this.phone = builder.phone;
        this.address = builder.address;
    }

    public interface PayerInitStep extends Serializable {
    }

    public interface PayerNameStep extends Serializable {
    }

    public interface PayerContactStep extends Serializable {
    }

    public interface PayerPhoneStep extends Serializable {

    }

    public interface PayerAddressStep extends Serializable {

    }

    public interface PayerFinalStep extends Serializable {

    }

    /**
     * The step interfaces declare no methods, so callers cast the result to PayerBuilder to assign
     * fields before build().
     */
    public static PayerInitStep builder() {
        return new PayerBuilder();
    }

    public static class PayerBuilder implements PayerInitStep, PayerNameStep, PayerAddressStep, PayerContactStep, PayerFinalStep, PayerPhoneStep {

        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        public Address2 address;

        public PayerBuilder() {
            super();
        }

        /**
         * Copies whatever the fields hold at this moment; null values pass through unchecked.
         */
        public Payer build() {
            return new Payer(this);
        }
    }
}
