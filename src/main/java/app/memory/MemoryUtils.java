package app.memory;

/**
 * Utilities for managing memory allocations.
 *
 */
public class MemoryUtils {

    public static int memoryUsed;

    public static int memoryMax;

    public static float memoryRatio;

    /** Try to do a GC. */
    public static void collectGarbage() {
        try {
            // System.gc is only a hint. The short sleep gives the collector a moment before the
            // caller goes on.
            System.gc();
            Thread.sleep(10);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
