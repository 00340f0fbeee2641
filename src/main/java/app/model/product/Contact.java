/*
 * Serializable contact record with id, name, phone, email and address.
 */
package app.model.product;

import java.io.Serializable;

public class Contact implements Serializable {

	public String id;
	public String name;
	public String phone;
	public String email;
	public String address;

}
