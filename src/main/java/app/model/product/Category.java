/*
 * Serializable named category holding a list of choices.
 */
package app.model.product;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

	public String name;
	public ArrayList<Choice> choices;
	
}
