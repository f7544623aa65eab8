/*
 * Plain JUnit tests, with no Robolectric, of how Gson writes UpRequest and reads DownRequest.
 * Message types, argument keys, data keys and error types travel as the short codes the enums
 * provide, and the expected JSON strings pin both these codes and the field order. Changing a
 * field name, field order or enum code breaks the exact-string assertions.
 */
package com.d.a.a.a.b.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.priteRia.security.common.TransactionParameters;
import com.priteRia.security.common.TransactionSubject;
import com.priteRia.security.common.TransactionTarget;
import com.sdk.core.internal.app.system.common.DataCategory;

import org.junit.Test;

import java.util.List;

/** The messages turn into and from the JSON of the SDK's server. */
public class MessagesJsonTest {
    private final Gson gson = new Gson();

    /**
     * A transaction with the given amount in EUR and a fixed timestamp, with the optional fields
     * left null.
     */
    private static TransactionParameters transaction(double amount) {
        return new TransactionParameters("alice", new TransactionTarget("Bob", null),
                new TransactionSubject(amount, "EUR"), "123", null, null, null, null, true, null, 1700000000000L);
    }

    @Test
    public void upRequestCarriesUpMessagesResponsesAndErrors() {
        // The up messages, one callback response and one error go into a single request.
        // refreshTimestamp runs last, and the JSON timestamp must then be positive.
        UpRequest request = new UpRequest(
                List.of(new Login("alice", "true").toUpMessage(), Transaction.Companion.create(transaction(10_000_000d)).toUpMessage(),
                        new Heartbeat(5L, "hb-1").toUpMessage(), new Screen("pin").toUpMessage()),
                List.of(new CallbackResponse(7L, List.of(new ResponseData(DataType.BATTERY_INFO_DATA.getObfuscation(), List.of(90), null)))),
                List.of(new ErrorResponse(ErrorCode.UNEXPECTED.getObfuscation(), "boom")), 0L, 8).refreshTimestamp();

        JsonObject json = gson.toJsonTree(request).getAsJsonObject();
        JsonArray up = json.getAsJsonArray("upMessages");
        // Login becomes a type code plus its two arguments, in order, each as a key/value pair
        // with the value as a string.
        assertEquals("{\"upMessageType\":\"a11\",\"upMessageArgs\":[{\"upMessageArgKey\":\"d5\",\"upMessageArgValue\":\"alice\"},"
                + "{\"upMessageArgKey\":\"d6\",\"upMessageArgValue\":\"true\"}]}", up.get(0).toString());
        String transactionJson = up.get(1).toString();
        // the amount goes out as plain decimal text, never in exponent form
        assertTrue(transactionJson.contains("\"upMessageArgValue\":\"10000000\""));
        // Double.toString(10_000_000d) gives "1.0E7", so the amount must be formatted some other
        // way to come out as "10000000".
        assertFalse(transactionJson, transactionJson.contains("E7"));
        assertEquals("\"a2\"", up.get(2).getAsJsonObject().get("upMessageType").toString());
        // The response keeps 90 as a JSON number. Its null third argument is left out, because
        // Gson skips nulls by default.
        assertEquals("{\"responseCallbackId\":7,\"response\":[{\"responseDataKey\":\"f19\",\"responseData\":[90]}]}",
                json.getAsJsonArray("responses").get(0).toString());
        // errorMessage comes before errorType, following ErrorResponse's field order.
        assertEquals("{\"errorMessage\":\"boom\",\"errorType\":\"a101\"}", json.getAsJsonArray("errors").get(0).toString());
        assertTrue(json.get("timestamp").getAsLong() > 0);
    }

    @Test
    public void downRequestIsReadAndItsCodesResolved() {
        // Two down messages: a data request with callback 7 and two keys, then one carrying only a
        // diff version and checksum.
        DownRequest down = gson.fromJson("{\"downMessages\":[{\"downMessageType\":\"a1\",\"downMessageCallbackId\":7,"
                + "\"downMessageArgs\":{\"downMessageArgsKeys\":[\"f19\",\"f30\"]}},{\"downMessageType\":\"a14\","
                + "\"downMessageArgs\":{\"downMessageDiffVersionHashes\":3,\"downMessageDiffChecksumHashes\":\"abc\"}}]}", DownRequest.class);
        DownMessage get = down.getDownMessages().get(0);
        assertEquals(DownMessageType.GET_DATA, DownMessageType.Companion.findByObfuscation(get.getDownMessageType()));
        assertEquals(Long.valueOf(7), get.getDownMessageCallbackId());
        List<String> keys = get.getDownMessageArgs().getDownMessageArgsKeys();
        // A data key resolves first to a DataType, then to the category the FeatureRegistry works
        // with.
        assertEquals(DataCategory.BATTERY_INFO, DataType.Companion.toCollectedDataType(DataType.Companion.findByObfuscation(keys.get(0))));
        // An unknown key resolves to null rather than throwing.
        assertEquals(null, DataType.Companion.findByObfuscation(keys.get(1)));
        DownMessageArgs diff = down.getDownMessages().get(1).getDownMessageArgs();
        assertEquals(Integer.valueOf(3), diff.getDownMessageDiffVersionHashes());
        assertEquals("abc", diff.getDownMessageDiffChecksumHashes());
    }
}
