/*
 * Stand-in for the bank's REST server (part of it: its state). The bank's e-token server can't be had here;
 * BankServer serves this state over com.priteRia.rest.ApiService's endpoints. It holds the bank's customers,
 * the tokens it issues and their activations, the device and push registrations it receives and its own
 * settings (maintenance, app update, clock). Runs and tests change it through the methods below (BankServer's
 * control API calls the same methods).
 */
package bankserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The bank's state. All methods are synchronized: the HTTP thread and a run's thread share it.
 */
public class Bank {

    /** Activation states, as GET etoken/state answers them. */
    public static final String OPEN = "OPEN";
    public static final String DONE = "DONE";
    public static final String EXPIRED = "EXPIRED";
    public static final String ERROR = "ERROR";
    public static final String CANCEL = "CANCEL";

    /** Refusals of requestActivation (HTTP 400, errors[0].error). The app shows -9206 as "missing e-mail". */
    public static final int ERR_UNKNOWN_USER = -9201;
    public static final int ERR_MISSING_EMAIL = -9206;

    /** retCodes of the activation form post and of the derivation form post. */
    public static final int RET_OK = 0;
    public static final int RET_UNKNOWN_SERIAL = -1010;
    public static final int RET_WRONG_AUTHORIZATION_CODE = -1012;
    public static final int RET_ACTIVATION_CLOSED = -1019;
    public static final int RET_INVALID_DERIVATION_CODE = -1022;

    /** A customer of the bank, who may ask for a token. */
    public static class Customer {
        public final String username;
        public final String customerId;
        public final String email;

        Customer(String username, String customerId, String email) {
            this.username = username;
            this.customerId = customerId;
            this.email = email;
        }
    }

    /** A token the bank issued on an activation request, with its activation. */
    public static class Token {
        public final String serial;
        /** The code the bank sends by SMS; the user types it, and the OTP SDK opens the activation message with it. */
        public final String activationCode;
        /** The code given back to the app by requestActivation, checked by the activation form post. */
        public final String authorizationCode;
        public final String activationId;
        public final Customer customer;
        public final String deviceId;
        public final String deviceName;
        public String state = OPEN;
        /** Set by the activation form post. */
        public String activationMessage;
        final ActivationIssuer.Issued issued;

        Token(ActivationIssuer.Issued issued, String authorizationCode, String activationId, Customer customer,
              String deviceId, String deviceName) {
            this.serial = issued.serial;
            this.activationCode = issued.activationCode;
            this.issued = issued;
            this.authorizationCode = authorizationCode;
            this.activationId = activationId;
            this.customer = customer;
            this.deviceId = deviceId;
            this.deviceName = deviceName;
        }
    }

    /** The answer of a form post: its retCode and, on success, the values the answer carries. */
    public static class Result {
        public final int retCode;
        public final Token token;

        Result(int retCode, Token token) {
            this.retCode = retCode;
            this.token = token;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final ActivationIssuer issuer;
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final List<Map<String, String>> devices = new ArrayList<>();
    private final List<Map<String, String>> notifications = new ArrayList<>();
    private Map<String, Object> maintenance;
    private int minAndroidAppVersion;
    private boolean forceUpdate;
    private long clockShiftSeconds;
    private boolean outage;

    public Bank(ActivationIssuer issuer) {
        this.issuer = issuer;
    }

    // ---- what a run sets up and reads ----

    /** Adds a customer; email may be null (then an activation request is refused with -9206). */
    public synchronized void addCustomer(String username, String customerId, String email) {
        customers.put(username, new Customer(username, customerId, email));
    }

    public synchronized List<Token> tokens() {
        return new ArrayList<>(tokens.values());
    }

    public synchronized Token token(String serial) {
        return tokens.get(serial);
    }

    /** Moves an activation to another state (EXPIRED, CANCEL, ERROR, OPEN ...); false when it is unknown. */
    public synchronized boolean setState(String activationId, String state) {
        Token token = byActivationId(activationId);
        if (token == null) {
            return false;
        }
        token.state = state;
        return true;
    }

    public boolean expire(String activationId) {
        return setState(activationId, EXPIRED);
    }

    public boolean cancel(String activationId) {
        return setState(activationId, CANCEL);
    }

    /**
     * Puts the server in maintenance with its texts (maintain.json's "maintenance"), or out of it when type is null.
     */
    public synchronized void setMaintenance(String type, String roHeadline, String roText, String enHeadline, String enText) {
        if (type == null) {
            maintenance = null;
            return;
        }
        maintenance = new LinkedHashMap<>();
        maintenance.put("type", type);
        maintenance.put("ro", text(roHeadline, roText));
        maintenance.put("en", text(enHeadline, enText));
    }

    /** The lowest app version the server accepts, and whether an older one must update (maintain.json's "update"). */
    public synchronized void setUpdate(int minAndroidAppVersion, boolean forceUpdate) {
        this.minAndroidAppVersion = minAndroidAppVersion;
        this.forceUpdate = forceUpdate;
    }

    /** How far the server's clock is ahead of this machine's, in seconds. */
    public synchronized void setClockShift(long seconds) {
        clockShiftSeconds = seconds;
    }

    /** While on, the app's endpoints answer 503 Service Unavailable (the bank's server out of service). */
    public synchronized void setOutage(boolean outage) {
        this.outage = outage;
    }

    public synchronized boolean outage() {
        return outage;
    }

    /** Device registrations received (deviceId, tokenSerial, deviceName as the app sent them). */
    public synchronized List<Map<String, String>> devices() {
        return new ArrayList<>(devices);
    }

    /** Push registrations received (the tokenNumber header and the body's fields). */
    public synchronized List<Map<String, String>> notifications() {
        return new ArrayList<>(notifications);
    }

    // ---- what the endpoints do ----

    public synchronized long serverTime() {
        return System.currentTimeMillis() / 1000 + clockShiftSeconds;
    }

    /**
     * requestActivation: a known customer (user name and customer id) with an e-mail gets a new token.
     * Returns the token, or throws Refused with the error number.
     */
    public synchronized Token requestActivation(String username, String customerId, String deviceId, String deviceName) {
        Customer customer = username == null ? null : customers.get(username);
        if (customer == null || !customer.customerId.equalsIgnoreCase(String.valueOf(customerId))) {
            throw new Refused(ERR_UNKNOWN_USER);
        }
        if (customer.email == null || customer.email.isEmpty()) {
            throw new Refused(ERR_MISSING_EMAIL);
        }
        ActivationIssuer.Issued issued = issuer.issue();
        Token token = new Token(issued, hex(8), hex(16), customer, deviceId, deviceName);
        tokens.put(token.serial, token);
        return token;
    }

    /** The activation form post: serial and authorizationCode; the answer carries the activation message. */
    public synchronized Result activate(String serial, String authorizationCode, String alea, String deviceIdentif) {
        Token token = tokens.get(serial);
        if (token == null) {
            return new Result(RET_UNKNOWN_SERIAL, null);
        }
        if (!token.authorizationCode.equals(authorizationCode)) {
            return new Result(RET_WRONG_AUTHORIZATION_CODE, null);
        }
        if (!OPEN.equals(token.state)) {
            return new Result(RET_ACTIVATION_CLOSED, null);
        }
        token.activationMessage = issuer.activationMessage(token.issued, alea, deviceIdentif, serverTime());
        return new Result(RET_OK, token);
    }

    /** The derivation form post: ends the activation (OPEN to DONE). */
    public synchronized Result derive(String serial, String derivationCode) {
        Token token = tokens.get(serial);
        if (token == null || token.activationMessage == null) {
            return new Result(RET_UNKNOWN_SERIAL, null);
        }
        if (!OPEN.equals(token.state)) {
            return new Result(RET_ACTIVATION_CLOSED, null);
        }
        if (!issuer.derivationCodeValid(token.issued, derivationCode, serverTime())) {
            return new Result(RET_INVALID_DERIVATION_CODE, null);
        }
        token.state = DONE;
        return new Result(RET_OK, token);
    }

    /** GET etoken/state: the activation, or null when the id is unknown. */
    public synchronized Token byActivationId(String activationId) {
        for (Token token : tokens.values()) {
            if (token.activationId.equals(activationId)) {
                return token;
            }
        }
        return null;
    }

    public synchronized void registerDevice(Map<String, String> device) {
        devices.add(device);
    }

    public synchronized void registerNotifications(Map<String, String> registration) {
        notifications.add(registration);
    }

    /** maintain.json's body, from the settings above. */
    public synchronized Map<String, Object> config() {
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("minAndroidAppVersion", minAndroidAppVersion);
        update.put("forceUpdate", forceUpdate);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("update", update);
        if (maintenance != null) {
            config.put("maintenance", maintenance);
        }
        return config;
    }

    /** A request the bank refuses, with its error number. */
    public static class Refused extends RuntimeException {
        public final int error;

        Refused(int error) {
            super(String.valueOf(error));
            this.error = error;
        }
    }

    private static Map<String, String> text(String headline, String text) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("customHeadline", headline);
        map.put("customText", text);
        return map;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02x", x));
        }
        return sb.toString();
    }
}
