/*
 * Asks for camera permission, runs an external QR scanner activity and sends the decoded result to
 * the login-code or signature screen. The flow starts in onCreate: a granted permission creates
 * the parser and launches the scanner, while a denied one shows a dialog that closes the screen.
 * onActivityResult parses a QR output into an AuthRequest, or shows errors from the scanner. Error
 * dialogs kept in the dialog field are dismissed in onPause or onAlertClosed. currentPage records
 * whether the scanner has been launched, and back-press handling depends on it.
 */
package com.priteRia.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.priteRia.R;
import com.priteRia.listeners.ClickListener;
import com.priteRia.listeners.ProgressListener;
import com.priteRia.model.AuthRequest;
import com.priteRia.model.LoginRequest;
import com.priteRia.ui.base.BaseActivity;
import com.priteRia.utils.ClientIdentifiers;
import com.priteRia.utils.DialogFactory;
import com.priteRia.utils.SignUriParser;
import com.rx.permissions.PermissionRequester;
import com.rx.permissions.PermissionResult;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKActivity;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKException;

public class QrCodeActivity extends BaseActivity implements ProgressListener,
		ClickListener {


	/**
	 * Request code passed to startActivityForResult for the scanner.
	 */
	private final int REQUEST_CODE_SCAN = 34333;

	/**
	 * Category number passed to ClientIdentifiers as the first part of the scanner error id.
	 */
	private final int ERROR_CODE_PARSE = 9;

	PermissionRequester permissionRequester;
	private AlertDialog dialog;

	@BindString(R.string.qr_code_camera_rationale)
	String permissionRationale;

	@BindString(R.string.qr_code_camera_denied)
	String permissionDenied;

	@BindString(R.string.error_title)
	String errorTitle;

	@BindString(R.string.error_ok_label)
	String errorOkLabel;

	@BindString(R.string.qr_code_error_parse)
	String qrCodeErrorParseMessage;

	@BindString(R.string.qr_code_camera_denied)
	String cameraDenied;

	@BindString(R.string.qr_code_error_camera_not_available)
	String cameraNotAvailable;

	@BindString(R.string.screen_label_home)
	String screenTitle;

	private SignUriParser qrParser;

	/**
	 * Starts as QR_PAGE and changes to SCANNING_PAGE once the scanner is launched; onBackPressed
	 * only finishes while on QR_PAGE.
	 */
	private PageState currentPage = PageState.QR_PAGE;

	private enum PageState {
		SCANNING_PAGE, QR_PAGE
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);
		ButterKnife.bind(this);
		// FLAG_SECURE keeps this window's content out of screenshots and non-secure displays.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		// prepare permission requester;
		final QrCodeActivity activity = this;
		permissionRequester = new PermissionRequester(this);
		// requestEach emits one PermissionResult for the camera permission, and that result
		// decides the flow in handlePermission.
		permissionRequester.requestEach(Manifest.permission.CAMERA)
				.subscribe((permission) -> activity.handlePermission(permission));

		setToolbarTitle(screenTitle);
	}

	private void handlePermission(PermissionResult permission)
	{
		if (permission.granted) {
			// The parser is created just before the scanner starts, so onActivityResult can use it
			// when a QR result returns.
			qrParser = new SignUriParser();
			startScanner();
		} else if (permission.shouldShowRationale) {
			// permission was denied, but a rationale can still be shown;
			DialogFactory
					.createAlert("", permissionRationale, this, "ok",
							isFinishing())
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							finish();
						}
					});
		} else {
			DialogFactory
					.createAlert("", permissionDenied, this, "ok",
							isFinishing())
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							finish();
						}
					});

			// permission was denied simple;
		}
	}

	private void startScanner() {
		Intent intent = new Intent(this, QRCodeScannerSDKActivity.class);
		intent.putExtra("extra_vibrate", true);
		// 1: QR code
		intent.putExtra("extra_code_type", 1);
		intent.putExtra("extra_scanner_overlay", true);
		// With NO_HISTORY the scanner does not stay on the back stack after it returns, and
		// EXCLUDE_FROM_RECENTS keeps it out of the recents list.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivityForResult(intent, REQUEST_CODE_SCAN);
		currentPage = PageState.SCANNING_PAGE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode only; requestCode is not checked.
		switch (resultCode) {
		case Activity.RESULT_OK:
			//
			// Retrieve the QR Code Scanner output.
			//
			final String output = data
					.getStringExtra("output_result");
			final int output_type = data.getIntExtra(
					"output_code_type", 0);
			// Only output of code type 1 is parsed; for any other type, nothing happens and the
			// screen stays open.
			if (output_type == 1) {
				AuthRequest authRequest = qrParser.parseSignUri(output,
						SignUriParser.Source.QR);
				// A null AuthRequest means the URI could not be parsed, so a parse-error alert is
				// shown with this activity as its callback.
				if (authRequest != null) {
					// GEORGE_LOGIN needs a LoginRequest for the login-code screen, while both sign
					// types go to the signature screen.
					switch (authRequest.getLoginType()) {
						case GEORGE_LOGIN:
							openLoginCode((LoginRequest) authRequest);
							break;
						case GEORGE_SIGN:
						case TOUCH24_SIGN:
							openSignature(authRequest);
							break;
					}
				} else {
					DialogFactory
							.createAlertWithCallback(errorTitle,
									qrCodeErrorParseMessage, this, errorOkLabel,
									isFinishing(), this);
				}
			}
			break;
		case Activity.RESULT_CANCELED:
			finish();
			break;
		// Result code 2 carries a QRCodeScannerSDKException in the output_exception extra.
		case 2:
			//
			// Retrieve the exception object.
			//
			final QRCodeScannerSDKException e = (QRCodeScannerSDKException) data
					.getSerializableExtra("output_exception");

			//
			// Handle the exception.
			//
			switch (e.getErrorCode()) {

			// Camera-unavailable errors keep the dialog so onPause and onAlertClosed can dismiss it.
			case -4503:
				dialog = DialogFactory
						.createAlertWithDismiss("", cameraNotAvailable, this,
								errorOkLabel, isFinishing(), this);
				break;
			case -4502:
				dialog = DialogFactory
						.createAlertWithDismiss(
								"",
								cameraNotAvailable, this,
								errorOkLabel, isFinishing(), this);
				break;
			case -4504:
			case -4500:
				// For these two codes, the message is a client id built from ERROR_CODE_PARSE, the
				// scanner error code and errorPrefixMessage.
				dialog = DialogFactory
						.createAlertWithDismiss("",
								ClientIdentifiers.buildClientIdWithPrefix(
										ERROR_CODE_PARSE,
										e.getErrorCode(),
										errorPrefixMessage),
								this, errorOkLabel,
								isFinishing(), this);
				break;

			}
			break;
		}
	}

	@Override
	public void onAccept() {
		finish();
	}


	@Override
	public void onAlertClosed() {
		// Clears the stored error dialog before finishing, so onPause later finds nothing to
		// dismiss.
		dialog.dismiss();
		dialog = null;
		finish();
	}

	@Override
	public void onDecline() {
	}

	public void openLoginCode(LoginRequest authRequest) {
		// The activity finishes before the next screen starts, so returning from that screen does
		// not land back on the QR screen.
		finish();
		Intent intentLoginCode = new Intent(this, LoginCodeActivity.class);
		intentLoginCode.putExtra(LoginCodeActivity.EXTRA_LOGIN_DATA, authRequest);
		startActivity(intentLoginCode);
		// Passing zero for both animations makes the switch to the login-code screen appear with
		// no transition.
		overridePendingTransition(0, 0);
	}

	private void openSignature(AuthRequest authRequest) {
		finish();
		Intent i = new Intent(this, SignatureActivity.class);
		i.putExtra(SignatureActivity.TRANSACTION_DATA_KEY, authRequest);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// While the scanner page is active, a back press does nothing here.
		if (currentPage == PageState.QR_PAGE) {
			finish();
			overridePendingTransition(R.anim.slide_from_left,
					R.anim.slide_to_right);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity whatever the page state, and the event is still
		// passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
        // Any kept error dialog is dismissed on pause, so it does not outlive the activity's
        // visible state.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
	}
}
