// Stand-in for Fotoapparat 2.7 Logger.
package io.fotoapparat.log;

public interface Logger {
	void log(String message);
}
