package app.core.data.model.filter;

import java.io.Serializable;

/**
 * A single text value to filter by.
 */
public class FilterValue implements Serializable {
	public String value;
}
