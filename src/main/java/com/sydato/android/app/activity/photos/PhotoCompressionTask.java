/*
 * Runs the first stage of a photo upload off the main thread. It posts an uploading notification
 * with a thumbnail and writes the given bitmap to a PNG file in the app cache. Then, back on the
 * main thread, it starts PhotoUploadTask with that file, the caption, album and product ids, the
 * same notification builder and id, and the thumbnail. Each task takes its notification id from
 * PushMessage when it is created and passes that id on.
 */
package com.sydato.android.app.activity.photos;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.sydato.android.R;
import com.sydato.android.controller.PushMessage;
import com.sydato.android.util.BitmapUtil;

import java.io.File;

public class PhotoCompressionTask extends AsyncTask<Void, Void, Bitmap> {

    private Context mContext;
    private String mProductIdentifier;
    private String mCaption;
    private String mAlbumId;
    private Bitmap mBitmap;

    private File mImageFileToUpload;

    private NotificationCompat.Builder mNotifBuilder;
    private int mNotificationId = PushMessage.getNextNotificationId();

    public PhotoCompressionTask(Context context,
                                String productIdentifier,
                                String albumId,
                                String caption,
                                Bitmap bitMap) {
        mContext = context;
        mProductIdentifier = productIdentifier;
        mCaption = caption;
        mAlbumId = albumId;
        mBitmap = bitMap;
    }



    // Posts the upload notification and saves the bitmap as a PNG file in the cache directory.
    @Override
    protected Bitmap doInBackground(Void... voids) {
        // Show progress in the notification bar
        int thumbnailSize = mContext.getResources().getDimensionPixelSize(R.dimen.notification_icon);
        // The thumbnail is made before the recycle below, because the source cannot be read once
        // recycled. It serves as the notification's large icon and is passed on to the upload
        // task.
        Bitmap resizedBitmap = BitmapUtil.createAspectSafeScaledBitmap(mBitmap, thumbnailSize, thumbnailSize);
        mNotifBuilder = new NotificationCompat.Builder(mContext);
        mNotifBuilder
                .setSmallIcon(R.drawable.ic_stat_image_photo)
                .setColor(mContext.getResources().getColor(R.color.navbar_icon_primary))
                .setTicker(mContext.getString(R.string.UPLOADING_PHOTO))
                .setContentTitle(mContext.getString(R.string.UPLOADING_PHOTO))
                .setContentText(mCaption)
                .setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(mCaption))
                .setAutoCancel(true)
                .setLargeIcon(resizedBitmap)
                .setContentIntent(PendingIntent.getActivity(
                        mContext,
                        0,
                        new Intent(),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(mNotificationId, mNotifBuilder.build());

        // The cache file name comes from the current time in milliseconds; for example, a time of
        // 1234 gives image1234.png.
        String fileName = "image"+System.currentTimeMillis()+".png";
        File destination = new File(mContext.getCacheDir(), fileName);

        // The returned file is what onPostExecute passes on for upload.
        mImageFileToUpload = BitmapUtil.saveBitmapToPngFile(mBitmap, destination);
        // Recycling frees the source pixels, so the caller's bitmap cannot be used once this task
        // has run.
        mBitmap.recycle();

        return resizedBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap resizedThumbnail) {
        // onPostExecute runs on the main thread after doInBackground, so the file and builder set
        // there are ready by now.
        new PhotoUploadTask(mContext,
                            mProductIdentifier,
                            mAlbumId,
                            mCaption,
                            mImageFileToUpload,
                            mNotifBuilder,
                            mNotificationId,
                            resizedThumbnail).execute();
    }
}
