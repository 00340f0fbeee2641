// Stand-in for Fotoapparat 2.7 PendingResult: the result is handed to the callback on the main thread.
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class PendingResult<T> {
	private final Executor executor;
	private final Callable<T> result;

	public PendingResult(Executor executor, Callable<T> result) {
		this.executor = executor;
		this.result = result;
	}

	public void whenAvailable(final Function1<? super T, Unit> callback) {
		executor.execute(() -> {
			try {
				final T value = result.call();
				new Handler(Looper.getMainLooper()).post(() -> callback.invoke(value));
			} catch (Exception e) {
				// The callback is skipped on failure; Fotoapparat's calls it with null.
				Log.e("Fotoapparat", "Couldn't deliver pending result.", e);
			}
		});
	}
}
