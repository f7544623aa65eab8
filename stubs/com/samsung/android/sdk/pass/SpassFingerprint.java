// Stand-in for the Samsung Pass SDK's SpassFingerprint (the device's SDK, which no registry serves). It stands for
// the device's sensor: an identify request waits for a finger; a run places one with setIdentifyStatus, and the
// request then ends with the status the run chose (0 success, 4 timeout, 7 sensor failure, 8 cancelled, 12 poor
// quality, 16 not recognised, 51 denied). Five reads in a row that are not recognised lock identification out.
// Results come on the main thread, as from the device.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpassFingerprint {

    /** Status of an identify request cancelled by cancelIdentify. */
    private static final int STATUS_USER_CANCELLED = 8;
    /**
     * Private here, while the Samsung SDK exposes its status codes as public constants.
     */
    private static final int STATUS_AUTHENTIFICATION_FAILED = 16;
    private static final int MAX_FAILED_READS = 5;

    /** The status the next read ends with, or null while no finger is placed. */
    private static Integer nextStatus = null;
    private static int failedReads = 0;
    /** The sensor that waits for a finger, if any. */
    private static SpassFingerprint waiting = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IdentifyListener listener;

    public interface IdentifyListener {
        void onFinished(int status);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    /**
     * Places a finger on the sensor of this run's device: the pending or next identify request ends with status.
     */
    public static void setIdentifyStatus(int status) {
        nextStatus = status;
        final SpassFingerprint sensor = waiting;
        if (sensor != null) {
            sensor.handler.post(new Runnable() {
                @Override
                public void run() {
                    sensor.read();
                }
            });
        }
    }

    static void resetDevice() {
        nextStatus = null;
        failedReads = 0;
        waiting = null;
    }

    public boolean hasRegisteredFinger() {
        // Follows the run's device flag here, not whether a finger is enrolled on the device as in
        // the Samsung SDK.
        return Spass.isDevicePresent();
    }

    public String getGuideForPoorQuality() {
        // A fixed text here, while the Samsung SDK's guide depends on why the last read was of
        // poor quality.
        return "Poor quality: place your whole finger on the sensor and keep it still";
    }

    public void startIdentify(final IdentifyListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        if (this.listener != null) {
            throw new IllegalStateException("Identify request is denied because a previous request is still in progress");
        }
        if (failedReads >= MAX_FAILED_READS) {
            throw new SpassInvalidStateException("Identify request is denied after too many failed reads",
                    SpassInvalidStateException.STATUS_OPERATION_DENIED);
        }
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (SpassFingerprint.this.listener != listener) {
                    return; // cancelled before the sensor started
                }
                listener.onReady();
                listener.onStarted();
                waiting = SpassFingerprint.this;
                read();
            }
        });
    }

    private void read() {
        if (nextStatus == null || waiting != this || listener == null) {
            return;
        }
        int status = nextStatus;
        nextStatus = null;
        failedReads = status == STATUS_AUTHENTIFICATION_FAILED ? failedReads + 1 : 0;
        finish(listener, status);
    }

    public void cancelIdentify() {
        final IdentifyListener pending = listener;
        if (pending == null) {
            throw new IllegalStateException("No identify request is in progress");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish(pending, STATUS_USER_CANCELLED);
            }
        });
    }

    private void finish(IdentifyListener request, int status) {
        // The request may have ended already (cancelled while its read was answered).
        if (listener != request) {
            return;
        }
        listener = null;
        if (waiting == this) {
            waiting = null;
        }
        request.onFinished(status);
        request.onCompleted();
    }
}
