// Stand-in for Fotoapparat 2.7 Photo: the encoded picture.
package io.fotoapparat.result;

public class Photo {
	public final byte[] encodedImage;
	public final int rotationDegrees;

	public Photo(byte[] encodedImage, int rotationDegrees) {
		this.encodedImage = encodedImage;
		this.rotationDegrees = rotationDegrees;
	}
}
