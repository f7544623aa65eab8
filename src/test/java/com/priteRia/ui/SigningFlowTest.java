package com.priteRia.ui;

import static com.priteRia.ActivatedToken.await;
import static com.priteRia.ActivatedToken.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import bankserver.Bank;

import com.priteRia.ActivatedToken;
import com.priteRia.BankStandIn;
import com.priteRia.R;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.services.ETokenFirebaseMessagingService;
import com.priteRia.storage.SecureSessionHolder;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.ui.activities.HomeActivity;
import com.priteRia.ui.activities.SignatureActivity;
import com.priteRia.ui.activities.WelcomeActivity;
import com.priteRia.ui.activities.auth.FingerprintFragment;
import com.priteRia.ui.activities.auth.PinFragment;
import com.priteRia.ui.activities.loginCode.OTPFragment;
import com.priteRia.ui.activities.signature.DataConfirmationFragment;
import com.priteRia.ui.activities.signature.Pending3DTransactionActivity;
import com.priteRia.ui.activities.signature.Pending3DTransactionsListActivity;
import com.priteRia.ui.activities.signature.SignatureSuccessFragment;
import com.priteRia.ui.activities.signature.TransferFormFragment;
import com.priteRia.utils.SignUriParser;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Signatures (manual, Touch24 link, QR and George), pending card payments and push, against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SigningFlowTest {
    /**
     * The bank each test adds entries to and whose states the tests assert.
     */
    private Bank bank;
    private ActivatedToken token;

    @Before
    public void activate() throws Exception {
        bank = BankStandIn.bank();
        token = ActivatedToken.activate(bank, "en");
        // as ActivationActivity keeps it: the device went with the activation (Home registers none)
        TokenDataHolder.getInstance().getSdk().putString(PreferenceKeys.deviceDetailsSentFlagKey, "true");
    }

    @After
    public void restore() {
        bank.setClockShift(0); // the stand-in is shared with the next tests
        ActivatedToken.restore();
    }

    /**
     * The signing screens swap a fragment per step into R.id.container, so this tells which step
     * is on screen.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Always types the correct PIN, so every refusal in these tests comes from the bank, not the
     * PIN check.
     */
    private static void enterPin(Activity activity) {
        ((EditText) activity.findViewById(R.id.pinCodeEditText)).setText(ActivatedToken.PIN);
        activity.findViewById(R.id.okButtonTextView).performClick();
        idle();
    }

    /** The last screen that the activity started. */
    private static Intent started(Activity activity) {
        // Drains every intent the activity started and returns the last, or null if there were
        // none. After a call, only intents started later are seen.
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The class name is checked first, so a wrong forward fails with both names instead of
        // building the wrong screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Confirms the shown data and the PIN. */
    private static void confirmWithPin(SignatureActivity signature) {
        // Each step's fragment is checked before acting, so a flow that skips a step fails where
        // the step is missing.
        assertTrue(shown(signature) instanceof DataConfirmationFragment);
        signature.findViewById(R.id.data_confirmation_confirm).performClick();
        idle();
        assertTrue(shown(signature) instanceof PinFragment);
        enterPin(signature);
    }

    /** The link opens the app: the tamper check, then (behind it) the session, Home, and the screen Home forwards to. */
    private static SignatureActivity openLink(String link) throws Exception {
        // WelcomeActivity is built with an ACTION_VIEW intent carrying the link.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // loadSession is called by name through ReflectionHelpers. The chain then follows
        // Welcome's started intent to Home, and Home's to SignatureActivity.
        ReflectionHelpers.callInstanceMethod(welcome, "loadSession");
        HomeActivity home = start(HomeActivity.class, started(welcome));
        return start(SignatureActivity.class, started(home));
    }

    /** The code is the token's signature over amount and last digits: the bank takes it for the same payment. */
    private void assertSignature(String code, String amount, String lastDigits) {
        // A fresh authorization with the same amount and last digits. If the bank reaches DONE
        // with the code, the code was made over those two values.
        Bank.Authorization check = bank.addAuthorization(token.token.serial, "Transaction", "Check", amount, "RON", lastDigits);
        assertEquals(Bank.DONE, bank.authorize(check.id, code));
    }

    /** Another app opens links of this scheme and host. */
    private static void handles(String scheme, String host) throws Exception {
        // Registers an activity with a VIEW filter for the scheme and host in the package manager,
        // so an intent for such a link resolves. The link tests call it before the step that sends
        // a result back.
        ComponentName other = new ComponentName("other.app", "other.app.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        filter.addDataAuthority(host, null);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(other);
        packages.addIntentFilterForActivity(other, filter);
    }

    @Test
    public void manualSignatureFromHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.signatureRL).performClick();
        SignatureActivity signature = start(SignatureActivity.class, started(home));
        idle();
        assertTrue(shown(signature) instanceof TransferFormFragment);
        ((EditText) signature.findViewById(R.id.transfer_amount_input)).setText("1,250.00");
        signature.findViewById(R.id.transfer_form_next).performClick();
        idle();
        assertEquals(signature.getString(R.string.activation_field_required), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(signature) instanceof TransferFormFragment);

        ((EditText) signature.findViewById(R.id.transfer_last_digits_input)).setText("4321");
        signature.findViewById(R.id.transfer_form_next).performClick();
        idle();
        // The confirmation step repeats the typed amount as entered, with its grouping comma.
        assertTrue(text(signature, R.id.data_confirmation_details).contains("1,250.00"));
        confirmWithPin(signature);
        assertTrue(shown(signature) instanceof OTPFragment);
        // The code shown in the OTP step is checked against the bank with the same amount and
        // digits.
        assertSignature(text(signature, R.id.codeTextView), "1,250.00", "4321");
    }

    @Test
    public void touch24LinkSignsAndSendsTheCodeBack() throws Exception {
        // In the link, dtf1 carries the amount and dtf2 the last digits, as the assertSignature
        // call with 150.00 and 9876 shows.
        SignatureActivity signature = openLink("etoken://sg?dtf1=150.00&dtf2=9876");
        idle();
        handles("touch24", "sign");
        confirmWithPin(signature);
        Intent back = started(signature);
        assertEquals("touch24", back.getData().getScheme());
        assertEquals("sign", back.getData().getHost());
        assertTrue(signature.isFinishing());
        assertSignature(back.getData().getQueryParameter("code"), "150.00", "9876");
    }

    @Test
    public void qrAndGeorgeSignaturesGoBackToTheBank() throws Exception {
        // QR: a transaction signed over the amount and last digits that the bank sent; the success page closes itself
        Bank.Authorization payment = bank.addAuthorization(token.token.serial, "Transaction", "ACME", "12.50", "RON", "5555");
        // The QR request goes to the bank before the data is shown, so openQr waits for the
        // confirmation fragment.
        SignatureActivity qr = openQr(payment);
        assertTrue(text(qr, R.id.data_confirmation_details).contains("Amount: 12.50 RON"));
        confirmWithPin(qr);
        await(() -> shown(qr) instanceof SignatureSuccessFragment);
        assertEquals(Bank.DONE, payment.state);
        // Advances the main looper by six seconds, enough for the success page to close the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(qr.isFinishing());

        // George link: a plain OTP goes to the url the bank named, then the app returns to George's page
        Bank.Authorization document = bank.addAuthorization(token.token.serial, "Document", "ACME", "1", "RON", "1");
        handles("https", "george.example");
        // The link names the bank's sign_id, a state and a redirect_uri.
        SignatureActivity george = openLink("etoken://george/sg?sign_id=" + document.id
                + "&state=s1&redirect_uri=https://george.example/done");
        await(() -> shown(george) instanceof DataConfirmationFragment);
        confirmWithPin(george);
        await(george::isFinishing);
        assertEquals(Bank.DONE, document.state);
        // The state from the link is appended to the redirect_uri as its query.
        assertEquals("https://george.example/done?state=s1", started(george).getDataString());

        // rejected: REJECTED goes back instead of a code
        Bank.Authorization rejected = bank.addAuthorization(token.token.serial, "Transaction", "ACME", "9.00", "RON", "5555");
        SignatureActivity no = openQr(rejected);
        // Rejecting from the confirmation step also ends on the success fragment, and the bank
        // records REJECTED.
        no.findViewById(R.id.data_confirmation_reject).performClick();
        await(() -> shown(no) instanceof SignatureSuccessFragment);
        assertEquals(Bank.REJECTED, rejected.state);
    }

    /** The QR code's request, as QrCodeActivity hands it to SignatureActivity. */
    private static SignatureActivity scanned(Bank.Authorization payment) {
        // Builds the request with SignUriParser, Source.QR, as an extra under
        // TRANSACTION_DATA_KEY. It returns once the activity is set up, before the bank answers,
        // which the back test relies on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class)
                .putExtra(SignatureActivity.TRANSACTION_DATA_KEY, new SignUriParser()
                        .parseSignUri("etoken://george/sg?sign_id=" + payment.id, SignUriParser.Source.QR));
        return start(SignatureActivity.class, intent);
    }

    private static SignatureActivity openQr(Bank.Authorization payment) throws Exception {
        SignatureActivity signature = scanned(payment);
        await(() -> shown(signature) instanceof DataConfirmationFragment);
        return signature;
    }

    @Test
    public void backWhileTheBankChecksTheRequestClosesTheScreen() throws Exception {
        Bank.Authorization payment = bank.addAuthorization(token.token.serial, "Transaction", "ACME", "4.00", "RON", "5555");
        SignatureActivity signature;
        // the bank answers only after the user went back
        synchronized (bank) {
            signature = scanned(payment);
            signature.onBackPressed();
        }
        assertTrue(signature.isFinishing());
        // Once the lock is released, the late answer still puts the confirmation fragment into the
        // finishing screen, and the await waits for it.
        await(() -> shown(signature) instanceof DataConfirmationFragment);
    }

    private static String alert() throws Exception {
        // Bank answers arrive asynchronously, so this waits for a showing dialog. Because
        // closeAlert resets ShadowDialog, an earlier closed dialog is never taken for the new one.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return closeAlert();
    }

    @Test
    public void theBankRefusesCodesWithTheErrorsTheAppShows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // an authorization no longer open is not shown; one closed meanwhile is refused with TAN_INVALID
        Bank.Authorization gone = bank.addAuthorization(token.token.serial, "Transaction", "ACME", "3.00", "RON", "1234");
        // The first screen is opened while the authorization is open. The bank then rejects it.
        SignatureActivity late = openQr(gone);
        bank.authorize(gone.id, Bank.REJECTED);
        // Scanning the now-closed authorization again is refused with the not-valid alert before
        // any data is shown.
        scanned(gone);
        assertEquals(app.getString(R.string.george_transaction_id_not_valid), alert());
        // The screen opened earlier still confirms, and the bank refuses its code with the alert
        // checked here.
        confirmWithPin(late);
        assertEquals(app.getString(R.string.george_sign_under_age), alert());

        // an OTP of another time (the bank's clock an hour ahead) is not valid; the third wrong code locks the token
        bank.setClockShift(3600);
        // Two refusals with the same message, then the locked message formatted with "9024", in
        // the order the bank answers them.
        String[] expected = {app.getString(R.string.george_invalid_username_or_alias),
                app.getString(R.string.george_invalid_username_or_alias),
                String.format(app.getString(R.string.george_sign_auth_method_locked), "9024")};
        for (String message : expected) {
            // Each round uses a new Document authorization, and each refusal finishes its screen.
            SignatureActivity signature = openQr(bank.addAuthorization(token.token.serial, "Document", "ACME", "1", "RON", "1"));
            confirmWithPin(signature);
            assertEquals(message, alert());
            assertTrue(signature.isFinishing());
        }
    }

    /** The text of the last alert, which is then closed with its button. */
    private static String closeAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Reset so getLatestDialog() returns null until the next dialog shows, which alert() waits
        // for.
        ShadowDialog.reset();
        return text;
    }

    @Test
    public void pendingCardPaymentIsConfirmedByFingerprint() throws Exception {
        // Two payments for the token, so the list must show two rows. The first row is the first
        // one added.
        Bank.CardPayment payment = bank.addCardPayment(token.token.serial, "49.90", "EUR", "Bookshop", "4111 11** **** 1111");
        bank.addCardPayment(token.token.serial, "5.00", "EUR", "Cafe", "4111 11** **** 1111");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.pendingTransactionsRL).performClick();
        Pending3DTransactionsListActivity list = start(Pending3DTransactionsListActivity.class, started(home));
        ListView rows = list.findViewById(R.id.pending_transactions_list);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // The row view is built from the adapter the same way the list builds it, then clicked as
        // an item.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("49.90 EUR", ((TextView) row.findViewById(R.id.transaction_amount_tv)).getText().toString());
        assertEquals("Bookshop", ((TextView) row.findViewById(R.id.merchant_name_tv)).getText().toString());

        rows.performItemClick(row, 0, 0);
        Pending3DTransactionActivity detail = start(Pending3DTransactionActivity.class, started(list));
        // The confirm button is enabled only once the payment's details have loaded.
        await(() -> detail.findViewById(R.id.pending_transaction_confirm).isEnabled());
        assertEquals("49.90 EUR", text(detail, R.id.pending_transaction_amount));
        // confirmed by fingerprint, where it is in use
        TokenDataHolder.getInstance().getSdk().putString(PreferenceKeys.biometricUsedKey, "true");
        SecureSessionHolder.getInstance().getSdk().putString(PreferenceKeys.pinKey, ActivatedToken.PIN);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(detail.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        detail.findViewById(R.id.pending_transaction_confirm).performClick();
        idle();
        assertTrue(shown(detail) instanceof FingerprintFragment);
        sensor.authenticationSucceeds();
        await(() -> shown(detail) instanceof SignatureSuccessFragment);
        assertEquals("Payment of 49.90 EUR to Bookshop confirmed.", text(detail, R.id.descriptionTextView));
        // Confirming changes only this payment. The Cafe payment stays pending, so one remains.
        assertEquals(Bank.CONFIRMED, payment.state);
        assertEquals(1, bank.cardPayments(token.token.serial).size());
    }

    @Test
    public void pushOpensThePendingPaymentAndANewTokenIsRegistered() throws Exception {
        Bank.CardPayment earlier = bank.addCardPayment(token.token.serial, "5.00", "RON", "Cafe", "5500 00** **** 0004");
        Bank.CardPayment payment = bank.addCardPayment(token.token.serial, "19.99", "RON", "Shop", "5500 00** **** 0004");
        ETokenFirebaseMessagingService service = Robolectric.setupService(ETokenFirebaseMessagingService.class);
        // as the platform delivers a data message to the service; the second comes before the first is tapped
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "bank")
                .putExtra("google.message_id", "m0").putExtra("title", "Card payment")
                .putExtra("body", "Confirm 5.00 RON").putExtra("id", earlier.msgId));
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "bank")
                .putExtra("google.message_id", "m1").putExtra("title", "Card payment")
                .putExtra("body", "Confirm 19.99 RON").putExtra("id", payment.msgId));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification in the manager's list opens the 19.99 payment, the later message,
        // once both have arrived.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("pending_transactions", notification.getChannelId());
        assertTrue(manager.getNotificationChannel("pending_transactions") != null);
        PendingIntent tap = notification.contentIntent;
        // The tap's PendingIntent must carry FLAG_IMMUTABLE.
        assertNotEquals(0, shadowOf(tap).getFlags() & PendingIntent.FLAG_IMMUTABLE);
        Pending3DTransactionActivity detail = start(Pending3DTransactionActivity.class, shadowOf(tap).getSavedIntent());
        await(() -> "19.99 RON".equals(text(detail, R.id.pending_transaction_amount)));

        // A new messaging token is sent to the bank along with the token's serial, off the main
        // thread, so the test waits for it.
        service.onNewToken("fcm-token-2");
        await(() -> bank.notifications().stream().anyMatch(n -> "fcm-token-2".equals(n.get("token"))
                && token.token.serial.equals(n.get("tokenNumber"))));
    }
}
