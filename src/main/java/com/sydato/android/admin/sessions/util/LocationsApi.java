/*
 * Retrofit definitions for fetching a guide's locations as paginated responses. One call queries
 * by guide id; the other takes a full URL in place of the base URL plus path, such as a link taken
 * from an earlier response. Both send the auth token and app id as headers.
 */
package com.sydato.android.admin.sessions.util;

import com.sydato.android.rest.model.PaginatedResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LocationsApi {
    @Headers({
            "api-client: GuidebookMobileApp",
    })
    @GET("api/locations/")
    Call<PaginatedResponse<Location>> getLocations(
            @Query("guide") int guideId,
            @Header("Authorization") String token,
            @Header("x-gb-appid") String product);

    @Headers({
            "api-client: GuidebookMobileApp"
    })
    @GET()
    Call<PaginatedResponse<Location>> getLocations(
            @Url String url,
            @Header("Authorization") String token,
            @Header("x-gb-appid") String product);
}
