// Stand-in for Fotoapparat 2.7 Logger.
package io.fotoapparat.log;

public interface Logger {
	void log(String message);

	/** Logs the name of the method that calls it. */
	default void recordMethod() {
		log(new Throwable().getStackTrace()[1].getMethodName());
	}
}
