/*
 * The clip is built once per instance, when its field is set and before the socket opens. A daemon
 * thread accepts connections and hands each to its own daemon thread. There, answer reads the
 * request line, skips headers up to the blank line, routes on the path and searches the query by
 * substring. clip() nests EBML elements through write, which emits the id's bytes without leading
 * zeros, a size and the data. The manifest's duration and bandwidth come from the frame constants
 * and the clip's length, so changing FRAMES or FRAME_MS changes both.
 */
package app.stub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the video test's servers, the CDN that serves its test videos and the live-video
 * platform whose manifests the live check reads, which can't be had here. An HTTP/1.1 server on
 * 127.0.0.1 only (SdkConfigServer starts it beside itself and names its base URL in the config
 * for "{video_base}"), a connection a request. It writes its header names in lower case, as an
 * HTTP/2 server does: the live check looks "content-type" up in the header map, whose keys the
 * device's client matches in any case and this machine's keeps as they came. It serves:
 *   GET /video/clip.webm  a short WebM clip (video/webm) made here at start: one VP8 track of
 *                         WIDTH x HEIGHT, FRAMES frames FRAME_MS apart, in one cluster; the
 *                         frames' bytes are filler, as a device's decoder is stood in for too;
 *   GET /video/clip.mpd   a DASH manifest of that clip (application/dash+xml), made from its
 *                         figures; with the query "was_live" it carries the FBWasLive marker that
 *                         a platform's manifest of an ended live stream has;
 *   GET /video/moved?code=N&to=PATH  answers the redirect N (301, 302 or 303) to PATH.
 * Other paths answer 404.
 */
public final class VideoStream implements Closeable {

    static final int WIDTH = 320;
    static final int HEIGHT = 180;
    static final int FRAMES = 10;
    static final int FRAME_MS = 100;
    private static final int FRAME_BYTES = 1000;

    private final byte[] clip = clip();
    private final ServerSocket socket;

    private VideoStream(ServerSocket socket) {
        this.socket = socket;
    }

    /** Starts the server on the port given; 0 takes a free port, which baseUrl() then names. */
    public static VideoStream start(int port) throws IOException {
        VideoStream stream = new VideoStream(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
        Thread thread = new Thread(stream::serve, "stub-video");
        thread.setDaemon(true);
        thread.start();
        return stream;
    }

    /** "http://127.0.0.1:" and the port listened on. */
    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                Thread thread = new Thread(() -> answer(connection), "stub-video-exchange");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // Closed.
            }
        }
    }

    // Reads the request line and headers, then answers the path, and closes the connection.
    private void answer(Socket connection) {
        try (connection) {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            while (!in.readLine().isEmpty()) { }
            String path = request[1].split("\\?")[0];
            String query = request[1].contains("?") ? request[1].substring(request[1].indexOf('?') + 1) : "";
            OutputStream out = connection.getOutputStream();
            if (path.equals("/video/clip.webm")) {
                respond(out, "200 OK", "video/webm", "", clip);
            } else if (path.equals("/video/clip.mpd")) {
                respond(out, "200 OK", "application/dash+xml", "", manifest(query.contains("was_live")));
            } else if (path.equals("/video/moved") && query.contains("code=")) {
                respond(out, query.replaceAll(".*code=(\\d+).*", "$1") + " Moved", "application/dash+xml",
                        "location: " + query.replaceAll(".*to=([^&]*).*", "$1") + "\r\n", new byte[0]);
            } else {
                respond(out, "404 Not Found", "text/plain", "", new byte[0]);
            }
        } catch (IOException | RuntimeException e) {
            // The client went away, or sent no request: nothing to answer.
        }
    }

    private void respond(OutputStream out, String status, String type, String headers, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\ncontent-type: " + type + "\r\ncontent-length: " + body.length
                + "\r\nconnection: close\r\n" + headers + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    // The clip's one period and representation, its duration and size as the clip has them.
    private byte[] manifest(boolean wasLive) {
        double seconds = FRAMES * FRAME_MS / 1000.0;
        String mpd = "<?xml version=\"1.0\"?>\n"
                + (wasLive ? "<!-- FBWasLive -->\n" : "")
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT" + seconds + "S\""
                + " minBufferTime=\"PT1S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">\n"
                + " <Period><AdaptationSet mimeType=\"video/webm\" codecs=\"vp8\">\n"
                + "  <Representation id=\"1\" bandwidth=\"" + (clip.length * 8 * 1000L / (FRAMES * FRAME_MS)) + "\" width=\"" + WIDTH
                + "\" height=\"" + HEIGHT + "\"><BaseURL>clip.webm</BaseURL></Representation>\n"
                + " </AdaptationSet></Period>\n</MPD>\n";
        return mpd.getBytes(StandardCharsets.UTF_8);
    }

    // The WebM file: the EBML header, then a segment with its info, its one track and a cluster.
    private static byte[] clip() {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        write(frames, 0xE7, uint(0));
        for (int i = 0; i < FRAMES; i++) {
            byte[] block = new byte[4 + FRAME_BYTES];
            block[0] = (byte) 0x81; // track 1
            block[1] = (byte) ((i * FRAME_MS) >> 8);
            block[2] = (byte) (i * FRAME_MS);
            block[3] = (byte) 0x80; // a key frame
            for (int j = 4; j < block.length; j++) block[j] = (byte) (i + j);
            write(frames, 0xA3, block);
        }
        ByteArrayOutputStream segment = new ByteArrayOutputStream();
        write(segment, 0x1549A966, concat(element(0x2AD7B1, uint(1_000_000)),
                element(0x4489, java.nio.ByteBuffer.allocate(8).putDouble(FRAMES * FRAME_MS).array())));
        write(segment, 0x1654AE6B, element(0xAE, concat(element(0xD7, uint(1)), element(0x73C5, uint(1)), element(0x83, uint(1)),
                element(0x86, "V_VP8".getBytes(StandardCharsets.US_ASCII)),
                element(0xE0, concat(element(0xB0, uint(WIDTH)), element(0xBA, uint(HEIGHT)))))));
        write(segment, 0x1F43B675, frames.toByteArray());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        write(file, 0x1A45DFA3, concat(element(0x4286, uint(1)), element(0x42F7, uint(1)), element(0x42F2, uint(4)),
                element(0x42F3, uint(8)), element(0x4282, "webm".getBytes(StandardCharsets.US_ASCII)),
                element(0x4287, uint(2)), element(0x4285, uint(2))));
        write(file, 0x18538067, segment.toByteArray());
        return file.toByteArray();
    }

    // An EBML element: its id's bytes, its size as an 8-byte vint, its data.
    private static byte[] element(int id, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, id, data);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, int id, byte[] data) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            if ((id >>> shift) != 0) out.write(id >>> shift);
        }
        out.write(0x01);
        for (int shift = 48; shift >= 0; shift -= 8) out.write((int) ((long) data.length >>> shift));
        out.writeBytes(data);
    }

    private static byte[] uint(long value) {
        return java.nio.ByteBuffer.allocate(8).putLong(value).array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }
}
