package com.sydato.android.rest.api;

import com.sydato.android.feed.model.card.Post;
import com.sydato.android.rest.model.AlbumPhoto;

import java.util.List;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.v;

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

    String PATH                                     = "service/v2/guides/{productIdentifier}/photos/";
    /**
     * Multipart part names for the image file in uploadPhoto and uploadPhotoCard.
     */
    String UPLOAD_PHOTO_IMAGE_FILE_PART_NAME        = "imgFile";
    String UPLOAD_PHOTO_IMAGE_CARD_FILE_PART_NAME   = "image";

    @GET(PATH)
    Call<List<AlbumPhoto>> getAlbum(@Path("productIdentifier") String productIdentifier,
                                    @Query("album") Long albumId);

    @Multipart
    @POST(PATH + "upload/")
    Call<AlbumPhoto> uploadPhoto(@Header("Authorization") String authorization,
                                 @Path("productIdentifier") String productIdentifier,
                                 @Part("album") aa albumIdPart,
                                 @Part v.b_2 fileBodyPart,
                                 @Part("caption") aa captionPart);

    /**
     * Absolute path, unlike PATH; here productIdentifier goes in a form part, not the URL.
     */
    @Multipart
    @POST("/api/photos/create-photo-for-feed/")
    Call<Post> uploadPhotoCard(@Header("Authorization") String authorization,
                               @Part("product_identifier") aa productIdentifierPart,
                               @Part("album") Integer album,
                               @Part v.b_2 fileBodyPart,
                               @Part("caption") aa captionPart,
                               @Part("tags") aa tagsPart);

    @DELETE("api/photos/{photoId}/")
    Call<ac> deletePhoto(@Header("Authorization") String sessionToken,
                              @Path("photoId") Integer photoId);

    /**
     * Reports need no authorization header, only the guide and photo ids.
     */
    @POST(PATH + "report/{photoId}/")
    Call<ac> reportPhoto(@Path("productIdentifier") String productIdentifier,
                              @Path("photoId") Integer photoId);

}
