/*
 * Drives the home screen. On a fresh creation it asks one presenter for device state, sends device
 * details and the push token until each is confirmed, and arms any auth request passed in the
 * launch intent. On each resume it checks for a stored activation id. If one exists, it disables
 * the menu and waits for a status callback. Only once that status resolves, or when no id exists,
 * does it open the login-code or signature screen from the launch extras. Presenter callbacks
 * drive the update dialog, the maintenance screen, the notification card and the spinner.
 */
package com.priteRia.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priteRia.R;
import com.priteRia.application.ApplicationClass;
import com.priteRia.storage.PreferenceStore;
import com.priteRia.utils.DeviceNameResolver;
import com.priteRia.utils.DialogFactory;
import com.priteRia.utils.NetworkUtils;
import com.priteRia.security2.PreferenceKeys;
import com.priteRia.listeners.ClickListener;
import com.priteRia.listeners.ProgressListener;
import com.priteRia.model.AuthRequest;
import com.priteRia.rest.response.common.LocalizedMessage;
import com.priteRia.rest.presenters.DeviceRegistrationPresenter;
import com.priteRia.rest.presenters.ProcessStatusPresenter;
import com.priteRia.rest.presenters.TransactionPresenter;
import com.priteRia.ui.activities.signature.Pending3DTransactionsListActivity;
import com.priteRia.ui.base.BaseActivity;
import com.cyvevex.digipass.sdk.utils.error.StorageException;

public class HomeActivity extends BaseActivity implements ProgressListener, ClickListener,
        TransactionPresenter.CompletionListener, ProcessStatusPresenter.ProcessStatusListener, DeviceRegistrationPresenter.DeviceRegistrationListener {

    /**
     * Intent extras key under which a launching component passes the AuthRequest parcel; only
     * handleLaunchExtras reads it.
     */
    public static String genericDataKey = "genericData";

    /**
     * disabledTint and enabledTint color the tagged menu icons and caret arrows in setMenuEnabled;
     * disabledTint shares its color resource with homeMenuTextColorDisabled.
     */
    @BindColor(R.color.home_menu_text_disabled)
    int disabledTint;
    @BindColor(R.color.dialog_text_blue)
    int enabledTint;
    @BindString(R.string.error_ok_label)
    String errorOkLabel;
    @BindView(R.id.container)
    LinearLayout homeMenuContainer;
    @BindColor(R.color.home_menu_text_disabled)
    int homeMenuTextColorDisabled;
    @BindColor(R.color.text_blue)
    int homeMenuTextColorEnabled;
    @BindView(R.id.loginCodeRL)
    RelativeLayout loginCodeRL;
    @BindString(R.string.label_english)
    String labelEnglish;
    @BindString(R.string.label_romanian)
    String labelRomanian;
    @BindView(R.id.notification_action)
    TextView notificationAction;
    @BindView(R.id.notification_card_view)
    CardView notificationCardView;
    @BindView(R.id.notification_container)
    LinearLayout notificationContainer;
    @BindView(R.id.notification_content)
    TextView notificationContent;
    @BindView(R.id.notification_icon)
    ImageView notificationIcon;
    @BindView(R.id.pendingTransactionsRL)
    RelativeLayout pendingTransactionsRL;
    @BindView(R.id.qrCodeRL)
    RelativeLayout qrCodeRL;
    @BindString(R.string.screen_label_home)
    String screenTitle;
    @BindView(R.id.settingsRL)
    RelativeLayout settingsRL;
    @BindView(R.id.signatureRL)
    RelativeLayout signatureRL;
    @BindView(R.id.home_spinner_container)
    ConstraintLayout spinnerContainer;
    @BindView(R.id.homeSpinnerView)
    AppCompatImageView spinnerView;
    @BindString(R.string.home_update_later_label)
    String updateLaterLabel;
    @BindString(R.string.home_update_now_label)
    String updateNowLabel;
    @BindString(R.string.home_new_version_available)
    String updateText;
    /**
     * Created by onDeviceState and shown on every resume while non-null; onAccept, onDecline and
     * onAlertClosed dismiss it and set it back to null so it is not shown again.
     */
    private AlertDialog updateDialog;

    /**
     * Each presenter reports back to this activity through the listener interface it implements:
     * device state and token registration, activation status, and device-detail confirmation.
     */
    private DeviceRegistrationPresenter startupPresenter;
    private ProcessStatusPresenter activationPresenter;
    private TransactionPresenter registrationPresenter;

    /**
     * Never changed in this class, so loadDevice runs on every fresh creation.
     */
    private Boolean startupEnabled = true;
    private PreferenceStore deviceStateManager;
    private AuthRequest launchData;
    /**
     * Set only on a fresh creation, so the launch extras are acted on once per launch and not
     * again after the activity is recreated from saved state.
     */
    private boolean launchDataPending = false;
    /**
     * Looked up directly rather than bound by ButterKnife, and shown or hidden in onResume by
     * isRecentlyLaunched.
     */
    private TextView notificationCounter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        startupPresenter = new DeviceRegistrationPresenter(this, getApplicationContext());
        activationPresenter = new ProcessStatusPresenter(this, getApplicationContext());
        registrationPresenter = new TransactionPresenter(this, getApplicationContext());
        deviceStateManager = new PreferenceStore(this);
        notificationCounter = findViewById(R.id.main_notifications_counter);
        setToolbarTitle(null);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // FLAG_SECURE keeps the window content out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);


        // A null state means a fresh start rather than a recreation; only then are launch extras
        // armed and device state loaded.
        if (savedInstanceState == null) {
            launchDataPending = true;
            if (startupEnabled) {
                startupPresenter.loadDevice();
            }
        }
        // Runs on every creation until onConfirmed stores the device-details flag.
        registerDeviceIfNeeded();

        // The push token is registered together with the stored token serial until
        // onRegisterSuccess records that it was sent. If no token is stored yet, or the serial
        // can't be read, nothing is sent and the check repeats on the next creation.
        if (!deviceStateManager.isTokenSentOnce()) {
            String deviceToken = deviceStateManager.getFcmToken();
            // registering device with the stored token value
            if (deviceStateManager.getFcmToken() != null) {
                try {
                    String tokenSerial = sessionManager.getSdk().getString(PreferenceKeys.tokenSerialKey);
                    startupPresenter.registerDevice(tokenSerial, deviceToken);
                } catch (StorageException e) {
                }
            }
        }
    }

    /**
     * Consumes the launch extras once: the flag is cleared here, so a later call, from onResume or
     * from a status callback, does not open the same screen again.
     */
    private void handleLaunchExtras() {
        if (!launchDataPending) {
            return;
        }
        launchDataPending = false;
        Bundle extras = getIntent().getExtras();
        // Login types go to the login-code screen and sign types to the signature screen, both
        // under request code 7714, which onActivityResult watches; any other type opens nothing.
        if (extras != null && extras.containsKey(genericDataKey)) {
            launchData = extras.getParcelable(genericDataKey);
            if (launchData != null) {
                if (launchData.getLoginType() == AuthRequest.LoginType.TOUCH24_LOGIN
                        || launchData.getLoginType() == AuthRequest.LoginType.GEORGE_LOGIN) {
                    startLoginCode(launchData);
                } else if (launchData.getLoginType() == AuthRequest.LoginType.TOUCH24_SIGN
                        || launchData.getLoginType() == AuthRequest.LoginType.GEORGE_SIGN) {
                    startSignature(launchData);
                }
            }
        }
    }

    /**
     * Returns true when an activation id is stored, which means a status check is pending. The
     * menu is then disabled, and either a no-connection warning is shown or the spinner starts and
     * the stored id goes to fetchStatus, whose outcome arrives in one of the status callbacks. A
     * StorageException leaves the result false, so onResume handles the launch extras at once.
     */
    private boolean refreshActivationState() {
        boolean active = false;
        try {
            active = sessionManager.getSdk().contains(PreferenceKeys.activationIdKey);
            if (active) {
                setNavigationEnabled(false);
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    showNotification(NotificationLevel.WARNING, NotificationAction.NONE,
                            getString(R.string.home_activation_no_connection));
                } else {
                    showSpinner();
                    String baseUrl = sessionManager.getSdk().getString(PreferenceKeys.activationIdKey);
                    activationPresenter.fetchStatus(baseUrl);
                }
            }
        } catch (StorageException e) {
        }
        return active;
    }

    /**
     * Reads the value stored under emailAddressKey for the notice shown by onOpen; returns null if
     * it can't be read.
     */
    private String getActivationCode() {
        String activationCode = null;
        try {
            activationCode = sessionManager.getSdk().getString(PreferenceKeys.emailAddressKey);
        } catch (StorageException e) {
        }
        return activationCode;
    }

    /**
     * While the device-details flag is absent, sends the token serial, device name and extra
     * config for confirmation; onConfirmed sets that flag.
     */
    private void registerDeviceIfNeeded() {
        try {
            boolean deviceRegistered =
                    sessionManager.getSdk().contains(PreferenceKeys.deviceDetailsSentFlagKey);
            if (!deviceRegistered) {
                registrationPresenter.confirmTransaction(sessionManager.getSdk().getString(PreferenceKeys.tokenSerialKey),
                        DeviceNameResolver.getDeviceName(getContentResolver()), ApplicationClass.extraConfig);
            }
        } catch (StorageException e) {
        }
    }

    /**
     * Disables all five menu rows so they ignore taps, and recolors their tagged text and icons to
     * match.
     */
    private void setNavigationEnabled(boolean enabled) {

        loginCodeRL.setEnabled(enabled);
        signatureRL.setEnabled(enabled);
        pendingTransactionsRL.setEnabled(enabled);
        qrCodeRL.setEnabled(enabled);
        settingsRL.setEnabled(enabled);
        setMenuEnabled(homeMenuContainer, enabled);

    }

    /**
     * ERROR gets the error icon and background, and any other level gets the warning pair. The
     * action label becomes visible for every action except NONE, but its text and click handler
     * are set only for REACTIVATE. The card is made visible last, after its content is set.
     */
    private void showNotification(NotificationLevel level, NotificationAction action,
                                  String content) {

        if (NotificationLevel.ERROR == level) {
            notificationIcon.setImageResource(R.drawable.ic_error);
            notificationContainer.setBackground(
                    getResources().getDrawable(R.drawable.bg_round_error_notification));
        } else {
            notificationIcon.setImageResource(R.drawable.ic_warning);
            notificationContainer.setBackground(
                    getResources().getDrawable(R.drawable.bg_round_warning_notification));
        }
        if (action != NotificationAction.NONE) {
            notificationAction.setVisibility(View.VISIBLE);
        }

        if (NotificationAction.REACTIVATE == action) {
            notificationAction.setText(R.string.home_activation_action_reactivate);
            notificationAction.setOnClickListener(this::onReactivateClicked);
        }
        notificationContent.setText(content);
        notificationCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the reactivate action on the notification card.
     */
    private void onReactivateClicked(View view) {
        openActivation();
    }

    private enum NotificationLevel {
        WARNING,
        ERROR,
    }

    private enum NotificationAction {
        REACTIVATE,
        RETRY,
        NONE
    }

    /**
     * Marks the push token as sent so onCreate stops registering it again.
     */
    @Override
    public void onRegisterSuccess() {
        deviceStateManager.setTokenSentOnce(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7714 is the request code both launch-extra screens use. When the home screen was started
        // with an auth request, it finishes after that screen returns, whatever the result code.
        if (requestCode == 7714 && launchData != null) {
            finish();
        }
    }

    /**
     * overridePendingTransition(0, 0) right after starting the screen suppresses the transition
     * animation.
     */
    private void startLoginCode(AuthRequest launchData) {
        Intent login = new Intent(this, LoginCodeActivity.class);
        login.putExtra(LoginCodeActivity.EXTRA_LOGIN_DATA, launchData);
        startActivityForResult(login, 7714);
        overridePendingTransition(0, 0);

    }

    private void startSignature(AuthRequest signatureData) {
        Intent login = new Intent(this, SignatureActivity.class);
        login.putExtra(SignatureActivity.TRANSACTION_DATA_KEY, signatureData);
        startActivityForResult(login, 7714);
        overridePendingTransition(0, 0);

    }

    public void openActivation() {
        overridePendingTransition(0, 0);
        startActivity(new Intent(this, ActivationActivity.class));
    }

    /**
     * Maps each menu row to its screen, with LoginCodeActivity as the fallback for an unmatched
     * id. Only the QR row sets the flag that replaces the transition with none after starting.
     */
    @OnClick({R.id.signatureRL, R.id.qrCodeRL, R.id.loginCodeRL, R.id.pendingTransactionsRL, R.id.settingsRL})
    public void onClick(View v) {
        Class activity = LoginCodeActivity.class;
        boolean animated = false;
        switch (v.getId()) {
            case R.id.signatureRL:
                activity = SignatureActivity.class;
                break;
            case R.id.loginCodeRL:
                activity = LoginCodeActivity.class;
                break;
            case R.id.pendingTransactionsRL:
                activity = Pending3DTransactionsListActivity.class;
                break;
            case R.id.qrCodeRL:
                activity = QrCodeActivity.class;
                animated = true;
                break;
            case R.id.settingsRL:
                activity = SettingsActivity.class;
                break;
        }
        startActivity(new Intent(this, activity));

        if (animated) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When an activation check has started, the launch extras wait for onNoStatus or onDone;
        // otherwise they are handled now.
        if (!refreshActivationState()) {
            handleLaunchExtras();
        }
        // If the locale changed, the layout is re-inflated and the bindings are redone so the
        // bound fields and resource strings match the new views and locale.
        if (updateLocaleIfChanged()) {
            setContentView(R.layout.activity_home);
            ButterKnife.bind(this);
        }

        if (updateDialog != null) {
            updateDialog.show();
        }

        // The counter is visible only within ten minutes of the last stop time recorded in
        // ApplicationClass.
        if (isRecentlyLaunched()) {
            notificationCounter.setVisibility(View.VISIBLE);
        } else {
            notificationCounter.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 600000 ms is ten minutes: a stop 300000 ms ago gives true, and one 700000 ms ago gives
     * false.
     */
    private boolean isRecentlyLaunched() {
        return System.currentTimeMillis() - ApplicationClass.lastStopTime < 600000;
    }

    /**
     * A required update gets a single-action dialog whose callback is this class as a
     * ProgressListener; otherwise the dialog also offers a later option. The dialog is stored so
     * that onResume shows it.
     */
    @Override
    public void onDeviceState(boolean updateRequired) {
        if (updateRequired) {
            updateDialog = DialogFactory.createAlertWithCallback("", updateText,
                    this, updateNowLabel, isFinishing(), (ProgressListener) this);
        } else {
            updateDialog = DialogFactory.createTwoButtonAlert("", updateText,
                    this, updateNowLabel, updateLaterLabel, isFinishing(), this);
        }
    }

    /**
     * Replaces the whole task with the maintenance screen, which carries the received message, so
     * back does not return here.
     */
    @Override
    public void onDeviceLoaded(LocalizedMessage data) {
        Intent intent = new Intent(this, MaintenanceActivity.class);
        intent.putExtra(MaintenanceActivity.EXTRA_MAINTENANCE_DATA, data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    @Override
    public void onDeviceError(int reason) {

    }

    /**
     * Opens the app's store listing through a market URI only if some installed activity resolves
     * it, which avoids a crash when none does.
     */
    @Override
    public void onAccept() {
        updateDialog.dismiss();
        updateDialog = null;
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.priteRia"));
        if (intent.resolveActivity(pm) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onDecline() {
        updateDialog.dismiss();
        updateDialog = null;

    }

    /**
     * Dismisses any pending update dialog and closes the screen; from Lollipop on,
     * finishAndRemoveTask also drops the task from recents.
     */
    @Override
    public void onAlertClosed() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * No activation status: restores the menu, hides the card, then handles the launch extras that
     * onResume deferred.
     */
    @Override
    public void onNoStatus() {
        hideSpinner();
        setNavigationEnabled(true);
        notificationCardView.setVisibility(View.GONE);
        handleLaunchExtras();
    }

    @Override
    public void onLoadFailure() {
    }

    /**
     * Activation is still open: the menu stays disabled and the card shows the getActivationCode
     * value with a reactivate action.
     */
    @Override
    public void onOpen() {
        hideSpinner();
        showNotification(NotificationLevel.WARNING, NotificationAction.REACTIVATE, getString(R.string.home_activation_check_email, getActivationCode()));
    }

    /**
     * Activation finished: does the same as onNoStatus, and also removes the stored activation id
     * so the next resume skips the status check.
     */
    @Override
    public void onDone() {
        hideSpinner();
        setNavigationEnabled(true);
        notificationCardView.setVisibility(View.GONE);
        clearActivationStatus();
        handleLaunchExtras();
    }

    /**
     * Removes and saves only when the id is present; a StorageException leaves the stored state
     * unchanged.
     */
    private void clearActivationStatus() {
        try {
            if (sessionManager.getSdk().contains(PreferenceKeys.activationIdKey)) {
                sessionManager.getSdk().remove(PreferenceKeys.activationIdKey);
                sessionManager.save();
            }
        } catch (StorageException e) {
        }
    }

    /**
     * onExpired, onError and onCancelled leave the menu disabled and offer reactivation, while
     * onUnknown shows an error with no action.
     */
    @Override
    public void onExpired() {
        hideSpinner();
        showNotification(NotificationLevel.ERROR, NotificationAction.REACTIVATE, getString(R.string.home_activation_expired));

    }

    @Override
    public void onError() {
        hideSpinner();
        showNotification(NotificationLevel.ERROR, NotificationAction.REACTIVATE, getString(R.string.home_activation_error));
    }

    @Override
    public void onCancelled() {
        hideSpinner();
        showNotification(NotificationLevel.ERROR, NotificationAction.REACTIVATE, getString(R.string.home_activation_canceled));
    }

    @Override
    public void onUnknown() {
        hideSpinner();
        showNotification(NotificationLevel.ERROR, NotificationAction.NONE, getString(R.string.home_activation_retry));
    }

    /**
     * Stores the flag as the string true; registerDeviceIfNeeded tests only whether the key
     * exists.
     */
    @Override
    public void onConfirmed() {
        try {
            sessionManager.getSdk().putString(PreferenceKeys.deviceDetailsSentFlagKey,
                    Boolean.TRUE.toString());
            sessionManager.save();
        } catch (StorageException e) {
        }
    }

    /**
     * Loads a fresh rotate animation on each call; hideSpinner clears it before hiding the
     * container.
     */
    public void showSpinner() {
        spinnerContainer.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        spinnerView.startAnimation(anim);
    }

    public void hideSpinner() {
        spinnerView.clearAnimation();
        spinnerContainer.setVisibility(View.GONE);
    }

    /**
     * Walks the view tree depth first and recolors leaves by tag. TextViews tagged home_menu_text
     * get the menu text colors, and ImageViews tagged caret_arrow or icon get the tint colors.
     * Other views are left alone. An exception is swallowed at the level where it occurs, so
     * sibling subtrees are still visited.
     */
    public void setMenuEnabled(View view, boolean enabled) {
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    setMenuEnabled(child, enabled);
                }
            } else if ((view instanceof TextView) && "home_menu_text".equals(view.getTag())) {
                ((TextView) view).setTextColor(enabled ? homeMenuTextColorEnabled : homeMenuTextColorDisabled);
            } else if ((view instanceof ImageView) && "caret_arrow".equals(view.getTag())) {
                ((ImageView) view).setColorFilter(enabled ? enabledTint : disabledTint);
            } else if ((view instanceof ImageView) && "icon".equals(view.getTag())) {
                //noinspection ResourceAsColor
                ((ImageView) view).setColorFilter(enabled ? enabledTint : disabledTint);
            }

            // tryin to set the colors for menu elements in a generic way
            // by determining what kind of element is changed and applying the appropriate
            // logic
        } catch (Exception e) {

        }

    }


}
