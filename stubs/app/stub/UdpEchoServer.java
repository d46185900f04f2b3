package app.stub;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * Stand-in for the SDK's UDP echo servers, the maker's, which can't be had here (the config names
 * them). It listens on 127.0.0.1 only and answers the UDP test (app.network3.UdpTest) as that test
 * reads it: each datagram of the test comes back echoFactor times, the echo factor being the
 * datagram's byte 8. A datagram is laid out as
 *   [0..4) the packet's row (its index in the train), [4..8) the run's nonce, [8] the echo factor,
 *   [9..15) the packet's security token, then padding to the configured payload length;
 * and each echo is the datagram with
 *   [15] the echo's column (0 to echoFactor - 1), [16] the status, 2 (received and valid),
 *   [17..25) the server's time in milliseconds when it echoed, its verification response.
 * A datagram too short to hold these (under 25 bytes) is dropped.
 * Started with startServerResponse, it answers the server-response test instead (NetworkTestTask,
 * whose sender probe.PacketSender lays a datagram out as [0] its packet id, [25] a status byte,
 * [26..32) its check bytes): each datagram comes back once, with the status 2 (received and valid)
 * in byte 25 and the rest, its packet id and check bytes too, as it came; one under 32 bytes is
 * dropped.
 */
public final class UdpEchoServer implements Closeable {

    private final DatagramSocket socket;
    private final boolean serverResponse;

    private UdpEchoServer(DatagramSocket socket, boolean serverResponse) {
        this.socket = socket;
        this.serverResponse = serverResponse;
    }

    /** Starts the echo on the port given; 0 takes a free port, which port() then names. */
    public static UdpEchoServer start(int port) throws IOException {
        return start(port, false);
    }

    /** Starts the server-response test's echo on the port given, as start does the UDP test's. */
    public static UdpEchoServer startServerResponse(int port) throws IOException {
        return start(port, true);
    }

    private static UdpEchoServer start(int port, boolean serverResponse) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        UdpEchoServer echo = new UdpEchoServer(socket, serverResponse);
        Thread thread = new Thread(echo::serve, "stub-udp-echo");
        thread.setDaemon(true);
        thread.start();
        return echo;
    }

    public int port() {
        return socket.getLocalPort();
    }

    private void serve() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                if (packet.getLength() < (serverResponse ? 32 : 25)) {
                    continue;
                }
                byte[] reply = new byte[packet.getLength()];
                System.arraycopy(buffer, 0, reply, 0, reply.length);
                if (serverResponse) {
                    reply[25] = 2;
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    continue;
                }
                int echoFactor = reply[8];
                for (int column = 0; column < echoFactor; column++) {
                    reply[15] = (byte) column;
                    reply[16] = 2;
                    ByteBuffer.wrap(reply, 17, 8).putLong(System.currentTimeMillis());
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // Closed, or one datagram lost: the test counts it as unanswered.
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
