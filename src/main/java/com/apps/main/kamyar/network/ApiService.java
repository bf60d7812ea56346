/*
 * Retrofit interface of the server calls: each method gives a Call that sends nothing until it is
 * enqueued or executed, with paths relative to the api_base_url setting that ApiClient reads. POST
 * methods send form-encoded fields and GET methods send query parameters.
 */
package com.apps.main.kamyar.network;

import com.apps.main.kamyar.ResponseStructures.ArzDataModel;
import com.apps.main.kamyar.ResponseStructures.BaseDataModel;
import com.apps.main.kamyar.ResponseStructures.CurrentWeatherDataModel;
import com.apps.main.kamyar.ResponseStructures.GenerateActivationCodeDataModel;
import com.apps.main.kamyar.ResponseStructures.LoginDataModel;
import com.apps.main.kamyar.ResponseStructures.PaymentDetailsDataModel;
import com.apps.main.kamyar.ResponseStructures.RegisterDataModel;
import com.apps.main.kamyar.ResponseStructures.TextTranslationDataModel;
import com.apps.main.kamyar.ResponseStructures.VerifyPaymentDataModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    @FormUrlEncoded
    @POST("generate_activation_code")
    Call<GenerateActivationCodeDataModel> generateActivationCode(@Field("api_key") String apiKey, @Field("mobile") String mobile);

    /**
     * The code travels as a decimal int, so a code typed with leading zeros reaches the server
     * without them.
     */
    @FormUrlEncoded
    @POST("verify_activation_code")
    Call<BaseDataModel> verifyActivationCode(@Field("api_key") String apiKey, @Field("mobile") String mobile, @Field("code") int code);

    @FormUrlEncoded
    @POST("login")
    Call<LoginDataModel> login(@Field("api_key") String apiKey, @Field("mobile") String mobile, @Field("password") String password);

    @FormUrlEncoded
    @POST("register")
    Call<RegisterDataModel> register(@Field("api_key") String apiKey, @Field("mobile") String mobile, @Field("password") String password);

    @FormUrlEncoded
    @POST("update_user_info")
    Call<BaseDataModel> updateUserInfo(@Field("api_key") String apiKey, @Field("fname") String fname, @Field("lname") String lname, @Field("birthday") String birthday, @Field("gender") int gender, @Field("email") String email);

    @FormUrlEncoded
    @POST("payment_request")
    Call<PaymentDetailsDataModel> paymentRequest(@Field("api_key") String apiKey, @Field("plan_id") String planId);

    /**
     * Unlike the other POSTs, this call sends the user's token rather than the api key; ApiClient
     * also adds any saved token as a bearer header.
     */
    @FormUrlEncoded
    @POST("verify_payment")
    Call<VerifyPaymentDataModel> verifyPayment(@Field("token") String token, @Field("plan_id") String planId, @Field("authority") String authority);

    @GET("arz_rates")
    Call<ArzDataModel> arzRates(@Query("api_key") String apiKey);

    /**
     * The key goes in a parameter named key rather than api_key.
     */
    @GET("translate")
    Call<TextTranslationDataModel> translate(@Query("key") String apiKey, @Query("q") String text, @Query("source") String source, @Query("target") String target, @Query("format") String format);

    @GET
    Call<CurrentWeatherDataModel> currentWeather(@Url String url, @Query("appid") String accessKey, @Query("lat") double latitude, @Query("lon") double longitude, @Query("lang") String lang, @Query("units") String units);
}
