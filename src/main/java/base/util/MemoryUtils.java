/*
 * Reports how much heap this process can still use.
 */
package base.util;

/**
 * Heap figures of this process.
 */
public class MemoryUtils {

    /** The heap still available to this process in MB: the maximum heap less what is in use. */
    public static long getAvailableHeapMb() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        // Integer division rounds down. For example, a 256 MB maximum with 100 MB total and 20 MB
        // free gives 256 - 80 = 176.
        return (runtime.maxMemory() - used) / (1024 * 1024);
    }
}
