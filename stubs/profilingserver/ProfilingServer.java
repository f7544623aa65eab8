/*
 * Stand-in for the device-profiling SDK's server, which can't be had here. It speaks the protocol as the SDK's files
 * define it (com.d.a.a.a.b.message, read with Gson): each POST carries an UpRequest with the app's Basic credentials
 * (401 otherwise); the answer is a DownRequest. It keeps what each device sent (its up messages, the data of each
 * DataType code, the errors) and asks for what it has not yet had: on a device's INIT it sends FEATURES (every code)
 * and a HEARTBEAT; it asks GET_DATA for the codes it has no data of and START_COLLECT_DATA for the sensor and
 * location codes; with every heartbeat it asks again for the touch interaction since the last one; after an
 * installed-apps-with-hashes diff it acknowledges the diff's version and checksum (DIFF). A device is told apart by
 * its session cookie, which it gets on its first request with the X-Checksum cookie (Base64 of the MD5 of the
 * session cookie's name) that marks it as the one to keep. Binds 127.0.0.1 only; plain http.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=profilingserver.ProfilingServer -Dexec.args="8481"
 * In-process (tests): new ProfilingServer(0, user, password, heartbeatMs, collectMs).start(), then url(), devices(),
 * stop().
 */
package profilingserver;

import com.d.a.a.a.b.message.DataType;
import com.d.a.a.a.b.message.DownMessageType;
import com.d.a.a.a.b.message.MessageType;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

public class ProfilingServer {

    /** The session cookie that tells the devices apart. */
    public static final String SESSION_COOKIE = "TMSESSION";

    /** The codes whose data is gathered over a while (sensors and location). */
    private static final Set<DataType> COLLECTED_OVER_TIME = EnumSet.of(
            DataType.ACCELEROMETER_SENSOR_DATA, DataType.GYROSCOPE_SENSOR_DATA, DataType.MAGNETOMETER_SENSOR_DATA,
            DataType.LOCATION_DATA, DataType.AMBIENT_TEMPERATURE_SENSOR_DATA, DataType.GRAVITY_SENSOR_DATA,
            DataType.LIGHT_SENSOR_DATA, DataType.PRESSURE_SENSOR_DATA, DataType.PROXIMITY_SENSOR_DATA,
            DataType.RELATIVE_HUMIDITY_SENSOR_DATA);

    /** What one device sent. */
    public static final class Device {
        final String id;
        final List<JsonObject> messages = new ArrayList<>();
        final Map<String, List<JsonElement>> data = new LinkedHashMap<>();
        final List<JsonObject> errors = new ArrayList<>();
        /** Codes asked for and not yet answered. */
        final Set<String> asked = new HashSet<>();

        Device(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /** The up messages of the given type (MessageType code), in order of arrival. */
        public synchronized List<JsonObject> messages(String type) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject message : messages) {
                if (type.equals(message.get("upMessageType").getAsString())) found.add(message);
            }
            return found;
        }

        /** Every data item the device sent for the DataType code, in order of arrival. */
        public synchronized List<JsonElement> data(String code) {
            return new ArrayList<>(data.getOrDefault(code, List.of()));
        }

        public synchronized List<JsonObject> errors() {
            return new ArrayList<>(errors);
        }
    }

    private final Gson gson = new Gson();
    private final String expectedAuth;
    private final long heartbeatMs;
    private final long collectMs;
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final HttpServer http;

    public ProfilingServer(int port, String user, String password, long heartbeatMs, long collectMs) throws IOException {
        this.expectedAuth = "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.heartbeatMs = heartbeatMs;
        this.collectMs = collectMs;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
    }

    public ProfilingServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The url to give the SDK. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/api/tm/e-token-android/android";
    }

    public Collection<Device> devices() {
        return devices.values();
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, null);
            } else if (!expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, null);
            } else {
                InputStream body = exchange.getRequestBody();
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    body = new GZIPInputStream(body);
                }
                JsonObject up = JsonParser.parseString(new String(body.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
                Device device = devices.get(String.valueOf(sessionOf(exchange)));
                if (device == null) {
                    device = new Device(UUID.randomUUID().toString());
                    devices.put(device.id, device);
                    exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + device.id + "; Path=/");
                    exchange.getResponseHeaders().add("Set-Cookie", "X-Checksum=" + checksum(SESSION_COOKIE) + "; Path=/");
                }
                JsonObject down;
                synchronized (device) {
                    down = answer(device, up);
                }
                reply(exchange, 200, gson.toJson(down));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, null);
        } finally {
            exchange.close();
        }
    }

    private static String sessionOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) return pair[1];
        }
        return null;
    }

    /** Keeps what the request carries and asks for what the device has not sent yet. */
    private JsonObject answer(Device device, JsonObject up) {
        boolean init = false;
        boolean beat = false;
        for (JsonElement element : array(up, "upMessages")) {
            JsonObject message = element.getAsJsonObject();
            device.messages.add(message);
            String type = message.get("upMessageType").getAsString();
            if (type.equals(MessageType.INIT.getObfuscation())) {
                init = true;
                device.asked.clear();
            }
            beat |= type.equals(MessageType.HEARTBEAT.getObfuscation());
        }
        JsonObject diff = null;
        for (JsonElement response : array(up, "responses")) {
            for (JsonElement item : array(response.getAsJsonObject(), "response")) {
                JsonObject data = item.getAsJsonObject();
                String key = data.get("responseDataKey").getAsString();
                JsonElement value = data.has("responseData") ? data.get("responseData") : JsonNull.INSTANCE;
                device.data.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                device.asked.remove(key);
                for (JsonElement error : array(data, "responseErrors")) device.errors.add(error.getAsJsonObject());
                if (key.equals(DataType.INSTALLED_APPS_WITH_HASHES_DATA.getObfuscation()) && value.isJsonObject()) {
                    diff = value.getAsJsonObject();
                }
            }
        }
        for (JsonElement error : array(up, "errors")) device.errors.add(error.getAsJsonObject());

        JsonArray down = new JsonArray();
        if (init) {
            JsonArray all = new JsonArray();
            for (DataType type : DataType.values()) all.add(type.getObfuscation());
            down.add(message(DownMessageType.FEATURES, null, args("downMessageArgsKeys", all)));
        }
        if (diff != null && diff.has("installedAppsWithHashesDiffVersion")) {
            JsonObject args = args("downMessageDiffVersionHashes", diff.get("installedAppsWithHashesDiffVersion"));
            args.add("downMessageDiffChecksumHashes", diff.get("installedAppsWithHashesDiffChecksum"));
            down.add(message(DownMessageType.DIFF, null, args));
        }
        JsonArray once = new JsonArray();
        JsonArray overTime = new JsonArray();
        for (DataType type : DataType.values()) {
            String code = type.getObfuscation();
            if (type == DataType.INTERACTION_DATA || device.data.containsKey(code) || device.asked.contains(code)) continue;
            (COLLECTED_OVER_TIME.contains(type) ? overTime : once).add(code);
        }
        String interaction = DataType.INTERACTION_DATA.getObfuscation();
        if (beat && !device.asked.contains(interaction)) once.add(interaction);
        if (once.size() > 0) down.add(message(DownMessageType.GET_DATA, ids.incrementAndGet(), args("downMessageArgsKeys", once)));
        if (overTime.size() > 0) {
            JsonObject args = args("downMessageArgsKeys", overTime);
            args.addProperty("downMessageCollectDuration", collectMs);
            down.add(message(DownMessageType.START_COLLECT_DATA, ids.incrementAndGet(), args));
        }
        for (JsonArray asked : List.of(once, overTime)) {
            for (JsonElement code : asked) device.asked.add(code.getAsString());
        }
        if (init || beat) {
            JsonObject args = args("downMessageHeartbeatId", new JsonPrimitive("hb-" + ids.incrementAndGet()));
            args.addProperty("downMessageHeartbeatSleep", heartbeatMs);
            down.add(message(DownMessageType.HEARTBEAT, null, args));
        }
        JsonObject request = new JsonObject();
        request.add("downMessages", down);
        return request;
    }

    private static JsonArray array(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject args(String name, JsonElement value) {
        JsonObject args = new JsonObject();
        args.add(name, value);
        return args;
    }

    private static JsonObject message(DownMessageType type, Long callbackId, JsonObject args) {
        JsonObject message = new JsonObject();
        message.addProperty("downMessageType", type.getObfuscation());
        message.add("downMessageArgs", args);
        if (callbackId != null) message.addProperty("downMessageCallbackId", callbackId);
        return message;
    }

    /** Base64 of the MD5 of the cookie's name: the X-Checksum value that marks that cookie as the one to keep. */
    static String checksum(String cookieName) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(cookieName.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(md5);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (body != null) exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Args: port [user password [heartbeat-ms [collect-ms]]]; the user and password default to the app's. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8481;
        String user = args.length > 2 ? args[1] : "app-user";
        String password = args.length > 2 ? args[2] : "YOUR_PASSWORD";
        long heartbeat = args.length > 3 ? Long.parseLong(args[3]) : 60_000L;
        long collect = args.length > 4 ? Long.parseLong(args[4]) : 5_000L;
        ProfilingServer server = new ProfilingServer(port, user, password, heartbeat, collect).start();
        System.out.println("Profiling server stand-in at " + server.url());
    }
}
