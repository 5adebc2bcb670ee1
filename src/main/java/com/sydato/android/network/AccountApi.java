package com.sydato.android.network;

import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.app.activity.messaging.client.LayerAuthenticationRequest;
import com.sydato.android.model.UserSignInResponse;

import java.util.List;
import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The account calls of the older API, which answer in the calling thread; a failure throws a
 * RetrofitError.
 */
public interface AccountApi {

    /**
     * Same path as checkIn: GET reads the attendance and POST sets it, and both answer with the
     * user's attendance.
     */
    @GET("/api/guides/{guide_id}/attendance/")
    CheckInRequest.AttendanceResponse getAttendance(@Header("Authorization") String sessionToken, @Path("guide_id") int guideId);

    @POST("/api/guides/{guide_id}/attendance/")
    CheckInRequest.AttendanceResponse checkIn(@Header("Authorization") String sessionToken, @Path("guide_id") int guideId);

    /**
     * The only call here sent without the session token.
     */
    @GET("/api/events/{id}/status/")
    EventLimitedSync getEventStatus(@Path("id") String eventId);

    @POST("/api/events/{id}/registration/")
    EventRegistration.RegistrationResponse register(@Header("Authorization") String sessionToken, @Path("id") long eventId);

    /**
     * Answers with a bare Response; the body is not read into a model.
     */
    @DELETE("/api/events/{id}/registration/")
    Response unregister(@Header("Authorization") String sessionToken, @Path("id") long eventId);

    /**
     * The list covers the whole guide, one record per connection and session pair.
     */
    @GET("/api/guides/{guide_id}/event-connections/")
    List<ScheduleConnectionsRequest.EventConnectionRecord> getEventConnections(@Header("Authorization") String sessionToken, @Path("guide_id") int guideId);

    /**
     * Makes an account from the fields "first_name", "last_name", "email" and "password", and
     * signs it in.
     */
    @POST("/ua/v1/signup/")
    UserSignInResponse signUp(@Body Map<String, String> fields);

    /**
     * Ends the session of the token passed.
     */
    @POST("/ua/v1/logout/")
    Response logout(@Header("Authorization") String sessionToken);

    /**
     * The identity token that the messaging service takes from the user, for its challenge.
     */
    @POST("/api/messaging/identity-token/")
    LayerAuthenticationRequest.LayerAuthResponse getLayerAuthToken(@Header("Authorization") String sessionToken,
                                                                   @Body LayerAuthenticationRequest.LayerAuthRequestBody body);
}
