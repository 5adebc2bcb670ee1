package com.sydato.android.admin.notifications.util;

import com.sydato.android.rest.model.PaginatedResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * A guide's notifications, sent and scheduled; the overload taking a full URL follows a page's
 * next link.
 */
public interface NotificationApi {

    @GET("api/messages/")
    Call<PaginatedResponse<Notification>> getNotifications(
            @Query("guide") long guideId,
            @Header("Authorization") String token,
            @Header("x-gb-appid") String product);

    @GET
    Call<PaginatedResponse<Notification>> getNotifications(
            @Url String url,
            @Header("Authorization") String token,
            @Header("x-gb-appid") String product);

    @POST("api/messages/")
    Call<Notification> createNotification(
            @Body Notification notification,
            @Header("Authorization") String token,
            @Header("x-gb-appid") String product);

    @DELETE("api/messages/{id}/")
    Call<ResponseBody> deleteNotification(
            @Path("id") int id,
            @Header("Authorization") String token,
            @Header("x-gb-appid") String product);
}
