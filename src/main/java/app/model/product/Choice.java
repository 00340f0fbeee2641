/*
 * Serializable key and display label pair for one choice.
 */
package app.model.product;

import java.io.Serializable;

public class Choice implements Serializable {

	public String key;
	public String label;
	
}
