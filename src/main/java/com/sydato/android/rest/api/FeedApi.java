/*
 * Retrofit endpoints for a product's feed, its comment threads, and creating, reporting and
 * deleting comments or posts. Paths are relative, so they resolve beneath the base URL path.
 * Values bound with @Path are URL-encoded into the segment by Retrofit, and a null value makes the
 * request fail to build.
 */
package com.sydato.android.rest.api;

import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.rest.payload.PostPayload;
import com.sydato.android.rest.payload.PostingPayload;
import com.sydato.android.rest.payload.ReportPayload;
import com.sydato.android.rest.response.GetCommentsResponse;
import com.sydato.android.rest.response.GetFeedResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface FeedApi {

    // GET

    @GET("api/feed/{product_identifier}/")
    Call<GetFeedResponse> getFeed(@Path("product_identifier") String productIdentifier);

    /**
     * Returns a GetFeedResponse, not a comment list, and takes the object id as a Long, whereas
     * getComments takes an Integer.
     */
    @GET("api/comment-discussions/{product_identifier}/{content_type}/{object_id}/")
    Call<GetFeedResponse> getCommentsWithTaggedObject(@Path("product_identifier") String productIdentifier,
                                                      @Path("content_type") String contentType,
                                                      @Path("object_id") Long externalObjectId);

    @GET("api/sub-comments/{product_identifier}/{content_type}/{object_id}/")
    Call<GetCommentsResponse> getComments(@Path("product_identifier") String productIdentifier,
                                          @Path("content_type") String contentType,
                                          @Path("object_id") Integer externalObjectId);

    // POST

    @POST("api/comments/")
    Call<Comment> createComment(@Header("Authorization") String sessionToken, @Body PostingPayload postingPayload);

    @POST("api/comments/")
    Call<Post> createPost(@Header("Authorization") String sessionToken, @Body PostPayload postPayload);

    /**
     * Identifies the user through an X-GB-UID header instead of an Authorization token.
     */
    @POST("api/comments/{comment_id}/report/")
    Call<ResponseBody> reportComment(@Header("X-GB-UID") String userId,
                                @Path("comment_id") Integer commentId,
                                @Body ReportPayload reportPayload);

    // DELETE

    @DELETE("api/comments/{comment_id}/")
    Call<ResponseBody> deletePost(@Header("Authorization") String sessionToken, @Path("comment_id") Integer commentId);

}
