/*
 * Settings screen that shows the app version and hides the fingerprint or change-PIN rows based on
 * device security and a stored biometric flag. Row taps go to the hosting activity through
 * StatusListener, which the host must implement because onAttach casts its context to it. Online
 * sync posts a form request with Retrofit, stores the encoded server time through sessionManager's
 * SDK storage, and reports the outcome in a dialog. A preloader covers the screen while the
 * request is pending. Any alert it opened is dismissed in onStop.
 */
package com.priteRia.ui.activities.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priteRia.R;
import com.priteRia.application.ApplicationClass;
import com.priteRia.listeners.ProgressListener;
import com.priteRia.listeners.StatusListener;
import com.priteRia.rest.ApiClient;
import com.priteRia.rest.response.ServerTimeResponse;
import com.priteRia.ui.base.BaseActivity;
import com.priteRia.ui.base.BaseFragment;
import com.priteRia.utils.ClientIdentifiers;
import com.priteRia.utils.DialogFactory;
import com.priteRia.security2.DeviceSecurityChecker;
import com.priteRia.security2.PreferenceKeys;
import com.cyvevex.digipass.sdk.DigipassFacade;
import com.cyvevex.digipass.sdk.utils.error.StorageException;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the host context; a host that does not implement StatusListener
     * fails there with a ClassCastException.
     */
    private StatusListener settingsListener;

    @BindView(R.id.app_version_tv)
    TextView appVersionTV;
    @BindView(R.id.manageFingerprintLL)
    RelativeLayout manageFingerprintLL;
    @BindView(R.id.changePinLL)
    RelativeLayout changePinLL;
    @BindView(R.id.preloaderRL)
    RelativeLayout preloaderRL;
    @BindView(R.id.change_language_img)
    ImageView flagImageView;
    @BindView(R.id.settings_close_image)
    AppCompatImageView closeBtn;

    private AlertDialog popupDialog;
    /**
     * True only when the stored biometric flag reads as true on a secure device.
     */
    boolean hasFingerprint;
    /**
     * Set only after isDeviceSecure passes; controls whether the fingerprint row is shown.
     */
    boolean fingerprintSupported = false;
    ApiClient apiClient;

    @BindString(R.string.label_english)
    String labelEnglish;
    @BindString(R.string.label_romanian)
    String labelRomanian;
    @BindString(R.string.faq_url)
    String faqUrl;
    @BindString(R.string.popup_ok_label)
    String popupOkLabel;
    @BindString(R.string.settings_time_synced_succes)
    String timeSyncSucces;
    @BindString(R.string.settings_time_synced_failure)
    String timeSyncFail;

    /**
     * Paired with the StorageException code in the client id of a failed-save alert.
     */
    private final int syncErrorCode = 11;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);
        apiClient = ApiClient.getInstance(getContext());

        if (DeviceSecurityChecker.isDeviceSecure(getActivity())) {
            try {
                // A missing key means no biometric choice was stored, so it counts as no
                // fingerprint.
                if (!this.sessionManager.getSdk().contains(PreferenceKeys.biometricUsedKey)) {
                    hasFingerprint = false;
                } else {
                    // Boolean.valueOf(String) gives true only for "true" in any case; any other
                    // stored text gives false.
                    hasFingerprint = Boolean.valueOf(this.sessionManager.getSdk().getString(PreferenceKeys.biometricUsedKey));
                }
            } catch (StorageException se) {
                // A storage read error is treated as no fingerprint, so the change-PIN row stays
                // visible.
                hasFingerprint = false;
            }
            fingerprintSupported = true;
        }

        // Insecure devices never offer fingerprint management.
        if (!fingerprintSupported) {
            manageFingerprintLL.setVisibility(View.GONE);
        }

        // While biometrics are in use the change-PIN row is hidden.
        if (hasFingerprint) {
            changePinLL.setVisibility(View.GONE);
        }

        // With versionName "2.3" and versionCode 7, the text is the label followed by ".2.3 (7)".
        appVersionTV.setText(getString(R.string.app_version_label) + "." + ApplicationClass.versionName + " (" + ApplicationClass.versionCode + ")");

        return view;
    }

    @OnClick({R.id.digipassDetailsLL, R.id.reactivationLL, R.id.onlineSyncLL, R.id.changeLanguageLL,
            R.id.faqLL, R.id.changePinLL, R.id.manageFingerprintLL, R.id.settings_close_image})
    public void buttonClicked(View view) {
        // Every id listed in @OnClick has a case here; all except sync, FAQ and close are
        // forwarded to the host activity.
        switch (view.getId()) {
            case R.id.changePinLL:
                settingsListener.onChangePin();
                break;

            case R.id.reactivationLL:
                settingsListener.onReactivate();
                break;

            case R.id.digipassDetailsLL:
                settingsListener.onShowTokenDetails();
                break;

            case R.id.onlineSyncLL:
                syncTime();
                break;

            case R.id.changeLanguageLL:
                settingsListener.onChangeLanguage();
                break;

            case R.id.faqLL:
                openWebView(faqUrl);
                break;

            case R.id.manageFingerprintLL:
                settingsListener.onManageFingerprint();
                break;

            case R.id.settings_close_image:
                getActivity().finish();
                break;
        }
    }

    private void syncTime() {
        // The request body carries a single form field, request=synchronization.
        Map<String, String> map = new HashMap<>();
        map.put("request", "synchronization");
        // The request runs asynchronously, and Retrofit on Android delivers callbacks on the main
        // thread, so they run after this method has shown the preloader.
        apiClient.getService().submitFormParams(map).enqueue(new Callback<ServerTimeResponse>() {
            @Override
            public void onResponse(Call<ServerTimeResponse> call, Response<ServerTimeResponse> response) {
                // An HTTP error has no body; like an answer without a time, it is a failure.
                ServerTimeResponse body = response.body();
                boolean synced = false;
                if (body != null && body.getServerTime() != null) {
                    long serverTime = Long.valueOf(body.getServerTime()).longValue();
                    // The encoded value is saved as a decimal string under timeShiftKey, and
                    // sessionManager.save persists it.
                    Long encodedTime = DigipassFacade.encodeLong(serverTime);
                    try {
                        sessionManager.getSdk().putString(PreferenceKeys.timeShiftKey, String.valueOf(encodedTime));
                        sessionManager.save();
                        synced = true;
                    } catch (StorageException e) {
                        // synced stays false. The body and its time are non-null here, so the
                        // failure branch below does not open a second alert.
                        popupDialog = DialogFactory.createAlert("", ClientIdentifiers.buildClientIdWithPrefix(syncErrorCode, e.getCode(), errorPrefixMessage), getContext(), popupOkLabel, getActivity().isFinishing());
                    }
                }

                // A detached fragment has no activity, so the UI is left alone.
                if (getActivity() != null) {
                    preloaderRL.setVisibility(View.GONE);
                    if (synced) {
                        // Needs a host that is both a BaseActivity and a ProgressListener. The
                        // dialog is tagged "online_sync_ok".
                        DialogFactory.showEtokenDialog((BaseActivity) getActivity(), getString(R.string.settings_time_synced_title), getString(R.string.settings_time_synced_succes), getActivity().isFinishing(), (ProgressListener) getActivity(), "online_sync_ok");
                    } else if (body == null || body.getServerTime() == null) {
                        // A storage error has its own alert above; no time at all is the failure.
                        popupDialog = DialogFactory.createAlert("", timeSyncFail, getContext(), popupOkLabel, getActivity().isFinishing());
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerTimeResponse> call, Throwable throwable) {
                if (getActivity() != null) {
                    preloaderRL.setVisibility(View.GONE);
                    popupDialog = DialogFactory.createAlert("", timeSyncFail, getContext(), popupOkLabel, getActivity().isFinishing());
                }
            }
        });
        // Shown after the call is queued and hidden in either callback.
        preloaderRL.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settingsListener = (StatusListener) context;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops an open sync alert from outliving the screen once it is no longer visible.
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

}
