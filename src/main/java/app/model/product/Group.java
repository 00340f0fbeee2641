/*
 * Serializable product group with id, name, active flag and products.
 */
package app.model.product;

import java.io.Serializable;

public class Group implements Serializable {

	public String id;
	public String name;
	public boolean active;
	public Product[] products;

}
