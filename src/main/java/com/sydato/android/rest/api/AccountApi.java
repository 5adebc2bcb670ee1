/*
 * Retrofit endpoints for login, password reset, reading and changing the user profile, and
 * obtaining a JWT. Every sessionToken is sent as the entire Authorization header value, so it must
 * already carry its scheme prefix, as tokens saved through SessionState do.
 */
package com.sydato.android.rest.api;

import com.sydato.android.rest.payload.ChangeCredentialsPayload;
import com.sydato.android.rest.response.GetJwtResponse;
import com.sydato.android.rest.response.GetUserProfileResponse;
import com.sydato.android.rest.response.LoginResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AccountApi {

    /**
     * Relative with no leading slash, so Retrofit resolves it against the full base URL path,
     * including any path segment after the host.
     */
    String PATH                     = "ua/v1/";

    /**
     * Each part is a RequestBody the caller builds, so its content type comes from that body.
     */
    @Multipart
    @POST(PATH + "login/")
    Call<LoginResponse> login(@Part("provider") RequestBody providerMultipart,
                                 @Part("bundle") RequestBody bundleMultipart,
                                 @Part("credentials") RequestBody credentialsMultipart);

    @Multipart
    @POST(PATH + "startresetpassword/")
    Call<ResponseBody> resetPassword(@Part("email") RequestBody emailMultipart);

    @GET("ua/v1/profile/")
    Call<GetUserProfileResponse> getUserProfile(@Header("Authorization") String sessionToken);

    @POST("ua/v1/profile/account/gb/json/")
    Call<ResponseBody> changeCredentials(@Header("Authorization") String sessionToken, @Body ChangeCredentialsPayload payload);

    /**
     * The user's name, company, position, website and phone number, and a new photo when one is
     * given, as the parts of one multipart body.
     */
    @POST("ua/v1/profile/")
    Call<GetUserProfileResponse> updateProfile(@Header("Authorization") String sessionToken, @Body MultipartBody profile);

    /**
     * The only endpoint here outside the ua/v1 tree.
     */
    @POST("api/auth/get-jwt-for-auth-user/")
    Call<GetJwtResponse> getJwt(@Header("Authorization") String sessionToken);

}
