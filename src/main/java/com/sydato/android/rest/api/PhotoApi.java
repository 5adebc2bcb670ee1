/*
 * Retrofit endpoints for listing, uploading, deleting and reporting photos. PATH contains a
 * {productIdentifier} placeholder, so every method built on it must bind that name with @Path or
 * Retrofit rejects the method. Upload methods use multipart bodies, mixing named RequestBody parts
 * with an unnamed file part.
 */
package com.sydato.android.rest.api;

import com.sydato.android.feed.model.card.Post;
import com.sydato.android.rest.model.AlbumPhoto;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PhotoApi {

    /**
     * Relative, so it resolves beneath the base URL path. uploadPhotoCard's absolute path resolves
     * from the host root instead.
     */
    String PATH                                     = "service/v2/guides/{productIdentifier}/photos/";
    String UPLOAD_PHOTO_IMAGE_FILE_PART_NAME        = "imgFile";
    String UPLOAD_PHOTO_IMAGE_CARD_FILE_PART_NAME   = "image";

    @GET(PATH)
    Call<List<AlbumPhoto>> getAlbum(@Path("productIdentifier") String productIdentifier,
                                    @Query("album") Long albumId);

    @Multipart
    @POST(PATH + "upload/")
    Call<AlbumPhoto> uploadPhoto(@Header("Authorization") String authorization,
                                 @Path("productIdentifier") String productIdentifier,
                                 @Part("album") RequestBody albumIdPart,
                                 @Part MultipartBody.Part fileBodyPart,
                                 @Part("caption") RequestBody captionPart);

    /**
     * The Integer album part is not a RequestBody, so the Retrofit converter encodes it. With
     * RestClient's Gson converter, a value of 3 is sent as the JSON text 3.
     */
    @Multipart
    @POST("/api/photos/create-photo-for-feed/")
    Call<Post> uploadPhotoCard(@Header("Authorization") String authorization,
                               @Part("product_identifier") RequestBody productIdentifierPart,
                               @Part("album") Integer album,
                               @Part MultipartBody.Part fileBodyPart,
                               @Part("caption") RequestBody captionPart,
                               @Part("tags") RequestBody tagsPart);

    /**
     * Not under PATH, so no product identifier is needed, only the photo id and the token.
     */
    @DELETE("api/photos/{photoId}/")
    Call<ResponseBody> deletePhoto(@Header("Authorization") String sessionToken,
                              @Path("photoId") Integer photoId);

    /**
     * Sends no Authorization header, and the photo id is nested under PATH.
     */
    @POST(PATH + "report/{photoId}/")
    Call<ResponseBody> reportPhoto(@Path("productIdentifier") String productIdentifier,
                              @Path("photoId") Integer photoId);

}
