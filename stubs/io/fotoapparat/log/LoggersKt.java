// Stand-in for Fotoapparat 2.7 loggers.
package io.fotoapparat.log;

import android.util.Log;

public final class LoggersKt {

	public static Logger logcat() {
		return message -> Log.d("Fotoapparat", message);
	}
}
