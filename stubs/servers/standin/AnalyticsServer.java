package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for the analytics service (not rebuilt): takes the events POST on
 * http://localhost:PORT/events and answers 200 with {"received": N}, N the events in the body.
 * A body that is not the SDK's JSON answers 400.
 */
public class AnalyticsServer implements AutoCloseable {
    private final HttpServer server;
    public int requests;

    public AnalyticsServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/events", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer;
            int code;
            try {
                answer = "{\"received\":" + new JSONObject(body).getJSONArray("events").length() + "}";
                code = 200;
                requests++;
            } catch (Exception e) {
                answer = "{\"error\":\"" + e.getMessage() + "\"}";
                code = 400;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
