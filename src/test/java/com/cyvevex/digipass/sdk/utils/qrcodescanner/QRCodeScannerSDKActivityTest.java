/*
 * Runs QRCodeScannerSDKActivity against Robolectric's camera shadow. An intent selects a code
 * type, and preview frames are pushed through the camera's preview callback. The activity finishes
 * with the decoded text and code type, or, when it cannot scan, with result code 2 and a
 * QRCodeScannerSDKException. The frame helper builds NV21 frames that contain a real QR code drawn
 * by ZXing.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerSDKActivityTest {

    /**
     * Vibration and the overlay are turned on; codeType is passed through and comes back in the
     * result.
     */
    private static Intent scan(int codeType) {
        return new Intent(RuntimeEnvironment.getApplication(), QRCodeScannerSDKActivity.class)
                .putExtra("extra_vibrate", true)
                .putExtra("extra_code_type", codeType)
                .putExtra("extra_scanner_overlay", true);
    }

    /** An NV21 preview frame: white, with the QR code of text (if any) in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 has a full-size luminance plane followed by chroma at half that size, so the buffer
        // holds width*height*3/2 bytes; 0xFF luminance is white and 0x80 chroma carries no color.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 0x80);
        Arrays.fill(nv21, 0, width * height, (byte) 0xFF);
        if (text != null) {
            // The code is drawn square at 40 pixels less than the height; for a 640x480 preview it
            // is 440 pixels wide, placed at left 100 and top 20.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height - 40, height - 40);
            int left = (width - code.getWidth()) / 2;
            int top = (height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Dark modules set only the luminance to 0; the chroma stays neutral.
                        nv21[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void returnsTheCodeReadFromThePreview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers a camera so that the activity finds one to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        QRCodeScannerSDKActivity activity = Robolectric.buildActivity(QRCodeScannerSDKActivity.class, scan(1)).setup().get();
        // Frames are built at the preview size the activity chose, read through its camera field.
        Camera.Size size = activity.camera.getParameters().getPreviewSize();
        ShadowCamera camera = shadowOf(activity.camera);

        // A blank frame decodes to nothing, so the activity keeps scanning.
        camera.invokePreviewCallback(frame(null, size.width, size.height));
        assertFalse(activity.isFinishing());

        String text = "https://bank.example/qr?t=1234&m=login";
        camera.invokePreviewCallback(frame(text, size.width, size.height));
        ShadowActivity result = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(text, result.getResultIntent().getStringExtra("output_result"));
        assertEquals(1, result.getResultIntent().getIntExtra("output_code_type", 0));
        // The camera is released when the activity finishes with a result.
        assertTrue(camera.isReleased());
    }

    private static int errorOf(Intent intent) {
        // Setup runs the activity's start-up checks, which must finish it at once.
        Activity activity = Robolectric.buildActivity(QRCodeScannerSDKActivity.class, intent).setup().get();
        ShadowActivity result = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(2, result.getResultCode());
        return ((QRCodeScannerSDKException) result.getResultIntent().getSerializableExtra("output_exception")).getErrorCode();
    }

    @Test
    public void reportsWhyItCannotScan() {
        ShadowCamera.clearCameraInfo();
        // With no camera and no permission the error is -4502; granting the permission alone gives
        // -4503, and code type 2 with the permission gives -4504.
        assertEquals(-4502, errorOf(scan(1)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(-4503, errorOf(scan(1)));
        assertEquals(-4504, errorOf(scan(2)));
    }
}
