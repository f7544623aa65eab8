package com.priteRia.ui;

import static com.priteRia.ActivatedToken.await;
import static com.priteRia.ActivatedToken.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import bankserver.Bank;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priteRia.ActivatedToken;
import com.priteRia.BankStandIn;
import com.priteRia.R;
import com.priteRia.application.ApplicationClass;
import com.priteRia.model.AuthRequest;
import com.priteRia.model.LoginRequest;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.storage.SecureSessionHolder;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.ui.activities.HomeActivity;
import com.priteRia.ui.activities.LoginCodeActivity;
import com.priteRia.ui.activities.QrCodeActivity;
import com.priteRia.ui.activities.WelcomeActivity;
import com.priteRia.ui.activities.auth.FingerprintFragment;
import com.priteRia.ui.activities.auth.PinFragment;
import com.priteRia.ui.activities.loginCode.LoginSuccessFragment;
import com.priteRia.ui.activities.loginCode.OTPFragment;
import com.priteRia.utils.SignUriParser;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

/** Login codes from Home, web logins by QR code and by link, against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginCodeFlowTest {

    /** No stores for the next tests, and ButterKnife's clicks on again (a click turns them off until the looper runs). */
    @After
    public void tearDown() {
        ActivatedToken.restore();
        // The field is static, so a test that ends right after a click would otherwise leave every
        // click in later tests ignored.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    private static Fragment shown(FragmentActivity activity) {
        // The fragment in R.id.container is what the screen currently shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void enterPin(Activity activity, String pin) {
        ((EditText) activity.findViewById(R.id.pinCodeEditText)).setText(pin);
        activity.findViewById(R.id.okButtonTextView).performClick();
        // Idles after the click, so the PIN check and the next fragment or alert have happened
        // when this returns.
        idle();
    }

    /** The text of the last alert, which is then closed with its button. */
    private static String closeAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return text;
    }

    /** An app that opens this link. */
    private static void handles(String link) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // The package and class are made up; what matters is that this exact link has a match.
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
    }

    /** The screen that the activity started last. */
    private static Intent started(Activity activity) {
        // Takes the intent off the shadow's queue, so a second call returns the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Fails when the intent targets another screen than the one the test expects, before
        // anything is built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static LoginCodeActivity openLoginCode(LoginRequest request) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginCodeActivity.class);
        return start(LoginCodeActivity.class, intent.putExtra(LoginCodeActivity.EXTRA_LOGIN_DATA, request));
    }

    @Test
    public void loginCodeFromHome() throws Exception {
        Bank bank = BankStandIn.bank();
        ActivatedToken token = ActivatedToken.activate(bank, "en");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.loginCodeRL).performClick();
        LoginCodeActivity login = start(LoginCodeActivity.class, started(home));
        assertTrue(shown(login) instanceof PinFragment);

        enterPin(login, "1111");
        // One wrong PIN leaves two attempts.
        assertEquals("Wrong PIN. 2 attempts left.", closeAlert());
        enterPin(login, ActivatedToken.PIN);
        assertTrue(shown(login) instanceof OTPFragment);
        String code = ((TextView) login.findViewById(R.id.codeTextView)).getText().toString();
        ProgressBar bar = login.findViewById(R.id.loadProgress);
        // The code is fresh: the countdown bar sits below full but above 90 percent, so with a max
        // of 100 the progress lies between 91 and 99.
        assertTrue(bar.getProgress() < bar.getMax() && bar.getProgress() > bar.getMax() * 9 / 10);
        // the bank takes the code shown for a web login of this customer
        assertEquals(Bank.DONE, bank.answerLogin(bank.startLogin(token.token.customer.username, "Linux", "Firefox"), "OTP", code));

        // Registered before the click, so the link that carries the code has an app to open it.
        handles("touch24://login?code=" + code);
        login.findViewById(R.id.touch24RL).performClick();
        Intent sent = started(login);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("touch24://login?code=" + code, sent.getDataString());
        // The screen closes once the link is handed on.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginCodeByFingerprintWhereEnabled() throws Exception {
        ActivatedToken.activate(BankStandIn.bank(), "en");
        // Biometric login is turned on and the PIN stored, so the fingerprint path has a PIN to
        // use.
        TokenDataHolder.getInstance().getSdk().putString(PreferenceKeys.biometricUsedKey, "true");
        SecureSessionHolder.getInstance().getSdk().putString(PreferenceKeys.pinKey, ActivatedToken.PIN);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // Hardware, one enrolled finger and the granted permission lead the screen to show the
        // fingerprint fragment rather than the PIN.
        sensor.setDefaultFingerprints(1);
        LoginCodeActivity login = start(LoginCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginCodeActivity.class));
        assertTrue(shown(login) instanceof FingerprintFragment);
        sensor.authenticationSucceeds();
        idle();
        assertTrue(shown(login) instanceof OTPFragment);
        // The code is eight digits.
        assertTrue(((TextView) login.findViewById(R.id.codeTextView)).getText().toString().matches("\\d{8}"));
    }

    /** An NV21 preview frame: white, with the QR code of text in its middle, turned by 90° the given times. */
    private static byte[] frame(String text, Camera.Size size, int turns) throws Exception {
        // NV21 is a full-size luma plane followed by interleaved chroma at half resolution in both
        // directions, so 640 by 480 takes 307200 plus 153600 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 0x80 is neutral chroma, so the frame has no color; the first width times height bytes
        // are then set to white luma.
        Arrays.fill(nv21, (byte) 0x80);
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 0xFF);
        // A square code 40 pixels smaller than the frame height, so it fits with a margin; left
        // and top center it in the frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height - 40, size.height - 40);
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                int cx = x, cy = y;
                // Each turn maps the sampled position (x, y) to (y, width - 1 - x) in the code;
                // with a 3-wide code, (0, 0) becomes (0, 2) after one turn. The code is square, so
                // its width bounds both coordinates.
                for (int turn = 0; turn < turns; turn++) {
                    int was = cx;
                    cx = cy;
                    cy = code.getWidth() - 1 - was;
                }
                if (code.get(cx, cy)) {
                    // Only luma is written: a dark module makes its pixel black and leaves the
                    // chroma as it was.
                    nv21[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    /** Home's QR row with the camera allowed: the QR screen, waiting for the scanner's result. */
    private static QrCodeActivity openQrCode() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.qrCodeRL).performClick();
        QrCodeActivity qr = start(QrCodeActivity.class, started(home));
        // The QR screen asks for the camera itself. Granting it and answering that request lets
        // the screen go on and start the scanner.
        ShadowActivity.PermissionsRequest asked = shadowOf(qr).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        qr.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        return qr;
    }

    @Test
    public void webLoginByQrCode() throws Exception {
        Bank bank = BankStandIn.bank();
        ActivatedToken token = ActivatedToken.activate(bank, "en");
        Bank.LoginRequest web = bank.startLogin(token.token.customer.username, "Windows", "Edge");
        QrCodeActivity qr = openQrCode();

        ShadowActivity.IntentForResult scan = shadowOf(qr).getNextStartedActivityForResult();
        // The scanner gets a registered camera 0 to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        QRCodeScannerSDKActivity scanner = start(QRCodeScannerSDKActivity.class, scan.intent);
        // The scanner's private camera field is read, so frames can be pushed through its preview
        // callback.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // as a camera does: a frame that did not decode is followed by another, here the code turned by 90° more
        for (int turns = 0; turns < 4 && !scanner.isFinishing(); turns++) {
            shadowOf(camera).invokePreviewCallback(frame(web.qrCode(), camera.getParameters().getPreviewSize(), turns));
        }
        // The scanner's result code and intent are handed back to the QR screen, as on return from
        // a started activity.
        shadowOf(qr).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Intent next = started(qr);
        LoginRequest request = next.getParcelableExtra(LoginCodeActivity.EXTRA_LOGIN_DATA);
        // The login request parsed from the scanned code carries the id and the csrf that the bank
        // issued.
        assertEquals(web.id, request.getLoginRequestId());
        assertEquals(web.csrf, request.getClientInfo().getCsrf());
        LoginCodeActivity login = start(LoginCodeActivity.class, next);
        await(() -> shown(login) instanceof PinFragment);
        enterPin(login, ActivatedToken.PIN);
        await(() -> shown(login) instanceof LoginSuccessFragment);
        // The bank marked the web login done after the PIN.
        assertEquals(Bank.DONE, web.state);
        // Moves the main looper's clock on by five seconds, so the delayed close of the success
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(login.isFinishing());
    }

    @Test
    public void foreignQrCodesAndRefusedLogins() throws Exception {
        Bank bank = BankStandIn.bank();
        ActivatedToken token = ActivatedToken.activate(bank, "en");
        QrCodeActivity qr = openQrCode();
        // A scanner result that carries a link which is not a login request.
        Intent read = new Intent().putExtra("output_result", "https://shop.example/ro?sign_id=1").putExtra("output_code_type", 1);
        shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivityForResult().intent, Activity.RESULT_OK, read);
        assertEquals("The QR code is not valid.", closeAlert());
        // The QR screen closes after the alert.
        assertTrue(qr.isFinishing());

        // a web login for a customer without an activated token
        bank.addCustomer("nobody", "RX654321", "nobody@example.com");
        // The web login is parsed as a QR source and opened directly, skipping the camera.
        LoginRequest other = (LoginRequest) new SignUriParser().parseSignUri(
                bank.startLogin("nobody", "Linux", "Firefox").qrCode(), SignUriParser.Source.QR);
        LoginCodeActivity login = openLoginCode(other);
        await(() -> shown(login) instanceof PinFragment);
        enterPin(login, ActivatedToken.PIN);
        // The bank's refusal arrives asynchronously, so the test waits until the alert shows.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The user name or alias is not valid.", closeAlert());
        assertTrue(login.isFinishing());

        // a web login already done
        Bank.LoginRequest done = bank.startLogin(token.token.customer.username, "Linux", "Firefox");
        // Marked done on the bank side before the app asks; the alert comes without any PIN being
        // entered.
        done.state = Bank.DONE;
        LoginCodeActivity again = openLoginCode((LoginRequest) new SignUriParser().parseSignUri(done.qrCode(), SignUriParser.Source.QR));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The login request is not valid.", closeAlert());
        assertTrue(again.isFinishing());
    }

    /** WelcomeActivity opened by the link, past the tamper check's alert: the session is loaded as after the check. */
    private static Intent openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, view).setup().get();
        // Forgets the tamper check's alert, so closeAlert and the dialog waits see only later
        // ones.
        ShadowDialog.reset();
        // loadSession is private, so reflection calls it as the check would after its alert.
        ReflectionHelpers.callInstanceMethod(welcome, "loadSession");
        idle();
        return started(welcome);
    }

    @Test
    public void linksOpenTheLoginCode() throws Exception {
        Bank bank = BankStandIn.bank();
        ActivatedToken token = ActivatedToken.activate(bank, "en");
        // Home opened with the intent that WelcomeActivity forwarded for a plain etoken link.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, openLink("etoken://ro")).setup();
        Intent next = started(home.get());
        // That link asks for a TOUCH24 login.
        assertEquals(AuthRequest.LoginType.TOUCH24_LOGIN, ((AuthRequest) next.getParcelableExtra(LoginCodeActivity.EXTRA_LOGIN_DATA)).getLoginType());
        assertTrue(shown(start(LoginCodeActivity.class, next)) instanceof PinFragment);
        // Pausing and resuming Home does not start the login code a second time.
        home.pause().resume();
        assertNull(started(home.get()));

        Bank.LoginRequest web = bank.startLogin(token.token.customer.username, "Android", "George");
        // A link with a return address and a state; after the PIN the app opens that address with
        // the state added.
        HomeActivity george = start(HomeActivity.class, openLink(web.link("https://george.example/back", "s1")));
        LoginCodeActivity login = start(LoginCodeActivity.class, started(george));
        await(() -> shown(login) instanceof PinFragment);
        handles("https://george.example/back?state=s1");
        enterPin(login, ActivatedToken.PIN);
        // Waits for both the bank's done state and the login screen closing.
        await(() -> Bank.DONE.equals(web.state) && login.isFinishing());
        assertEquals("https://george.example/back?state=s1", started(login).getDataString());
    }

    @Test
    public void linkBeforeActivation() {
        ApplicationClass.extraConfig = "device";
        // Resetting both holder singletons to null leaves no stored token, so the link meets a
        // device that is not activated.
        ReflectionHelpers.setStaticField(TokenDataHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(SecureSessionHolder.class, "instance", null);
        openLink("etoken://ro");
        assertEquals("The eToken is not activated yet. Please activate it first.", closeAlert());
    }
}
