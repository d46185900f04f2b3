/*
 * Runs on NetTester's receiver thread and shares the tester's socket. It publishes under the
 * tester's monitor: results and finished are set together and then notifyAll is called, so a
 * thread waiting on the tester wakes to complete data.
 */
package evrovia;

import android.os.Bundle;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The receiver of NetTester's server-response probe (thread "TURec-t-0"): takes up to seenPackets
 * replies on the tester's socket, keeping each one's arrival time (ns), its packet index (byte 0)
 * and its bytes, until all have come, the test's time (interMessageDelayMs, as NetworkTestTask
 * passes it) is over, the socket's receive timeout passes without a reply, or the thread is
 * interrupted. Then it puts them in the tester's results ("srtest_2" the times, "srtest_3" the
 * indexes, "srtest_5" the status, "srtest_6" the replies) and marks the tester finished.
 */
final class EchoWorker implements Runnable {
    private final NetTester tester;
    private final int seenPackets;
    private final long interMessageDelayMs;
    private final int payloadBytes;

    EchoWorker(NetTester tester, int seenPackets, long interMessageDelayMs, int payloadBytes) {
        this.tester = tester;
        this.seenPackets = seenPackets;
        this.interMessageDelayMs = interMessageDelayMs;
        this.payloadBytes = payloadBytes;
    }

    @Override
    public void run() {
        // The deadline is in nanoseconds: 2000 ms gives now plus 2,000,000,000 ns.
        long end = System.nanoTime() + interMessageDelayMs * 1_000_000L;
        ArrayList<Long> times = new ArrayList<>();
        ArrayList<byte[]> replies = new ArrayList<>();
        // A reply is at least the 32 bytes that the sender's layout needs.
        byte[] buffer = new byte[Math.max(payloadBytes, 32)];
        try {
            // The conditions are checked only between receives. A blocking receive ends on a
            // reply, the socket's timeout, or close, not at the deadline.
            while (replies.size() < seenPackets && System.nanoTime() < end && !Thread.currentThread().isInterrupted()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                tester.socket.receive(packet);
                // The time is stamped right after the receive returns, before the copy.
                times.add(System.nanoTime());
                // Copying to the received length keeps each reply's own bytes when the buffer is
                // reused.
                replies.add(Arrays.copyOf(buffer, packet.getLength()));
            }
        } catch (Exception ignored) {
            // Closed, or no reply within the socket's timeout: what arrived is kept.
        }
        int[] indexes = new int[replies.size()];
        for (int i = 0; i < indexes.length; i++) {
            // The mask reads the index as unsigned, so byte -1 becomes 255.
            indexes[i] = replies.get(i)[0] & 0xFF;
        }
        Bundle results = new Bundle();
        results.putLongArray("srtest_2", NetTester.toLongArray(times));
        results.putIntArray("srtest_3", indexes);
        // Any reply counts as COMPLETED, even if fewer than seenPackets arrived; only none gives
        // TIMEOUT.
        results.putInt("srtest_5", (times.isEmpty() ? TestStatus.TIMEOUT : TestStatus.COMPLETED).getValue());
        results.putSerializable("srtest_6", replies);
        // The tester's monitor makes results visible before finished to a waiting reader.
        synchronized (tester) {
            tester.results = results;
            tester.finished = true;
            tester.notifyAll();
        }
    }
}
