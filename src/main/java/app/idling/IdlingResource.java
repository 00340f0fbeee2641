package app.idling;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the server calls in flight, so that a test can wait until the app is idle. The app
 * counts as idle a short delay after the last call finished.
 */
public class IdlingResource {

    /** Posts the idle callback on the main thread. */
    public static class HandlerScheduler {
        public final Handler handler = new Handler(Looper.getMainLooper());
    }

    /** Background calls (session refresh) that never make the app busy. */
    public final Set<Integer> excludedIds = new HashSet<>(Collections.singletonList(99906));
    public final Set<Integer> pendingIds = Collections.synchronizedSet(new HashSet<Integer>());
    public final AtomicInteger counter = new AtomicInteger();
    public final Object scheduler = new HandlerScheduler();
    public final long idleDelayMs = 300L;
    /** True once no call has been in flight for idleDelayMs. */
    public volatile boolean idle = true;
    public final Runnable idleCallback = () -> idle = counter.get() == 0;

    public boolean isExcluded(int callId) {
        return excludedIds.contains(callId);
    }
}
