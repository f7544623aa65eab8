/*
 * Feeds key and motion events to TouchInteractionTracker before start, between start and stop, and
 * after stop. The record from scan().getFirst() is then read through Gson by its JSON field names,
 * so renaming a field breaks these checks. Only the two motions and the one key sent while
 * collecting may appear, next to the default input method taken from Settings.Secure.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sdk.core.internal.app.system.common.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Touch and key interaction tracking. */
@RunWith(RobolectricTestRunner.class)
public class TouchInteractionTrackerTest {

    @Test
    public void keyAndMotionEventsAreRecordedOnlyWhileCollecting() {
        ServiceLocator.initialize(RuntimeEnvironment.getApplication());
        // The default input method is written to Settings.Secure before the tracker is built, and
        // the record must report this same text.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "org.example.keys/.Keyboard");
        TouchInteractionTracker tracker = new TouchInteractionTracker();
        long now = SystemClock.uptimeMillis();
        // This KEYCODE_A press comes before start, so it must not be recorded.
        tracker.onKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0));
        tracker.start();
        // MotionEvent.obtain takes the down time, event time, action, x, y and meta state: a down
        // at (12, 34), then an up 50 ms later.
        tracker.onMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
        tracker.onMotionEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12f, 34f, 0));
        tracker.onKeyEvent(new KeyEvent(now, now + 60, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B, 0));
        tracker.stop();
        // This KEYCODE_C press comes after stop, so it must be dropped, leaving B as the only key.
        tracker.onKeyEvent(new KeyEvent(now, now + 70, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C, 0));

        JsonObject data = new Gson().toJsonTree(tracker.scan().getFirst()).getAsJsonObject();
        assertEquals("org.example.keys/.Keyboard", data.get("interactionInputMethod").getAsString());
        assertEquals(2, data.getAsJsonArray("interactionMotions").size());
        JsonObject down = data.getAsJsonArray("interactionMotions").get(0).getAsJsonObject();
        assertEquals(12f, down.get("motionX").getAsFloat(), 0f);
        assertEquals(1, data.getAsJsonArray("interactionKeys").size());
        JsonObject key = data.getAsJsonArray("interactionKeys").get(0).getAsJsonObject();
        // keyCode is written as text, so KEYCODE_B appears as "30", and its action as "up".
        assertEquals(String.valueOf(KeyEvent.KEYCODE_B), key.get("keyCode").getAsString());
        assertEquals("up", key.get("keyAction").getAsString());
    }
}
