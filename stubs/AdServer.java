/*
 * Stand-in for the apps' ad server, which can't be had here. It serves, on this machine only, the
 * list of ads that MainActivity asks for through API.AdsApi (GET /?app=50&format=json) from
 * stubs/ads.json, and any other path as that file of stubs/ (the ad's image).
 * Start it from the project's root: java stubs/AdServer.java [port, 8950 by default]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8950;
        Path dir = Paths.get("stubs");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = dir.resolve(path.equals("/") ? "ads.json" : path.substring(1));
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", Files.probeContentType(file));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Ad server stand-in on http://localhost:" + port);
    }
}
