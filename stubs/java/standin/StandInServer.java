/*
 * One local HTTP server answers for every registered host: start() sets only http.proxyHost and
 * http.proxyPort, so plain-HTTP requests reach it but HTTPS requests, which Java routes by
 * https.proxyHost, do not. Each request goes to the subclass registered for its Host header. An
 * unknown host or path gets a 404 JSON body, and any thrown exception gets a 500 whose body is the
 * exception's text.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in part: one local HTTP server that plays the outside servers the code names by host.
 * start() points the JVM's proxy setting (http.proxyHost, http.proxyPort) at it, so the code's own
 * URLs reach it unchanged; each stand-in answers for the host it registers. The last one
 * registered for a host answers it.
 */
public abstract class StandInServer {
    private static HttpServer server;
    private static final Map<String, StandInServer> hosts = new ConcurrentHashMap<>();

    protected StandInServer(String... hostNames) {
        for (String host : hostNames) hosts.put(host, this);
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StandInServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /**
     * The answer to a request for path, with the URL's query and a posted form merged in params
     * and the raw body; null for a path it does not serve (404). Text that starts with '<' goes
     * out as HTML, the rest as JSON.
     */
    protected abstract String answer(String path, Map<String, String> params, String body) throws Exception;

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        StandInServer standIn = hosts.get(host);
        String body = read(exchange.getRequestBody());
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body, params);
        String answer;
        int status = 200;
        try {
            answer = standIn == null ? null : standIn.answer(exchange.getRequestURI().getPath(), params, body);
            if (answer == null) {
                status = 404;
                answer = "{\"error\":\"not found\"}";
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"error\":\"" + e + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (answer.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parse(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
