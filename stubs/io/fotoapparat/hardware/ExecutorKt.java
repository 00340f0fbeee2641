// Stand-in for Fotoapparat 2.7 executors: runs a function on the main thread.
package io.fotoapparat.hardware;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ExecutorKt {

	public static void executeMainThread(Function0<Unit> function) {
		new Handler(Looper.getMainLooper()).post(function::invoke);
	}
}
