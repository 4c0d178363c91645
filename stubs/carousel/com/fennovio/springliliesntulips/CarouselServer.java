// Stand-in for the carousel server, for the tests only: the JVM's proxy settings send the app's request
// here, and the answer's carousel.data is a Base64 page built from the request's query.
package com.fennovio.springliliesntulips;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CarouselServer {

    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String page = "<html><body><a href=\"https://example.com/apps?" + exchange.getRequestURI().getRawQuery()
                    + "\">" + exchange.getRequestURI().getQuery() + "</a></body></html>";
            byte[] body = ("{\"carousel\":{\"data\":\"" + Base64.getEncoder().encodeToString(page.getBytes(StandardCharsets.UTF_8))
                    + "\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }
}
