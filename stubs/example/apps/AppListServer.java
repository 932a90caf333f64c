/*
 * Stand-in for the more-apps web service that AdHelper.serviceUrl names, which can't be had: a
 * small HTTP server on 127.0.0.1 (a free port). /services/list.php answers the list in list.json
 * beside this file, its {base} replaced by the server's own address; /icon.png answers the
 * placeholder icon the list points at. Run from the project's folder; point AdHelper.serviceUrl
 * at url().
 */
package example.apps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AppListServer {

    private static final String FOLDER = "stubs/example/apps/";
    private final HttpServer server;

    public AppListServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String list = new String(Files.readAllBytes(Paths.get(FOLDER + "list.json")), StandardCharsets.UTF_8);
        serve("/services/list.php", "application/json",
                list.replace("{base}", base()).getBytes(StandardCharsets.UTF_8));
        serve("/icon.png", "image/png", Files.readAllBytes(Paths.get(FOLDER + "icon.png")));
        server.start();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String url() {
        return base() + "/services/list.php";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(String path, final String type, final byte[] body) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
    }
}
