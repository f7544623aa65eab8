/*
 * Stand-in for the bank's REST server (the e-token server behind com.priteRia.rest.ApiService), which can't be
 * had here. It speaks ApiService's endpoints as RouterConverterFactory reads them: JSON (Gson) for the
 * @JsonRequest methods, XML (<DP4Mobile .../>, as MobileResponse, ActivationDetails and ServerTimeResponse
 * read it) for the three form posts to "mtoken", told apart by their form field "request" (activation,
 * derivate, synchronization). Its state is Bank's. It checks the app's Basic credentials (401 otherwise),
 * binds 127.0.0.1 only, and offers a control API under /control/ for runs (see README).
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=bankserver.BankServer -Dexec.args="8480"
 * In-process (tests): BankServer.start(0), then baseUrl(), bank(), stop().
 */
package bankserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankServer {

    /** The credentials the app's HeaderInterceptor sends. */
    public static final String USER = "mtoken";
    public static final String SECRET = "YOUR_SECRET_KEY";

    private static final String JSON = "application/json; charset=utf-8";
    private static final String XML = "application/xml; charset=utf-8";
    private static final String EXPECTED_AUTH = "Basic "
            + Base64.getEncoder().encodeToString((USER + ":" + SECRET).getBytes(StandardCharsets.UTF_8));

    private final Gson gson = new Gson();
    private final Bank bank;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Handler> formPosts = new LinkedHashMap<>();

    /** One request: its method, path parameters, query, headers and body. */
    static class Request {
        final HttpExchange exchange;
        final Map<String, String> path;
        final Map<String, String> query;
        final String body;

        Request(HttpExchange exchange, Map<String, String> path, String body) {
            this.exchange = exchange;
            this.path = path;
            this.query = decodeForm(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** One answer: status, content type and body (null: none). */
    static class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    interface Handler {
        Reply handle(Request request);
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean control;
        final Handler handler;

        /** path may hold {name} segments. */
        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            this.control = path.startsWith("/control/");
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    public static void main(String[] args) throws IOException {
        BankServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
        System.out.println("Bank server stand-in on " + server.baseUrl() + " (control API: " + server.baseUrl() + "control/)");
    }

    /** Starts a server on 127.0.0.1:port (0: a free port) with the OTP SDK's server side of activation. */
    public static BankServer start(int port) throws IOException {
        return new BankServer(port, new SdkActivationIssuer());
    }

    BankServer(int port, ActivationIssuer issuer) throws IOException {
        bank = new Bank(issuer);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);

        // the app's endpoints (ApiService)
        route("POST", "/mtoken/v1/public/etoken/activation", this::requestActivation);
        route("POST", "/mtoken/v1/public/etoken/active/device", this::registerDevice);
        route("GET", "/mtoken/v1/public/etoken/state", this::activationState);
        route("GET", "/mtoken/authorize/{id}", this::authorization);
        route("PUT", "/mtoken/authorize/{id}", this::authorize);
        route("GET", "/mtoken/biometrics/v1/etoken/payments", r -> json(200,
                Collections.singletonMap("payments", cardPayments(r.header("tokenNumber")))));
        route("GET", "/mtoken/biometrics/v1/etoken/payments/{msgId}", this::cardPayment);
        route("POST", "/mtoken/biometrics/v1/etoken/authResult", this::authResult);
        route("GET", "/mtoken/maintain.json", r -> json(200, bank.config()));
        route("POST", "/mtoken/register/netbanking/my/notifications/mobile/registerdevice/", this::registerNotifications);
        route("POST", "/mtoken", this::formPost);
        route("GET", "/mtoken/login/request/{id}", this::loginStatus);
        route("PUT", "/mtoken/login/request/{id}", this::loginCode);
        formPosts.put("activation", this::activation);
        formPosts.put("derivate", this::derivation);
        formPosts.put("synchronization", r -> xml(0, Collections.singletonMap("serverTime", bank.serverTime())));

        // the control API for runs
        route("POST", "/control/customers", this::addCustomer);
        route("GET", "/control/tokens", r -> json(200, tokens()));
        route("POST", "/control/activations/{id}/{state}", this::setState);
        route("POST", "/control/maintenance", this::setMaintenance);
        route("POST", "/control/update", this::setUpdate);
        route("POST", "/control/authorizations", r -> {
            JsonObject b = gson.fromJson(r.body, JsonObject.class);
            Bank.Authorization a = bank.addAuthorization(string(b, "serial"), string(b, "type"), string(b, "payee"),
                    string(b, "amount"), string(b, "currency"), string(b, "lastDigits"));
            return json(200, Collections.singletonMap("id", a.id));
        });
        route("POST", "/control/payments", r -> {
            JsonObject b = gson.fromJson(r.body, JsonObject.class);
            Bank.CardPayment p = bank.addCardPayment(string(b, "serial"), string(b, "amount"), string(b, "currency"),
                    string(b, "merchant"), string(b, "maskedCard"));
            return json(200, Collections.singletonMap("msgId", p.msgId));
        });
        route("POST", "/control/clock", r -> {
            bank.setClockShift(gson.fromJson(r.body, JsonObject.class).get("shift").getAsLong());
            return json(200, Collections.singletonMap("serverTime", bank.serverTime()));
        });
        route("GET", "/control/registrations", r -> json(200, registrations()));
        route("POST", "/control/logins", this::startLogin);
        route("GET", "/control/logins/{id}", r -> {
            Bank.LoginRequest login = bank.login(r.path.get("id"), null);
            return login == null ? error(404, "unknown login request") : json(200, login(login));
        });
        route("POST", "/control/outage", r -> {
            bank.setOutage(gson.fromJson(r.body, JsonObject.class).get("on").getAsBoolean());
            return new Reply(200, null, null);
        });

        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Bank bank() {
        return bank;
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds an endpoint; later endpoints (login requests, authorizations, card payments) go in the same way. */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (RuntimeException e) {
            reply = new Reply(500, JSON, gson.toJson(Collections.singletonMap("message", String.valueOf(e))));
        }
        byte[] body = reply.body == null ? null : reply.body.getBytes(StandardCharsets.UTF_8);
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        exchange.sendResponseHeaders(reply.status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(exchange.getRequestMethod())) {
                continue;
            }
            if (!route.control && !EXPECTED_AUTH.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"mtoken\"");
                return new Reply(401, null, null);
            }
            if (!route.control && bank.outage()) {
                return new Reply(503, null, null);
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < route.names.size(); i++) {
                params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
            }
            return route.handler.handle(new Request(exchange, params, body));
        }
        return new Reply(pathKnown ? 405 : 404, null, null);
    }

    // ---- the app's endpoints ----

    private Reply requestActivation(Request r) {
        JsonObject body = gson.fromJson(r.body, JsonObject.class);
        try {
            Bank.Token token = bank.requestActivation(string(body, "username"), string(body, "customerId"),
                    string(body, "deviceId"), string(body, "deviceName"));
            Map<String, String> auth = new LinkedHashMap<>();
            auth.put("tokenSerial", token.serial);
            auth.put("authCode", token.authorizationCode);
            return json(200, auth);
        } catch (Bank.Refused refused) {
            return error(400, String.valueOf(refused.error));
        }
    }

    private Reply registerDevice(Request r) {
        bank.registerDevice(gson.fromJson(r.body, new TypeToken<Map<String, String>>() {}.getType()));
        return new Reply(200, null, null);
    }

    private Reply activationState(Request r) {
        Bank.Token token = bank.byActivationId(r.query.get("activationId"));
        Map<String, String> status = new LinkedHashMap<>();
        if (token != null) {
            status.put("state", token.state);
            status.put("activationId", token.activationId);
        }
        return json(200, status);
    }

    private Reply registerNotifications(Request r) {
        Map<String, String> registration = new LinkedHashMap<>();
        registration.put("tokenNumber", r.header("tokenNumber"));
        registration.putAll(gson.fromJson(r.body, new TypeToken<Map<String, String>>() {}.getType()));
        bank.registerNotifications(registration);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("retCode", 0);
        answer.put("message", "OK");
        return json(200, answer);
    }

    /** PaymentDetailsResponse: the details to show and sign; puturl names this server's own PUT of it. */
    private Reply authorization(Request r) {
        Bank.Authorization a = bank.authorization(r.path.get("id"));
        if (a == null) {
            return error(404, Bank.TAN_INVALID);
        }
        Map<String, String> compute = new LinkedHashMap<>();
        compute.put("field1", a.amount);
        compute.put("field2", a.lastDigits);
        List<Map<String, String>> show = new ArrayList<>();
        show.add(labelValue("Payee", a.payee));
        show.add(labelValue("Account", "****" + a.lastDigits));
        show.add(labelValue("Amount", a.amount));
        Map<String, Object> display = new LinkedHashMap<>();
        display.put("show", show);
        display.put("currencyCode", a.currency);
        display.put("puturl", baseUrl() + "mtoken/authorize/" + a.id);
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("signid", a.id);
        details.put("compute", compute);
        details.put("type", a.type);
        details.put("display", display);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", a.state);
        answer.put("paymentdetails", details);
        return json(200, answer);
    }

    private Reply authorize(Request r) {
        String answer = bank.authorize(r.path.get("id"), string(gson.fromJson(r.body, JsonObject.class), "dscode"));
        return Bank.DONE.equals(answer) ? json(200, Collections.singletonMap("status", answer)) : error(400, answer);
    }

    private List<Map<String, Object>> cardPayments(String serial) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Bank.CardPayment p : bank.cardPayments(serial)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("msgId", p.msgId);
            m.put("amount", p.amount);
            m.put("currency", p.currency);
            m.put("merchant", p.merchant);
            m.put("maskedCard", p.maskedCard);
            m.put("binId", p.binId);
            list.add(m);
        }
        return list;
    }

    /** CardPayment; errors as George3DSignPresenter reads them: {"errors":[{"message":...}]}. */
    private Reply cardPayment(Request r) {
        Bank.CardPayment p = bank.cardPayment(r.header("tokenNumber"), r.path.get("msgId"));
        if (p == null) {
            return message(404, "The payment is not known.");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cardId", p.maskedCard);
        m.put("amount", p.amount);
        m.put("currency", p.currency);
        m.put("merchant", p.merchant);
        m.put("binId", p.binId);
        return json(200, m);
    }

    /** The app's result for a card payment: {"msgId","otp"}; UserMessageResponse, or the refusal's message. */
    private Reply authResult(Request r) {
        JsonObject body = gson.fromJson(r.body, JsonObject.class);
        String refusal = bank.confirmCardPayment(r.header("tokenNumber"), string(body, "msgId"), string(body, "otp"));
        if (refusal != null) {
            return message(400, refusal);
        }
        Bank.CardPayment p = bank.cardPayment(r.header("tokenNumber"), string(body, "msgId"));
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("status", Bank.RECEIVED);
        answer.put("userMessage", "Payment of " + p.amount + " " + p.currency + " to " + p.merchant + " confirmed.");
        return json(200, answer);
    }

    private Reply message(int status, String message) {
        return json(status, Collections.singletonMap("errors",
                Collections.singletonList(Collections.singletonMap("message", message))));
    }

    private static Map<String, String> labelValue(String label, String value) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("label", label);
        m.put("value", value);
        return m;
    }

    private Reply formPost(Request r) {
        Handler handler = formPosts.get(decodeForm(r.body).get("request"));
        return handler == null ? new Reply(400, null, null) : handler.handle(r);
    }

    private Reply activation(Request r) {
        Map<String, String> form = decodeForm(r.body);
        Bank.Result result = bank.activate(form.get("serial"), form.get("authorizationCode"), form.get("alea"),
                form.get("deviceIdentif"));
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("message", result.retCode == 0 ? "OK" : "activation refused");
        attributes.put("serverTime", bank.serverTime());
        String activation = result.token == null ? ""
                : "<Activation xfad=\"" + escape(result.token.activationMessage) + "\"/>";
        return xml(result.retCode, attributes, activation);
    }

    private Reply derivation(Request r) {
        Map<String, String> form = decodeForm(r.body);
        Bank.Result result = bank.derive(form.get("serial"), form.get("derivationCode"));
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("message", result.retCode == 0 ? "OK" : "derivation refused");
        attributes.put("serverTime", bank.serverTime());
        if (result.token != null) {
            attributes.put("activationId", result.token.activationId);
            attributes.put("email", result.token.customer.email);
        }
        return xml(result.retCode, attributes);
    }

    private Reply loginStatus(Request r) {
        Bank.LoginRequest login = bank.login(r.path.get("id"), r.query.get("csrf"));
        return login == null ? error(404, "unknown login request")
                : json(200, Collections.singletonMap("status", login.state));
    }

    private Reply loginCode(Request r) {
        Bank.LoginRequest login = bank.login(r.path.get("id"), null);
        if (login == null) {
            return error(404, "unknown login request");
        }
        JsonObject body = gson.fromJson(r.body, JsonObject.class);
        try {
            String status = bank.answerLogin(login, string(body, "codetype"), string(body, "codevalue"));
            return json(200, Collections.singletonMap("status", status));
        } catch (Bank.LoginRefused refused) {
            return error(400, refused.getMessage());
        }
    }

    // ---- the control API ----

    private Reply startLogin(Request r) {
        JsonObject body = gson.fromJson(r.body, JsonObject.class);
        Bank.LoginRequest login = bank.startLogin(string(body, "username"), string(body, "os"), string(body, "browser"));
        return login == null ? error(404, "unknown user") : json(200, login(login));
    }

    private static Map<String, String> login(Bank.LoginRequest login) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("id", login.id);
        map.put("csrf", login.csrf);
        map.put("uniqueCode", login.uniqueCode);
        map.put("state", login.state);
        map.put("qrCode", login.qrCode());
        return map;
    }

    private Reply addCustomer(Request r) {
        JsonObject body = gson.fromJson(r.body, JsonObject.class);
        bank.addCustomer(string(body, "username"), string(body, "customerId"), string(body, "email"));
        return json(200, Collections.emptyMap());
    }

    private Reply setState(Request r) {
        boolean known = bank.setState(r.path.get("id"), r.path.get("state").toUpperCase(java.util.Locale.ROOT));
        return known ? json(200, Collections.emptyMap()) : error(404, "unknown activation");
    }

    private Reply setMaintenance(Request r) {
        JsonObject body = r.body.isEmpty() ? new JsonObject() : gson.fromJson(r.body, JsonObject.class);
        JsonObject ro = body.has("ro") ? body.getAsJsonObject("ro") : new JsonObject();
        JsonObject en = body.has("en") ? body.getAsJsonObject("en") : new JsonObject();
        bank.setMaintenance(string(body, "type"), string(ro, "customHeadline"), string(ro, "customText"),
                string(en, "customHeadline"), string(en, "customText"));
        return json(200, bank.config());
    }

    private Reply setUpdate(Request r) {
        JsonObject body = gson.fromJson(r.body, JsonObject.class);
        bank.setUpdate(body.get("minAndroidAppVersion").getAsInt(),
                body.has("forceUpdate") && body.get("forceUpdate").getAsBoolean());
        return json(200, bank.config());
    }

    private List<Map<String, String>> tokens() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Bank.Token token : bank.tokens()) {
            Map<String, String> t = new LinkedHashMap<>();
            t.put("serial", token.serial);
            t.put("activationCode", token.activationCode);
            t.put("activationId", token.activationId);
            t.put("state", token.state);
            t.put("username", token.customer.username);
            list.add(t);
        }
        return list;
    }

    private Map<String, Object> registrations() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("devices", bank.devices());
        map.put("notifications", bank.notifications());
        return map;
    }

    // ---- helpers ----

    private Reply json(int status, Object body) {
        return new Reply(status, JSON, gson.toJson(body));
    }

    /** {"errors":[{"error":"..."}]}, as ErrorsResponse reads it. */
    private Reply error(int status, String error) {
        Map<String, Object> errors = Collections.singletonMap("errors",
                Collections.singletonList(Collections.singletonMap("error", error)));
        return json(status, errors);
    }

    /** <DP4Mobile retCode=".." attributes...>children</DP4Mobile> */
    private static Reply xml(int retCode, Map<String, ?> attributes, String... children) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DP4Mobile retCode=\"")
                .append(retCode).append('"');
        for (Map.Entry<String, ?> a : attributes.entrySet()) {
            if (a.getValue() != null) {
                sb.append(' ').append(a.getKey()).append("=\"").append(escape(String.valueOf(a.getValue()))).append('"');
            }
        }
        sb.append('>');
        for (String child : children) {
            sb.append(child);
        }
        return new Reply(200, XML, sb.append("</DP4Mobile>").toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String string(JsonObject object, String name) {
        return object == null || !object.has(name) || object.get(name).isJsonNull() ? null : object.get(name).getAsString();
    }

    static Map<String, String> decodeForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
