package com.sydato.android.admin.util;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Publishing a guide's changes to its attendees.
 */
public interface AdminApi {

    @GET("api/guides/{guide}/publish-status/")
    Call<PublishStatus> getPublishStatus(
            @Path("guide") int guideId,
            @Header("Authorization") String token,
            @Header("x-gb-appid") String product);

    @POST("api/guides/{guide}/publish/")
    Call<ResponseBody> publish(
            @Path("guide") int guideId,
            @Header("Authorization") String token,
            @Header("x-gb-appid") String product);
}
