package com.priteRia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import bankserver.Bank;

import com.priteRia.ActivatedToken;
import com.priteRia.BankStandIn;
import com.priteRia.R;
import com.priteRia.ui.activities.HomeActivity;
import com.priteRia.ui.activities.SettingsActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the jobs of Home's Settings row on an activated token, against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {
    private static final String NEW_PIN = "8264";
    private Bank bank;
    private ActivatedToken token;

    @Before
    public void setUp() throws Exception {
        bank = BankStandIn.bank();
        token = ActivatedToken.activate(bank, "en");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Home, then its Settings row. */
    private static SettingsActivity openSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home, R.id.settingsRL);
        Intent next = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        idle();
        return settings;
    }

    /** The text of the last alert, which is then closed with its button. */
    private static String closeAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return text;
    }

    private static void changePin(SettingsActivity settings, String oldPin, String pin1, String pin2) {
        type(settings, R.id.oldPinCodeEditText, oldPin);
        type(settings, R.id.pinCode1EditText, pin1);
        type(settings, R.id.pinCode2EditText, pin2);
        tap(settings, R.id.sendDataTextView);
    }

    @Test
    public void changePinChecksTheOldPinAndReplacesIt() {
        SettingsActivity settings = openSettings();
        tap(settings, R.id.changePinLL);
        changePin(settings, "9999", NEW_PIN, NEW_PIN);
        assertEquals("Wrong PIN. 2 attempts left.", closeAlert());
        changePin(settings, ActivatedToken.PIN, NEW_PIN, NEW_PIN);
        assertEquals("Your PIN was changed.", closeAlert());
        assertEquals(-4029, ActivatedToken.checkPin(ActivatedToken.PIN));
        assertEquals(0, ActivatedToken.checkPin(NEW_PIN));
    }
}
