/*
 * Drives a login-request authorisation exchange against the shared ApiClient and reports each step
 * to an AuthListener. startAuth checks whether a login request is still open, completeAuth sends
 * its unique code for verification, and verifyOtp submits a one-time password. verifyOtp maps any
 * 400 error body onto fixed numeric codes through the private AuthErrorCode names. The
 * LoginRequest passed in is handed back unchanged on the open and done callbacks so the caller can
 * continue with it. Each method enqueues one asynchronous call and uses no state beyond the
 * listener, client and Gson fields.
 */
package com.priteRia.rest.presenters;

import android.content.Context;

import com.priteRia.model.LoginRequest;
import com.priteRia.rest.ApiClient;
import com.priteRia.rest.request.OtpRequest;
import com.priteRia.rest.request.VerifyRequest;
import com.priteRia.rest.response.ErrorsResponse;
import com.priteRia.rest.response.StatusAckResponse;
import com.priteRia.rest.response.StatusOnlyResponse;
import com.priteRia.rest.response.StatusResult;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthPresenter {
    private final AuthListener listener;
    private final Context context;
    private final ApiClient restClient;
    private  Gson gson;

    public AuthPresenter(AuthListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        restClient = ApiClient.getInstance(context);
        gson = new Gson();
    }

    public void startAuth(final LoginRequest loginRequest) {
        Call<StatusAckResponse> call;
        // QR-origin requests must carry client info, whose CSRF value goes with the status query.
        // Without it no call is made and 9020 is reported at once. Other origins query with no
        // token.
        if(loginRequest.getOrigin() == LoginRequest.QrOrigin.QR) {
            if(loginRequest.getClientInfo() == null){
                listener.onAuthError(9020);
                return;
            }

            call = restClient.getService().getLoginRequestStatus(loginRequest.getLoginRequestId(), loginRequest.getClientInfo().getCsrf());
        }else {
            // The cast picks the String overload of getLoginRequestStatus for the null token.
            call = restClient.getService().getLoginRequestStatus(loginRequest.getLoginRequestId(), (String)null);
        }

        call.enqueue(new Callback<StatusAckResponse>() {

                    @Override
                    public void onResponse(Call<StatusAckResponse> call, Response<StatusAckResponse> response) {
                        try {
                            // Only the exact status "OPEN" counts as open, and any other status
                            // goes to onAuthPending. A null body or status throws and becomes
                            // 9015, the same code a network failure gets.
                            if (response.body().getStatus().equals("OPEN")) {
                                listener.onAuthOpen(loginRequest);
                            } else {
                                listener.onAuthPending();
                            }
                        }catch (Exception e)
                        {
                            listener.onAuthError(9015);
                        }
                    }

                    @Override
                    public void onFailure(Call<StatusAckResponse> call, Throwable t) {
                        listener.onAuthError(9015);
                    }
                });
    }

    /**
     * Sends the request's unique code wrapped by VerifyRequest.createVerify. "DONE" means
     * completed and any other status asks the caller to retry. Parse errors and network failures
     * both report 9016.
     */
    public void completeAuth(final LoginRequest loginRequest) {
        restClient.getService().sendLoginResponse(loginRequest.getLoginRequestId(),
                VerifyRequest.createVerify(loginRequest.getLoginRequestUniqueCode()))
                .enqueue(new Callback<StatusOnlyResponse>() {
                    @Override
                    public void onResponse(Call<StatusOnlyResponse> call, Response<StatusOnlyResponse> response) {
                        try {
                            if (response.body().getStatus().equals("DONE")) {
                                listener.onAuthDone(loginRequest);
                            } else {
                                listener.onAuthRetry();
                            }
                        }catch (Exception e){
                            listener.onAuthError(9016);
                        }
                    }

                    @Override
                    public void onFailure(Call<StatusOnlyResponse> call, Throwable t) {
                        listener.onAuthError(9016);
                    }
                });
    }

    public void verifyOtp(String loginRequestId, String otp) {
        restClient.getService().sendLoginRequest(loginRequestId, OtpRequest.createOtp(otp))
                .enqueue(new Callback<StatusResult>() {
                    @Override
                    public void onResponse(Call<StatusResult> call, Response<StatusResult> response) {
                        // On a 400 the first error name in the error body picks the code.
                        // OTP_INVALID gives 9021, AUTH_METHOD_LOCKED 9022, INVALID_CREDENTIALS
                        // 9026 and ACTION_NOT_ALLOWED 9027. Any other name, an empty list or an
                        // unparsable body gives 9017.
                        if (response.code() == 400) {
                        try {
                            String errorJson = response.errorBody().string();
                            ErrorsResponse errorsResponse = gson.fromJson(errorJson, ErrorsResponse.class);
                            if (errorsResponse.getErrors().size() >= 1) {
                                if (errorsResponse.getErrors().get(0).getError().equals(AuthErrorCode.OTP_INVALID.toString()))
                                    listener.onAuthError(9021);
                                else {
                                    if (errorsResponse.getErrors().get(0).getError().equals(AuthErrorCode.AUTH_METHOD_LOCKED.toString()))
                                        listener.onAuthError(9022);
                                    else {
                                        // INVALID_CREDENTIALS
                                        if (errorsResponse.getErrors().get(0).getError().equals(AuthErrorCode.INVALID_CREDENTIALS.toString()))
                                            listener.onAuthError(9026);
                                        else{
                                            // ACTION_NOT_ALLOWED
                                            if (errorsResponse.getErrors().get(0).getError().equals(AuthErrorCode.ACTION_NOT_ALLOWED.toString()))
                                                listener.onAuthError(9027);
                                            else
                                                listener.onAuthError(9017);
                                        }
                                    }

                                }

                            } else listener.onAuthError(9017);
                        }
                        catch (Exception e) {

                            listener.onAuthError(9017);
                        }


                    } else {try{
                            // For non-400 replies "DONE" is success and any other status is a
                            // rejection. A null body from another error status throws and falls to
                            // 9017.
                            if (response.body().getStatus().equals("DONE"))
                                listener.onAuthSuccess();
                            else listener.onAuthRejected();
                        }catch (Exception e){
                            listener.onAuthError(9017);
                        }
                     }


                    }

                    @Override
                    public void onFailure(Call<StatusResult> call, Throwable t) {
                        listener.onAuthError(9017);
                    }
                });
    }

    /**
     * Matched against the error strings through toString(), so each constant name must equal the
     * server's error text exactly, e.g. "OTP_INVALID".
     */
    private enum AuthErrorCode {
        OTP_INVALID,
        AUTH_METHOD_LOCKED,
        INVALID_CREDENTIALS,
        ACTION_NOT_ALLOWED;

    }

    public interface AuthListener {
        void onAuthSuccess();
        void onAuthError(int code);
        void onAuthPending();
        void onAuthOpen(LoginRequest loginRequest);
        void onAuthDone(LoginRequest loginRequest);
        void onAuthRetry();
        void onAuthRejected();
    }
}
