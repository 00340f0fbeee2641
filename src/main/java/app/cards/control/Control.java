/*
 * Marker type for card controls; Serializable, so they can travel in Bundle arguments.
 */
package app.cards.control;

import java.io.Serializable;

public interface Control extends Serializable {
}
