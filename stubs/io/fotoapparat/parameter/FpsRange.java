// Stand-in for Fotoapparat 2.7 FpsRange: preview frame rates, in frames per 1000 seconds.
package io.fotoapparat.parameter;

public class FpsRange {
	public final int min;
	public final int max;

	public FpsRange(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof FpsRange && ((FpsRange) other).min == min && ((FpsRange) other).max == max;
	}

	@Override
	public int hashCode() {
		return 31 * min + max;
	}
}
