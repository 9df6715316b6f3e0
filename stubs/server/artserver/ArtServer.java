/*
 * Stand-in for the art server and the "more apps" list server, which can't be had here. It runs on
 * this machine (JDK only) and does the real work from the files in stubs/server/data: it hands out
 * session tokens, lists the styles, takes an uploaded photo and paints the styled picture from it
 * (each pixel tinted halfway toward the colour of the style's thumbnail), and serves the pictures.
 *
 * Start: java stubs/server/artserver/ArtServer.java   (from the project's root; the port is taken
 * from the system property fillart.server, default http://127.0.0.1:8737)
 */
package artserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ArtServer {
    private static final Path DATA = Path.of("stubs/server/data");

    private final HttpServer server;
    private final ExecutorService painter = Executors.newSingleThreadExecutor();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicLong submissionIds = new AtomicLong();
    /** Submission id to the file name of its picture, once painted. */
    private final Map<Long, String> finished = new ConcurrentHashMap<>();
    private final Map<String, byte[]> generated = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(port());
        System.out.println("Art server stand-in on port " + port());
    }

    public static int port() {
        return URI.create(System.getProperty("fillart.server", "http://127.0.0.1:8737")).getPort();
    }

    public static ArtServer start(int port) throws IOException {
        return new ArtServer(port);
    }

    private ArtServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
        painter.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Read raw: the app's image URLs have a double slash, which URI would take for a host.
            String path = exchange.getRequestURI().toString().replaceFirst("\\?.*", "").replaceAll("/+", "/");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/apps")) {
                send(exchange, 200, "application/json", appList("http://" + exchange.getRequestHeaders().getFirst("Host")));
            } else if (path.equals("/api/session")) {
                String token = UUID.randomUUID().toString();
                sessions.add(token);
                send(exchange, 200, "application/json", "{\"data\":\"" + token + "\"}");
            } else if (path.equals("/api/styles")) {
                send(exchange, 200, "application/json", styleList("true".equals(query.get("premium"))));
            } else if (path.equals("/api/upload")) {
                upload(exchange);
            } else if (path.equals("/api/result")) {
                String file = finished.get(Long.parseLong(query.get("submissionId")));
                send(exchange, 200, "application/json", file == null ? "{\"data\":{\"imageId\":null}}"
                        : "{\"data\":{\"imageId\":\"" + file + "\",\"filepath\":\"" + file
                        + "\",\"filePathWaterMark\":\"wm_" + file + "\"}}");
            } else if (path.startsWith("/images/generated/") && generated.containsKey(path.substring(18))) {
                send(exchange, 200, "image/png", generated.get(path.substring(18)));
            } else if (path.matches("/images/(styles|icons)/[\\w.-]+") && Files.exists(DATA.resolve(path.substring(1)))) {
                send(exchange, 200, "image/png", Files.readAllBytes(DATA.resolve(path.substring(1))));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    /** Takes the multipart upload: the photo as JPEG and the session, style and type fields. */
    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> fields = parseMultipart(exchange);
        String style = styleFile(fields.get("styleId"), "PREMIUM".equals(fields.get("type")));
        if (!sessions.contains(fields.get("sessionToken")) || style == null || !fields.containsKey("image")) {
            send(exchange, 401, "application/json", "{\"error\":\"no session, style or photo\"}");
            return;
        }
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(fields.get("image").getBytes(StandardCharsets.ISO_8859_1)));
        BufferedImage thumbnail = ImageIO.read(DATA.resolve("images/styles/" + style).toFile());
        long id = submissionIds.incrementAndGet();
        painter.submit(() -> paint(id, photo, new Color(thumbnail.getRGB(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2))));
        send(exchange, 200, "application/json", "{\"data\":" + id + "}");
    }

    private void paint(long id, BufferedImage photo, Color tint) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = photo.getRGB(0, 0, width, height, null, 0, width);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (((p >> 16 & 0xff) + tint.getRed()) / 2) << 16 | (((p >> 8 & 0xff) + tint.getGreen()) / 2) << 8
                    | ((p & 0xff) + tint.getBlue()) / 2;
        }
        BufferedImage art = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        art.setRGB(0, 0, width, height, pixels, 0, width);
        String file = "art_" + id + ".png";
        generated.put(file, png(art));
        Graphics2D g = art.createGraphics();
        g.setColor(Color.WHITE);
        g.drawString("Fill Art", 8, height - 8);
        g.dispose();
        generated.put("wm_" + file, png(art));
        finished.put(id, file);
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The styles a request may use: the free ones, and the premium ones too when it says premium. */
    private static List<String[]> styles(boolean premium) throws IOException {
        return rows("styles.tsv").stream().filter(style -> premium || style[2].equals("free")).toList();
    }

    /** The thumbnail of a style that the request may use, or null. */
    private static String styleFile(String id, boolean premium) throws IOException {
        for (String[] style : styles(premium)) {
            if (style[0].equals(id)) {
                return style[1];
            }
        }
        return null;
    }

    private static String styleList(boolean premium) throws IOException {
        StringBuilder json = new StringBuilder();
        for (String[] style : styles(premium)) {
            json.append(json.length() == 0 ? "" : ",").append("{\"id\":").append(style[0])
                    .append(",\"filePath\":\"").append(style[1]).append("\"}");
        }
        return "{\"data\":[" + json + "]}";
    }

    private static String appList(String base) throws IOException {
        StringBuilder json = new StringBuilder();
        for (String[] app : rows("apps.tsv")) {
            json.append(json.length() == 0 ? "" : ",").append("{\"app_name\":\"").append(app[0])
                    .append("\",\"app_link\":\"").append(app[1])
                    .append("\",\"app_icon\":\"").append(base).append("/images/icons/").append(app[2]).append("\"}");
        }
        return "{\"data\":[" + json + "]}";
    }

    private static List<String[]> rows(String file) throws IOException {
        return Files.readAllLines(DATA.resolve(file)).stream()
                .filter(line -> !line.startsWith("#") && !line.isBlank()).map(line -> line.split("\t")).toList();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    /** Each part's name to its content, bytes kept one to one as ISO-8859-1 characters. */
    private static Map<String, String> parseMultipart(HttpExchange exchange) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            throw new IllegalArgumentException("not multipart");
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd > 0 && name.find() && name.start() < headerEnd) {
                parts.put(name.group(1), part.substring(headerEnd + 4, part.length() - 2));
            }
        }
        return parts;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
