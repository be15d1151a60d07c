// Stand-in for the transit API server that the app calls (see README): it serves the files under its root
// and answers bus_stop.php and catch_bus.php from the data files in busnow1/data.
package transitapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class TransitApiServer {

    private final Path root;
    private final HttpServer server;

    /** Serves root on 127.0.0.1:port (0 for any free port). */
    public TransitApiServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path data = root.resolve("busnow1/data");
        byte[] body;
        int status = 200;
        if (path.equals("/busnow1/bus_stop.php")) {
            JsonObject stops = new JsonObject();
            stops.add("bus_stop", JsonParser.parseString(Files.readString(data.resolve("stops.json"))));
            body = stops.toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/busnow1/catch_bus.php")) {
            String imei = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("IMEI").getAsString();
            // Read at each request, so that a changed file moves the bus.
            JsonElement bus = JsonParser.parseString(Files.readString(data.resolve("buses.json"))).getAsJsonObject().get(imei);
            body = bus == null ? new byte[0] : bus.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = root.resolve(path.substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                status = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
