package app.idling.graphics;

/**
 * A run of marker pixels on one edge of a nine-patch image: first and last pixel.
 */
public class NinePatchSegment {
    public int start;
    public int end;
}
