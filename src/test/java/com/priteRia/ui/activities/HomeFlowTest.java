/*
 * Activates a fresh customer with the ActivationFlowTest helpers, then builds HomeActivity from
 * the intent the activation finished with and checks, against the bank, what Home does on start
 * and on resume. It covers the maintenance redirect and its language-specific texts, the one-time
 * device and push-token registrations, the forced-update dialog, the activation-state card and the
 * five menu rows. The stages run as one test because each depends on what the earlier ones stored:
 * the sent flags, the bank's activation state and the notification counts. mine narrows the bank's
 * shared registration lists to this token's serial.
 */
package com.priteRia.ui.activities;

import static com.priteRia.ui.activities.ActivationFlowTest.await;
import static com.priteRia.ui.activities.ActivationFlowTest.click;
import static com.priteRia.ui.activities.ActivationFlowTest.dialogText;
import static com.priteRia.ui.activities.ActivationFlowTest.started;
import static com.priteRia.ui.activities.ActivationFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import bankserver.Bank;

import com.priteRia.ActivatedToken;
import com.priteRia.BankStandIn;
import com.priteRia.R;
import com.priteRia.application.ApplicationClass;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.storage.PreferenceStore;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.ui.activities.activation.EmailVerificationFragment;
import com.priteRia.ui.activities.signature.Pending3DTransactionsListActivity;
import com.priteRia.utils.DeviceNameResolver;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Home against the bank stand-in, reached by an activation from the onboarding's Activate, behind
 * the tamper check.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    @After
    public void tearDown() {
        // Runs after the test, whatever state the activation left behind.
        ActivatedToken.restore();
    }

    @Test
    public void checksMaintenanceRegistersOncePollsTheActivationAndOpensTheMenu() throws Exception {
        // The customer is registered on the bank before storage is rebuilt and the activation
        // begins.
        Bank bank = BankStandIn.bank();
        String user = "home" + System.nanoTime();
        bank.addCustomer(user, "RX123456", user + "@example.com");
        ActivationFlowTest.behindTamperCheck();
        // Without a sensor, setPin ends on the e-mail step and skips the fingerprint step.
        ActivationFlowTest.fingerprintSensor(false);
        // the push token, as the messaging service keeps it
        new PreferenceStore(RuntimeEnvironment.getApplication()).setFcmToken("fcm-" + user);
        ActivationActivity activation = ActivationFlowTest.openActivation();
        ActivationFlowTest.upToPin(activation, bank, user);
        ActivationFlowTest.setPin(activation, EmailVerificationFragment.class);
        Intent homeIntent = ActivationFlowTest.finish(activation);
        Bank.Token token = ActivationFlowTest.token(bank, user);
        // Sets the bank activation back to OPEN, so Home later shows the check-your-e-mail card.
        bank.setState(token.activationId, Bank.OPEN);
        // the device details go with the activation request; a token migrated from the old version has no flag
        TokenDataHolder.getInstance().getSdk().remove(PreferenceKeys.deviceDetailsSentFlagKey);
        // the activation sent the push token once already
        assertEquals(1, mine(bank.notifications(), "serialnumber", token.serial).size());

        // maintenance: Home opens the maintenance screen, which shows the texts of the device's language
        bank.setMaintenance("planned", "Mentenanta", "Revenim curand", "Maintenance", "Back soon");
        // This first Home opens while maintenance is set, so it starts MaintenanceActivity.
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        // the registrations are answered when the app has stored their sent flags
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        // Waits until both sent flags are stored, because only then are the registrations complete
        // on the bank.
        await(() -> store.isTokenSentOnce() && TokenDataHolder.getInstance().getSdk().contains(
                PreferenceKeys.deviceDetailsSentFlagKey));
        // Home adds one device entry and a second notification entry, after the one sent during
        // activation.
        assertEquals(1, mine(bank.devices(), "tokenSerial", token.serial).size());
        assertEquals(2, mine(bank.notifications(), "serialnumber", token.serial).size());
        Intent maintenance = started(first, MaintenanceActivity.class);
        // The English description is used while the qualifiers are "en".
        assertEquals("Back soon", text(Robolectric.buildActivity(MaintenanceActivity.class, maintenance).setup().get(),
                R.id.descriptionTextView));
        // a turned screen shows them again
        assertEquals("Back soon", text(Robolectric.buildActivity(MaintenanceActivity.class, maintenance).setup()
                .recreate().get(), R.id.descriptionTextView));
        // With the "ro" qualifier, the title is the Romanian text; the qualifiers are set back to
        // "en" so the English string checks below still hold.
        RuntimeEnvironment.setQualifiers("ro");
        assertEquals("Mentenanta", text(Robolectric.buildActivity(MaintenanceActivity.class, maintenance).setup().get(),
                R.id.titleTextView));
        RuntimeEnvironment.setQualifiers("en");
        // The one device entry for this token carries extraConfig as its id and the resolved
        // device name.
        Map<String, String> device = mine(bank.devices(), "tokenSerial", token.serial).get(0);
        assertEquals(ApplicationClass.extraConfig, device.get("deviceId"));
        assertEquals(DeviceNameResolver.getDeviceName(first.getContentResolver()), device.get("deviceName"));
        // Index 1 is the entry Home sent, and it carries the push token stored at the start.
        assertEquals("fcm-" + user, mine(bank.notifications(), "serialnumber", token.serial).get(1).get("token"));

        // a forced update: the update dialog; device and push token are not registered again
        bank.setMaintenance(null, null, null, null, null);
        // Maintenance is cleared and a forced update is set, so the next Home shows the update
        // dialog.
        bank.setUpdate(1500, true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        HomeActivity home = controller.get();
        await(() -> home.getString(R.string.home_new_version_available).equals(dialogText()));
        // The update is cleared once the dialog has appeared.
        bank.setUpdate(0, false);
        // The counts stay at one device and two notifications, because the sent flags were stored
        // during the first Home.
        assertEquals(1, mine(bank.devices(), "tokenSerial", token.serial).size());
        assertEquals(2, mine(bank.notifications(), "serialnumber", token.serial).size());

        // the activation state, polled on each resume, with its notification card
        await(() -> home.getString(R.string.home_activation_check_email, user + "@example.com").equals(
                text(home, R.id.notification_content)));
        // Each row pairs a bank activation state with the card text Home is expected to show for
        // it.
        String[][] states = {{Bank.EXPIRED, home.getString(R.string.home_activation_expired)},
                {Bank.ERROR, home.getString(R.string.home_activation_error)},
                {Bank.CANCEL, home.getString(R.string.home_activation_canceled)}};
        for (String[] state : states) {
            bank.setState(token.activationId, state[0]);
            // Pause and resume make Home poll the state again.
            controller.pause().resume();
            await(() -> state[1].equals(text(home, R.id.notification_content)));
            // Settings stays disabled while the activation is in any of these states.
            assertFalse(home.findViewById(R.id.settingsRL).isEnabled());
        }
        // After the last state, CANCEL, the card's action offers reactivation.
        assertEquals(home.getString(R.string.home_activation_action_reactivate), text(home, R.id.notification_action));
        click(home, R.id.notification_action);
        // The reactivate action starts ActivationActivity; started removes that intent, so the
        // menu checks below see only their own.
        started(home, ActivationActivity.class);
        // Once the state is DONE, the card disappears and activationIdKey is removed from the
        // token store.
        bank.setState(token.activationId, Bank.DONE);
        controller.pause().resume();
        await(() -> home.findViewById(R.id.notification_card_view).getVisibility() == View.GONE);
        assertFalse(TokenDataHolder.getInstance().getSdk().contains(PreferenceKeys.activationIdKey));

        // the five menu rows
        Object[][] rows = {{R.id.loginCodeRL, LoginCodeActivity.class}, {R.id.signatureRL, SignatureActivity.class},
                {R.id.pendingTransactionsRL, Pending3DTransactionsListActivity.class},
                {R.id.qrCodeRL, QrCodeActivity.class}, {R.id.settingsRL, SettingsActivity.class}};
        // Each row must be enabled and must start its activity; started checks the intents one by
        // one, in row order.
        for (Object[] row : rows) {
            assertTrue(home.findViewById((Integer) row[0]).isEnabled());
            click(home, (Integer) row[0]);
            started(home, (Class<?>) row[1]);
        }
    }

    /** The registrations of this test's token (other tests share the stand-in). */
    private static List<Map<String, String>> mine(List<Map<String, String>> registrations, String key, String serial) {
        // serial.equals(...) keeps entries that lack the key out of the result without throwing.
        return registrations.stream().filter(r -> serial.equals(r.get(key))).collect(Collectors.toList());
    }
}
