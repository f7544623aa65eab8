/*
 * Checks that one Retrofit instance, built only with RouterConverterFactory, parses an XML reply
 * for the form-field call and writes and reads JSON for the login call. A local HttpServer answers
 * both calls. The exact /mtoken path gets a fixed XML document. Any deeper path records the
 * request body and gets a JSON status.
 */
package com.priteRia.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priteRia.rest.request.OtpRequest;
import com.priteRia.rest.response.MobileResponse;
import com.priteRia.rest.response.StatusResult;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Retrofit;

/** Form methods are read as XML and JSON methods are written and read with Gson's names. */
public class RouterConverterFactoryTest {

    private HttpServer server;
    private String jsonBody;
    private ApiService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A context matches every path that starts with /mtoken, so one handler serves both
        // service methods and tells them apart by the exact path.
        server.createContext("/mtoken", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply;
            if (exchange.getRequestURI().getPath().equals("/mtoken")) {
                reply = "<DP4Mobile retCode=\"0\" message=\"ok\" serverTime=\"1700000000\"><Activation xfad=\"AB12\"/></DP4Mobile>";
            } else {
                // Kept in a field so the test can check the JSON that the converter wrote.
                jsonBody = body;
                reply = "{\"status\":\"DONE\"}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // Sends the exact length, so the body goes out with a fixed size rather than chunked.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        service = new Retrofit.Builder()
                .baseUrl("http://localhost:" + server.getAddress().getPort() + "/")
                .addConverterFactory(new RouterConverterFactory())
                .build()
                .create(ApiService.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void formRequestReadsXmlAndJsonRequestUsesSerializedNames() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("request", "activation");
        MobileResponse activation = service.submitFormFields(params).execute().body();
        assertEquals(0, activation.getRetCode());
        assertEquals("AB12", activation.getActivation().getXfad());

        StatusResult result = service.sendLoginRequest("42", OtpRequest.createOtp("123456")).execute().body();
        assertEquals("DONE", result.getStatus());
        // jsonBody is the failure message, so a mismatch shows what was actually sent. The field
        // names checked are the serialized ones.
        assertTrue(jsonBody, jsonBody.contains("\"codetype\":\"OTP\"") && jsonBody.contains("\"codevalue\":\"123456\""));
    }
}
