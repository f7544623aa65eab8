/*
 * Declares the Retrofit endpoints the app calls, each path resolved against the client's base URL
 * because none starts with a slash. Every method carries one of two marker annotations, and
 * RouterConverterFactory reads that marker to choose Gson or Simple XML for request and response
 * bodies. The three form posts share the path "mtoken" and differ only in the type their XML reply
 * is parsed into. Each returned Call runs once, so callers enqueue or execute it, or clone it to
 * repeat.
 */
package com.priteRia.rest;

import com.priteRia.rest.request.ActivationRequest;
import com.priteRia.rest.request.DeviceRequest;
import com.priteRia.rest.request.DsCodeRequest;
import com.priteRia.rest.request.OtpRequest;
import com.priteRia.rest.request.VerifyRequest;
import com.priteRia.rest.response.ActivationDetails;
import com.priteRia.rest.response.ActivationStatus;
import com.priteRia.rest.response.CardPayment;
import com.priteRia.rest.response.ConfigResponse;
import com.priteRia.rest.response.MobileResponse;
import com.priteRia.rest.response.PaymentDetailsResponse;
import com.priteRia.rest.response.PaymentsResponse;
import com.priteRia.rest.response.ServerTimeResponse;
import com.priteRia.rest.response.StatusAckResponse;
import com.priteRia.rest.response.StatusCheckResponse;
import com.priteRia.rest.response.StatusOnlyResponse;
import com.priteRia.rest.response.StatusResult;
import com.priteRia.rest.response.TokenAuth;
import com.priteRia.rest.response.UserMessageResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit builds the implementation of this interface at runtime, and each call turns the
 * annotations into an HTTP request.
 */
public interface ApiService {

    /**
     * Marks methods whose response is XML; RUNTIME retention is required because Retrofit hands
     * the converter factory the method annotations it reads by reflection, and a weaker retention
     * would leave the marker out.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface FormRequest {
    }

    /**
     * Marks methods whose request body and response are both JSON handled by Gson.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface JsonRequest {
    }

    /**
     * The language header is set per call; Retrofit leaves out a header whose value is null.
     */
    @JsonRequest
    @POST("mtoken/v1/public/etoken/activation")
    Call<TokenAuth> requestActivation(@Header("Accept-Language") String acceptLanguage,
                                      @Body ActivationRequest activationRequest);


    /**
     * A Void result skips body parsing, so only the status code and errors reach the caller.
     */
    @JsonRequest
    @POST("mtoken/v1/public/etoken/active/device")
    Call<Void> registerDevice(@Body DeviceRequest deviceRequest);

    /**
     * Sent as a query string, for example ?activationId=abc; a null value drops the parameter.
     */
    @JsonRequest
    @GET("mtoken/v1/public/etoken/state")
    Call<ActivationStatus> getActivationState(@Query("activationId") String activationId);

    /**
     * The map entries are form-encoded by Retrofit itself, so no request converter is needed, and
     * the XML reply is parsed into ServerTimeResponse.
     */
    @FormRequest
    @FormUrlEncoded
    @POST("mtoken")
    Call<ServerTimeResponse> submitFormParams(@FieldMap Map<String, String> params);

    /**
     * A GET with no parameters whose JSON reply becomes ConfigResponse.
     */
    @JsonRequest
    @GET("mtoken/maintain.json")
    Call<ConfigResponse> getMaintenanceInfo();

    /**
     * Same path and encoding as submitFormParams; only the XML result type differs.
     */
    @FormRequest
    @FormUrlEncoded
    @POST("mtoken")
    Call<MobileResponse> submitFormFields(@FieldMap Map<String, String> params);

    /**
     * Same form post again, parsed as ActivationDetails.
     */
    @FormRequest
    @FormUrlEncoded
    @POST("mtoken")
    Call<ActivationDetails> submitEncodedForm(@FieldMap Map<String, String> params);

    /**
     * The id fills the path segment and csrf goes in the query string.
     */
    @JsonRequest
    @GET("mtoken/login/request/{loginRequestID}")
    Call<StatusAckResponse> getLoginRequestStatus(@Path("loginRequestID") String loginRequestID, @Query("csrf") String csrf);

    /**
     * Shares its PUT path with sendLoginResponse; the body type and the parsed reply are what set
     * them apart.
     */
    @JsonRequest
    @PUT("mtoken/login/request/{loginRequestID}")
    Call<StatusResult> sendLoginRequest(@Path("loginRequestID") String loginRequestID, @Body OtpRequest otpRequest);

    /**
     * Same path as sendLoginRequest, but sends a VerifyRequest and expects only a status back.
     */
    @JsonRequest
    @PUT("mtoken/login/request/{loginRequestID}")
    Call<StatusOnlyResponse> sendLoginResponse(@Path("loginRequestID") String loginRequestID, @Body VerifyRequest verifyRequest);

    /**
     * Reads the details for one transaction before updateAuthorization answers it.
     */
    @JsonRequest
    @GET("mtoken/authorize/{transactionID}")
    Call<PaymentDetailsResponse> getAuthorization(@Path("transactionID") String transactionID);

    /**
     * Sends the code body for the transaction named in the path.
     */
    @JsonRequest
    @PUT("mtoken/authorize/{transactionID}")
    Call<StatusCheckResponse> updateAuthorization(@Path("transactionID") String transactionID, @Body DsCodeRequest payload);

    /* Biometrics */

    @JsonRequest
    @POST("mtoken/biometrics/v1/etoken/authResult")
    Call<UserMessageResponse> sendAuthResult(@Header("Accept-Language") String acceptLanguage,
                                             @Header("tokenNumber") String tokenNumber,
                                             @Body Map<String, String> params);

    /**
     * The token number travels as a header and the map becomes the JSON body.
     */
    @JsonRequest
    @POST("mtoken/register/netbanking/my/notifications/mobile/registerdevice/")
    Call<MobileResponse> registerNotifications(@Header("tokenNumber") String tokenNumber,
                                               @Body Map<String, String> params);

    /* END - Biometrics */

    /* Card Payments */
    @JsonRequest
    @GET("mtoken/biometrics/v1/etoken/payments")
    Call<PaymentsResponse> getPayments(@Header("tokenNumber") String tokenNumber);

    /**
     * The whole target comes from the url argument, either absolute or relative to the base URL,
     * in place of a fixed path, while the body and reply match updateAuthorization.
     */
    @JsonRequest
    @PUT
    Call<StatusCheckResponse> updateUrlAuthorization(@Url String url,
                                                     @Body DsCodeRequest payload);

    /**
     * The messageId argument fills the {msgId} path segment.
     */
    @JsonRequest
    @GET("mtoken/biometrics/v1/etoken/payments/{msgId}")
    Call<CardPayment> getPaymentMessage(@Header("tokenNumber") String tokenNumber,
                                        @Path("msgId") String messageId);

    /* END - Card Payments */

}
