/*
 * Wraps three activation calls to the shared ApiClient service and reports their outcomes to the
 * ActivationListener given at construction. Each public method builds or forwards request data,
 * enqueues a Retrofit call, and maps the asynchronous reply onto listener callbacks. activate and
 * requestActivation turn server return codes or 400 error bodies into numeric codes, while
 * submitActivation sends its data and discards the result. The listener, context, client and a
 * Gson instance are held per presenter, and no method depends on another having run first.
 */
package com.priteRia.rest.presenters;

import android.content.Context;
import android.util.Log;

import com.priteRia.rest.ApiClient;
import com.priteRia.rest.request.ActivationRequest;
import com.priteRia.rest.response.ErrorsResponse;
import com.priteRia.rest.response.MobileResponse;
import com.priteRia.rest.response.TokenAuth;
import com.google.gson.Gson;

import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivationPresenter {
    private final ActivationListener listener;
    private final Context context;
    private final ApiClient restClient;
    private final String tag = ActivationPresenter.class.getSimpleName();
    /**
     * Used only to parse the error body of a 400 reply in requestActivation.
     */
    private  Gson gson;

    public ActivationPresenter(ActivationListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        restClient = ApiClient.getInstance(context);
        gson = new Gson();
    }

    /**
     * Posts the form fields as given. A retCode of 0 hands the whole body to onActivated, and any
     * other value goes to onErrorCode unchanged.
     */
    public void activate(Map<String, String> params) {
        restClient.getService().submitFormFields(params)
                .enqueue(new Callback<MobileResponse>() {
                    @Override
                    public void onResponse(Call<MobileResponse> call, Response<MobileResponse> response) {
                        try {
                            int retCode = response.body().getRetCode();
                            if (retCode == 0) {
                                listener.onActivated(response.body());
                            } else {
                                listener.onErrorCode(retCode);
                            }
                        } catch (Exception e) {
                            // A null body, which Retrofit returns on an HTTP error status, throws
                            // on getRetCode and is reported as code 9002 instead of escaping the
                            // callback.
                            Log.d(tag, "exception send activation data");
                            e.printStackTrace();
                            listener.onErrorCode(9002);
                        }
                    }

                    @Override
                    public void onFailure(Call<MobileResponse> call, Throwable t) {
                        listener.onNetworkFailure();
                    }
                });
    }

    /**
     * The return code is read but not used, any exception is swallowed and failures are ignored,
     * so the listener never hears about this call.
     */
    public void submitActivation(String uri, Map<String, String> params) {
        restClient.getService().registerNotifications(uri, params)
                .enqueue(new Callback<MobileResponse>() {
                    @Override
                    public void onResponse(Call<MobileResponse> call, Response<MobileResponse> response) {
                        try {
                            response.body().getRetCode();
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailure(Call<MobileResponse> call, Throwable t) {
                    }
                });
    }

    /**
     * The customer id is sent as prefix and suffix joined, e.g. "12" and "345" become "12345". The
     * token serial is set only when non-null, so a null serial leaves that request field at its
     * default.
     */
    public void requestActivation(String username, String customerIdPrefix, String customerIdSuffix, String tokenSerial, String deviceId, String deviceName) {
        ActivationRequest activationRequest = new ActivationRequest();
        activationRequest.setUsername(username);
        activationRequest.setCustomerId(customerIdPrefix + customerIdSuffix);
        activationRequest.setDeviceId(deviceId);
        activationRequest.setDeviceName(deviceName);

        if(tokenSerial != null){
            activationRequest.setTokenSerial(tokenSerial);
        }

        // The device's default language code (e.g. "en") is passed alongside the request.
        restClient.getService().requestActivation(Locale.getDefault().getLanguage(), activationRequest)
                .enqueue(new Callback<TokenAuth>() {
                    @Override
                    public void onResponse(Call<TokenAuth> call, Response<TokenAuth> response) {

                        // A 400 reply carries an error list, and the first entry's error string is
                        // parsed as an integer code, e.g. "1234" becomes onFailureCode(1234). An
                        // unreadable or non-JSON body, or a non-numeric first error, reports 9031
                        // instead; an empty list reports nothing.
                        if (response.code() == 400) {
                        try {
                            String errorJson = response.errorBody().string();
                            ErrorsResponse errorsResponse = gson.fromJson(errorJson, ErrorsResponse.class);
                            if (errorsResponse.getErrors().size() >= 1)
                                listener.onFailureCode(Integer.valueOf(errorsResponse.getErrors().get(0).getError()));

                        }
                        catch (Exception e) {

                            int code = 9031;
                            listener.onFailureCode(code);
                        }


                    } else {
                            // Every other status, including non-400 errors, reaches
                            // onActivationResult, with a null body when the status is not
                            // successful.
                            listener.onActivationResult(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TokenAuth> call, Throwable t) {
                        Log.d(tag, "on failure call");
                        listener.onNetworkFailure();
                    }
                });
    }

    /**
     * onActivated and onErrorCode serve activate, onActivationResult and onFailureCode serve
     * requestActivation, and onNetworkFailure serves both when the request itself fails.
     */
    public interface ActivationListener {
        void onActivated(MobileResponse response);

        void onErrorCode(int code);

        void onActivationResult(TokenAuth token);

        void onFailureCode(int code);

        void onNetworkFailure();
    }
}
