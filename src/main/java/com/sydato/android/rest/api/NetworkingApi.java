package com.sydato.android.rest.api;

import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.payload.InvitationPayload;
import com.sydato.android.rest.response.GetAttendeesResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NetworkingApi {

    // Invitations

    @GET("/api/connection-invitations/")
    Call<List<Invitation>> getInvitationsForGuide(@Header("Authorization") String sessionToken, @Query("guide") Long guideId);

    @GET("/api/connection-invitations/")
    Call<List<Invitation>> getInvitations(@Header("Authorization") String sessionToken);

    @POST("/api/connection-invitations/")
    Call<Invitation> sendInvitation(@Header("Authorization") String sessionToken, @Body InvitationPayload payload);

    @POST("/api/connection-invitations/{id}/accept/")
    Call<Connection> acceptInvitation(@Header("Authorization") String sessionToken, @Path("id") Long invitationId);

    @DELETE("/api/connection-invitations/{id}/")
    Call<ResponseBody> cancelInvitation(@Header("Authorization") String sessionToken, @Path("id") Long invitationId);

    // Connections

    @GET("/api/user-connections/")
    Call<List<Connection>> getConnectionsForGuide(@Header("Authorization") String sessionToken, @Query("guide") Long guideId);

    @GET("/api/user-connections/")
    Call<List<Connection>> getConnections(@Header("Authorization") String sessionToken);

    @DELETE("/api/user-connections/{id}/")
    Call<ResponseBody> removeConnection(@Header("Authorization") String sessionToken, @Path("id") Long connectionId);

    /**
     * Sends no Authorization header, unlike the other endpoints in this interface.
     */
    @GET("/ua/v1/guide/{guide_id}/attendees/")
    Call<GetAttendeesResponse> getAttendees(@Path("guide_id") Long guideId);

}
