/*
 * Confirms a device registration by sending a token serial, name and device id through the shared
 * ApiClient, and reports only success to a CompletionListener.
 */
package com.priteRia.rest.presenters;

import android.content.Context;

import com.priteRia.rest.ApiClient;
import com.priteRia.rest.request.DeviceRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionPresenter {
    private final CompletionListener listener;
    private final Context context;
    private final ApiClient restClient;

    public TransactionPresenter(CompletionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        restClient = ApiClient.getInstance(context);
    }

    /**
     * The token argument is stored in the request's device name field, not a token field, and
     * serial becomes the token serial.
     */
    public void confirmTransaction(String serial, String token, String deviceId) {
        DeviceRequest deviceRequest = new DeviceRequest()
                .setTokenSerial(serial)
                .setDeviceName(token)
                .setDeviceId(deviceId);
        restClient.getService().registerDevice(deviceRequest)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Only a successful HTTP response counts as confirmed; error statuses and
                        // network failure call nothing.
                        if (response.isSuccessful()) {
                            listener.onConfirmed();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
    }

    public interface CompletionListener {
        void onConfirmed();
    }
}
