/*
 * Starts a BankServer with port 0 and one seeded customer before each test, and drives activation
 * over HTTP with Retrofit and the app's converter factory. The first test requests activation and
 * submits the activation form with the returned authorization code. It then derives a code from
 * the server's activation message and the token's activation code, submits it and expects the
 * state DONE. The second test checks each refusal: a wrong secret, an unknown user, a wrong
 * authorization code and a wrong derivation code, which must leave the token OPEN.
 */
package bankserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cyvevex.digipass.sdk.DigipassFacade;
import com.cyvevex.digipass.sdk.error.BytesError;
import com.google.gson.Gson;
import com.priteRia.rest.ApiService;
import com.priteRia.rest.RouterConverterFactory;
import com.priteRia.rest.request.ActivationRequest;
import com.priteRia.rest.response.ActivationDetails;
import com.priteRia.rest.response.ErrorsResponse;
import com.priteRia.rest.response.MobileResponse;
import com.priteRia.rest.response.TokenAuth;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import retrofit2.Response;
import retrofit2.Retrofit;

/** The activation's server side through the app's own ApiService and RouterConverterFactory. */
public class BankServerTest {

    private BankServer server;

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before every test, so each test gets a fresh server and bank, and
        // tearDown stops it even when a test fails.
        server = BankServer.start(0);
        server.bank().addCustomer("ana", "RX123456", "ana@example.com");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ApiService api(String user, String secret) {
        // The interceptor adds HTTP Basic credentials to every request, so each ApiService is
        // bound to one user and secret.
        OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().addHeader("Authorization", Credentials.basic(user, secret)).build())).build();
        return new Retrofit.Builder().baseUrl(server.baseUrl()).client(client)
                .addConverterFactory(new RouterConverterFactory()).build().create(ApiService.class);
    }

    private static ActivationRequest request(String username) {
        ActivationRequest request = new ActivationRequest();
        request.setUsername(username);
        // This equals the customer id seeded in setUp, so in refusals only the username differs
        // between the refused and the accepted request.
        request.setCustomerId("RX" + "123456");
        request.setDeviceId(FP);
        request.setDeviceName("Pixel");
        return request;
    }

    /**
     * Takes alternating keys and values, so form("a", "1", "b", "2") gives {a=1, b=2}; an odd
     * count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, String> form(String... pairs) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return form;
    }

    @Test
    public void activationThenDerivationEndsDone() throws Exception {
        ApiService api = api(BankServer.USER, BankServer.SECRET);
        TokenAuth auth = api.requestActivation("en", request("ana")).execute().body();

        MobileResponse activated = api.submitFormFields(activation(auth, auth.getAuthCode())).execute().body();
        assertEquals(0, activated.getRetCode());
        assertNotNull(activated.getServerTime());

        // Reads the token the bank holds for this serial to compute the derivation code locally.
        String derivationCode = derivationCode(server.bank().token(auth.getTokenSerial()), activated);
        ActivationDetails details = api.submitEncodedForm(form("request", "derivate", "serial", auth.getTokenSerial(),
                "derivationCode", derivationCode, "version", "4.20.1")).execute().body();
        assertEquals(0, details.getRetCode());
        assertEquals("ana@example.com", details.getEmail());
        assertEquals("DONE", api.getActivationState(details.getActivationId()).execute().body().getState());
    }

    @Test
    public void refusals() throws Exception {
        // Only the HTTP status is compared, because a non-2xx Retrofit response has no body.
        assertEquals(401, api(BankServer.USER, "wrong").getMaintenanceInfo().execute().code());

        ApiService api = api(BankServer.USER, BankServer.SECRET);
        Response<TokenAuth> unknown = api.requestActivation("en", request("bob")).execute();
        assertEquals(400, unknown.code());
        // For a 400 response, the error text sits in errorBody, which Gson parses into
        // ErrorsResponse; the first error's code is compared as a string.
        ErrorsResponse errors = new Gson().fromJson(unknown.errorBody().string(), ErrorsResponse.class);
        assertEquals("-9201", errors.getErrors().get(0).getError());

        TokenAuth auth = api.requestActivation("en", request("ana")).execute().body();
        // A wrong authorization code comes back in a successful HTTP body with retCode -1012, not
        // as an HTTP error.
        assertEquals(-1012, api.submitFormFields(activation(auth, "0000")).execute().body().getRetCode());

        // The same token is then still activated with the right code, so the failed attempt did
        // not use it up.
        MobileResponse activated = api.submitFormFields(activation(auth, auth.getAuthCode())).execute().body();
        assertEquals(0, activated.getRetCode());
        ActivationDetails wrongDerivation = api.submitEncodedForm(form("request", "derivate", "serial",
                auth.getTokenSerial(), "derivationCode", "12345678901234", "version", "4.20.1")).execute().body();
        assertEquals(-1022, wrongDerivation.getRetCode());
        // Reads the bank's token directly, because the failed derivation must leave its state
        // OPEN.
        assertEquals("OPEN", server.bank().token(auth.getTokenSerial()).state);
    }

    /**
     * derivationCode passes the same NONCE and FP to the facade as this form sends as alea and
     * deviceIdentif.
     */
    private static Map<String, String> activation(TokenAuth auth, String authorizationCode) {
        return form("request", "activation", "serial", auth.getTokenSerial(), "alea", NONCE,
                "authorizationCode", authorizationCode, "version", "4.20.1", "deviceIdentif", FP);
    }

    private static final String NONCE = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";
    private static final String FP = "5E0F0C4B9A1D7F3E2C6B8A9D0E1F2A3B4C5D6E7F8091A2B3C4D5E6F708192A3B";

    /** What the app makes after the PIN step (ActivationActivity.onPair), from the activation message and the SMS code. */
    private static String derivationCode(Bank.Token token, MobileResponse activated) {
        // The same fixed PIN goes to both facade calls.
        String pin = "4821";
        BytesError keys = DigipassFacade.createResponseFromStrings(activated.getActivation().getXfad(), null,
                token.activationCode, NONCE, pin, FP, null);
        // A code other than 0 means no keys, so the test stops here.
        assertEquals(0, keys.getCode());
        // Long.valueOf throws NumberFormatException if the server time is not a decimal number.
        long timeShift = DigipassFacade.encodeLong(Long.valueOf(activated.getServerTime()));
        return DigipassFacade.createChallengeFromString(keys.getKey(), keys.getData(), pin, timeShift - 32, 1, FP, null).getText();
    }
}
