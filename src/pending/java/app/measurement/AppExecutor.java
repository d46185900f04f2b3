/*
 * Runs measurement tasks on two background threads that start on first use: a worker thread
 * draining a PriorityBlockingQueue and a network thread draining a FIFO LinkedBlockingQueue. Each
 * task is wrapped in a TaskFuture. The enqueue paths add it under queueLock, then either start the
 * thread or wake it with notifyAll on the thread's lock. Callables submitted from the worker
 * thread itself run inline instead of being queued. I() and checkNetworkThread let callers insist
 * on one of these threads, and runAndWait blocks until a posted task fills a reference or a
 * timeout passes.
 */
package app.measurement;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class AppExecutor extends app.measurement.MeasurementComponent
{
    /**
     * Static, so a single counter is shared by every AppExecutor in the process.
     */
    public static final AtomicLong sessionIdCounter;
    public final LinkedBlockingQueue networkQueue;
    public final ThreadExceptionHandler networkExceptionHandler;
    public WorkerThread networkThread;
    /**
     * Guards thread creation and the add-then-wake sequence, so two concurrent callers cannot each
     * start a thread.
     */
    public final Object queueLock;
    public final Semaphore semaphore;
    public final ThreadExceptionHandler workerExceptionHandler;
    /**
     * Orders tasks by TaskFuture's natural ordering, so TaskFuture must be Comparable; the network
     * queue is plain FIFO.
     */
    public final PriorityBlockingQueue workerQueue;
    public WorkerThread workerThread;

    static
    {
        sessionIdCounter = new AtomicLong(Long.MIN_VALUE);
    }

    public AppExecutor(final AppComponents appComponents)
    {
        super(appComponents);
        this.queueLock = new Object();
        this.semaphore = new Semaphore(2);
        this.workerQueue = new PriorityBlockingQueue();
        this.networkQueue = new LinkedBlockingQueue();
        this.workerExceptionHandler = new ThreadExceptionHandler(this, "Thread death: Uncaught exception on worker thread");
        this.networkExceptionHandler = new ThreadExceptionHandler(this, "Thread death: Uncaught exception on network thread");
    }

    /**
     * Throws unless the caller is the worker thread. Before the first worker task is enqueued,
     * workerThread is null, so every call throws.
     */
    @Override
    public final void I()
    {
        if (Thread.currentThread() == this.workerThread)
        {
            return;
        }
        throw new IllegalStateException("Call expected from worker thread");
    }

    /**
     * Off the worker thread, the callable is queued and the returned future completes later. On
     * the worker thread it runs at once, ahead of anything still queued, which is why a non-empty
     * queue is logged as a warning. It differs from scheduleCallable in the false flag given to
     * TaskFuture and in that warning.
     */
    public final TaskFuture submitCallable(final Callable callable)
    {
        super.J();
        final TaskFuture taskFuture = new TaskFuture(this, callable, false);
        if (Thread.currentThread() == this.workerThread)
        {
            if (!this.workerQueue.isEmpty())
            {
                zzj().warn.log("Callable skipped the worker queue.");
            }
            taskFuture.run();
            return taskFuture;
        }
        this.enqueueWorker(taskFuture);
        return taskFuture;
    }

    public final void postWorkerTask(final Runnable runnable)
    {
        super.J();
        Preconditions.checkNotNull(runnable);
        // The false flag is what separates this from postWorkerTaskFront; the message goes to
        // TaskFuture along with the task.
        this.enqueueWorker(new TaskFuture(this, runnable, false, "Task exception on worker thread"));
    }

    public final void postWorkerTaskFront(final Runnable runnable)
    {
        super.J();
        this.enqueueWorker(new TaskFuture(this, runnable, true, "Task exception on worker thread"));
    }

    /**
     * Posting while holding atomicReference's monitor means a task that synchronizes on the same
     * reference to notify cannot do so until wait has released it, so the wake-up is not lost.
     * wait returns on notify, on timeout, or spuriously, and the caller gets whatever the
     * reference holds at that moment; null is logged as a timeout. A timeoutMillis of 0 waits with
     * no limit.
     */
    public final Object runAndWait(final AtomicReference atomicReference, final long timeoutMillis, final String description, final Runnable runnable)
    {
        synchronized (atomicReference)
        {
            this.d().postWorkerTask(runnable);
            try
            {
                atomicReference.wait(timeoutMillis);
            }
            catch (final InterruptedException ex)
            {
                zzj().warn.log("Interrupted waiting for ".concat(description));
                // An interruption yields null, the same value a timeout gives.
                return null;
            }
        }
        final Object value = atomicReference.get();
        if (value == null)
        {
            zzj().warn.log("Timed out waiting for ".concat(description));
        }
        return value;
    }

    public final void enqueueWorker(final TaskFuture taskFuture)
    {
        synchronized (this.queueLock)
        {
            // The task is added before the thread is started or woken, so the thread finds it when
            // it checks the queue.
            this.workerQueue.add(taskFuture);
            WorkerThread workerThread;
            // A null thread means this is the first worker task. The thread is created with the
            // queue it will drain and given the worker exception handler before it starts.
            if ((workerThread = this.workerThread) == null)
            {
                (this.workerThread = new WorkerThread(this, "Measurement Worker", this.workerQueue)).setUncaughtExceptionHandler((Thread.UncaughtExceptionHandler)this.workerExceptionHandler);
                this.workerThread.start();
            }
            else
            {
                synchronized (workerThread.lock)
                {
                    workerThread.lock.notifyAll();
                }
            }
        }
    }

    public final boolean isWorkerThread()
    {
        return Thread.currentThread() == this.workerThread;
    }

    /**
     * Uses the same start-or-wake pattern as enqueueWorker, but for the network thread and its
     * FIFO queue.
     */
    public final void enqueueNetwork(final Runnable runnable)
    {
        super.J();
        final TaskFuture taskFuture = new TaskFuture(this, runnable, false, "Task exception on network thread");
        synchronized (this.queueLock)
        {
            this.networkQueue.add(taskFuture);
            WorkerThread networkThread;
            if ((networkThread = this.networkThread) == null)
            {
                (this.networkThread = new WorkerThread(this, "Measurement Network", this.networkQueue)).setUncaughtExceptionHandler((Thread.UncaughtExceptionHandler)this.networkExceptionHandler);
                this.networkThread.start();
            }
            else
            {
                synchronized (networkThread.lock)
                {
                    networkThread.lock.notifyAll();
                }
            }
        }
    }

    @Override
    public final boolean onInitialize()
    {
        return false;
    }

    public final void checkNetworkThread()
    {
        if (Thread.currentThread() == this.networkThread)
        {
            return;
        }
        throw new IllegalStateException("Call expected from network thread");
    }

    /**
     * Like submitCallable, but passes true to TaskFuture and runs inline on the worker thread
     * without warning about queued tasks.
     */
    public final TaskFuture scheduleCallable(final Callable callable)
    {
        super.J();
        final TaskFuture taskFuture = new TaskFuture(this, callable, true);
        if (Thread.currentThread() == this.workerThread)
        {
            taskFuture.run();
            return taskFuture;
        }
        this.enqueueWorker(taskFuture);
        return taskFuture;
    }
}
