/*
 * Mutable, serializable postal address whose string form joins street, city, state and zip code,
 * leaving out the unit.
 */
package e.f.f.j.address;

import java.io.Serializable;

public final class Address2 implements Serializable {
    public String street;
    public String unit;
    public String city;
    public String state;
    public String zipCode;

    @Override
    public String toString() {
        return this.street + ", " + this.city + ", " + this.state + " " + this.zipCode;
    }


}
