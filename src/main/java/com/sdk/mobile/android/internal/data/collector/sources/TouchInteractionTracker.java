/*
 * Records key presses, touch motions and gestures as timestamped records and groups them into an
 * InteractionData batch. onKeyEvent and onMotionEvent wrap each event in a task handed to the
 * inherited whenCollecting, and a task, when run, appends a KeyRecord or MotionRecord to the
 * inherited sample list. Each motion task then feeds its event to a GestureDetector whose listener
 * is this tracker. The detector calls back through the on* methods into recordGesture, which adds
 * GestureRecords to the same list. onStart and end attach and detach the double-tap listener, and
 * compute splits a copy of the list into gesture, key and motion lists plus the device's default
 * input method.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

import kotlin.collections.CollectionsKt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sdk.core.internal.app.system.common.AndroidServices;
import com.sdk.core.internal.app.system.common.AppContext;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.beltetra.mobile.android.internal.data.sensor.InputEventCollector;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TouchInteractionTracker extends InputEventCollector<Object, TouchInteractionTracker.InteractionData> implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    @Deprecated
    public static final DefaultMarker companion = new DefaultMarker(null);
    /**
     * Built once per tracker and fed only from MotionEventTask.record. GestureDetector keeps touch
     * state between events, so it relies on receiving the motion events in the order record passes
     * them.
     */
    private final GestureDetector gestureDetector;


    public TouchInteractionTracker() {
        // Context and Looper both come from the AndroidServices held by ServiceLocator, so those
        // services must be available before a tracker is built. InteractionTrackerHolder builds
        // one at class initialisation. GestureDetector posts its delayed callbacks (show press,
        // long press, confirmed single tap) to the Handler on that looper.
        Context context = ((AndroidServices) ServiceLocator.INSTANCE.getServices()).getContext();
        TouchInteractionTracker listener = TouchInteractionTracker.this;
        Looper looper = ((AndroidServices) ServiceLocator.INSTANCE.getServices()).getLooper();
        gestureDetector = new GestureDetector(context, listener, new Handler(looper));
    }

    private final String keyActionName(int action) {
        // 0, 1 and 2 map to down, up and multiple, the values of KeyEvent.ACTION_DOWN, ACTION_UP
        // and ACTION_MULTIPLE. Any other value comes back as its decimal text; for example, 7
        // gives "7".
        String actionString = action != 0 ? (action != 1 ? (action != 2 ? Integer.toString(action) : "multiple") : "up") : "down";
        return actionString;
    }

    final class KeyEventTask extends Lambda implements Function0 {
        final KeyEvent $event;


        KeyEventTask(KeyEvent event) {
            super(0);
            $event = event;
        }

        @Override
        public final Object invoke() {
            KeyEvent event = $event;
            List events = TouchInteractionTracker.getEvents(TouchInteractionTracker.this);

            String action = TouchInteractionTracker.getKeyActionName(TouchInteractionTracker.this, event.getAction());
            Intrinsics.checkExpressionValueIsNotNull(action, "keyActionToString(action)");
            String keyCode = keyCodeToName(event.getKeyCode());

            // Falls back to "unknown_key_code" whenever keyCodeToName yields null, because the
            // KeyRecord constructor rejects a null keyCode.
            String keyCode2 = keyCode != null ? keyCode : "unknown_key_code";
            // The event time is wall-clock time at the moment the task runs. getDownTime uses the
            // event's uptime-based time base, so the two times in a KeyRecord are not on the same
            // clock.
            long eventTime = System.currentTimeMillis();
            long downTime = event.getDownTime();
            events.add(new TouchInteractionTracker.KeyRecord(action, keyCode2, eventTime, downTime));
            return Unit.INSTANCE;
        }
    }

    final class GestureTask extends Lambda implements Function0 {
        final MotionEvent $event;
        final String $gesture;


        GestureTask(MotionEvent event, String gesture) {
            super(0);
            $event = event;
            $gesture = gesture;
        }

        @Override
        public final Object invoke() {
            MotionEvent event = $event;
            // A null event, possible through the public recordGesture, records nothing. Otherwise
            // only the gesture name and the current wall-clock time are kept, not any data from
            // the event.
            if (event != null) {
                TouchInteractionTracker.getEvents(TouchInteractionTracker.this).add(new TouchInteractionTracker.GestureRecord($gesture, System.currentTimeMillis()));
            }

            return Unit.INSTANCE;
        }
    }

    public final class MotionEventTask extends Lambda implements Function0 {
        final MotionEvent $event;


        public MotionEventTask(MotionEvent event) {
            super(0);
            $event = event;
        }

        public final void record() {
            MotionEvent event = $event;
            List events = TouchInteractionTracker.getEvents(TouchInteractionTracker.this);
            // getAction() carries the pointer index in its high byte, and motionActionName decodes
            // it for pointer down and up.
            int actionCode = event.getAction();
            String action = TouchInteractionTracker.getMotionActionName(TouchInteractionTracker.this, actionCode);
            Intrinsics.checkExpressionValueIsNotNull(action, "motionActionToString(action)");
            // getX, getY, getPressure and getToolType(0) all read the first pointer only, so in
            // multi-touch the other pointers' values are not stored.
            float x = event.getX();
            float y = event.getY();
            String toolType = TouchInteractionTracker.getToolTypeName(TouchInteractionTracker.this, event.getToolType(0));
            float pressure = event.getPressure();
            long eventTime = System.currentTimeMillis();
            long downTime = event.getDownTime();
            events.add(new MotionRecord(action, x, y, toolType, pressure, eventTime, downTime));
            // The detector is fed after the motion record is appended. Any gesture record its
            // callbacks add during this call therefore follows that motion record. Show press,
            // long press and confirmed single tap arrive later through the handler.
            TouchInteractionTracker.getGestureDetector(TouchInteractionTracker.this).onTouchEvent($event);
        }

        @Override
        public Object invoke() {
            this.record();
            return Unit.INSTANCE;
        }
    }

    /**
     * These static accessors let the inner task classes reach private members. getEvents returns
     * the live inherited sample list, so adding to it changes the collector's state directly.
     */
    public static final List getEvents(TouchInteractionTracker tracker) {
        return tracker.getSamples();
    }

    public static final GestureDetector getGestureDetector(TouchInteractionTracker tracker) {
        return tracker.gestureDetector;
    }

    public static final String getKeyActionName(TouchInteractionTracker tracker, int action) {
        return tracker.keyActionName(action);
    }

    public static final String getMotionActionName(TouchInteractionTracker tracker, int action) {
        return tracker.motionActionName(action);
    }

    public static final String getToolTypeName(TouchInteractionTracker tracker, int toolType) {
        return tracker.toolTypeName(toolType);
    }

    @Override
    protected InteractionData compute() {
        // The copy is taken once, so the three passes below see the same records even if more are
        // added meanwhile.
        Iterable events = CollectionsKt.toList((Iterable) getSamples());
        long startTime = getStartTime();
        long endTime = getStopTime();
        // Reads the Settings.Secure entry "default_input_method" through the shared
        // ContentResolver and passes it, with "unknown", to AppLog.orDefault.
        String inputMethod = AppContext.AppLog.orDefault(Settings.Secure.getString(((AndroidServices) ServiceLocator.INSTANCE.getServices()).getContentResolver(), "default_input_method"), "unknown");
        ArrayList gestures = new ArrayList();

        // Each of the three passes keeps its record type in the original order. An entry that is
        // none of the three record types lands in no list.
        for (Object event : events) {
            if (event instanceof TouchInteractionTracker.GestureRecord) {
                gestures.add(event);
            }
        }

        ArrayList keys = new ArrayList();

        for (Object event : events) {
            if (event instanceof TouchInteractionTracker.KeyRecord) {
                keys.add(event);
            }
        }

        ArrayList motions = new ArrayList();

        for (Object event : events) {
            if (event instanceof TouchInteractionTracker.MotionRecord) {
                motions.add(event);
            }
        }
        return new InteractionData(startTime, endTime, inputMethod, gestures, keys, motions);
    }

    private final String motionActionName(int action) {
        String string;
        // Plain codes 0-4 and 7-10 are named directly. Codes 5 and 6, and any code with a nonzero
        // high byte, go to the pointer branch below.
        switch(action) {
            case 0:
                string = "down";
                break;
            case 1:
                string = "up";
                break;
            case 2:
                string = "move";
                break;
            case 3:
                string = "cancel";
                break;
            case 4:
                string = "outside";
                break;
            default:
                switch(action) {
                    case 7:
                        string = "hover_move";
                        break;
                    case 8:
                        string = "scroll";
                        break;
                    case 9:
                        string = "hover_enter";
                        break;
                    case 10:
                        string = "hover_exit";
                        break;
                    default:
                        // 高字节为指针索引，低字节为动作
                        int pointerIndex = (action & '\uff00') >> 8;
                        String pointerAction;

                        // Example: 0x0105 (261) gives pointer index 1 and low byte 5, so
                        // "pointer_down(1)"; 0x0206 gives "pointer_up(2)", and 5 alone gives
                        // "pointer_down(0)". Any other value, such as 11 or 0x0102, is returned as
                        // its decimal text, "11" or "258".
                        switch(action & 255) {
                            case 5:
                                pointerAction = "pointer_down(" + pointerIndex + ')';
                                break;
                            case 6:
                                pointerAction = "pointer_up(" + pointerIndex + ')';
                                break;
                            default:
                                pointerAction = Integer.toString(action);
                        }

                        string = pointerAction;
                }
        }

        return string;
    }

    private final String toolTypeName(int toolType) {
        String toolTypeString;
        // 0-4 are the values of MotionEvent.TOOL_TYPE_UNKNOWN, FINGER, STYLUS, MOUSE and ERASER.
        // Any other value is returned as decimal text.
        switch(toolType) {
            case 0:
                toolTypeString = "unknown";
                break;
            case 1:
                toolTypeString = "finger";
                break;
            case 2:
                toolTypeString = "stylus";
                break;
            case 3:
                toolTypeString = "mouse";
                break;
            case 4:
                toolTypeString = "eraser";
                break;
            default:
                toolTypeString = Integer.toString(toolType);
        }

        return toolTypeString;
    }

    public final String keyCodeToName(int keyCode) {
        return KeyEvent.keyCodeToString(keyCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // GestureDetector already takes a listener that implements OnDoubleTapListener as its
        // double-tap listener when it is built. Setting it here restores it after end has cleared
        // it.
        gestureDetector.setOnDoubleTapListener(this);
    }

    @Override
    protected void end() {
        super.end();
        // Clearing the double-tap listener stops the double_tap, double_tap_event and
        // single_tap_confirmed records until the next onStart. The other gesture callbacks still
        // reach this tracker.
        gestureDetector.setOnDoubleTapListener(null);
    }

    public final void recordGesture(MotionEvent motionEvent, String gesture) {
        Intrinsics.checkParameterIsNotNull(gesture, "gesture");

        // motionEvent may be null, in which case GestureTask records nothing. The record is added
        // only when the task is invoked.
        whenCollecting((Function0)(new GestureTask(motionEvent, gesture)));
    }

    public boolean onDoubleTap(MotionEvent motionEvent) {
        Intrinsics.checkParameterIsNotNull(motionEvent, "event");
        recordGesture(motionEvent, "double_tap");
        return true;
    }

    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        Intrinsics.checkParameterIsNotNull(motionEvent, "event");
        recordGesture(motionEvent, "double_tap_event");
        return true;
    }

    public boolean onDown(MotionEvent motionEvent) {
        Intrinsics.checkParameterIsNotNull(motionEvent, "event");
        recordGesture(motionEvent, "down");
        return true;
    }

    public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
        // Only the second event, the one that ends the fling, is passed on, and GestureTask uses
        // it only for its null check.
        recordGesture(motionEvent2, "fling");
        return true;
    }

    public void onLongPress(MotionEvent motionEvent) {
        Intrinsics.checkParameterIsNotNull(motionEvent, "event");
        recordGesture(motionEvent, "long_press");
    }

    public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY) {
        // GestureDetector calls onScroll repeatedly while a drag moves, so one drag can add many
        // "scroll" records.
        recordGesture(motionEvent2, "scroll");
        return true;
    }

    public void onShowPress(MotionEvent motionEvent) {
        Intrinsics.checkParameterIsNotNull(motionEvent, "event");
        recordGesture(motionEvent, "show_press");
    }

    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        Intrinsics.checkParameterIsNotNull(motionEvent, "event");
        recordGesture(motionEvent, "single_tap_confirmed");
        return true;
    }

    public boolean onSingleTapUp(MotionEvent motionEvent) {
        Intrinsics.checkParameterIsNotNull(motionEvent, "event");
        recordGesture(motionEvent, "single_tap_up");
        return true;
    }

    @Override
    public void onKeyEvent(KeyEvent keyEvent) {
        Intrinsics.checkParameterIsNotNull(keyEvent, "event");

        // Key events don't go through the gesture detector; each one becomes a single KeyRecord
        // once the task runs.
        whenCollecting((Function0)(new KeyEventTask(keyEvent)));
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Each motion event becomes one MotionRecord and is also given to the gesture detector
        // when the task runs.
        whenCollecting((Function0) (new TouchInteractionTracker.MotionEventTask(event)));
    }

    public static final class KeyRecord {
        private final String keyAction;
        private final String keyCode;
        private final long keyEventTime;
        private final long keyDownTime;

        public String toString() {
            return "Key(keyAction=" + keyAction + ", keyCode=" + keyCode + ", keyEventTime=" + keyEventTime + ", keyDownTime=" + keyDownTime + ")";
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof KeyRecord) {
                    KeyRecord other = (KeyRecord)obj;
                    if (Intrinsics.areEqual(keyAction, other.keyAction) && Intrinsics.areEqual(keyCode, other.keyCode) && keyEventTime == other.keyEventTime && keyDownTime == other.keyDownTime) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * Combines the two string hashes and the two folded longs in field order with multiplier
         * 31, matching the fields equals compares.
         */
        public int hashCode() {
            String text = keyAction;
            int emptyHash = 0;
            int hash;
            if (text != null) {
                hash = text.hashCode();
            } else {
                hash = 0;
            }
            int partial = hash * 31;
            text = keyCode;
            int codeHash = emptyHash;
            if (text != null) {
                codeHash = text.hashCode();
            }

            hash = partial + codeHash;
            partial = hash * 31;
            long time = keyEventTime;
            hash = partial + (int)(time ^ time >>> 32);
            time = keyDownTime;
            return hash * 31 + (int)(time ^ time >>> 32);
        }

        public KeyRecord(String keyAction, String keyCode, long keyEventTime, long keyDownTime) {
            // Both strings must be non-null or the check throws, which is why KeyEventTask
            // substitutes a fallback key name.
            Intrinsics.checkParameterIsNotNull(keyAction, "keyAction");
            Intrinsics.checkParameterIsNotNull(keyCode, "keyCode");
            this.keyAction = keyAction;
            this.keyCode = keyCode;
            this.keyEventTime = keyEventTime;
            this.keyDownTime = keyDownTime;
        }
    }

    public static final class MotionRecord {
        private final String motionAction;
        private final float motionX;
        private final float motionY;
        private final String motionToolType;
        private final float motionPressure;
        private final long motionEventTime;
        private final long motionDownTime;


        public MotionRecord(String motionAction, float motionX, float motionY, String motionToolType, float motionPressure, long motionEventTime, long motionDownTime) {
            Intrinsics.checkParameterIsNotNull(motionAction, "motionAction");
            Intrinsics.checkParameterIsNotNull(motionToolType, "motionToolType");
            this.motionAction = motionAction;
            this.motionX = motionX;
            this.motionY = motionY;
            this.motionToolType = motionToolType;
            this.motionPressure = motionPressure;
            this.motionEventTime = motionEventTime;
            this.motionDownTime = motionDownTime;
        }

        public String toString() {
            return "Motion(motionAction=" + motionAction + ", motionX=" + motionX + ", motionY=" + motionY + ", motionToolType=" + motionToolType + ", motionPressure=" + motionPressure + ", motionEventTime=" + motionEventTime + ", motionDownTime=" + motionDownTime + ")";
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof MotionRecord) {
                    MotionRecord other = (MotionRecord)obj;
                    // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f.
                    // This matches floatToIntBits in hashCode, so equal records hash alike.
                    if (Intrinsics.areEqual(motionAction, other.motionAction) && Float.compare(motionX, other.motionX) == 0 && Float.compare(motionY, other.motionY) == 0 && Intrinsics.areEqual(motionToolType, other.motionToolType) && Float.compare(motionPressure, other.motionPressure) == 0 && motionEventTime == other.motionEventTime && motionDownTime == other.motionDownTime) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            String text = motionAction;
            int emptyHash = 0;
            int hash;
            if (text != null) {
                hash = text.hashCode();
            } else {
                hash = 0;
            }

            int partial = hash * 31;
            // Uses floatToIntBits, which treats NaN and the two zeros the same way as the
            // Float.compare calls in equals.
            int bits = Float.floatToIntBits(motionX);
            hash = (partial + bits) * 31;
            bits = Float.floatToIntBits(motionY);
            hash = (hash + bits) * 31;
            text = motionToolType;
            int toolHash = emptyHash;
            if (text != null) {
                toolHash = text.hashCode();
            }

            partial = (hash + toolHash) * 31;
            bits = Float.floatToIntBits(motionPressure);
            hash = (partial + bits) * 31;
            long time = motionEventTime;
            partial = hash + (int)(time ^ time >>> 32);
            time = motionDownTime;
            return partial * 31 + (int)(time ^ time >>> 32);
        }
    }

    /**
     * Keeps only the gesture name and the wall-clock time at which its task ran.
     */
    public static final class GestureRecord {
        private final String gestureAction;
        private final long gestureEventTime;


        public String toString() {
            return "Gesture(gestureAction=" + gestureAction + ", gestureEventTime=" + gestureEventTime + ")";
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof GestureRecord) {
                    GestureRecord other = (GestureRecord)obj;
                    if (Intrinsics.areEqual(gestureAction, other.gestureAction) && gestureEventTime == other.gestureEventTime) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            String text = gestureAction;
            int hash;
            if (text != null) {
                hash = text.hashCode();
            } else {
                hash = 0;
            }

            int partial = hash * 31;
            long time = gestureEventTime;
            // Folds the long time by XORing its high and low halves and adds it to 31 times the
            // name hash.
            return partial + (int)(time ^ time >>> 32);
        }

        public GestureRecord(String gestureAction, long gestureEventTime) {
            Intrinsics.checkParameterIsNotNull(gestureAction, "gestureAction");
            this.gestureAction = gestureAction;
            this.gestureEventTime = gestureEventTime;
        }
    }

    public static final class InteractionData {
        private final long interactionStartTime;
        private final long interactionEndTime;
        private final String interactionInputMethod;
        private final List<GestureRecord> interactionGestures;
        private final List<KeyRecord> interactionKeys;
        private final List<MotionRecord> interactionMotions;

        public String toString() {
            return "InteractionData(interactionStartTime=" + interactionStartTime + ", interactionEndTime=" + interactionEndTime + ", interactionInputMethod=" + interactionInputMethod + ", interactionGestures=" + interactionGestures + ", interactionKeys=" + interactionKeys + ", interactionMotions=" + interactionMotions + ")";
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof InteractionData) {
                    InteractionData other = (InteractionData)obj;
                    if (interactionStartTime == other.interactionStartTime && interactionEndTime == other.interactionEndTime && Intrinsics.areEqual(interactionInputMethod, other.interactionInputMethod) && Intrinsics.areEqual(interactionGestures, other.interactionGestures) && Intrinsics.areEqual(interactionKeys, other.interactionKeys) && Intrinsics.areEqual(interactionMotions, other.interactionMotions)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * Combines all six fields in declaration order with multiplier 31, so batches with equal
         * times, input method and equal lists in the same order hash alike.
         */
        public int hashCode() {
            long time = interactionStartTime;
            int startHash = (int)(time ^ time >>> 32);
            time = interactionEndTime;
            int hash = (startHash * 31 + (int)(time ^ time >>> 32)) * 31;
            Object value = interactionInputMethod;
            int emptyHash = 0;
            int result;
            if (value != null) {
                result = value.hashCode();
            } else {
                result = 0;
            }

            result = (hash + result) * 31;
            value = interactionGestures;
            if (value != null) {
                hash = value.hashCode();
            } else {
                hash = 0;
            }

            result = (result + hash) * 31;
            value = interactionKeys;
            if (value != null) {
                hash = value.hashCode();
            } else {
                hash = 0;
            }

            result = (result + hash) * 31;
            value = interactionMotions;
            hash = emptyHash;
            if (value != null) {
                hash = value.hashCode();
            }

            return result + hash;
        }

        public InteractionData(long interactionStartTime, long interactionEndTime, String interactionInputMethod, List<GestureRecord> interactionGestures, List<KeyRecord> interactionKeys, List<MotionRecord> interactionMotions) {
            // All four reference fields must be non-null or the check throws. compute always
            // passes three lists, which may be empty.
            Intrinsics.checkParameterIsNotNull(interactionInputMethod, "interactionInputMethod");
            Intrinsics.checkParameterIsNotNull(interactionGestures, "interactionGestures");
            Intrinsics.checkParameterIsNotNull(interactionKeys, "interactionKeys");
            Intrinsics.checkParameterIsNotNull(interactionMotions, "interactionMotions");
            this.interactionStartTime = interactionStartTime;
            this.interactionEndTime = interactionEndTime;
            this.interactionInputMethod = interactionInputMethod;
            this.interactionGestures = interactionGestures;
            this.interactionKeys = interactionKeys;
            this.interactionMotions = interactionMotions;
        }
    }

    private static final class DefaultMarker {
        public DefaultMarker(DefaultConstructorMarker marker) {

        }
    }
}
