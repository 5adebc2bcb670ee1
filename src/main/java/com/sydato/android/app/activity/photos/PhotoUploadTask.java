/*
 * Runs a multipart photo upload whose progress updates an existing notification. doInBackground
 * only starts an asynchronous request. The file body reports percentages to mProgressListener,
 * which re-posts the notification. The request's outcome reaches mUploadCallback, and every
 * outcome ends in finish. finish removes the notification, frees the thumbnail and file, and posts
 * a failure event when needed.
 */
package com.sydato.android.app.activity.photos;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.sydato.android.messaging.event.PhotoEvent;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.rest.request.FileRequestBodyWithProgress;

import java.io.File;

import de.greenrobot.event.EventBus;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Uploads a compressed photo to its album, showing the progress in the notification that
 * PhotoCompressionTask posted. The notification goes away when the upload ends; a failed upload
 * is told with a PhotoEvent.
 */
public class PhotoUploadTask extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    private final String mProductIdentifier;
    private final String mAlbumId;
    private final String mCaption;
    private final File mImage;
    private final NotificationCompat.Builder mNotifBuilder;
    private final int mNotificationId;
    private final Bitmap mThumbnail;

    public PhotoUploadTask(Context context, String productIdentifier, String albumId, String caption, File image,
                           NotificationCompat.Builder notifBuilder, int notificationId, Bitmap thumbnail) {
        // Keeps the application context rather than the caller's, since it is used after the
        // caller may be gone.
        mContext = context.getApplicationContext();
        mProductIdentifier = productIdentifier;
        mAlbumId = albumId;
        mCaption = caption;
        mImage = image;
        mNotifBuilder = notifBuilder;
        mNotificationId = notificationId;
        mThumbnail = thumbnail;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A missing session becomes an empty string, not null.
        String sessionData = SessionState.getInstance(mContext).getData();
        // The request is asynchronous, so this method returns at once and the result arrives in
        // mUploadCallback. Album id and caption are text/plain parts, a null caption becomes
        // empty, and the file is sent as image/png.
        new RestClient(mUploadCallback).requestAsync(PhotoApi.class, "uploadPhoto",
                sessionData == null ? "" : sessionData,
                mProductIdentifier,
                RequestBody.create(MediaType.parse("text/plain"), mAlbumId),
                MultipartBody.Part.createFormData(PhotoApi.UPLOAD_PHOTO_IMAGE_FILE_PART_NAME, mImage.getName(),
                        new FileRequestBodyWithProgress(mImage, "image/png", mProgressListener)),
                RequestBody.create(MediaType.parse("text/plain"), mCaption != null ? mCaption : ""));
        return null;
    }

    /**
     * Runs on success and failure alike: the thumbnail is recycled and the file deleted, so
     * neither can be used afterwards.
     */
    private void finish(boolean uploaded) {
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(mNotificationId);
        mThumbnail.recycle();
        mImage.delete();
        if (!uploaded) {
            // The album id must parse as an int here; the photo id is -1 because no photo was
            // created.
            EventBus.getDefault().post(new PhotoEvent(-1, Integer.parseInt(mAlbumId), PhotoEvent.EventType.UPLOAD_FAILURE));
        }
    }

    private final FileRequestBodyWithProgress.UploadCallback mProgressListener = new FileRequestBodyWithProgress.UploadCallback() {
        @Override
        public void onProgressUpdate(int percentage) {
            // The bar's maximum is 100, so the percentage maps directly onto it.
            mNotifBuilder.setProgress(100, percentage, false);
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(mNotificationId, mNotifBuilder.build());
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError() {
        }
    };

    private final RestClient.RestCallback mUploadCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // A successful response with a null body is still treated as a failed upload.
            finish(response.body() != null);
        }

        @Override
        public void onFailure(Response<Object> response) {
            finish(false);
        }

        @Override
        public void onFailure(Throwable t) {
            finish(false);
        }
    };
}
