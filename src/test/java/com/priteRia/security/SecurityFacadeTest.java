/*
 * Runs the profiling SDK against a local ProfilingServer and waits on what the server received,
 * per device and per message or data kind. Before and after every test the SDK is stopped and its
 * upload threads are joined. The static registries are then emptied, so nothing from one session
 * leaks into the next test's counts. A new server is started for each test. await polls with the
 * main looper idled, because the SDK's listeners run there.
 */
package com.priteRia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.d.a.a.a.task.ConnectivityRegistry;
import com.d.a.a.a.task.PendingEventRegistry;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.priteRia.security.common.AlreadyActiveException;
import com.priteRia.security.common.HttpBasicAuthCredentials;
import com.priteRia.security.common.NotActiveException;
import com.priteRia.security.common.StartParameters;
import com.priteRia.security.common.TransactionParameters;
import com.priteRia.security.common.TransactionSubject;
import com.priteRia.security.common.TransactionTarget;
import com.priteRia.application.ApplicationClass;
import com.priteRia.rest.PinnedTrustManager;
import com.priteRia.storage.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.function.BooleanSupplier;

import profilingserver.ProfilingServer;

/** The profiling SDK, started through ApplicationClass or SecurityFacade, talks to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SecurityFacadeTest {
    private Application app;
    private ProfilingServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleans up before the test too, since an earlier test may have left a session running or
        // data pending.
        tearDownSdk();
        // Port 0 picks a free port; the tests read it back through url() or port().
        server = new ProfilingServer(0, "app-user", "secret", 300, 200).start();
    }

    @After
    public void tearDown() throws InterruptedException {
        tearDownSdk();
        server.stop();
    }

    private static void tearDownSdk() throws InterruptedException {
        try {
            // stop throws NotActiveException when no session runs, which is an expected case here.
            SecurityFacade.stop();
        } catch (NotActiveException ignored) {
        }
        // a stopped session's upload ends after a retry's wait and its goodbye, keeping what it could not deliver
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Waits at most two minutes for each upload thread; join returns at once for a thread
            // that has already ended.
            if (thread.getName().equals("SdkUpload")) thread.join(120_000);
        }
        // what an earlier session (another test's foreground start) could not deliver stays out of this test
        PendingEventRegistry.INSTANCE.takeNonEmpty();
        ConnectivityRegistry.INSTANCE.drainItems();
    }

    private void start(String url) {
        SecurityFacade.start(StartParameters.from(app, url, -1, new HttpBasicAuthCredentials("app-user", "secret"),
                "tmSdkKey_production.pem", false, PinnedTrustManager.pinnedTrustManager, cookies -> { }));
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 20 seconds and idles the main looper before each check; the
        // deadline is fixed once, on entry.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(); // the SDK's listeners run on the main looper
            if (condition.getAsBoolean()) return;
        }
        // Reached only when the condition stayed false for the whole 20 seconds.
        fail("timed out waiting for " + what);
    }

    private ProfilingServer.Device device() throws InterruptedException {
        await("a device", () -> !server.devices().isEmpty());
        // Takes the first device the server has seen; each test works with a single device.
        return server.devices().iterator().next();
    }

    @Test
    public void foregroundStartSendsTheDeviceDataAndHeartbeatsAndTheCookieReachesThePreferenceStore() throws Exception {
        // A new server with another password replaces the one from setUp. The etoken.sdk.url
        // property then points the foreground start at it.
        server.stop();
        server = new ProfilingServer(0, "app-user", "YOUR_PASSWORD", 300, 200).start();
        System.setProperty("etoken.sdk.url", server.url());
        try {
            ((ApplicationClass) app).onEnterForeground();
            ((ApplicationClass) app).onEnterForeground(); // already active: logged, not thrown
        } finally {
            // Cleared in finally, so the URL does not reach later tests even when a start throws.
            System.clearProperty("etoken.sdk.url");
        }
        ProfilingServer.Device device = device();
        await("build and device info", () -> !device.data("f4").isEmpty() && !device.data("f5").isEmpty());
        await("a heartbeat", () -> !device.messages("a2").isEmpty());
        JsonObject build = device.data("f4").get(0).getAsJsonObject();
        assertEquals(android.os.Build.MODEL, build.get("model").getAsString());
        assertTrue(device.data("f19").get(0).getAsJsonObject().has("batteryPercentage"));
        // Exactly one start message, although onEnterForeground ran twice: the second call found
        // the session already active.
        assertEquals(1, device.messages("a3").size());
        // The session cookie that the server set ends up in the PreferenceStore, holding this
        // device's id.
        assertEquals(Map.of(ProfilingServer.SESSION_COOKIE, device.id()), new PreferenceStore(app).getCookies());
    }

    /**
     * Finds the value for key among the message's key-value pairs and returns null when no pair
     * has that key.
     */
    private static String arg(JsonObject message, String key) {
        for (JsonElement arg : message.getAsJsonArray("upMessageArgs")) {
            JsonObject pair = arg.getAsJsonObject();
            if (key.equals(pair.get("upMessageArgKey").getAsString())) return pair.get("upMessageArgValue").getAsString();
        }
        return null;
    }

    @Test
    public void loginScreenAndTransactionArriveAsTheirMessages() throws Exception {
        start(server.url());
        SecurityFacade.login("alice", true);
        SecurityFacade.screen("pin");
        SecurityFacade.transaction(TransactionParameters.from("alice", TransactionTarget.from("Bob", "RO"),
                new TransactionSubject(12.5, "EUR"), "123"));
        ProfilingServer.Device device = device();
        await("the three messages", () -> !device.messages("a11").isEmpty() && !device.messages("a4").isEmpty()
                && !device.messages("a12").isEmpty());
        JsonObject login = device.messages("a11").get(0);
        assertEquals("alice", arg(login, "d5"));
        assertEquals("true", arg(login, "d6"));
        assertEquals("pin", arg(device.messages("a4").get(0), "d3"));
        JsonObject transaction = device.messages("a12").get(0);
        assertEquals("Bob", arg(transaction, "d8"));
        assertEquals("12.5", arg(transaction, "d10"));
        assertEquals("123", arg(transaction, "d12"));
    }

    @Test
    public void touchEventsGivenToInteractionArrive() throws Exception {
        start(server.url());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 80 ms apart, handed straight to the interaction
        // tracker.
        SecurityFacade.interaction().onNewInputEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40f, 60f, 0));
        SecurityFacade.interaction().onNewInputEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 40f, 60f, 0));
        ProfilingServer.Device device = device();
        // the tracker records on the main looper; each heartbeat's answer carries what came since the last one
        await("the touches", () -> device.data("f17").stream().filter(JsonElement::isJsonObject)
                .mapToInt(data -> data.getAsJsonObject().getAsJsonArray("interactionMotions").size()).sum() == 2);
        // each record covers its own span: the one after the first begins when the first ended
        await("two interaction records", () -> device.data("f17").size() >= 2);
        JsonObject first = device.data("f17").get(0).getAsJsonObject();
        JsonObject second = device.data("f17").get(1).getAsJsonObject();
        assertTrue(first.get("interactionEndTime").getAsLong() >= first.get("interactionStartTime").getAsLong());
        // A record may begin exactly when the one before it ended, hence >= rather than >.
        assertTrue(second.get("interactionStartTime").getAsLong() >= first.get("interactionEndTime").getAsLong());
        assertTrue(second.get("interactionEndTime").getAsLong() >= second.get("interactionStartTime").getAsLong());
    }

    @Test
    public void startWhileActiveAndStopWhileStoppedAreRefusedAndASessionStartsAgain() throws Exception {
        start(server.url());
        ProfilingServer.Device device = device();
        await("the start", () -> !device.messages("a3").isEmpty());
        assertThrows(AlreadyActiveException.class, () -> start(server.url()));
        // Counted before stop, so the wait below looks for a new goodbye and not one sent earlier.
        int goodbyes = device.messages("a8").size();
        SecurityFacade.stop();
        assertThrows(NotActiveException.class, SecurityFacade::stop);
        // Calls other than stop are refused too once the session has stopped.
        assertThrows(NotActiveException.class, () -> SecurityFacade.login("alice", true));
        await("the goodbye", () -> device.messages("a8").size() > goodbyes);

        start(server.url());
        // The second session reports to the same device entry on the server, whose start count
        // goes from 1 to 2.
        await("the second start", () -> device.messages("a3").size() == 2);
        SecurityFacade.screen("home");
        await("a screen of the second session", () -> !device.messages("a4").isEmpty());
    }

    @Test
    public void dataWaitsWhileTheServerIsDownAndIsSentWhenItIsBack() throws Exception {
        // The port and URL are kept so the server can come back on the address that the SDK was
        // started with.
        int port = server.port();
        String url = server.url();
        server.stop();
        start(url);
        SecurityFacade.login("alice", false);
        // Gives the SDK time to fail against the missing server before it comes back. The login
        // queued meanwhile must still arrive.
        Thread.sleep(1500);
        server = new ProfilingServer(port, "app-user", "secret", 300, 200).start();
        ProfilingServer.Device device = device();
        await("the login and the device data", () -> !device.messages("a11").isEmpty() && !device.data("f4").isEmpty());
        // The login sent while the server was down arrives with the argument it was sent with.
        assertEquals("false", arg(device.messages("a11").get(0), "d6"));
    }
}
