/*
 * Serializable wrapper around a list of receipt sections.
 */
package app.model.receipt;

import java.io.Serializable;
import java.util.List;

public class SectionList implements Serializable {

	public List<Section> sections;

}
