package coveragetiles;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the coverage map's server (the coverage_tiles_endpoint and
 * coverage_networks_endpoint settings), on 127.0.0.1. It draws each tile asked at
 * /tiles/<zoom>/<x>/<y>.png?types=2g,3g,4g&operator=<id> from the coverage points of
 * coverage_points.csv beside it: a disc of COVERAGE_RADIUS_M around each point of a type the
 * request names, of the operator it names (0 is every operator), in the type's colour, as a
 * 256-pixel web-mercator PNG; a tile that no disc reaches is answered 204, with no image. At
 * /networks it lists the file's operators as the JSON array the app reads
 * ([{"networkId":1,"name":"..."}]).
 */
public final class CoverageTileServer {
    static final int TILE_SIZE = 256;
    /** How far around its point a coverage point is drawn. */
    static final double COVERAGE_RADIUS_M = 500d;
    private static final Pattern TILE_PATH = Pattern.compile("/tiles/(\\d+)/(\\d+)/(\\d+)\\.png");
    private static final Map<String, Color> TYPE_COLOURS = new HashMap<>();

    static {
        TYPE_COLOURS.put("2g", new Color(230, 81, 0, 150));
        TYPE_COLOURS.put("3g", new Color(251, 192, 45, 150));
        TYPE_COLOURS.put("4g", new Color(67, 160, 71, 150));
        TYPE_COLOURS.put("5g", new Color(30, 136, 229, 150));
    }

    /** One line of the data file. */
    static final class Point {
        final double latitude;
        final double longitude;
        final String type;
        final int operatorId;
        final String operatorName;

        Point(double latitude, double longitude, String type, int operatorId, String operatorName) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.type = type;
            this.operatorId = operatorId;
            this.operatorName = operatorName;
        }
    }

    private final List<Point> points;
    private final HttpServer server;

    private CoverageTileServer(List<Point> points, int port) throws IOException {
        this.points = points;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tiles/", this::serveTile);
        server.createContext("/networks", this::serveNetworks);
    }

    /** Starts serving coverage_points.csv on 127.0.0.1 at the port (0: any free one). */
    public static CoverageTileServer start(int port) throws IOException {
        CoverageTileServer coverage = new CoverageTileServer(readPoints(), port);
        coverage.server.start();
        return coverage;
    }

    /** What the coverage_tiles_endpoint setting is set to for this server. */
    public String tilesEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tiles";
    }

    /** What the coverage_networks_endpoint setting is set to for this server. */
    public String networksEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/networks";
    }

    public void stop() {
        server.stop(0);
    }

    /** Lines of latitude,longitude,type,operator id,operator name; # starts a comment. */
    private static List<Point> readPoints() throws IOException {
        List<Point> points = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                CoverageTileServer.class.getResourceAsStream("coverage_points.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] field = line.split(",", 5);
                points.add(new Point(Double.parseDouble(field[0]), Double.parseDouble(field[1]),
                        field[2].trim().toLowerCase(), Integer.parseInt(field[3].trim()), field[4].trim()));
            }
        }
        return points;
    }

    private void serveTile(HttpExchange exchange) throws IOException {
        Matcher path = TILE_PATH.matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            reply(exchange, 404, null, null);
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // no types or operator named: none is left out
        List<String> types = query.containsKey("types") ? Arrays.asList(query.get("types").split(",")) : null;
        int operator = query.containsKey("operator") ? Integer.parseInt(query.get("operator")) : 0;
        byte[] png = drawTile(Integer.parseInt(path.group(1)), Integer.parseInt(path.group(2)),
                Integer.parseInt(path.group(3)), types, operator);
        if (png == null) {
            reply(exchange, 204, null, null);
        } else {
            reply(exchange, 200, "image/png", png);
        }
    }

    /** The tile's PNG, or null when no point of the filter reaches it. */
    private byte[] drawTile(int zoom, int x, int y, List<String> types, int operator) throws IOException {
        BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double worldSize = TILE_SIZE * Math.pow(2d, zoom);
        boolean drawn = false;
        for (Point point : points) {
            if (types != null && !types.contains(point.type)) continue;
            if (operator != 0 && point.operatorId != operator) continue;
            // web mercator: the point's pixel in the world at this zoom, less the tile's corner
            double sin = Math.sin(Math.toRadians(point.latitude));
            double px = (point.longitude + 180d) / 360d * worldSize - x * TILE_SIZE;
            double py = (0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI)) * worldSize - y * TILE_SIZE;
            double metresPerPixel = 40075016.686d * Math.cos(Math.toRadians(point.latitude)) / worldSize;
            double radius = Math.max(2d, COVERAGE_RADIUS_M / metresPerPixel);
            if (px + radius < 0 || px - radius >= TILE_SIZE || py + radius < 0 || py - radius >= TILE_SIZE) continue;
            graphics.setColor(TYPE_COLOURS.getOrDefault(point.type, Color.GRAY));
            graphics.fill(new Ellipse2D.Double(px - radius, py - radius, 2 * radius, 2 * radius));
            drawn = true;
        }
        graphics.dispose();
        if (!drawn) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void serveNetworks(HttpExchange exchange) throws IOException {
        Map<Integer, String> operators = new LinkedHashMap<>();
        for (Point point : points) {
            operators.putIfAbsent(point.operatorId, point.operatorName);
        }
        StringBuilder json = new StringBuilder("[");
        for (Map.Entry<Integer, String> operator : operators.entrySet()) {
            if (json.length() > 1) json.append(',');
            json.append("{\"networkId\":").append(operator.getKey())
                    .append(",\"name\":\"").append(operator.getValue().replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\"}");
        }
        reply(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Runs the stand-in on its own: java -cp target/classes coveragetiles.CoverageTileServer [port]. */
    public static void main(String[] args) throws IOException {
        CoverageTileServer coverage = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("coverage_tiles_endpoint " + coverage.tilesEndpoint());
        System.out.println("coverage_networks_endpoint " + coverage.networksEndpoint());
    }
}
