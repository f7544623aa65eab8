/*
 * Exercises SecureStorage, a named key-value store created from a store id, a secret string and an
 * iteration count. The put, get and remove calls work on values held in memory, and only
 * initialize writes them to a file in the app's files directory. Creating the store again with the
 * same id reads that file back, and changing a single character of the file makes creation fail.
 * Failures come out as StorageException with a code, which assertCode checks.
 */
package com.cyvevex.digipass.sdk.utils.error;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesAreKeptAndInitializeWritesTheFile() throws Exception {
        SecureStorage store = SecureStorage.create("tokenStore", "secret", 320, context);
        store.putString("serial", "0123456789");
        store.putBytes("sv", new byte[] {1, 2, 3});
        store.putString("gone", "x");
        store.remove("gone");
        assertFalse(store.contains("gone"));
        assertTrue(store.contains("sv"));
        assertEquals("0123456789", store.getString("serial"));
        assertArrayEquals(new byte[] {1, 2, 3}, store.getBytes("sv"));
        Map<String, Object> all = store.getAll();
        // Only serial and sv remain, because gone was removed.
        assertEquals(2, all.size());
        assertEquals("0123456789", all.get("serial"));
        // Before initialize no file name ends with the store id, so storeFile returns null.
        assertTrue(storeFile("tokenStore") == null);
        store.initialize("secret", 320, context);
        // Even with two small values the written file is more than 100 bytes long.
        assertTrue(storeFile("tokenStore").length() > 100);
        store.clear();
        assertFalse(store.contains("serial"));
    }

    @Test
    public void aChangedFileFailsItsIntegrityCheck() throws Exception {
        SecureStorage.create("otherStore", "secret", 320, context).initialize("secret", 320, context);
        // Creating the store again reads the file just written, which holds no values.
        assertFalse(SecureStorage.create("otherStore", "secret", 320, context).contains("serial"));
        File file = storeFile("otherStore");
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        int last = content.length() - 1;
        // The last character becomes 1 if it was 0 and 0 otherwise, so the content always differs
        // in exactly one place.
        String changed = content.substring(0, last) + (content.charAt(last) == '0' ? '1' : '0');
        Files.write(file.toPath(), changed.getBytes(StandardCharsets.UTF_8));
        assertCode(-4316, () -> SecureStorage.create("otherStore", "secret", 320, context));
    }

    /**
     * File names may carry text before the store id, so matching is by suffix; the first match is
     * returned, and null means no such file exists.
     */
    private File storeFile(String storeId) {
        for (String name : context.fileList()) {
            if (name.endsWith(storeId)) {
                return new File(context.getFilesDir(), name);
            }
        }
        return null;
    }

    @Test
    public void badKeysAndTypesGiveTheirCodes() throws Exception {
        SecureStorage store = SecureStorage.create("codes", "secret", 320, context);
        store.putBytes("bytes", new byte[] {1});
        // A missing key, bytes read as a string, the key no-dash, a store id containing a slash
        // and zero iterations each give their own code.
        assertCode(-4311, () -> store.getString("missing"));
        assertCode(-4315, () -> store.getString("bytes"));
        assertCode(-4310, () -> store.putString("no-dash", "v"));
        assertCode(-4303, () -> SecureStorage.create("bad/id", "secret", 320, context));
        assertCode(-4307, () -> SecureStorage.create("codes", "secret", 0, context));
    }

    interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when the call throws StorageException with the given code; a normal return
     * fails, and any other exception escapes the test.
     */
    static void assertCode(int code, Call call) throws Exception {
        try {
            call.run();
            fail("no StorageException");
        } catch (StorageException e) {
            assertEquals(code, e.getCode());
        }
    }
}
