/*
 * Drives the start screen and the onboarding pager under Robolectric, building each activity with
 * setup() and reading what it shows or starts through shadows. The first test reads the alert
 * WelcomeActivity shows on start and closes the app with its OK button. The second calls the
 * private initSdk by reflection and reads the first activity it starts: SplashScreenActivity on an
 * empty store, HomeActivity once the instance number and migrated keys are saved in
 * TokenDataHolder. The third builds SplashScreenActivity directly. The second test writes keys
 * into a shared store, so it removes them at its end, and the other tests expect that empty store.
 */
package com.priteRia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.viewpager.widget.ViewPager;

import com.priteRia.R;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.utils.ClientIdentifiers;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start shows the tamper check's alert, the session routing behind the check,
 * and the onboarding pager.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndOnboardingTest {

    /**
     * Registers the lifecycle-process initializer provider under that authority and runs its
     * onCreate before the activity exists, so the initializer has already run by the time
     * WelcomeActivity's start-up code runs. setup() then takes the activity through create, start,
     * postCreate, resume and visible, so whatever it shows on start is already on screen when this
     * returns.
     */
    private WelcomeActivity startWelcome() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.priteRia.lifecycle-process");
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void startShowsTheTamperAlertWithItsClientCodeAndOkClosesTheApp() {
        WelcomeActivity welcome = startWelcome();
        // The latest dialog shown in the process is taken to be the tamper alert and cast to the
        // androidx AlertDialog; a different dialog shown later would fail the cast or the text
        // check.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // No signed rules file ships with the app, so the check fails on reading it (9006).
        String expected = ClientIdentifiers.buildClientIdWithPrefix(0, 9006, welcome.getString(R.string.error_prefix_message));
        // AlertDialog puts its message text in the platform's android.R.id.message view.
        assertEquals(expected, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the button's listener to the main looper as a message, so the looper is
        // drained here; without this the listener has not run yet and isFinishing is still false.
        ShadowLooper.idleMainLooper();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void behindTheCheckANewUserGoesToOnboardingAndAnActivatedOneHome() throws Exception {
        WelcomeActivity welcome = startWelcome();
        // What the app does once the check passes: device fingerprint, then the stores and routing.
        call(welcome, "initSdk");
        // nextStarted consumes the first intent the activity started, so each activity is read
        // once: with nothing in the store, the fresh user is routed to onboarding.
        assertEquals(SplashScreenActivity.class.getName(), nextStarted(welcome));

        // What an activation stores (ActivationActivity.onStatusReceived) marks the user activated.
        TokenDataHolder.getInstance().getSdk().putString(PreferenceKeys.instanceNumberKey, "0");
        TokenDataHolder.getInstance().getSdk().putString(PreferenceKeys.migratedKey, "false");
        TokenDataHolder.getInstance().save();
        // A new WelcomeActivity is needed because the started intents are kept per activity in its
        // shadow, and initSdk reads the store again on this second start.
        WelcomeActivity again = startWelcome();
        call(again, "initSdk");
        assertEquals(HomeActivity.class.getName(), nextStarted(again));
        // The store is a process-wide singleton: later tests start with a new user again.
        TokenDataHolder.getInstance().getSdk().remove(PreferenceKeys.instanceNumberKey);
        TokenDataHolder.getInstance().getSdk().remove(PreferenceKeys.migratedKey);
    }

    @Test
    public void onboardingShowsThreePagesSkipGoesToTheLastAndActivateOpensActivation() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager jumps to the middle page without animation because ViewPager keeps one page on
        // each side by default. From page 1, pages 0, 1 and 2 are all attached as children, while
        // from page 0 only pages 0 and 1 would be. Idling the looper lets the pager populate
        // before its children are read.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();

        // Pages are keyed by title because the pager's child order need not match page order, so
        // the map pairs each title with its own background colour.
        Map<String, Integer> pages = new HashMap<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The cast assumes each page's background is a plain ColorDrawable; any other drawable
            // throws ClassCastException.
            pages.put(((TextView) page.findViewById(R.id.title)).getText().toString(),
                    ((ColorDrawable) page.getBackground()).getColor());
        }
        Map<String, Integer> expected = new HashMap<>();
        expected.put(splash.getString(R.string.onb_splashscreen_page1_title), ContextCompat.getColor(splash, R.color.azure_radiance));
        expected.put(splash.getString(R.string.onb_splashcreen_page2_title), ContextCompat.getColor(splash, R.color.maroon_flush));
        expected.put(splash.getString(R.string.onb_splashscreen_page3_title), ContextCompat.getColor(splash, R.color.lightning_yellow));
        // HashMap equality ignores order, so all three title and colour pairs must match and no
        // page may be missing.
        assertEquals(expected, pages);

        View skip = splash.findViewById(R.id.skip_button);
        skip.performClick();
        ShadowLooper.idleMainLooper();
        // Skip is expected to jump straight to the last page, index 2 of 3, and to hide itself.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, skip.getVisibility());

        // Each attached page has an activate button, and only the visible one is used; if several
        // are visible the last child wins. If none is visible, activate stays null and the click
        // throws NullPointerException.
        View activate = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.onb_splash_activate);
            if (button.getVisibility() == View.VISIBLE) activate = button;
        }
        activate.performClick();
        assertEquals(ActivationActivity.class.getName(), nextStarted(splash));
    }

    private static void call(Object target, String name) throws Exception {
        // getDeclaredMethod finds only a no-argument method declared on the runtime class itself,
        // not one inherited from a superclass.
        Method method = target.getClass().getDeclaredMethod(name);
        // setAccessible lets a private method be invoked. An exception thrown inside it reaches
        // the test wrapped in InvocationTargetException.
        method.setAccessible(true);
        method.invoke(target);
    }

    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Gives null when nothing was started. Each call consumes the intent it returns, so a
        // second call reports the next one.
        return next == null ? null : next.getComponent().getClassName();
    }
}
