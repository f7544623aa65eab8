/*
 * Checks and completes TAN authorisation for a login request through the shared ApiClient,
 * reporting to a TanListener. checkStatus fetches the payment details while the authorisation is
 * open. submitTanWithId and submitTan send a code wrapped by DsCodeRequest.create and handle
 * replies identically, differing only in the endpoint and id they use. 400 replies are mapped from
 * the first error name to numeric codes through TanErrorCode. 9019 is the catch-all for unknown
 * errors, parse problems and network failures.
 */
package com.priteRia.rest.presenters;

import android.content.Context;

import com.priteRia.rest.ApiClient;
import com.priteRia.rest.request.DsCodeRequest;
import com.priteRia.rest.response.ErrorsResponse;
import com.priteRia.rest.response.PaymentDetailsResponse;
import com.priteRia.rest.response.StatusCheckResponse;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TanPresenter {
    private final TanListener listener;
    private final Context context;
    private final ApiClient restClient;
    private  Gson gson;

    public TanPresenter(TanListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        restClient = ApiClient.getInstance(context);
        gson = new Gson();
    }

    /**
     * Only status "OPEN" passes the details on, and any other status is a rejection. A null body
     * or status, like a network failure, reports 9018.
     */
    public void checkStatus(String loginRequestId) {
        restClient.getService().getAuthorization(loginRequestId)
                .enqueue(new Callback<PaymentDetailsResponse>() {
                    @Override
                    public void onResponse(Call<PaymentDetailsResponse> call, Response<PaymentDetailsResponse> response) {

                        try {
                            if (response.body().getStatus().equals("OPEN"))
                                listener.onTanOpen(response.body());
                            else
                                listener.onTanRejected();
                        }catch (Exception e)
                        {
                            listener.onTanError(9018);
                        }
                    }

                    @Override
                    public void onFailure(Call<PaymentDetailsResponse> call, Throwable t) {
                        listener.onTanError(9018);
                    }
                });
    }

    public void submitTanWithId(String loginRequestId, String otp, String paymentId) {

        Call<StatusCheckResponse> call;

        // A payment id longer than one character selects the payment-id endpoint. A null, empty or
        // one-character id falls back to the login-request endpoint, e.g. "P1" uses
        // updateUrlAuthorization while "P" uses updateAuthorization with loginRequestId.
        if(paymentId != null && paymentId.length() > 1) {
            call = restClient.getService().updateUrlAuthorization(paymentId, DsCodeRequest.create(otp));
        }else {
            call = restClient.getService().updateAuthorization(loginRequestId, DsCodeRequest.create(otp));
        }

        call.enqueue(new Callback<StatusCheckResponse>() {
                    @Override
                    public void onResponse(Call<StatusCheckResponse> call, Response<StatusCheckResponse> response) {
                        // 400 mapping: OTP_INVALID gives 9023, AUTH_METHOD_LOCKED 9024 and
                        // TAN_INVALID 9030. Any other name, an empty error list or an unreadable
                        // body gives 9019.
                        if (response.code() == 400) {
                        try {
                            String errorJson = response.errorBody().string();

                            ErrorsResponse errorsResponse = gson.fromJson(errorJson, ErrorsResponse.class);
                            if (errorsResponse.getErrors().size() >= 1) {
                                if (errorsResponse.getErrors().get(0).getError().equals(TanErrorCode.OTP_INVALID.toString()))
                                    listener.onTanError(9023);
                                else {
                                    if (errorsResponse.getErrors().get(0).getError().equals(TanErrorCode.AUTH_METHOD_LOCKED.toString()))
                                        listener.onTanError(9024);
                                    else {//TAN invalid
                                        if (errorsResponse.getErrors().get(0).getError().equals(TanErrorCode.TAN_INVALID.toString()))
                                            listener.onTanError(9030);
                                        else
                                            listener.onTanError(9019);//unknown error
                                    }
                                }
                            } else listener.onTanError(9019);//unknown error
                        }
                        catch (Exception e) {

                            listener.onTanError(9019);//unknown error
                        }}
                        else {
                            // For non-400 replies "DONE" completes and any other status means not
                            // done. A null body from another error status throws and reports 9019.
                            try {
                                if (response.body().getStatus().equals("DONE"))
                                    listener.onTanDone();
                                else listener.onTanNotDone();
                            }catch (Exception e){
                                listener.onTanError(9019);//unknown error
                            }
                        }



                    }

                    @Override
                    public void onFailure(Call<StatusCheckResponse> call, Throwable t) {
                        listener.onTanError(9019);
                    }
                });
    }
    /**
     * Always calls updateUrlAuthorization, passing loginRequestId where submitTanWithId passes the
     * payment id. Its reply handling duplicates submitTanWithId, so any change to the error codes
     * must be made in both methods.
     */
    public void submitTan(String loginRequestId, String otp) {
        restClient.getService().updateUrlAuthorization(loginRequestId, DsCodeRequest.create(otp))
                .enqueue(new Callback<StatusCheckResponse>() {
                    @Override
                    public void onResponse(Call<StatusCheckResponse> call, Response<StatusCheckResponse> response) {
                        if (response.code() == 400) {
                        try {
                            String errorJson = response.errorBody().string();

                            ErrorsResponse errorsResponse = gson.fromJson(errorJson, ErrorsResponse.class);
                            if (errorsResponse.getErrors().size() >= 1) {
                                if (errorsResponse.getErrors().get(0).getError().equals(TanErrorCode.OTP_INVALID.toString()))
                                    listener.onTanError(9023);
                                else {
                                    if (errorsResponse.getErrors().get(0).getError().equals(TanErrorCode.AUTH_METHOD_LOCKED.toString()))
                                        listener.onTanError(9024);
                                    else {//TAN invalid
                                        if (errorsResponse.getErrors().get(0).getError().equals(TanErrorCode.TAN_INVALID.toString()))
                                            listener.onTanError(9030);
                                        else
                                            listener.onTanError(9019);//unknown error
                                    }
                                    }
                            } else listener.onTanError(9019);//unknown error
                        }
                        catch (Exception e) {

                            listener.onTanError(9019);//unknown error
                        }}
                        else {
                        try {
                            if (response.body().getStatus().equals("DONE"))
                                listener.onTanDone();
                            else listener.onTanNotDone();
                        }catch (Exception e){
                            listener.onTanError(9019);//unknown error
                        }
                    }



                    }

                    @Override
                    public void onFailure(Call<StatusCheckResponse> call, Throwable t) {
                        listener.onTanError(9019);
                    }
                });
    }

    /**
     * Matched through toString(), so names must equal the server's error strings.
     * INVALID_CREDENTIALS and ACTION_NOT_ALLOWED are not listed here, so those errors fall to
     * 9019.
     */
    private enum TanErrorCode {
        OTP_INVALID,
        AUTH_METHOD_LOCKED,
        TAN_INVALID;

    }

    public interface TanListener {
        void onTanError(int code);
        void onTanOpen(PaymentDetailsResponse response);
        void onTanDone();
        void onTanRejected();
        void onTanNotDone();
    }
}
