/*
 * Uploads a bitmap as a photo post in the background. doInBackground writes the bitmap to a PNG in
 * the app cache directory, then sends it with caption, tags and album through RestClient's
 * asynchronous uploadPhotoCard call. Progress on the file body drives the given ProgressBar. The
 * outcome reaches PhotoPostUploaderTaskHelper from onPostExecute when the PNG could not be
 * written, and otherwise from PhotoPostCallback once the request returns. createBundle packs the
 * upload's inputs into the Bundle handed to that callback.
 */
package com.sydato.android.feed.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.sydato.android.R;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.ui.PhotoPostUploaderTaskHelper;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.rest.request.FileRequestBodyWithProgress;
import com.sydato.android.util.BitmapUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.PhotoUtil;
import com.sydato.android.util.ToastUtil;

import java.io.File;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import retrofit2.Response;

public class PhotoPostUploadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Bundle keys written by createBundle.
     */
    public static final String CAPTION = "caption";

    public static final String PROD_IDENT = "prodIdent";
    public static final String ALBUM_ID = "albumId";

    public static final String FILE_PATH = "filePath";
    public static final String BITMAP_TO_UPLOAD = "bitmapToUpload";

    private Context mContext;
    private Bitmap mUploadBitmap;
    private PhotoPostCallback mPhotoPostCallback;
    private File mImageFileToUpload;
    private ProgressBar mProgressBar;
    private String prodIdent;
    private Integer mAlbumId;
    private String mCaptionText;
    private Integer mTempPostId;
    private PhotoPostUploaderTaskHelper mPostViewHelper;
    private Post mOldPost;
    private String mTags;

    public PhotoPostUploadTask(Context context, ProgressBar progressBar, String prodIdent, Integer albumId, String caption, Bitmap bitmap, PhotoPostUploaderTaskHelper helper, Map<String, Tag> tags, Integer tempPostId, Post oldPost) {
        mContext = context;
        this.prodIdent = prodIdent;
        mAlbumId = albumId;
        mCaptionText = caption;
        mUploadBitmap = bitmap;
        mProgressBar = progressBar;
        mPostViewHelper = helper;
        Gson gson = new Gson();
        // Only the tag values are serialized, as a JSON array; missing or empty tags are sent as
        // an empty string.
        if (tags != null && !tags.isEmpty()) {
            mTags = gson.toJson(tags.values());
        } else {
            mTags = "";
        }
        mTempPostId = tempPostId;
        mOldPost = oldPost;
    }

    @Override
    protected void onPreExecute() {
        return;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The timestamp in the name gives each upload its own cache file.
        String fileName = "image" + System.currentTimeMillis() + ".png";
        File file = new File(mContext.getCacheDir(), fileName);

        mImageFileToUpload = BitmapUtil.saveBitmapToPngFile(mUploadBitmap, file);
        if (mImageFileToUpload == null) {
            // Nothing can be sent without the file; onPostExecute shows the upload as failed.
            return null;
        }

        // The bundle is built after the file is saved because createBundle reads
        // mImageFileToUpload's path.
        mPhotoPostCallback = new PhotoPostCallback(mContext, createBundle(), mPostViewHelper, mUploadBitmap, mTempPostId, mOldPost);

        // RestClient reports the server's answer to mPhotoPostCallback, not to this task.
        RestClient client = new RestClient(mPhotoPostCallback);
        // Missing session data is sent as an empty string.
        String sessionData = SessionState.getInstance(mContext).getData();
        client.requestAsync(PhotoApi.class, "uploadPhotoCard",
                sessionData == null ? "" : sessionData,
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(prodIdent)),
                mAlbumId,
                MultipartBody.Part.createFormData("image", mImageFileToUpload != null ? mImageFileToUpload.getName() : "", new FileRequestBodyWithProgress(mImageFileToUpload, "image/*", progressListener)),
                RequestBody.create(MediaType.parse("text/plain"), !TextUtils.isEmpty(mCaptionText) ? mCaptionText : ""),
                RequestBody.create(MediaType.parse("text/plain"), mTags));

        // Returns as soon as the request is queued, so onPostExecute does not wait for the upload.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Only a failed PNG write is reported here; request outcomes go through PhotoPostCallback.
        if (mImageFileToUpload == null) {
            mPostViewHelper.handleError(false);
        }
    }

    FileRequestBodyWithProgress.UploadCallback progressListener = new FileRequestBodyWithProgress.UploadCallback() {
        @Override
        public void onProgressUpdate(int percentage) {
            if (mProgressBar != null) {
                // The bar leaves indeterminate mode on the first progress report so that the
                // percentage shows.
                if (mProgressBar.isIndeterminate()) {
                    mProgressBar.setIndeterminate(false);
                }
                mProgressBar.setProgress(percentage);
            }
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError() {
        }
    };

    /**
     * Call only after the PNG is saved, since this reads mImageFileToUpload's path; putInt also
     * unboxes mAlbumId, so that must not be null.
     */
    public Bundle createBundle() {
        Bundle bundle = new Bundle();

        bundle.putString(CAPTION, mCaptionText);

        bundle.putString(PROD_IDENT, prodIdent);
        bundle.putInt(ALBUM_ID, mAlbumId);
        bundle.putString(FILE_PATH, mImageFileToUpload.getAbsolutePath());
        bundle.putParcelable(BITMAP_TO_UPLOAD, mUploadBitmap);

        return bundle;
    }

    /**
     * Turns the request result into helper calls: success shows the returned post and updates the
     * feed cache, while failures show a toast and report an error.
     */
    private static class PhotoPostCallback implements RestClient.RestCallback {
        private Bitmap mBitmap;
        private Bundle backupBundle;
        private Context context;
        private PhotoPostUploaderTaskHelper mPostViewHelper;
        private Integer mTempPostId;
        private Post mOldPost;


        private PhotoPostCallback(Context context, Bundle backupBundle, PhotoPostUploaderTaskHelper helper, Bitmap bitmap, Integer tempPostId, Post oldPost) {
            // The application context is kept rather than the one passed in, so the callback holds
            // no activity.
            this.context = context.getApplicationContext();
            this.backupBundle = backupBundle;
            mPostViewHelper = helper;
            mBitmap = bitmap;
            mTempPostId = tempPostId;
            mOldPost = oldPost;
        }

        @Override
        public void onSuccess(Response response) {
            // A reply without a body shows a generic error toast and makes no helper call.
            if (response.body()!= null) {
                Post post = (Post) response.body();
                // The returned post is marked with card type comment before it is tracked, shown
                // and cached.
                post.setCardType("comment");
                FeedUtil.trackCreatedPost(post.getId());
                // The bitmap is recycled here, and after this it must not be drawn.
                mBitmap.recycle();
                // handleError receives true on success and false on each failure path.
                mPostViewHelper.handleError(true);
                mPostViewHelper.loadImage(post);
                if (context != null) {
                    FeedUtil.updateFeedCache(context.getApplicationContext(), post);
                }
                // The temporary post id is dropped from PhotoUtil's list once the server has
                // returned the post.
                PhotoUtil.removePhotoPostTempIdFromList(mTempPostId);

            } else {
                ToastUtil.showToastBottom(context, R.string.ERROR);
            }
        }

        @Override
        public void onFailure(Response response) {
            // A server error shows its HTTP message before the shared error path runs.
            ToastUtil.showToastBottom(context, response.message());
            onFailure();
        }

        @Override
        public void onFailure(Throwable t) {
            onFailure();
        }

        private void onFailure() {
            mPostViewHelper.handleError(false);
        }

    }
}
