/*
 * Serializable wrapper around a list of segments.
 */
package app.model.segment;

import java.io.Serializable;
import java.util.List;

public class SegmentList implements Serializable {

    public List<Segment> segments;

}
