/*
 * Loads server configuration and registers the device for notifications through the shared
 * ApiClient, reporting to a DeviceRegistrationListener. loadDevice checks for a maintenance
 * message first and otherwise an update requirement. registerDevice builds a fixed parameter map
 * and reports success only.
 */
package com.priteRia.rest.presenters;

import android.content.Context;

import com.priteRia.rest.ApiClient;
import com.priteRia.rest.response.ConfigResponse;
import com.priteRia.rest.response.MobileResponse;
import com.priteRia.rest.response.common.LocalizedMessage;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceRegistrationPresenter {
    private final DeviceRegistrationListener listener;
    private final Context context;
    private final ApiClient restClient;


    public DeviceRegistrationPresenter(DeviceRegistrationListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        restClient = ApiClient.getInstance(context);
    }

    public void loadDevice() {
        restClient.getService().getMaintenanceInfo()
                .enqueue(new Callback<ConfigResponse>() {
                    @Override
                    public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                        try {
                            ConfigResponse configResponse = response.body();
                            // Maintenance takes precedence: when present, only its message is
                            // delivered and update info is not read. Otherwise the update flag is
                            // reported only when the minimum Android app version exceeds 1476. For
                            // example, 1480 reports isForceUpdate(), while 1476 or lower calls no
                            // listener method. A null update object throws and becomes 9015.
                            if (configResponse != null) {
                                if (configResponse.getMaintenance() != null) {
                                    listener.onDeviceLoaded(configResponse.getMaintenance());
                                } else if (configResponse.getUpdate().getMinAndroidAppVersion() > 1476) {
                                    listener.onDeviceState(configResponse.getUpdate().isForceUpdate());
                                }
                            } else {
                                // A null body is treated like a parse exception and reports the
                                // same 9015.
                                listener.onDeviceError(9015);
                            }
                        } catch (Exception e) {
                            listener.onDeviceError(9015);
                        }
                    }

                    @Override
                    public void onFailure(Call<ConfigResponse> call, Throwable t) {
                        listener.onLoadFailure();
                    }
                });
    }

    public void registerDevice(String fcmToken, String uri) {

        // fcmToken is sent both as the path argument and as the serialnumber field, and uri as the
        // token field. application and platform are constants.
        Map<String, String> params = new HashMap<>();
        params.put("serialnumber", fcmToken);
        params.put("token", uri);
        params.put("application", "eToken");
        params.put("platform", "ANDROID");

        restClient.getService().registerNotifications(fcmToken, params)
                .enqueue(new Callback<MobileResponse>() {
                    @Override
                    public void onResponse(Call<MobileResponse> call, Response<MobileResponse> response) {

                        // Only 2xx replies notify the listener. Error statuses and network
                        // failures are silent.
                        if (response.isSuccessful()) {
                            listener.onRegisterSuccess();
                        }
                    }

                    @Override
                    public void onFailure(Call<MobileResponse> call, Throwable t) {
                        //ignore
                    }
                });
    }

    public interface DeviceRegistrationListener {
        void onDeviceLoaded(LocalizedMessage message);

        void onDeviceState(boolean active);

        void onDeviceError(int code);

        void onLoadFailure();

        void onRegisterSuccess();
    }

}
