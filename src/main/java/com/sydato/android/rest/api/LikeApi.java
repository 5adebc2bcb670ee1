/*
 * Declares one Retrofit call that posts a LikePayload, with the session token and deviceId as
 * headers, and reads back the server's Like.
 */
package com.sydato.android.rest.api;

import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.payload.LikePayload;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LikeApi {

    @POST("api/likes/")
    Call<Like> like(@Header("Authorization") String sessionToken, @Header("X-GB-UID") String deviceId, @Body LikePayload likePayload);
}
