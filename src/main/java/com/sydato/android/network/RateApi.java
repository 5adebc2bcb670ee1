package com.sydato.android.network;

import com.sydato.android.model.Ratings;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The path has no leading "/", so it resolves under the base URL's path; the fields go
 * form-encoded in the body.
 */
public interface RateApi {

    /**
     * Rates an item of a guide, in place of the user's earlier rating of it; the answer holds the
     * item's average.
     */
    @FormUrlEncoded
    @POST("api/ratings/")
    Call<Ratings> rate(@Header("Authorization") String sessionToken,
                       @Field("rating") int rating,
                       @Field("object_id") long id,
                       @Field("content_type") String type,
                       @Field("product_identifier") String productIdentifier);
}
