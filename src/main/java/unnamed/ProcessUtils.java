/*
 * Helpers for java.lang.Process that accept null: a non-blocking check for whether a process has
 * ended, and a way to kill it.
 */
package unnamed;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    /** True once the process has exited, or when there is none. */
    public static boolean isFinished(Process process) {
        if (process == null) {
            return true;
        }
        try {
            // exitValue throws IllegalThreadStateException while the process still runs, which
            // makes this check non-blocking.
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
