/*
 * Gathers feed actions and helpers around static state: copying a card's text to the clipboard,
 * reporting and deleting posts through RestClient calls on FeedApi, sending analytics events,
 * turning tag markup into text and back, and opening the post detail screen. Several methods read
 * GlobalsUtil.GUIDE, GUIDE_ID and GUIDE_OWNER_ID, so the guide has to be set with
 * GlobalsUtil.setGuide before they run. A static list of schedule session ids and a
 * limited-session flag live here and are shared by every caller until cleared. Deletion runs only
 * after the user confirms a dialog, and a successful delete is announced as a FeedEvent on the
 * default EventBus.
 */
package com.sydato.android.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;

import com.sydato.android.R;
import com.sydato.android.cache.FeedCache;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.feed.PostDetailActivity;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Sponsor;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.persistence.GuideOptionPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.rest.payload.ReportPayload;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

public class FeedUtil {

    /**
     * Tag for every Log.d call here, so feed tracking lines can be filtered together.
     */
    private static String FEED_TRACKING_LOG_TAG = "FEED TRACKING";

    /**
     * Shared by all callers for the life of the process; filled by setMyScheduleSessionIds and
     * addMyScheduleSessionId and emptied only by the remove methods.
     */
    private static List<Integer> mMyScheduleSessionIds = new ArrayList<Integer>();
    /**
     * Has no logic of its own; it holds whatever setIsLimitedSessionUpdated last stored, false at
     * start.
     */
    private static boolean mIsLimitedSessionUpdated = false;


    /**
     * Copies a card's text to the clipboard under a label made of the localized post or comment
     * word and the card id; a null card, or one matching none of the three branches, copies
     * nothing.
     */
    public static void copy(Context context, FeedCard feedCard) {
        if (feedCard != null) {
            // Checked first, so any card that is a Post takes this branch, and it is labeled with
            // the comment word when it is also a Comment.
            if (Post.class.isAssignableFrom(feedCard.getClass())) {
                Post post = (Post)feedCard;
                ClipboardUtil.copyText(
                        context,
                        String.format(
                                "%s %s",
                                context.getString(feedCard instanceof Comment ? R.string.COMMENT : R.string.POST),
                                post.getId()),
                        post.getText());
            } else if (feedCard instanceof AdminPost) {
                AdminPost adminPost = (AdminPost)feedCard;

                // Admin posts copy their title and message on two lines under the post label.
                ClipboardUtil.copyText(
                        context,
                        String.format(
                                "%s %s",
                                context.getString(R.string.POST),
                                adminPost.getId()),
                        String.format(
                                "%s\n%s",
                                adminPost.getTitle(),
                                adminPost.getMessage())
                );
            } else if (feedCard instanceof Sponsor) {
                Sponsor sponsor = (Sponsor)feedCard;

                // Sponsor text is name and text on two lines, plus the URL on a third line only
                // when it is non-empty; the label is the sponsor name, not an id.
                StringBuilder sb = new StringBuilder();
                sb.append(String.format(
                        "%s\n%s",
                        sponsor.getName(),
                        sponsor.getText()));
                if (!TextUtils.isEmpty(sponsor.getUrl())) {
                    sb.append(String.format(
                            "\n%s",
                            sponsor.getUrl()));
                }

                ClipboardUtil.copyText(
                        context,
                        sponsor.getName(),
                        sb.toString());
            }
        }
    }

    /**
     * Sends an asynchronous report for a post and shows a toast with the outcome; with a null post
     * the request still goes out with id -1. It reads GlobalsUtil.GUIDE for the product
     * identifier, so the guide must be set.
     */
    public static void reportPost(final Context context, final Post post) {

        int id = post != null ? post.getId() : -1;
        final RestClient client = new RestClient(Post.class);
        client.setCallback(
                new RestClient.RestCallback() {
                    @Override
                    public void onSuccess(Response<Object> response) {
                        // A response with an empty body counts as an error here, whatever its
                        // status.
                        if (response.body() != null) {
                            ToastUtil.showToastBottom(
                                    context,
                                    context.getResources().getString(R.string.REPORTED_SUCCESSFULLY)
                            );
                        } else  {
                            ToastUtil.showToastBottom(
                                    context,
                                    R.string.ERROR);
                        }
                    }

                    // Both failure paths hand their message to the client's shared failure
                    // handler.
                    @Override
                    public void onFailure(Response<Object> response) {
                        client.onApiCallFailure(context, response.message());
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        client.onApiCallFailure(context, t.getLocalizedMessage());
                    }
                });
        // The endpoint is named by string, so the method name and the order of device id, post id
        // and payload must match what FeedApi declares.
        client.requestAsync(FeedApi.class,
                "reportComment",
                DeviceUtil.getDeviceId(context),
                id,
                new ReportPayload(GlobalsUtil.GUIDE.getProductIdentifier()));
    }

    /**
     * Asks the user to confirm, then deletes the post on the server; a null post shows no dialog.
     * The dialog message gets the lowercased comment or post word.
     */
    @SuppressLint("StringFormatInvalid")
    public static void deletePost(final Context context, final Post post) {
        if (post != null) {
            new AlertDialog.Builder(context)
                    .setMessage(
                            context.getResources().getString(
                                    R.string.ALERT_DELETE_POSTING,
                                    context.getResources().getString(post instanceof Comment ? R.string.COMMENT : R.string.POST).toLowerCase()))
                    .setPositiveButton(
                            R.string.DELETE,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The client and callback are built inside the click handler,
                                    // so each confirmation sends its own request.
                                    final RestClient client = new RestClient(Post.class);
                                    int id = post.getId();
                                    client.setCallback(
                                            new RestClient.RestCallback() {
                                                @Override
                                                public void onSuccess(Response<Object> response) {
                                                    // Unlike reportPost, success here is judged by the
                                                    // HTTP status, not by the body.
                                                    if (response.isSuccessful()) {
                                                        // The post object itself is sent with the DELETED
                                                        // type, so listeners on the default EventBus can
                                                        // drop that card from their lists.
                                                        EventBus.getDefault().post(new FeedEvent(post, FeedEvent.EventType.DELETED));
                                                        ToastUtil.showToastBottom(
                                                                context,
                                                                context.getResources().getString(
                                                                        R.string.CONFIRMATION_DELETE_POSTING,
                                                                        context.getResources().getString(post instanceof Comment ? R.string.COMMENT : R.string.POST))
                                                        );
                                                    } else {
                                                        ToastUtil.showToastBottom(
                                                                context,
                                                                R.string.ERROR
                                                        );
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
                                    // A missing session string is sent as an empty string rather
                                    // than null.
                                    String sessionData = SessionState.getInstance(context).getData();
                                    client.requestAsync(FeedApi.class,
                                            "deletePost",
                                            sessionData != null ? sessionData : "", id
                                    );
                                }
                            })
                    .setNegativeButton(
                            R.string.CANCEL,
                            null
                    ).show();
        }
    }

    /**
     * Every tracking method builds its event through createTrackerEventCommon, so each event
     * carries guide_id and organization_id.
     */
    public static void trackFeedView() {
        AnalyticsTrackerUtil.trackEvent(createTrackerEventCommon("InteractFeedView").build());
    }

    public static void trackCreatedPost(int postId) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("post id=%s", postId));
        AnalyticsTrackerUtil.trackEvent(createTrackerEventCommon("InteractFeedPostCreated")
                .addProperty("post_id", postId)
                .build());
    }

    public static void trackCreatedComment(int postId, int commentId) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("post id=%s like comment id=%s", postId, commentId));
        AnalyticsTrackerUtil.trackEvent(createTrackerEventCommon("InteractFeedPostComment")
                .addProperty("post_id", postId)
                .addProperty("comment_id", commentId)
                .build());
    }

    /**
     * card_type is passed through as given, for example a name from getSessionCardType.
     */
    public static void trackCardLike(String card_type, int contentId, int likes) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("content id=%s like count=%s", contentId, likes));
        AnalyticsTrackerUtil.trackEvent(createTrackerEventCommon("InteractFeedCardLike")
                .addProperty("card_type", card_type )
                .addProperty("content_id", contentId)
                .addProperty("like_count", likes).build());
    }

    public static void trackCardInteraction(String cardType, AnalyticsTrackerUtil.FEED_INTERACTION_TYPE feedInteractionType) {
        AnalyticsTrackerUtil.trackEvent(createCardInteractionTrackerEventCommon(cardType, feedInteractionType).build());
    }

    /**
     * objId is added as the content_id property with whatever type the caller passes.
     */
    public static void trackCardInteraction(String cardType, AnalyticsTrackerUtil.FEED_INTERACTION_TYPE feedInteractionType, Object objId) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("content id=%s", objId));
        AnalyticsTrackerUtil.trackEvent(createCardInteractionTrackerEventCommon(cardType, feedInteractionType).addProperty("content_id", objId).build());
    }

    public static void trackRefresh(boolean networkRequestMade) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("network request made=%s", networkRequestMade));
        AnalyticsTrackerUtil.trackEvent(createTrackerEventCommon("InteractFeedRefresh")
                .addProperty("network_request_made", networkRequestMade)
                .build());
    }

    /**
     * The enum is turned into text through FEED_INTERACTION_TYPE_MAP; a type missing from the map
     * gives a null interaction_type.
     */
    private static TrackerEventBuilder createCardInteractionTrackerEventCommon(String cardType, AnalyticsTrackerUtil.FEED_INTERACTION_TYPE feedInteractionType) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("card type=%s interaction type=%s", cardType, AnalyticsTrackerUtil.FEED_INTERACTION_TYPE_MAP.get(feedInteractionType)));
        return createTrackerEventCommon("InteractFeedCardInteraction")
                .addProperty("card_type", cardType)
                .addProperty("interaction_type", AnalyticsTrackerUtil.FEED_INTERACTION_TYPE_MAP.get(feedInteractionType));
    }

    /**
     * Base builder for every feed event: sets the event name and adds guide_id and organization_id
     * from GlobalsUtil, which are -1 after GlobalsUtil.reset().
     */
    private static TrackerEventBuilder createTrackerEventCommon(String eventType) {
        Log.d(FEED_TRACKING_LOG_TAG, String.format("event name=%s guide id=%s org id=%s", eventType, GlobalsUtil.GUIDE_ID, GlobalsUtil.GUIDE_OWNER_ID));
        return new TrackerEventBuilder()
                .setEvent(eventType)
                .addProperty("guide_id", GlobalsUtil.GUIDE_ID)
                .addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID);
    }

    /**
     * Maps card types 9 to 12 to tracking names, for example 11 gives "my_schedule"; any other
     * value gives an empty string.
     */
    public static String getSessionCardType(int cardType) {
        String trackingCardType = "";
        switch(cardType) {
            case 9: trackingCardType = "upcoming_session"; break;
            case 10: trackingCardType = "most_popular_session"; break;
            case 11: trackingCardType = "my_schedule"; break;
            case 12: trackingCardType = "limited_space_session"; break;
        }
        return trackingCardType;
    }

    /**
     * False unless the persistence store exists, holds an entry for the current GUIDE_ID, and that
     * entry reports feed posting as disabled.
     */
    public static boolean isUserPostingDisabled() {
        GuideOptionPersistence persistence = (Persistence.GUIDE_OPTION_PERSISTENCE != null ? Persistence.GUIDE_OPTION_PERSISTENCE.get(GlobalsUtil.GUIDE_ID) : null);
        return persistence != null && persistence.feedPostingDisabled();
    }

    /**
     * Shows a one-button dialog with the guide name put into the blocking message; needs
     * GlobalsUtil.GUIDE to be set.
     */
    public static void displayBlockedUserMessage(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(String.format(context.getString(R.string.BLOCKING_USER_MESSAGE), GlobalsUtil.GUIDE.getName()))
                .setPositiveButton(
                        R.string.OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * Rejects null, empty and whitespace-only input: "  " has length 2 but trims to empty, so it
     * is invalid.
     */
    public static boolean isValidInputText(Editable editable) {
        return editable != null &&
                editable.length() > 0 &&
                !editable.toString().trim().isEmpty();
    }

    /**
     * Appends to the ids already held rather than replacing them and does not skip duplicates;
     * null or empty input changes nothing.
     */
    public static void setMyScheduleSessionIds(List<Integer> myScheduleSessionIds) {
        if (myScheduleSessionIds != null && !myScheduleSessionIds.isEmpty()) {
            mMyScheduleSessionIds.addAll(myScheduleSessionIds);
        }
    }

    public static void removeMyScheduleSessionId(Integer sessionId){
        if (mMyScheduleSessionIds != null && !mMyScheduleSessionIds.isEmpty() && mMyScheduleSessionIds.contains(sessionId)) {
            // sessionId is an Integer, so this calls remove(Object) and drops the first equal
            // value, not the element at that index: for [7, 3], removing 3 leaves [7].
            mMyScheduleSessionIds.remove(sessionId);
        }
    }

    public static void removeAllMyScheduleSessionIds() {
        if (mMyScheduleSessionIds != null && !mMyScheduleSessionIds.isEmpty()) {
            mMyScheduleSessionIds.clear();
        }
    }

    /**
     * Adds the id only if it is not already held, the session is found in the guide's database and
     * DateUtil.isInNextHour accepts its localized start time; otherwise nothing changes.
     */
    public static void addMyScheduleSessionId(Context context, Integer sessionId){
        if (mMyScheduleSessionIds != null && (mMyScheduleSessionIds.isEmpty() || !mMyScheduleSessionIds.contains(sessionId))) {

            // A missing guide or database leaves the DAO null, which ends the method without
            // adding.
            DaoSession daoSession = GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getDatabase(context) != null ? GlobalsUtil.GUIDE.getDatabase(context).getSession() : null;
            GuideEventDao guideEventDao = daoSession != null ? daoSession.getGuideEventDao() : null;
            if (guideEventDao != null && guideEventDao.queryBuilder() != null) {
                // greenDAO's unique() gives null when no session has this id.
                GuideEvent guideEvent = guideEventDao.queryBuilder().where(GuideEventDao.Properties.Id.eq(sessionId)).unique();
                if (guideEvent != null) {
                    if (DateUtil.isInNextHour(DateUtil.getLocalizedDate(context, guideEvent.getLocalStartTimeString()))) {
                        mMyScheduleSessionIds.add(sessionId);
                    }
                }
            }
        }
    }

    /**
     * Returns the shared list itself, so a caller's changes show up in every later read.
     */
    public static List<Integer> getMyScheduleSessionIds() {
        return mMyScheduleSessionIds;
    }

    public static void setIsLimitedSessionUpdated(boolean isUpdated) {
        mIsLimitedSessionUpdated = isUpdated;
    }

    public static boolean getIsLimitedSessionUpdated() {
        return mIsLimitedSessionUpdated;
    }

    /**
     * Writes a FeedCard to the feed cache opened for the guide's product identifier and then
     * closes it; newCardOrPost must not be null and GlobalsUtil.GUIDE must be set.
     */
    public static void updateFeedCache(Context context, Object newCardOrPost) {
        FeedCache feedCache = new FeedCache(context, GlobalsUtil.GUIDE.getProductIdentifier());
        if (feedCache != null && FeedCard.class.isAssignableFrom(newCardOrPost.getClass())) {
            feedCache.write(newCardOrPost);
            feedCache.close();
        }
    }

    /**
     * Maps each tag's markup to its backup title, so every known tag markup in the message is
     * swapped for that title.
     */
    public static String replaceTagsWithText(String message, List<Tag> tags) {
        Map<String, String> textMap = new HashMap<>();
        if (tags != null && !tags.isEmpty()) {
            for(Tag tag : tags) {
                textMap.put(tag.getTagRepresentation(), tag.getBackupTitle());
            }
        }
        return replaceTags(message, textMap);
    }

    /**
     * Builds the reverse map, backup title to tag markup, and hands it to replaceTags.
     */
    public static String replaceTextWithTags(String message, List<Tag> tags) {
        Map<String, String> tagMap = new HashMap<>();
        if (tags != null && !tags.isEmpty()) {
            for(Tag tag : tags) {
                tagMap.put(tag.getBackupTitle(), tag.getTagRepresentation());
            }
        }
        return replaceTags(message, tagMap);
    }

    public static String replaceTags(String message, Map<String, String> stringMap) {
        if (!TextUtils.isEmpty(message) && stringMap != null && !stringMap.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            // Matches "<@", a run without ':', a ':', then a run without '>', up to the first '>'.
            Pattern p = Pattern.compile("<@[^:]*:[^>]*>");
            Matcher m = p.matcher(message);
            while (m.find()) {
                if (!TextUtils.isEmpty(m.group()) && stringMap.containsKey(m.group())) {
                    // The replacement is quoted, so a '$' or '\' inside it stays literal text.
                    m.appendReplacement(sb, Matcher.quoteReplacement(stringMap.get(m.group())));
                }
            }
            // Copies the text after the last replaced match; without it the message would be cut
            // short.
            m.appendTail(sb);
            message = sb.toString();
        }
        return message;
    }

    /**
     * True only when the guide has at least one menu item whose purpose is "Guide feed"; a null
     * context, no guide or no such item gives false.
     */
    public static boolean isFeedEnabled(Context context) {
        boolean isFeedEnabled = false;
        if (context != null) {
            List<GuideMenuItem> menuItemList = GuideUtil.getMenuItemsWithPurpose(context, "Guide feed");
            if (menuItemList != null && !menuItemList.isEmpty()) {
                isFeedEnabled = true;
            }
        }
        return isFeedEnabled;
    }

    /**
     * Opens PostDetailActivity with the caller's class name, the card or album photo, the comment
     * flag and the current session id; an object of neither type adds no content extra.
     */
    public static void openPostDetail (Object obj, final Context context, boolean isPostingComment){
        Intent intent = new Intent(context, PostDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("callingActivity", context.getClass().getSimpleName());
        if(obj instanceof FeedCard) {
            bundle.putParcelable("feedCard",(FeedCard) obj);
        }else if (obj instanceof AlbumPhoto) {
            bundle.putParcelable("albumPhoto",(AlbumPhoto)obj);
        }
        bundle.putBoolean("isPostingComment", isPostingComment);
        bundle.putLong("sessionId", GlobalsUtil.CURRENT_SESSION_ID);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * True only for a post that has a photo with a non-empty URL.
     */
    public static boolean isPhotoPost(Post post) {
        return post != null && post.getPhoto() != null && !TextUtils.isEmpty(post.getPhoto().getUrl());
    }
}
