/*
 * Handles a three-step signing flow over the shared ApiClient: fetching payment info for a login
 * request, confirming with an OTP, and sending the final sign result. Each constructor fills only
 * the listener its step needs and leaves the others null. An instance must therefore be built with
 * the constructor that matches the method it will call. Error replies are reduced to the message
 * of the first entry in the body's errors array, with a localized unknown-error string as the
 * fallback.
 */
package com.priteRia.rest.presenters;

import android.content.Context;

import butterknife.BindString;

import com.priteRia.R;
import com.priteRia.rest.ApiClient;
import com.priteRia.rest.response.CardPayment;
import com.priteRia.rest.response.PaymentsResponse;
import com.priteRia.rest.response.UserMessageResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class George3DSignPresenter {
    private final Context context;
    /**
     * Each listener field is set only by the constructor that takes it.
     */
    ApiClient restClient;
    SignStatusListener statusListener;
    SignResultListener signListener;
    SignInfoCallback infoCallback;
    SignFlowMarker flowListener;

    private final Gson gson;

    public George3DSignPresenter(Context context, SignInfoCallback infoCallback) {
        super();
        this.context = context;
        restClient = ApiClient.getInstance(context);
        gson = new Gson();
        this.infoCallback = infoCallback;
    }

    public George3DSignPresenter(Context context, SignStatusListener statusListener, SignFlowMarker flowListener) {
        this.context = context;
        restClient = ApiClient.getInstance(context);
        gson = new Gson();
        this.flowListener = flowListener;
        this.statusListener = statusListener;
    }

    public George3DSignPresenter(Context context, SignResultListener signListener) {
        this.context = context;
        restClient = ApiClient.getInstance(context);
        gson = new Gson();
        this.signListener = signListener;
    }

    /**
     * Passes the body straight through without checking the status, so an error reply gives
     * onInfoReceived a null body. Only transport failures reach onInfoFailure. Needs the
     * SignInfoCallback constructor.
     */
    public void fetchSignInfo(String loginRequestId) {
        restClient.getService().getPayments(loginRequestId)
                .enqueue(new Callback<PaymentsResponse>() {
                    @Override
                    public void onResponse(Call<PaymentsResponse> call, Response<PaymentsResponse> response) {
                        infoCallback.onInfoReceived(response.body());
                    }

                    @Override
                    public void onFailure(Call<PaymentsResponse> call, Throwable t) {
                        infoCallback.onInfoFailure(t);
                    }
                });
    }

    /**
     * Needs the constructor that takes a SignStatusListener.
     */
    public void confirmSign(String loginRequestId, String otp) {
        restClient.getService().getPaymentMessage(loginRequestId, otp)
                .enqueue(new Callback<CardPayment>() {
                    @Override
                    public void onResponse(Call<CardPayment> call, Response<CardPayment> response) {

                        if(response.isSuccessful()){
                            statusListener.onConfirmSuccess(response.body());

                        }else {
                            try {

                                // Reads errors[0].message from the error body, e.g.
                                // {"errors":[{"message":"Wrong code"}]} yields "Wrong code". A
                                // missing or empty array or a non-JSON body falls to the catch,
                                // which reports the localized error_bcr_unknown string read from
                                // context.
                                String errors = new JSONObject(response.errorBody().string()).getJSONArray("errors").getJSONObject(0).getString("message");
                                statusListener.onConfirmError(errors);

                            }catch (Exception e){
                                String erro = context.getString(R.string.error_bcr_unknown);
                                statusListener.onConfirmError(erro);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CardPayment> call, Throwable t) {
                        // Transport failures pass the throwable's localized message, which
                        // Throwable allows to be null.
                        statusListener.onConfirmError(t.getLocalizedMessage());
                    }
                });
    }

    /**
     * Looks up ApiClient.getInstance again instead of using the field. Sends the default locale's
     * language code with the id and form values. Needs the SignResultListener constructor.
     */
    public void sendSign(String loginRequestId,Map<String,String> values) {
        ApiClient restClient = ApiClient.getInstance(context);


        String lang = Locale.getDefault().getLanguage();

        restClient.getService().sendAuthResult(lang,loginRequestId,values)
                .enqueue(new Callback<UserMessageResponse>() {
                    @Override
                    public void onResponse(Call<UserMessageResponse> call, Response<UserMessageResponse> response) {

                        // Any 2xx counts as success (a 2xx has no error body to read); codes
                        // below 200 reach neither branch, so no listener is called.
                        if(response.isSuccessful()){
                            signListener.onSignSuccess(response.body());
                        }else if (response.code() > 200) {
                            try {
                                // Same errors[0].message extraction as confirmSign. On an I/O or
                                // JSON error it reports the errorUnknownBcr field, which holds the
                                // string only once George3DSignPresenter_ViewBinding has run for
                                // this instance.
                                String errors = new JSONObject(response.errorBody().string()).getJSONArray("errors").getJSONObject(0).getString("message");

                               signListener.onSignError(errors);

                            } catch (IOException e) {
                                e.printStackTrace();
                                signListener.onSignError(errorUnknownBcr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                signListener.onSignError(errorUnknownBcr);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserMessageResponse> call, Throwable t) {
                        signListener.onSignError(t.getLocalizedMessage());
                    }
                });
    }

    /**
     * Filled from R.string.error_bcr_unknown by George3DSignPresenter_ViewBinding. It stays null
     * until that binding is built for this presenter.
     */
    @BindString(R.string.error_bcr_unknown)
    String errorUnknownBcr;

    //sign callback
    public interface SignResultListener {
        void onSignSuccess(UserMessageResponse response);

        void onSignError(String error);
    }

    //sign info
    public interface SignInfoCallback {
        void onInfoReceived(PaymentsResponse response);

        void onInfoFailure(Throwable t);

    }

    //sign confirm callback
    public interface SignStatusListener {
        void onConfirmSuccess(CardPayment response);

        void onConfirmError(String error);
    }

    /**
     * Declares no methods; it is only stored by the second constructor.
     */
    public interface SignFlowMarker {}

}
