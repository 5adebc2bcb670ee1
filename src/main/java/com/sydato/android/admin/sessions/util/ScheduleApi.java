/*
 * Retrofit definitions for the admin session endpoints. Sessions are listed in pages, either by
 * guide and start-time window or from a full URL taken from an earlier page. Update, create and
 * delete return the raw ResponseBody, so callers get the HTTP result without a parsed model. Every
 * call carries a fixed client header plus the auth token and app id headers.
 */
package com.sydato.android.admin.sessions.util;

import com.sydato.android.rest.model.PaginatedResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ScheduleApi {
    /**
     * The fixed ordering sorts by start time, then rank, end time and English name, with
     * descending id as the last tie-break, so pages arrive in schedule order.
     */
    @Headers({
            "api-client: GuidebookMobileApp"
    })
    @GET("api/sessions/?ordering=start_time,rank,end_time,name_enUS,-id")
    Call<PaginatedResponse<Session>> getSessions(
            @Query("guide") int guideId,
            @Query("min_start_time") String minStartTimeUtc,
            @Query("max_start_time") String maxStartTimeUtc,
            @Header("Authorization") String token,
            @Header("x-gb-appid") String product);

    /**
     * Requests the given URL as is, with the same headers as the query form.
     */
    @Headers({
            "api-client: GuidebookMobileApp"
    })
    @GET()
    Call<PaginatedResponse<Session>> getSessions(
            @Url String url,
            @Header("Authorization") String token,
            @Header("x-gb-appid") String product);

    /**
     * PATCH sends the serialized Session as the body to the endpoint for the given id.
     */
    @Headers({
            "api-client: GuidebookMobileApp"
    })
    @PATCH("api/sessions/{id}/")
    Call<ResponseBody> updateSession(
            @Path("id") int id,
            @Body Session session,
            @Header("Authorization") String token,
            @Header("x-gb-appid") String product);

    /**
     * Create names the guide as a query parameter; the new session has no id yet, so there is no
     * path id.
     */
    @Headers({
            "api-client: GuidebookMobileApp"
    })
    @POST("api/sessions/")
    Call<ResponseBody> createSession(
            @Query("guide") int guideId,
            @Body Session session,
            @Header("Authorization") String token,
            @Header("x-gb-appid") String product);

    /**
     * Delete needs only the session id and the headers.
     */
    @Headers({
            "api-client: GuidebookMobileApp"
    })
    @DELETE("api/sessions/{id}/")
    Call<ResponseBody> deleteSession(
            @Path("id") int id,
            @Header("Authorization") String token,
            @Header("x-gb-appid") String product);
}
