/*
 * Stand-in for the config server behind http://config.example/app/index.php, which can't be had
 * here: a small HTTP server on loopback that answers GET /app/index.php with the JSON config it
 * was started with, or 404 when started with none. The standard http.proxyHost and
 * http.proxyPort settings point the app's request at it.
 */
package config.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ConfigServer {

    private final HttpServer server;

    public ConfigServer(final String config) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/index.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (config == null || !"GET".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = config.getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
