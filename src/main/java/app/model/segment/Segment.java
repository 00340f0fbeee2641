package app.model.segment;

import java.io.Serializable;

/**
 * A marketing segment.
 */
public class Segment implements Serializable {
}
