// Stand-in for Fotoapparat 2.7 ScaleType.
package io.fotoapparat.parameter;

public enum ScaleType {
	CenterCrop, CenterInside
}
