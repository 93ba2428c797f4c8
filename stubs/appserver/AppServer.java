// Stand-in for the app's own server: a small working replacement that takes the Bluetooth events
// the app posts (POST <base>bluetooth), checks their fields, keeps each accepted event and answers
// 200; a body it cannot accept gets 400. It listens on 127.0.0.1 on a free port; the app reaches
// it through its base-URL setting (setBaseURL). setAvailable(false) stands for an outage (503).
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {
    private static final Set<String> EVENTS = Set.of("BLUETOOTH_FOUND", "BLUETOOTH_LOST", "BLUETOOTH_UPDATE");

    private final HttpServer server;
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();
    private volatile boolean available = true;

    public AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/bluetooth", this::handle);
        server.start();
    }

    /** The base URL to give the app's setBaseURL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** The events accepted so far, in order. */
    public List<JsonObject> events() {
        return events;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        if (!available) {
            status = 503;
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            JsonObject event = parse(exchange);
            status = event != null && isValid(event) ? 200 : 400;
            if (status == 200) {
                events.add(event);
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static JsonObject parse(HttpExchange exchange) {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException | IOException e) {
            return null;
        }
    }

    private static boolean isValid(JsonObject event) {
        if (!isString(event, "event") || !EVENTS.contains(event.get("event").getAsString())
                || !isNumber(event, "time") || !isNumber(event, "user_id")
                || !isString(event, "bluetooth_mac") || event.get("bluetooth_mac").getAsString().isEmpty()) {
            return false;
        }
        JsonElement locations = event.get("location_data");
        if (locations == null || locations.isJsonNull()) {
            return true;
        }
        if (!locations.isJsonArray()) {
            return false;
        }
        for (JsonElement location : (JsonArray) locations) {
            if (!location.isJsonObject() || !isNumber(location.getAsJsonObject(), "latitude")
                    || !isNumber(location.getAsJsonObject(), "longitude")) {
                return false;
            }
        }
        return true;
    }

    private static boolean isString(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString();
    }

    private static boolean isNumber(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber();
    }
}
