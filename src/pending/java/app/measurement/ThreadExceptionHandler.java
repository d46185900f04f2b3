/*
 * Logs a background thread's uncaught throwable to the owning executor's error log under a fixed
 * message; by this point the thread is already terminating.
 */
package app.measurement;

// -----------------------------------------------------------------------
// Uncaught exception handler for worker/network threads
// -----------------------------------------------------------------------

public final class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler
{
    public final AppExecutor owner;
    /**
     * Despite its name, AppExecutor passes a full message here, such as the worker thread-death
     * text, and it becomes the log message.
     */
    public final String threadName;

    public ThreadExceptionHandler(final AppExecutor owner, final String threadName)
    {
        this.owner = owner;
        this.threadName = threadName;
    }

    /**
     * Synchronized, so two threads sharing one handler cannot log through it at the same time.
     */
    @Override
    public final synchronized void uncaughtException(
            final Thread thread,
            final Throwable throwable)
    {
        this.owner.zzj().error.logValue(throwable, this.threadName);
    }
}
