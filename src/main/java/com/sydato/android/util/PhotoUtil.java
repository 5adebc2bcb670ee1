/*
 * Photos reach ImageViews through Picasso, either directly or through a Target that shows the
 * bitmap, plays a zoom animation and then announces the updated post on the EventBus. Upload
 * bookkeeping is split between an ordered list of temporary post ids that holds no duplicates and
 * whose newest entry is read back, and a set of ids marked as uploading. Each of these is changed
 * only by its own add and remove calls. Deleting and reporting both confirm in a dialog, resolve a
 * photo id from a Post or an AlbumPhoto, and call PhotoApi asynchronously through RestClient. Only
 * deletion acts on the result: it posts a PhotoEvent or a FeedEvent and may close or navigate away
 * from the current screen.
 */
package com.sydato.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.SavePhotoUtil;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.PhotoEvent;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

/**
 * Static helpers for loading photos, tracking temp ids of photo posts being uploaded, and saving,
 * deleting and reporting photos. The lists are shared static state with no synchronization.
 */
public class PhotoUtil {

    /**
     * Keeps insertion order, so the last element is the most recently added id that has not been
     * removed; setPhotoPostTempId keeps entries unique.
     */
    private static List<Integer> mPhotoPostTempIdList = new ArrayList<>();
    /**
     * Holds ids marked as uploading; a HashSet ignores duplicate adds, so one remove clears an id
     * however many times it was added.
     */
    private static HashSet<Integer> mPhotoPostUploadProgressSet = new HashSet<>();

    /**
     * fit() waits until the ImageView is measured and resizes the image to its bounds, and
     * centerCrop() fills those bounds and crops the overflow; the solid placeholder colour shows
     * until the image arrives.
     */
    public static void loadPhoto(Context context, String url, int placeholderColor, final ImageView imageView) {
        Picasso.with(context)
                .load(url)
                .placeholder(new ColorDrawable(placeholderColor))
                .fit()
                .centerCrop()
                .into(imageView);
    }

    /**
     * Loads into a Target instead of the view so the bitmap can be applied by hand and animated;
     * the FeedEvent carrying post, tempPostId and oldPost is posted only after a successful load
     * and a finished animation.
     */
    public static void loadPhotoWithAnimation(final Context context, String url, int placeholderColor,
                                              final ImageView imageView, final Post post,
                                              final Integer tempPostId, final Post oldPost) {

        AtomicBoolean isFirstLoad = new AtomicBoolean(true);
        Picasso.with(context)
                .load(url)
                .noFade()
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Scale type and visibility are set here because Picasso's fit and
                        // centerCrop apply only when it loads directly into an ImageView.
                        imageView.setImageBitmap(bitmap);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setVisibility(View.VISIBLE);

                        Animation zoom = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
                        zoom.setAnimationListener(animationListener);
                        imageView.startAnimation(zoom);
                    }

                    // A failed load leaves the ImageView as it was and posts no FeedEvent.
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                    // Initialised when the Target is constructed, so it is ready before Picasso
                    // can call onBitmapLoaded.
                    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The Handler binds to the looper of the thread running the animation
                            // callback, and the 100 ms delay holds the event back until just after
                            // the animation has ended.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    EventBus.getDefault().post(new FeedEvent(post, FeedEvent.EventType.UPDATED_POST, tempPostId, oldPost));
                                }
                            }, 100L);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    };
                });
        isFirstLoad.set(false);
    }

    /**
     * Reads a float resource through TypedValue, resolving references, and passes it as the amount
     * by which ColorUtil.darken darkens the secondary icon colour.
     */
    public static int getDarkImageBackgroundColor(Context context) {
        TypedValue outValue = new TypedValue();
        context.getResources().getValue(R.dimen.image_placeholder_bgd_darken_amount, outValue, true);
        float darken_amount = outValue.getFloat();

        return ColorUtil.darken(context.getResources().getColor(R.color.app_bgd_icon_secondary), darken_amount);
    }

    public static void setPhotoPostTempId(Integer tempId) {
        // The condition reduces to adding tempId only when it is not already present: an empty
        // list always accepts it, and a non-empty list accepts it only if it does not contain it.
        if ((!mPhotoPostTempIdList.isEmpty() && !mPhotoPostTempIdList.contains(tempId))
            || mPhotoPostTempIdList.isEmpty()) {

            mPhotoPostTempIdList.add(tempId);
        }
    }

    public static void removePhotoPostTempIdFromList(Integer tempId) {
        if (mPhotoPostTempIdList != null && !mPhotoPostTempIdList.isEmpty()
            && mPhotoPostTempIdList.contains(tempId)) {

            // tempId is an Integer, so this calls remove(Object) and deletes the matching value;
            // passing a primitive int would instead remove by index.
            mPhotoPostTempIdList.remove(tempId);
        }
    }

    public static Integer getLastPhotoPostTempIdFromList() {
        // Returns -1 when no temp id is tracked; for example, after adding 5 and 8 and then
        // removing 8, it returns 5.
        return !mPhotoPostTempIdList.isEmpty() ? mPhotoPostTempIdList.get(mPhotoPostTempIdList.size() - 1) : -1;
    }

    public static void setIdToPhotoPostUploadProgressSet(Integer id) {
        mPhotoPostUploadProgressSet.add(id);
    }

    public static boolean isIdInPhotoPostUploadProgressSet(Integer id) {
        // True only for an id that has been added and not yet removed.
        return !mPhotoPostUploadProgressSet.isEmpty()
                && mPhotoPostUploadProgressSet.contains(id);
    }

    public static void removeIdFromPhotoPostUploadProgressSet(Integer id) {
        mPhotoPostUploadProgressSet.remove(id);
    }

    public static void downloadPhoto(Context context, final AlbumPhoto element, final Bitmap bitmap) {
        if (element != null) {
            // The file name is the segment after the last "/": a URL ending in "/albums/7/pic.jpg"
            // gives "pic.jpg". Trailing empty segments are dropped by split, so a URL ending in
            // "/" yields the segment before that slash.
            String[] photoUrl = element.getUrl().split("/"); // Extract file name from photo URL

            // Saves into the configured download folder directly under the external storage root;
            // a null element saves nothing.
            SavePhotoUtil.saveToSdCard(
                    context,
                    bitmap,
                    Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + context.getString(R.string.DOWNLOAD_PHOTO_FOLDER) + File.separator,
                    photoUrl[photoUrl.length - 1]
            );
        }
    }

    /**
     * Asks for confirmation, then deletes the photo of a Post or an AlbumPhoto. Any other object
     * type is sent with -1.
     */
    @SuppressLint("StringFormatInvalid")
    public static void deletePhoto(final Context context, final Object contentObject,
                                   final boolean finishCurrentView) {

        if (contentObject != null) {
            new AlertDialog.Builder(context)
                    .setMessage(context.getResources()
                            .getString(R.string.ALERT_DELETE_PHOTO,
                                    context.getResources().getString(R.string.PHOTO)))
                    .setPositiveButton(R.string.DELETE,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    final RestClient client = new RestClient(AlbumPhoto.class);

                                    // A Post without a photo, or any other object, has no
                                    // photo id, -1.
                                    int contentPhotoId = -1;
                                    // The photo id is found before the request is built because it
                                    // is the argument of the delete call.
                                    if (contentObject instanceof Post && ((Post)contentObject).getPhoto() != null) {
                                        contentPhotoId = ((Post)contentObject).getPhoto().getId();
                                    }
                                    else if (contentObject instanceof AlbumPhoto) {
                                        contentPhotoId = ((AlbumPhoto)contentObject).getId();
                                    }
                                    // Copied into a final local because contentPhotoId is
                                    // reassigned, and the anonymous callback can only capture a
                                    // variable that is never reassigned.
                                    final int photoId = contentPhotoId;

                                    client.setCallback(new RestClient.RestCallback() {
                                        @Override
                                        public void onSuccess(Response<Object> response) {
                                            int albumId = -1;

                                            // albumId stays -1 for a Post without a photo and for
                                            // any other type, and a value of -1 fails the albumId
                                            // > 0 check below.
                                            if (contentObject instanceof Post && ((Post)contentObject).getPhoto() != null) {
                                                albumId = ((Post)contentObject).getPhoto().getAlbumId();
                                            }
                                            else if (contentObject instanceof AlbumPhoto) {
                                                albumId = ((AlbumPhoto)contentObject).getAlbumId();
                                            }

                                            if (response.isSuccessful()) {
                                                ToastUtil.showToastBottom(context,
                                                        context.getResources()
                                                                .getString(R.string.CONFIRMATION_DELETE_PHOTO,
                                                                        context.getResources().getString(R.string.PHOTO)));
                                                // Only an AlbumPhoto whose album resolves to a guide
                                                // album with a non-empty URL gets the PhotoEvent and
                                                // the navigation. An AlbumPhoto that does not meet
                                                // this gets only the toast.
                                                if (contentObject instanceof AlbumPhoto && albumId > 0
                                                        && PhotoAlbumUtil.getGuideAlbum(context, albumId) != null
                                                        && !TextUtils.isEmpty(PhotoAlbumUtil.getGuideAlbum(context, albumId).getUrl())) {

                                                    EventBus.getDefault().post(new PhotoEvent(photoId, albumId, PhotoEvent.EventType.DELETED));

                                                    // When finishCurrentView is true, context must be an
                                                    // Activity, or this cast throws ClassCastException.
                                                    if (finishCurrentView) {
                                                        ((Activity) context).finish();
                                                    }
                                                    else {
                                                        String albumUrl = PhotoAlbumUtil.getGuideAlbum(context, albumId).getUrl();
                                                        // Otherwise the user is taken to the album's URL
                                                        // instead of closing the current screen.
                                                        UriLauncher.launch(albumUrl, context);
                                                    }
                                                }
                                                else if (contentObject instanceof Post) {
                                                    EventBus.getDefault().post(new FeedEvent(
                                                            (Post) contentObject, FeedEvent.EventType.DELETED)
                                                    );
                                                }
                                            }
                                            else {
                                                // A response that arrives but reports failure shows
                                                // a generic error; transport or API failures go to
                                                // the two onFailure methods instead.
                                                ToastUtil.showToastBottom(context, R.string.ERROR);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Response<Object> response) {
                                            client.onApiCallFailure(context, response.message());
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            client.onApiCallFailure(context, t.getLocalizedMessage());
                                        }
                                    });

                                    // A missing session token is sent as an empty string, not
                                    // null.
                                    String authToken = SessionState
                                            .getInstance(context)
                                            .getData();

                                    // PhotoApi's deletePhoto is invoked by name with the token and
                                    // photo id, so these arguments must match that method's
                                    // parameter list.
                                    client.requestAsync(PhotoApi.class, "deletePhoto",
                                            (authToken == null ? "" : authToken), photoId);
                                }
                            }).setNegativeButton(R.string.CANCEL, null).show();
        }
    }

    @SuppressLint("StringFormatInvalid")
    public static void reportPhoto(final Context context, final Object contentObject) {

        if (contentObject != null) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.CONFIRM)
                    .setMessage(context.getResources().getString(R.string.PHOTO_REPORT))
                    .setPositiveButton(R.string.CONFIRM_REPORT,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    final RestClient client = new RestClient(AlbumPhoto.class);

                                    int photoId = -1;

                                    // A Post without a photo, or any other object, leaves photoId
                                    // at -1, and that value is still sent.
                                    if (contentObject instanceof Post && ((Post)contentObject).getPhoto() != null) {
                                        photoId = ((Post)contentObject).getPhoto().getId();
                                    }
                                    else if (contentObject instanceof AlbumPhoto) {
                                        photoId = ((AlbumPhoto)contentObject).getId();
                                    }

                                    client.setCallback(new RestClient.RestCallback() {
                                        @Override
                                        public void onSuccess(Response<Object> response) {
                                            // This toast is shown for any response passed to
                                            // onSuccess; the response status is not read here.
                                            ToastUtil.showToastBottom(context, R.string.REPORTED_SUCCESSFULLY);
                                        }

                                        @Override
                                        public void onFailure(Response<Object> response) {
                                            client.onApiCallFailure(context, response.message());
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            client.onApiCallFailure(context, t.getLocalizedMessage());
                                        }
                                    });

                                    String productIdentifier = "";

                                    // Without a current guide, the product identifier is sent as
                                    // an empty string.
                                    if (GlobalsUtil.GUIDE != null) {
                                        productIdentifier = GlobalsUtil.GUIDE.getProductIdentifier();
                                    }

                                    client.requestAsync(PhotoApi.class, "reportPhoto", productIdentifier, photoId);
                                }
                            }).setNegativeButton(R.string.CANCEL, null).show();
        }
    }
}
