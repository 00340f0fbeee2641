// Stand-in for the kotlinx.coroutines CompletableDeferred Fotoapparat 2.7 uses: a value set once, awaited by readers.
package io.fotoapparat.concurrent;

import java.util.concurrent.CountDownLatch;

public class CompletableValue<T> {
	private final CountDownLatch done = new CountDownLatch(1);
	private T value;
	private Throwable failure;

	public synchronized boolean complete(T value) {
		if (isCompleted()) {
			return false;
		}
		this.value = value;
		done.countDown();
		return true;
	}

	public synchronized boolean completeExceptionally(Throwable failure) {
		if (isCompleted()) {
			return false;
		}
		this.failure = failure;
		done.countDown();
		return true;
	}

	public boolean isCompleted() {
		return done.getCount() == 0;
	}

	/** Waits for the value; a failure is thrown to the reader. */
	public T await() {
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
		if (failure instanceof RuntimeException) {
			throw (RuntimeException) failure;
		}
		if (failure != null) {
			throw new IllegalStateException(failure);
		}
		return value;
	}
}
