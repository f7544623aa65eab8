/*
 * Tests two shared singletons: ErrorHandler, which maps exceptions to codes and queues them in
 * ErrorReporter, and DataAccessGate, which allows only the data types whose category is in
 * FeatureRegistry. Both are process-wide, so each test drains or resets the shared state it uses.
 */
package com.d.a.a.a.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.d.a.a.a.b.message.DataType;
import com.d.a.a.a.b.message.ErrorCode;
import com.d.a.a.a.b.message.ErrorResponse;
import com.d.a.a.a.d.b.a.UnmappedFieldException;
import com.google.gson.JsonSyntaxException;
import com.sdk.android.core.internal.platform.context.FeatureRegistry;
import com.sdk.core.internal.app.system.common.DataCategory;

import org.junit.Test;

import java.net.SocketTimeoutException;
import java.util.List;

/** The error codes that errors map to, and the gate on the features the server permits. */
public class ErrorsAndGateTest {

    @Test
    public void errorsAreQueuedUnderTheirCodesAndConnectionErrorsAreNot() {
        // getErrors empties the queue, as the last assertion shows, so this call drops errors left
        // by earlier tests.
        ErrorReporter.instance.getErrors();
        ErrorHandler.instance.handleError(new JsonSyntaxException("bad json"), "parse");
        ErrorHandler.instance.handleError(new UnmappedFieldException("x"), "map");
        // A socket timeout is not queued. Of four errors only three arrive, in order, with
        // IllegalStateException mapped to UNEXPECTED.
        ErrorHandler.instance.handleError(new SocketTimeoutException(), "send");
        ErrorHandler.instance.handleError(new IllegalStateException(), "other");
        List<ErrorResponse> errors = ErrorReporter.instance.getErrors();
        assertEquals(3, errors.size());
        assertTrue(errors.get(0).toString().contains("errorType=" + ErrorCode.INVALID_JSON_SYNTAX.getObfuscation()));
        assertTrue(errors.get(1).toString().contains("errorType=" + ErrorCode.UNKNOWN_FIELD_MAPPING.getObfuscation()));
        assertTrue(errors.get(2).toString().contains("errorType=" + ErrorCode.UNEXPECTED.getObfuscation()));
        assertTrue(ErrorReporter.instance.getErrors().isEmpty());
    }

    @Test
    public void onlyPermittedDataTypesPassTheGate() {
        // Only BATTERY_INFO is permitted, so any other data type is refused.
        FeatureRegistry.INSTANCE.setFeatures(List.of(DataCategory.BATTERY_INFO));
        DataAccessGate gate = new DataAccessGate();
        assertTrue(gate.isAllowed(DataType.BATTERY_INFO_DATA));
        assertFalse(gate.isAllowed(DataType.ROOT_DETECTION_DATA));
        // For a refused type, runIfAllowed returns the fallback and does not use the supplier's
        // value.
        assertEquals("denied", gate.runIfAllowed(DataType.ROOT_DETECTION_DATA, "denied", () -> "collected"));
        // Clears the global feature list so later tests start with nothing permitted.
        FeatureRegistry.INSTANCE.setFeatures(List.of());
    }
}
