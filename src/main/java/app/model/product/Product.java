package app.model.product;

import java.io.Serializable;

public class Product implements Serializable {

	public String id;
	public String name;
	public String description;
	/**
	 * Limits are doubles, so they carry binary floating-point rounding.
	 */
	public double minAmount;
	public double maxAmount;
	public String currency;
	public Option[] options;

	public String code;
	public Category[] groups;

	public String logo;
	/** The photo of a store, and whether its map is shown instead. */
	public String imageUrl;
	public boolean hasMap;
	public String url;
	public String category;

	public boolean active;

}
