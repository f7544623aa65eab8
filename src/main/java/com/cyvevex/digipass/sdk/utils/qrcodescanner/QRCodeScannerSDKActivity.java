/*
 * Camera scanner for a single QR code, built on the old android.hardware.Camera API. onCreate
 * reads the extras, builds the layout and registers for surface events; onResume checks the
 * permission, then opens and configures the camera. The preview starts once the camera is open and
 * the surface exists, from whichever of onResume or surfaceCreated comes second. Each preview
 * frame goes to ZXing until one decodes; the camera is then released and the text returned.
 * onPause and every failure release the camera too.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Scans a code with the camera and returns the first one read.
 * <p>
 * Extras: "extra_vibrate" (boolean, vibrate when a code is read), "extra_code_type" (int, 1 = QR code),
 * "extra_scanner_overlay" (boolean, frame drawn over the preview).
 * Results: RESULT_OK with "output_result" (the text read) and "output_code_type"; RESULT_CANCELED on back;
 * 2 with "output_exception" (a {@link QRCodeScannerSDKException}) on error.
 */
public class QRCodeScannerSDKActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Code type of a QR code */
    private static final int QR_CODE = 1;
    /** Result code of an error */
    private static final int RESULT_ERROR = 2;

    /** The opened camera, null while paused */
    Camera camera;
    /**
     * openCamera sets this and displayOrientation reads it, so openCamera must run first.
     */
    private int cameraId;
    /**
     * Read back from the camera after setParameters; onPreviewFrame uses it to size the luminance
     * source.
     */
    private Camera.Size previewSize;
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume starts the preview only while it
     * is true.
     */
    private boolean surfaceReady = false;

    /**
     * One reader serves the whole activity: its hints are set once in onCreate, decodeWithState
     * reuses them, and reset runs after every frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean vibrate;
    private int codeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        vibrate = intent.getBooleanExtra("extra_vibrate", false);
        codeType = intent.getIntExtra("extra_code_type", QR_CODE);
        // Only QR codes are supported. Failing here finishes the activity, so onResume returns at
        // its isFinishing check.
        if (codeType != QR_CODE) {
            fail(-4504);
            return;
        }
        // Limiting the formats to QR code keeps ZXing from trying its other barcode readers on
        // each frame.
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE)));

        // Camera preview, with a frame over it if asked
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (intent.getBooleanExtra("extra_scanner_overlay", false)) {
            GradientDrawable border = new GradientDrawable();
            border.setStroke(dpToPx(3), Color.WHITE);
            View frame = new View(this);
            frame.setBackground(border);
            // A 240 dp square centred over the preview; at density 2 it is 480 px.
            int side = dpToPx(240);
            root.addView(frame, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
        }
        setContentView(root);
        holder = preview.getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        // The activity doesn't ask for the permission: unless it is already granted, the activity
        // finishes with -4502.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            fail(-4502);
            return;
        }
        camera = openCamera();
        if (camera == null) {
            fail(-4503);
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // NV21 is the format whose first width × height bytes are the luminance plane that
            // onPreviewFrame decodes.
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the camera lists it, since setParameters rejects
            // an unsupported mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            previewSize = camera.getParameters().getPreviewSize();
            camera.setDisplayOrientation(displayOrientation());
            // Camera callbacks run on the thread that opened the camera, here the main thread, so
            // frames are decoded on it.
            camera.setPreviewCallback(this);
            // If the surface already exists, surfaceCreated has passed and won't start the
            // preview, so it starts here.
            if (surfaceReady) {
                startPreview();
            }
        } catch (RuntimeException e) {
            fail(-4500);
        }
    }

    @Override
    protected void onPause() {
        // Releasing before super.onPause frees the camera while the activity is paused; onResume
        // opens it again.
        releaseCamera();
        super.onPause();
    }

    /**
     * Opens the first back-facing camera, else the first camera.
     *
     * @return the camera, or null if there is none or it can't be opened
     */
    private Camera openCamera() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stays 0 when no camera faces back, so the first camera is used.
        cameraId = 0;
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = id;
                break;
            }
        }
        try {
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            // In use by another application, or disabled by a policy
            return null;
        }
    }

    /**
     * Returns the rotation that shows the camera image upright in the current display rotation.
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: degrees = 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera is mirrored, so its angle is applied in reverse: orientation 270 at
            // display rotation 90 gives (360 − 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For a back camera, orientation 90 at display rotation 0 gives 90; turned to rotation 90,
        // it gives 0.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview() {
        try {
            // The surface must be attached before startPreview; an IOException here means the
            // surface can't be used.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            fail(-4503);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame arrives for a released camera.
            // Setting camera to null then makes onPreviewFrame drop any frame already queued.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        if (camera != null) {
            // Only the preview stops: the camera stays open until onPause, and the next
            // surfaceCreated starts the preview again.
            camera.stopPreview();
        }
    }

    /**
     * Decodes a preview frame (NV21: its first width x height bytes are the luminance).
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // Frames can still arrive after release or while finishing; they are dropped.
        if (camera == null || isFinishing()) {
            return;
        }
        // The whole frame is used, with no crop, and the image is not mirrored (false).
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one
            return;
        } finally {
            // Runs on success and on failure alike, so no state from this frame carries into the
            // next decode.
            reader.reset();
        }

        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
        // Released before finish so that no further frame is decoded and the result is set only
        // once.
        releaseCamera();
        // codeType is always QR_CODE at this point, since other types fail in onCreate.
        setResult(RESULT_OK, new Intent()
                .putExtra("output_result", result.getText())
                .putExtra("output_code_type", codeType));
        finish();
    }

    /**
     * Finishes with the error result carrying the exception of the given code.
     */
    private void fail(int errorCode) {
        // Can run before the camera is open, since releaseCamera skips a null camera.
        releaseCamera();
        setResult(RESULT_ERROR, new Intent().putExtra("output_exception", new QRCodeScannerSDKException(errorCode)));
        finish();
    }

    private int dpToPx(int dimension) {
        // Converts dp to pixels with the display density: 3 dp at density 2.5 is 7.5, truncated to
        // 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, getResources().getDisplayMetrics());
    }
}
