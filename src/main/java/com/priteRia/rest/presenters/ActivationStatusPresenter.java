/*
 * Queries activation status by posting an encoded form through the shared ApiClient and reports to
 * an ActivationStatusListener. A zero return code delivers the details, any other code is passed
 * on as an error, and transport failures get their own callback.
 */
package com.priteRia.rest.presenters;

import android.content.Context;

import com.priteRia.rest.ApiClient;
import com.priteRia.rest.response.ActivationDetails;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivationStatusPresenter {
    private final ActivationStatusListener listener;
    private final Context context;
    private final ApiClient restClient;

    public ActivationStatusPresenter(ActivationStatusListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        restClient = ApiClient.getInstance(context);
    }

    public void checkStatus(Map<String, String> params) {
        restClient.getService().submitEncodedForm(params).enqueue(new Callback<ActivationDetails>() {
            @Override
            public void onResponse(Call<ActivationDetails> call, Response<ActivationDetails> response) {
                // A null body, as on an HTTP error status, throws on getRetCode and ends as code
                // 9003 rather than a status failure.
                try {
                    int retCode = response.body().getRetCode();
                    if (retCode == 0) {
                        listener.onStatusReceived(response.body());
                    } else {
                        listener.onStatusError(retCode);
                    }
                } catch (Exception e) {
                    listener.onStatusError(9003);
                }
            }

            @Override
            public void onFailure(Call<ActivationDetails> call, Throwable t) {
                listener.onStatusFailure();
            }
        });
    }

    public interface ActivationStatusListener {
        void onStatusReceived(ActivationDetails response);
        void onStatusError(int code);
        void onStatusFailure();
    }
}
