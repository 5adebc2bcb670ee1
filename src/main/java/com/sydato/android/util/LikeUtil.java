/*
 * Toggles the current user's like on a feed posting, a feed photo or an album photo through one
 * asynchronous REST request. After success it updates the views, the model objects and the local
 * caches to the new state. The liked state is read from the per-user LikeCache before the request
 * and written back after a successful one. Photo like counts are also kept in an AlbumPhotoCache
 * per album, which the count helpers read and write. When the user is not logged in, or an SSO
 * request returns 401 or 403, a login activity is started for a result, and an observer registered
 * on the hosting ObservableActivity retries the like once login succeeds.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.cache.AlbumPhotoCache;
import com.sydato.android.cache.LikeCache;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.LikeUpdatedEvent;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.LikeApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.model.NaturalKey;
import com.sydato.android.rest.payload.LikePayload;
import com.sydato.android.rest.util.ModelUtil;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

public class LikeUtil {

    /**
     * Request codes passed to the login activities: postings use the first and photos the second,
     * and the observer from attachObserver retries only for these two.
     */
    public static final int LOGIN_REQUEST_CODE_LIKE_POST = 11;
    public static final int LOGIN_REQUEST_CODE_LIKE_PHOTO = 12;

    /**
     * Convenience form that derives the content type from the object itself and also uses the
     * object as the card that is refreshed in the feed cache afterwards.
     */
    public static void like(final View clickView, final Object likeObject, final ImageView heartView, final TextView likeText, final boolean isPhotoCommentView) {
        like(clickView, likeObject, NaturalKey.getContentTypeForObject(likeObject), heartView, likeText, likeObject, isPhotoCommentView);
    }

    /**
     * Returns without doing anything unless the view, object and content type are non-null and the
     * object is a Posting, Photo or AlbumPhoto. It also does nothing unless the clicked view or
     * its direct parent has an ObservableActivity as context. Whether to like or unlike is decided
     * from the local like cache, not from the view, so a missing cache always sends a like. card
     * is the feed item passed to FeedUtil.updateFeedCache after success and may differ from
     * likeObject.
     */
    public static void like(final View clickView, final Object likeObject, final NaturalKey.ContentType contentType, final ImageView heartView, final TextView likeText, final Object card, final boolean isPhotoCommentView) {
        if (clickView != null && likeObject != null && contentType != null && (likeObject instanceof Posting || likeObject instanceof Photo || likeObject instanceof AlbumPhoto)) {
            final Context context = getObservableActivityContext(clickView);
            if (context != null) {
                // SSO clients skip the local login check and rely on the server answering 401 or
                // 403 instead, which is handled in onFailure below.
                if (AccountUtil.isSSOClient(context) || SessionState.getInstance(context).isUserLoggedIn()) {

                    // Disabled until the request ends, so repeated taps cannot send overlapping
                    // like and unlike requests.
                    clickView.setEnabled(false);

                    LikeCache likeCacheForCurrentUser = LikeCache.getLikeCacheForCurrentUser(context);
                    boolean liked = false;
                    if (likeCacheForCurrentUser != null) {
                        // A Post carrying a photo is looked up by its photo, the same key that the
                        // success path writes for it.
                        liked = (likeObject instanceof Post && ((Post)likeObject).getPhoto() != null) ? likeCacheForCurrentUser.isLiked(((Post)likeObject).getPhoto()) : likeCacheForCurrentUser.isLiked(likeObject);
                    }

                    // Captured before the request so the callback can decide whether the caches
                    // may be written; an id of -1 skips all cache writes.
                    final int objectId = ModelUtil.getIdForObject(likeObject);
                    final boolean isLiking = !liked;
                    // Session data sent as the first request argument; a null value is replaced
                    // before sending.
                    final String data = SessionState.getInstance(context).getData();

                    final RestClient client = new RestClient(LikePayload.class);
                    client.setCallback(new RestClient.RestCallback() {
                        @Override
                        public void onSuccess(Response<Object> response) {
                            // A response without a body counts as an error: a toast is shown and
                            // no view, model or cache is touched.
                            if (response.body() != null) {
                                Photo photo = null;
                                Posting posting = null;
                                AlbumPhoto albumPhoto = null;

                                // Sorts the object into posting or albumPhoto, never both. photo
                                // is set for a bare Photo or for a Post that carries one, so a
                                // photo post fills both posting and photo.
                                if (likeObject instanceof Posting) {
                                    if (likeObject instanceof Post && ((Post) likeObject).getPhoto() != null) {
                                        photo = ((Post) likeObject).getPhoto();
                                    }

                                    posting = (Posting) likeObject;
                                } else if (likeObject instanceof Photo) {
                                    photo = (Photo) likeObject;
                                } else if (likeObject instanceof AlbumPhoto) {
                                    albumPhoto = (AlbumPhoto)likeObject;
                                }

                                // The new count is the old count moved by one and floored at zero.
                                // For example, 3 becomes 4 on a like, and 0 stays 0 on an unlike.
                                // For a Photo the old count comes from the album photo cache when
                                // an entry exists.
                                int likeCount = getLikeCount(context, likeObject);
                                likeCount += isLiking ? 1 : -1;
                                if (likeCount < 0) {
                                    likeCount = 0;
                                }
                                if (likeText != null) {
                                    setLikeCount(likeText, likeCount);
                                }

                                if (heartView != null) {
                                    if (posting != null) {
                                        // Posting hearts use the tinted feed drawable, colored
                                        // primary when liked and secondary when unliked.
                                        heartView.setImageDrawable(DrawableUtil.tint(context, R.drawable.ic_feed_heart, isLiking ? R.color.card_icon_primary : R.color.card_icon_secondary));

                                        if (photo != null) {
                                            photo.setLikeCount(likeCount);
                                            // Flips the Boolean liked tag only when one was set,
                                            // for example by updateHeartDrawable; views without a
                                            // tag keep none.
                                            Object tag = heartView.getTag();
                                            if (tag != null && tag instanceof Boolean) {
                                                tag = !((Boolean) tag);
                                                heartView.setTag(tag);
                                            }
                                        }

                                        posting.setLikeCount(likeCount);

                                        // Notifies feed listeners so other views of the same
                                        // posting can redraw, then records the like for tracking
                                        // with the new count.
                                        EventBus.getDefault().post(new FeedEvent(posting, FeedEvent.EventType.UPDATED_POST));
                                        FeedUtil.trackCardLike(posting.getCardType(), posting.getId(), likeCount);

                                    } else if (posting == null && (photo != null || albumPhoto != null)) {
                                        if (photo != null) {
                                            photo.setLikeCount(likeCount);
                                        } else {
                                            albumPhoto.setLikeCount(likeCount);
                                        }

                                        // the heart tag holds the liked state; it is flipped after a successful request
                                        boolean likedTag = false;
                                        Object tag = heartView.getTag();
                                        if (tag != null && tag instanceof Boolean) {
                                            likedTag = !((Boolean)tag);
                                            heartView.setTag(likedTag);
                                        }

                                        // Photo comment views use the tinted feed heart, like
                                        // postings. Other photo views show the light filled or
                                        // empty heart chosen from the flipped tag, so an untagged
                                        // view shows the empty heart here.
                                        if (isPhotoCommentView) {
                                            heartView.setImageDrawable(DrawableUtil.tint(context, R.drawable.ic_feed_heart, isLiking ? R.color.card_icon_primary : R.color.card_icon_secondary));
                                        } else {
                                            heartView.setImageDrawable(context.getResources().getDrawable(likedTag ? R.drawable.ic_heart_light : R.drawable.ic_heart_empty_light));
                                        }
                                    }
                                }

                                // The like cache and album photo cache are written only for
                                // objects with a usable id, and only after the server accepted the
                                // request.
                                if (objectId != -1) {
                                    // A post that carries a photo keeps its liked state in the
                                    // photo's entry, where it is read.
                                    updateLikeCache(context, photo != null ? photo : likeObject, isLiking);

                                    // Mirrors the new count and liked flag into the photo's album
                                    // cache, creating an entry from the Photo when none exists, so
                                    // later getLikeCount calls see the updated count. A bare
                                    // AlbumPhoto is written back as it stands.
                                    if (photo != null || albumPhoto != null) {
                                        AlbumPhotoCache cache = null;

                                        if (photo != null) {
                                            cache = new AlbumPhotoCache(context, photo.getAlbumId());
                                            albumPhoto = cache != null ? cache.getPhoto(photo.getId()) : null;
                                            if (albumPhoto == null) {
                                                albumPhoto = new AlbumPhoto(photo);
                                            }

                                            albumPhoto.setLikeCount(likeCount);
                                            albumPhoto.setIsLiked(isLiking);
                                        } else if (albumPhoto != null) {
                                            cache = new AlbumPhotoCache(context, albumPhoto.getAlbumId());
                                        }

                                        if (cache != null) {
                                            cache.write(albumPhoto);
                                            cache.close();
                                        }
                                    }
                                }

                                // Persists the card passed in, which may have been changed in
                                // place above, then broadcasts a generic like update.
                                FeedUtil.updateFeedCache(context, card);

                                EventBus.getDefault().post(new LikeUpdatedEvent());

                                // Re-enabled only after every update, so a new tap reads the
                                // freshly written like cache.
                                clickView.setEnabled(true);
                            } else {
                                ToastUtil.showToastBottom(context, R.string.ERROR);
                                clickView.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Response<Object> response) {
                            // An SSO session rejected with 401 or 403 registers a retry observer
                            // and opens SSO login; the generic failure handling below still runs
                            // in that case.
                            if (response != null && (response.code() == 403 || response.code() == 401) && AccountUtil.isSSOClient(context)) {
                                attachObserver(likeObject, clickView, heartView, likeText, contentType, card);
                                SSOLoginActivity.startForResult((Activity) context, likeObject instanceof Posting ? LOGIN_REQUEST_CODE_LIKE_POST : LOGIN_REQUEST_CODE_LIKE_PHOTO);
                            }

                            // Runs for every failed response, reporting its message through the
                            // client before the view is re-enabled.
                            client.onApiCallFailure(context, response.message());
                            clickView.setEnabled(true);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // Failures that carry no response report only the throwable's message
                            // and re-enable the view.
                            client.onApiCallFailure(context, throwable.getLocalizedMessage());
                            clickView.setEnabled(true);
                        }
                    });

                    // Sends the request asynchronously with session data, device id and a payload
                    // holding the object id, the content type and the like-or-unlike flag.
                    client.requestAsync(LikeApi.class, "like", new Object[]{data == null ? "" : data, DeviceUtil.getDeviceId(context), new LikePayload(objectId, contentType, isLiking)});
                } else {
                    // Users who are not logged in get a dialog. Choosing log in registers the
                    // retry observer before starting login for a result, and cancel leaves
                    // everything unchanged.
                    new AlertDialog.Builder(context).setMessage(context.getResources().getString(likeObject instanceof Posting ? R.string.LOGIN_TO_LIKE_POST : R.string.LOGIN_TO_LIKE_PHOTO))
                            .setPositiveButton(R.string.LOG_IN
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            attachObserver(likeObject, clickView, heartView, likeText, contentType, card);
                                            LoginActivity.startForResult((Activity) context, likeObject instanceof Posting ? LOGIN_REQUEST_CODE_LIKE_POST : LOGIN_REQUEST_CODE_LIKE_PHOTO);
                                        }
                                    })
                            .setNegativeButton(R.string.CANCEL, null).show();
                }
            }
        }
    }

    /**
     * Shows the cached count for a feed photo when the album photo cache has one; otherwise it
     * seeds the cache with the given count and shows that. For example, if the cache holds 5 and 3
     * is passed, 5 is shown and the cache is left alone.
     */
    public static void setLikeCount(TextView textView, Photo photo, int likeCount) {
        if (textView != null && photo != null) {
            int photoLikeCount = getLikeCountForPhoto(textView.getContext(), photo);
            if (photoLikeCount == -1) {
                updateLikeCountForPhoto(textView.getContext(), photo, likeCount);
            }

            setLikeCount(textView, photoLikeCount != -1 ? photoLikeCount : likeCount);
        }
    }

    /**
     * Zero or negative counts show the plain like label. Positive counts use the plural resource
     * with the count as its format argument.
     */
    public static void setLikeCount(TextView textView, int likeCount) {
        if (textView != null) {
            if (likeCount <= 0) {
                textView.setText(textView.getResources().getString(R.string.LIKE));
            } else {
                textView.setText(textView.getResources().getQuantityString(R.plurals.LIKES, likeCount, likeCount));
            }
        }
    }

    /**
     * Reads the liked state from the like cache for the object itself, without the photo-post
     * lookup used in isLiked. It stores the result as the Boolean tag that the like callback later
     * flips.
     */
    public static void updateHeartDrawable(ImageView view, Object likeObject) {
        if (view != null && likeObject != null) {
            LikeCache likeCache = LikeCache.getLikeCacheForCurrentUser(view.getContext());
            boolean liked = false;
            if (likeCache != null) {
                liked = likeCache.isLiked(likeObject);
            }

            view.setImageDrawable(view.getResources().getDrawable(liked ? R.drawable.ic_heart_light : R.drawable.ic_heart_empty_light));
            view.setTag(liked);
        }
    }

    /**
     * Same drawable and tag as above, for a state the caller already knows.
     */
    public static void updateHeartDrawable(ImageView view, boolean liked) {
        if (view != null) {
            view.setImageDrawable(view.getResources().getDrawable(liked ? R.drawable.ic_heart_light : R.drawable.ic_heart_empty_light));
            view.setTag(liked);
        }
    }

    /**
     * Returns false when the context, object or cache is missing; a Post carrying a photo answers
     * with its photo's liked state.
     */
    public static boolean isLiked(Context context, Object likeObject) {
        if (context != null && likeObject != null) {
            LikeCache likeCache = LikeCache.getLikeCacheForCurrentUser(context);
            if (likeCache != null) {
                return likeObject instanceof Post && ((Post) likeObject).getPhoto() != null ? likeCache.isLiked(((Post) likeObject).getPhoto()) : likeCache.isLiked(likeObject);
            }
        }

        return false;
    }

    /**
     * Count before the request for the three kinds accepted by like; any other object counts as 0.
     */
    private static int getLikeCount(Context context, Object likeObject) {
        int likeCount = 0;
        if (likeObject instanceof Posting) {
            likeCount = ((Posting)likeObject).getLikeCount();
        } else if (likeObject instanceof Photo) {
            // Feed photos keep their count in the album photo cache; a photo missing from that
            // cache counts what the server sent with it.
            likeCount = getLikeCountForPhoto(context, (Photo)likeObject);
            if (likeCount == -1) {
                likeCount = ((Photo) likeObject).getLikeCount();
            }
        } else if (likeObject instanceof AlbumPhoto) {
            likeCount = ((AlbumPhoto)likeObject).getLikeCount();
        }

        return likeCount;
    }

    /**
     * A null photo passes -1 for both the album and photo id.
     */
    public static int getLikeCountForPhoto(Context context, Photo photo) {
        return getLikeCountForPhoto(context, photo != null ? photo.getAlbumId() : -1, photo != null ? photo.getId() : -1);
    }

    /**
     * Opens the album's cache for a single lookup and closes it again before returning.
     */
    public static int getLikeCountForPhoto(Context context, int albumId, int photoId) {
        int likeCount = -1;
        AlbumPhotoCache cache = new AlbumPhotoCache(context, albumId);
        if (cache != null) {
            AlbumPhoto albumPhoto = cache.getPhoto(photoId);
            if (albumPhoto != null) {
                likeCount = albumPhoto.getLikeCount();
            }

            cache.close();
        }

        // Returns -1 when the photo is not cached, which setLikeCount(TextView, Photo, int) checks
        // for.
        return likeCount;
    }

    /**
     * Creates or overwrites the cached entry with the given count, building it from the Photo when
     * the album cache has none; a null photo is ignored.
     */
    public static void updateLikeCountForPhoto(Context context, Photo photo, int likeCount) {
        if (photo != null) {
            AlbumPhotoCache cache = new AlbumPhotoCache(context, photo.getAlbumId());
            if (cache != null) {
                AlbumPhoto albumPhoto = cache.getPhoto(photo.getId());
                if (albumPhoto == null) {
                    albumPhoto = new AlbumPhoto(photo);
                }

                albumPhoto.setLikeCount(likeCount);
                cache.write(albumPhoto);
                cache.close();
            }
        }
    }

    /**
     * Registers a one-shot observer on the hosting activity. The next activity result of any kind
     * unregisters it, and only an OK result for one of the two login request codes replays the
     * like with the same arguments. The replay re-reads the liked state from the cache and passes
     * false for isPhotoCommentView.
     */
    private static void attachObserver(final Object likeObject, final View clickView, final ImageView heartView, final TextView likeText, final NaturalKey.ContentType contentType, final Object card) {
        final Context context = getObservableActivityContext(clickView);
        if (clickView != null && context != null) {
            ActivityDelegate.Observer observer = new ActivityDelegate.Observer() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && (requestCode == LOGIN_REQUEST_CODE_LIKE_POST || requestCode == LOGIN_REQUEST_CODE_LIKE_PHOTO)) {
                        like(clickView, likeObject, contentType, heartView, likeText, card, false);
                    }

                    ((ObservableActivity)context).activityObservable.unregister(this);
                    return super.onActivityResult(requestCode, resultCode, data);
                }
            };
            ((ObservableActivity)context).activityObservable.register(observer);
        }
    }

    /**
     * Checks the view's own context first, then only its direct parent's; deeper ancestors are not
     * searched, and null is returned otherwise.
     */
    private static Context getObservableActivityContext(View view) {
        if (view != null) {
            if (view.getContext() instanceof ObservableActivity) {
                return view.getContext();
            } else if (view.getParent() != null && view.getParent() instanceof View
                    && ((View) view.getParent()).getContext() != null
                    && ((View) view.getParent()).getContext() instanceof ObservableActivity) {
                return ((View) view.getParent()).getContext();
            }
        }

        return null;
    }

    /**
     * Takes the existing Like entry for the object, or builds one from its content type and id,
     * sets the new state and writes it. Nothing happens without a cache for the current user.
     */
    private static void updateLikeCache(Context context, Object likeObject, boolean isLiked){
        LikeCache likeCache = LikeCache.getLikeCacheForCurrentUser(context);
        if (likeCache != null && likeObject != null) {
            Like like = likeCache.getLike(likeObject);
            if (like == null) {
                like = new Like();
                like.setContentType(NaturalKey.getContentTypeForObject(likeObject));
                like.setObjectId(ModelUtil.getIdForObject(likeObject));
            }
            like.setLiked(isLiked);
            likeCache.write(like);
        }
    }


}
