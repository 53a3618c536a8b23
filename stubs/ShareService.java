/*
 * STAND-IN for the image share service (host api.share.example) that the share screen posts the
 * result's URL to, JDK only. POST /v1/images takes the multipart form the app sends and answers
 * {"links":{"web_page":...,"large":...}}: a page of its own for the posted image and the image's
 * URL (images[src]); a post without images[src] gets {"error":...} and status 400. GET on a page
 * shows the image.
 *
 * Alone, from the project's folder: java stubs/ShareService.java (127.0.0.1:80; the app finds it
 * through stubs/hosts). The tests run it beside the processing server's stand-in on one server.
 */

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareService {
    private static final String PAGES = "http://api.share.example/v1/images/";
    /** A form part's name and its value, in the form as ISO-8859-1 text. */
    private static final Pattern PART = Pattern.compile(
            "name=\"([^\"]*)\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL);

    /** The posted images' URLs; page n shows the one at n - 1. */
    public final List<String> images = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        register(server);
        server.start();
        System.out.println("share service stand-in on http://127.0.0.1:80");
    }

    public static ShareService register(HttpServer server) {
        ShareService stub = new ShareService();
        server.createContext("/v1/images", stub::handle);
        return stub;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            String page = exchange.getRequestURI().getPath().substring("/v1/images/".length());
            int number = page.matches("[0-9]+") ? Integer.parseInt(page) : 0;
            if (number < 1 || number > images.size()) {
                answer(exchange, 404, "text/plain", "no such page");
            } else {
                answer(exchange, 200, "text/html", "<img src=\"" + images.get(number - 1) + "\">");
            }
            return;
        }
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String src = null;
        Matcher part = PART.matcher(form);
        while (part.find()) {
            if ("images[src]".equals(part.group(1))) {
                src = new String(part.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        if (src == null || src.isEmpty()) {
            answer(exchange, 400, "application/json", "{\"error\":\"images[src] is required\"}");
            return;
        }
        images.add(src);
        answer(exchange, 200, "application/json", "{\"links\":{\"web_page\":\"" + PAGES + images.size()
                + "\",\"large\":\"" + src.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}");
    }

    private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
