// Stand-in for Fotoapparat 2.7 PhotoResult: a picture being taken.
package io.fotoapparat.result;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class PhotoResult {
	private final Executor executor;
	private final Callable<Photo> photo;

	public PhotoResult(Executor executor, Callable<Photo> photo) {
		this.executor = executor;
		this.photo = photo;
	}

	/**
	 * Only this conversion exists; Fotoapparat's also has toBitmap and saveToFile.
	 */
	public PendingResult<Photo> toPendingResult() {
		return new PendingResult<>(executor, photo);
	}
}
