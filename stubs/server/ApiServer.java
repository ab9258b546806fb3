/*
 * Stand-in for the shop's web API at http://m.app-service.example/api/, which can't be had here.
 * Login answers from the users file beside this one (userId and the legacy password hash a line);
 * device registrations are kept in memory. Start alone with `java stubs/server/ApiServer.java`
 * (port 80, as root, from the project folder); the tests call start().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    /** Each registration the app sent: its query parameters. */
    public static final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("API stand-in on http://m.app-service.example/api/ (127.0.0.1:80)");
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Map<String, String> users = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/users"))) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2) {
                users.put(fields[0], fields[1]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/api/procLogin", exchange -> {
            Map<String, String> query = query(exchange);
            String hash = users.get(query.get("userId"));
            boolean ok = hash != null && hash.equals(query.get("password"));
            if (ok) {
                String session = UUID.randomUUID().toString().replace("-", "");
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            }
            reply(exchange, ok);
        });
        server.createContext("/api/regiMobile", exchange -> {
            Map<String, String> device = query(exchange);
            devices.add(device);
            System.out.println("registered device " + device);
            reply(exchange, true);
        });
        server.start();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, boolean result) throws IOException {
        byte[] body = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
