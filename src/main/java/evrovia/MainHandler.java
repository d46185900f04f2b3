/*
 * Starts one looper thread for the timeouts and keeps its handler. prepare must run before
 * anything is posted, and later calls return at once.
 */
package evrovia;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadFactory;

/**
 * The looper thread that the ping and traceroute timeouts are posted to, made once by the job's
 * thread factory.
 */
public final class MainHandler {
    public static volatile Handler handler;

    public static synchronized void prepare(ThreadFactory threads) throws InterruptedException {
        // Only the first call makes the thread; the lock keeps two callers from making two.
        if (handler != null) {
            return;
        }
        // The latch makes prepare return only once handler is set.
        final CountDownLatch ready = new CountDownLatch(1);
        threads.newThread(() -> {
            Looper.prepare();
            handler = new Handler(Looper.myLooper());
            ready.countDown();
            // loop never returns, so the thread serves posts for the life of the process.
            Looper.loop();
        }).start();
        ready.await();
    }
}
