package evrovia;

import java.net.DatagramPacket;

/**
 * The receiver of NetTester's UDP probe (thread "TURec-t-0"): takes up to seenPackets echoes of
 * payloadBytes on the tester's socket and keeps each one's arrival time (ns) in echoTimes, until
 * the thread is interrupted or the socket fails. A wait longer than ten message spacings ends it.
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
        long[] times = new long[seenPackets];
        tester.echoTimes = times;
        try {
            tester.socket.setSoTimeout((int) Math.max(1L, interMessageDelayMs * 10));
            DatagramPacket packet = new DatagramPacket(new byte[payloadBytes], payloadBytes);
            for (int i = 0; i < seenPackets && !Thread.currentThread().isInterrupted(); i++) {
                tester.socket.receive(packet);
                times[i] = System.nanoTime();
            }
        } catch (Exception ignored) {
            // The socket closed or timed out: what arrived is kept.
        }
    }
}
