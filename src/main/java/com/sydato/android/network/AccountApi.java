package com.sydato.android.network;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The account calls of the older API, which answer in the calling thread; a failure throws a
 * RetrofitError.
 */
public interface AccountApi {

    @GET("/api/guides/{guide_id}/attendance/")
    CheckInRequest.AttendanceResponse getAttendance(@Header("Authorization") String sessionToken, @Path("guide_id") int guideId);

    @POST("/api/guides/{guide_id}/attendance/")
    CheckInRequest.AttendanceResponse checkIn(@Header("Authorization") String sessionToken, @Path("guide_id") int guideId);
}
