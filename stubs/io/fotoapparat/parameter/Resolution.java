// Stand-in for Fotoapparat 2.7 Resolution.
package io.fotoapparat.parameter;

/**
 * Equality is by identity here; Fotoapparat's data class compares width and height.
 */
public class Resolution {
	public final int width;
	public final int height;

	public Resolution(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getArea() {
		return width * height;
	}

	@Override
	public String toString() {
		return "Resolution(width=" + width + ", height=" + height + ")";
	}
}
