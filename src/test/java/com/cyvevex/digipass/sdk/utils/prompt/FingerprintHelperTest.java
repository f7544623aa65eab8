package com.cyvevex.digipass.sdk.utils.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FingerprintHelperTest {

    private final List<String> events = new ArrayList<>();
    private final FingerprintCallback callback = new FingerprintCallback() {
        @Override public void onSuccess() { events.add("success"); }
        @Override public void onError(int code, String message) { events.add("error " + code); }
        @Override public void onDismiss() { events.add("dismiss"); }
        @Override public void onCancel() { events.add("cancel"); }
        @Override public void onHelp(int code, String message) { events.add("help " + code); }
    };
    private Activity activity;
    private ShadowFingerprintManager sensor;

    private interface Call {
        void run() throws FingerprintException;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    @After
    public void tearDown() {
        FingerprintHelper.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        Spass.setDevicePresent(false);
    }

    /** The request the system holds, as the fingerprint service would answer it. */
    private static FingerprintManager.AuthenticationCallback pending() {
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    private static void assertCode(int code, Call call) {
        try {
            call.run();
            fail("expected " + code);
        } catch (FingerprintException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void availabilityFollowsHardwareEnrollmentAndPermission() throws Exception {
        assertTrue(FingerprintHelper.isSupported(activity));
        assertTrue(FingerprintHelper.hasEnrolledFingerprint(activity));

        sensor.setHasEnrolledFingerprints(false);
        assertTrue(FingerprintHelper.isSupported(activity));
        assertFalse(FingerprintHelper.hasEnrolledFingerprint(activity));

        sensor.setIsHardwareDetected(false);
        assertFalse(FingerprintHelper.isSupported(activity));

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.USE_FINGERPRINT);
        assertCode(-5208, () -> FingerprintHelper.isSupported(activity));
        assertCode(-5208, () -> FingerprintHelper.hasEnrolledFingerprint(activity));
    }

    @Test
    public void promptReportsReadsAndSuccess() throws Exception {
        FingerprintHelper.authenticate(callback, activity);
        sensor.authenticationFails();
        pending().onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL, "partial");
        sensor.authenticationSucceeds();
        assertEquals(Arrays.asList("help -5214", "help -5213", "dismiss"), events);
    }

    @Test
    public void promptWithConfigShowsDialogUntilSuccess() throws Exception {
        FingerprintHelper.authenticateWithConfig(callback, activity,
                new FingerprintConfig.FingerprintConfigBuilder(activity).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fingerprintFragment"));

        sensor.authenticationFails();
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("fingerprintFragment"));
        assertEquals(Arrays.asList("help -5214", "dismiss"), events);
    }

    @Test
    public void configuredDialogShowsItsTextsAndTheFallbackEndsThePrompt() throws Exception {
        FingerprintHelper.authenticateWithConfig(callback, activity, new FingerprintConfig.FingerprintConfigBuilder(activity)
                .setTitle("Confirm the payment").setHelpText("Use PIN").setForceFallback(true).build());
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getFragmentManager().findFragmentByTag("fingerprintFragment").getView();
        assertNotNull(withText(dialog, "Confirm the payment"));
        withText(dialog, "Use PIN").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("fingerprintFragment"));
        assertEquals(Arrays.asList("success"), events);
    }

    @Test
    public void dialogRecreatedAfterTheProcessEndedCloses() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        FingerprintHelper.authenticateWithConfig(callback, screen.get(),
                new FingerprintConfig.FingerprintConfigBuilder(activity).build());
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        screen.pause().stop().saveInstanceState(state).destroy();
        Activity recreated = Robolectric.buildActivity(Activity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recreated.getFragmentManager().findFragmentByTag("fingerprintFragment"));
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void promptMapsSystemErrors() throws Exception {
        FingerprintHelper.authenticate(callback, activity);
        pending().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "lockout");
        FingerprintHelper.authenticate(callback, activity);
        pending().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, "timeout");
        // A cancel that the app did not ask for is a denial
        FingerprintHelper.authenticate(callback, activity);
        pending().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "canceled");
        assertEquals(Arrays.asList("error -5212", "error -5215", "error -5211"), events);
    }

    @Test
    public void cancelStopsThePromptAndReportsCancel() throws Exception {
        FingerprintHelper.authenticate(callback, activity);
        FingerprintManager.AuthenticationCallback request = pending();
        FingerprintHelper.cancel();
        assertNull(pending());
        // The system answers a cancelled request with FINGERPRINT_ERROR_CANCELED
        request.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "canceled");
        assertEquals(Arrays.asList("cancel"), events);
    }

    @Test
    public void promptRefusesBadRequests() throws Exception {
        assertCode(-5205, () -> FingerprintHelper.authenticate(callback, null));
        assertCode(-5206, () -> FingerprintHelper.authenticate(null, activity));
        assertCode(-5204, () -> FingerprintHelper.authenticateWithConfig(callback, activity, null));

        FingerprintHelper.authenticate(callback, activity);
        assertCode(-5209, () -> FingerprintHelper.authenticate(callback, activity));
        FingerprintHelper.cancel();

        sensor.setHasEnrolledFingerprints(false);
        assertCode(-5207, () -> FingerprintHelper.authenticate(callback, activity));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.USE_FINGERPRINT);
        assertCode(-5208, () -> FingerprintHelper.authenticate(callback, activity));
    }

    @Test
    public void samsungPassStandsInWithoutAndroidHardware() throws Exception {
        sensor.setIsHardwareDetected(false);
        assertFalse(FingerprintHelper.isSupported(activity));
        assertCode(-5207, () -> FingerprintHelper.authenticate(callback, activity));

        Spass.setDevicePresent(true);
        assertTrue(FingerprintHelper.isSupported(activity));
        assertTrue(FingerprintHelper.hasEnrolledFingerprint(activity));
        FingerprintHelper.authenticate(callback, activity);
        // A read that is not recognised asks for another, which then succeeds
        SpassFingerprint.setIdentifyStatus(16);
        shadowOf(Looper.getMainLooper()).idle();
        SpassFingerprint.setIdentifyStatus(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("help -5214", "dismiss"), events);
    }
}
