/*
 * Serializable holder of a single free-text note.
 */
package app.model.note;

import java.io.Serializable;

public class Note implements Serializable {

	public String text;

}
