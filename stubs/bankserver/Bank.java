/*
 * Stand-in for the bank's REST server (part of it: its state). The bank's e-token server can't be had here;
 * BankServer serves this state over com.priteRia.rest.ApiService's endpoints. It holds the bank's customers,
 * the tokens it issues and their activations, the web logins waiting for a code, the device and push registrations it receives and its own
 * settings (maintenance, app update, clock). Runs and tests change it through the methods below (BankServer's
 * control API calls the same methods).
 */
package bankserver;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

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

    /** Refusals of a login request's code (HTTP 400, errors[0].error) besides OTP_INVALID and AUTH_METHOD_LOCKED. */
    public static final String INVALID_CREDENTIALS = "INVALID_CREDENTIALS";
    public static final String ACTION_NOT_ALLOWED = "ACTION_NOT_ALLOWED";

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

    /**
     * A login that the customer started on the bank's web page: the page shows its QR code (the app's link with
     * the request id and, as "state", the browser's client info with the page's csrf, in Base64 JSON) and its
     * unique code.
     */
    public static class LoginRequest {
        public final String id;
        public final String csrf;
        public final String uniqueCode;
        public final Customer customer;
        public final String clientInfo;
        public String state = OPEN;
        int failures;

        LoginRequest(String id, String csrf, String uniqueCode, Customer customer, String clientInfo) {
            this.id = id;
            this.csrf = csrf;
            this.uniqueCode = uniqueCode;
            this.customer = customer;
            this.clientInfo = clientInfo;
        }

        /** The text of the QR code the web page shows. */
        public String qrCode() {
            return "etoken://george/ro?sign_id=" + id + "&state="
                    + URLEncoder.encode(Base64.getEncoder().encodeToString(clientInfo.getBytes(StandardCharsets.UTF_8)),
                    StandardCharsets.UTF_8);
        }

        /** The link a bank app on the phone opens instead, with the address to go back to. */
        public String link(String redirectUri, String state) {
            return "etoken://george/ro?sign_id=" + id + "&redirect_uri=" + URLEncoder.encode(redirectUri, StandardCharsets.UTF_8)
                    + "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8);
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
    private final Map<String, LoginRequest> logins = new LinkedHashMap<>();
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

    /** A customer's login on the web page, from the browser userAgent on the system os; null for an unknown user. */
    public synchronized LoginRequest startLogin(String username, String os, String browser) {
        Customer customer = customers.get(username);
        if (customer == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, String> client = new LinkedHashMap<>();
        client.put("useragentSO", os);
        client.put("useragentBrowser", browser);
        client.put("timestamp", format.format(new Date(serverTime() * 1000)));
        client.put("csrf", hex(16));
        LoginRequest login = new LoginRequest(hex(12), client.get("csrf"), String.valueOf(100000 + random.nextInt(900000)),
                customer, new Gson().toJson(client));
        logins.put(login.id, login);
        return login;
    }

    /** GET login/request/{id}: the request, or null when the id is unknown or the csrf (when sent) is not its own. */
    public synchronized LoginRequest login(String id, String csrf) {
        LoginRequest login = logins.get(id);
        return login == null || (csrf != null && !csrf.equals(login.csrf)) ? null : login;
    }

    /**
     * PUT login/request/{id}: "VERIFY" answers DONE for the request's unique code and its state otherwise; "OTP"
     * takes a code of 8 digits that one of the customer's activated tokens makes near the server's time (as for
     * signing, ActivationIssuer.codeValid) and ends the login (DONE). Refusals throw LoginRefused with the error name.
     */
    public synchronized String answerLogin(LoginRequest login, String codeType, String codeValue) {
        if (!OPEN.equals(login.state)) {
            throw new LoginRefused(ACTION_NOT_ALLOWED);
        }
        if (login.failures >= MAX_WRONG_CODES) {
            throw new LoginRefused(AUTH_METHOD_LOCKED);
        }
        if ("VERIFY".equals(codeType)) {
            return login.uniqueCode.equals(codeValue) ? DONE : login.state;
        }
        if (!"OTP".equals(codeType)) {
            throw new LoginRefused(ACTION_NOT_ALLOWED);
        }
        List<Token> active = new ArrayList<>();
        for (Token token : tokens.values()) {
            if (token.customer == login.customer && DONE.equals(token.state)) {
                active.add(token);
            }
        }
        if (active.isEmpty()) {
            throw new LoginRefused(INVALID_CREDENTIALS);
        }
        if (codeValue != null && codeValue.matches("\\d{8}")) {
            for (Token token : active) {
                if (issuer.codeValid(token.issued, null, codeValue, serverTime())) {
                    login.state = DONE;
                    return DONE;
                }
            }
        }
        login.failures++;
        throw new LoginRefused(login.failures >= MAX_WRONG_CODES ? AUTH_METHOD_LOCKED : OTP_INVALID);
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

    // ---- authorizations (GET/PUT mtoken/authorize/{id}) and card payments (mtoken/biometrics/v1/etoken) ----

    /** The answer to an authorization's code, or the error name the app handles (HTTP 400). */
    public static final String OTP_INVALID = "OTP_INVALID";
    public static final String AUTH_METHOD_LOCKED = "AUTH_METHOD_LOCKED";
    public static final String TAN_INVALID = "TAN_INVALID";
    public static final String REJECTED = "REJECTED";
    /** Wrong codes in a row after which the token can no longer sign. */
    public static final int MAX_WRONG_CODES = 3;
    /** Answers of authResult: the status the app shows as received, and the refusal of a wrong code. */
    public static final String RECEIVED = "received";
    public static final String CONFIRMED = "CONFIRMED";

    /**
     * A payment that waits for the user's signature in the app: a "Transaction" is signed over amount and last
     * digits, any other type with an OTP.
     */
    public static class Authorization {
        public final String id;
        public final Token token;
        public final String type;
        public final String payee;
        public final String amount;
        public final String currency;
        public final String lastDigits;
        /** OPEN, then DONE (signed) or REJECTED. */
        public String state = OPEN;

        Authorization(String id, Token token, String type, String payee, String amount, String currency,
                      String lastDigits) {
            this.id = id;
            this.token = token;
            this.type = type;
            this.payee = payee;
            this.amount = amount;
            this.currency = currency;
            this.lastDigits = lastDigits;
        }
    }

    /** A card payment that waits for the user's confirmation (3-D Secure), shown in the app's pending list. */
    public static class CardPayment {
        public final String msgId;
        public final Token token;
        public final String amount;
        public final String currency;
        public final String merchant;
        public final String maskedCard;
        public final long binId;
        /** PENDING, then CONFIRMED. */
        public String state = "PENDING";

        CardPayment(String msgId, Token token, String amount, String currency, String merchant, String maskedCard,
                    long binId) {
            this.msgId = msgId;
            this.token = token;
            this.amount = amount;
            this.currency = currency;
            this.merchant = merchant;
            this.maskedCard = maskedCard;
            this.binId = binId;
        }
    }

    private final Map<String, Authorization> authorizations = new LinkedHashMap<>();
    private final Map<String, CardPayment> cardPayments = new LinkedHashMap<>();
    private final Map<String, Integer> wrongCodes = new LinkedHashMap<>();

    /** A new authorization for the token (a run makes it; the app gets its id by a QR code or a link). */
    public synchronized Authorization addAuthorization(String serial, String type, String payee, String amount,
                                                        String currency, String lastDigits) {
        Authorization a = new Authorization(hex(8), tokens.get(serial), type, payee, amount, currency, lastDigits);
        authorizations.put(a.id, a);
        return a;
    }

    public synchronized Authorization authorization(String id) {
        return authorizations.get(id);
    }

    /**
     * PUT authorize: the code (or REJECTED) for an authorization. Returns DONE, or the error name: TAN_INVALID when
     * the authorization is unknown or no longer open, AUTH_METHOD_LOCKED after MAX_WRONG_CODES wrong codes in a row,
     * OTP_INVALID for a code that is not the token's.
     */
    public synchronized String authorize(String id, String dscode) {
        Authorization a = authorizations.get(id);
        if (a == null || a.token == null || !OPEN.equals(a.state)) {
            return TAN_INVALID;
        }
        if (wrongCodes.getOrDefault(a.token.serial, 0) >= MAX_WRONG_CODES) {
            return AUTH_METHOD_LOCKED;
        }
        if (REJECTED.equals(dscode)) {
            a.state = REJECTED;
            return DONE;
        }
        // the app signs the amount without its separators (OtpCalculator)
        String[] fields = "Transaction".equals(a.type)
                ? new String[]{a.amount.replace(",", "").replace(".", ""), a.lastDigits} : null;
        if (!issuer.codeValid(a.token.issued, fields, dscode, serverTime())) {
            int wrong = wrongCodes.merge(a.token.serial, 1, Integer::sum);
            return wrong >= MAX_WRONG_CODES ? AUTH_METHOD_LOCKED : OTP_INVALID;
        }
        wrongCodes.remove(a.token.serial);
        a.state = DONE;
        return DONE;
    }

    /** A new card payment for the token, pending until the app confirms it. */
    public synchronized CardPayment addCardPayment(String serial, String amount, String currency, String merchant,
                                                   String maskedCard) {
        CardPayment p = new CardPayment(hex(8), tokens.get(serial), amount, currency, merchant, maskedCard,
                Long.parseLong(maskedCard.replaceAll("\\D", "").substring(0, 6)));
        cardPayments.put(p.msgId, p);
        return p;
    }

    /** The token's pending card payments. */
    public synchronized List<CardPayment> cardPayments(String serial) {
        List<CardPayment> list = new ArrayList<>();
        for (CardPayment p : cardPayments.values()) {
            if (p.token != null && p.token.serial.equals(serial) && "PENDING".equals(p.state)) {
                list.add(p);
            }
        }
        return list;
    }

    /** One of the token's card payments, or null. */
    public synchronized CardPayment cardPayment(String serial, String msgId) {
        CardPayment p = cardPayments.get(msgId);
        return p == null || p.token == null || !p.token.serial.equals(serial) ? null : p;
    }

    /**
     * authResult: the app's OTP confirms the token's pending card payment. Returns null when confirmed, else the
     * message of the refusal.
     */
    public synchronized String confirmCardPayment(String serial, String msgId, String otp) {
        CardPayment p = cardPayment(serial, msgId);
        if (p == null || !"PENDING".equals(p.state)) {
            return "The payment is not pending.";
        }
        if (!issuer.codeValid(p.token.issued, null, otp, serverTime())) {
            return "The code is not valid.";
        }
        p.state = CONFIRMED;
        return null;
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

    /** A code the bank refuses, with the error name. */
    public static class LoginRefused extends RuntimeException {
        LoginRefused(String error) {
            super(error);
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
