/*
 * Robolectric tests that drive the feed, post and comment screens, likes, check-ins, session
 * search and the feed's row and adapter classes against the test world kept in the world field.
 * Each test starts from a world that has opened guide 1 and signed in a user, and the world is
 * stopped afterwards. Screens are checked by polling AppWorld.waitFor until findText sees an
 * expected string in the view tree. card then climbs from that text to its card, so taps reach the
 * right like or comment control. Server state is sometimes changed first with direct HTTP calls to
 * world.server, authorized by the token its signIn returns.
 */
package com.sydato.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.AppWorld;
import com.sydato.android.R;
import com.sydato.android.app.activity.GuideModuleActivity;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.model.GuideParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The 4800dp tall screen gives lists room to lay out many rows at once, which the text searches
 * rely on because they only see views that exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4800dp")
public class FeedTest {

    /**
     * Set up fresh for every test and shared by all helpers; openFeed and the tests read its
     * context and server.
     */
    private AppWorld world;

    @Before
    public void setUp() throws Exception {
        // The guide is opened before signing in, so the sign-in happens with guide 1 already in
        // place.
        world = new AppWorld();
        world.openGuide();
        world.signIn("ann@example.com");
    }

    @After
    public void tearDown() throws Exception {
        // Stops the world after each test so the next one starts from its own setup.
        world.stop();
    }

    /**
     * Depth-first search for the first TextView whose text contains the given string, returning
     * null if none does; because it matches substrings, a part such as "are up" finds a longer
     * line.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // Children are searched in order and the first hit returns at once, so among several
        // matches the earliest in the tree wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens guide 1's feed through the module activity and waits for the seeded keynote post, so
     * callers get a feed whose cards have loaded.
     */
    private GuideModuleActivity openFeed() throws Exception {
        Intent intent = new Intent(world.context, GuideModuleActivity.class).putExtra("url", "gb://guide/1/feed");
        new GuideParams(1).setAsExtras(intent);
        final GuideModuleActivity feed = Robolectric.buildActivity(GuideModuleActivity.class, intent).setup().get();
        AppWorld.waitFor(() -> findText(feed.getWindow().getDecorView(), "Who is going to the keynote?") != null);
        return feed;
    }

    /**
     * The activity that the latest dialog shows in.
     */
    private static android.content.Context latestDialogsActivity() {
        // Dialog contexts may be wrappers, so base contexts are unwrapped until an Activity is
        // reached; tests compare that Activity with the screen expected to own the dialog.
        android.content.Context owner = org.robolectric.shadows.ShadowDialog.getLatestDialog().getContext();
        while (!(owner instanceof android.app.Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        return owner;
    }

    /**
     * The card that shows the text.
     */
    private static View card(View text) {
        // Climbs parents until the view's subtree holds a like container, which marks the card
        // root that holds the text.
        while (text.findViewById(R.id.feedCardLikeContainer) == null) {
            text = (View) text.getParent();
        }
        return text;
    }

    @Test
    public void aWrittenPostJoinsTheFeedAndIsLiked() throws Exception {
        final GuideModuleActivity feed = openFeed();
        assertNotNull(findText(feed.getWindow().getDecorView(), "Welcome"));

        CreatePostActivity write = Robolectric.buildActivity(CreatePostActivity.class).setup().get();
        ((EditText) write.findViewById(R.id.postText)).setText("Hello from row three");
        // The menu action submits the post; the test waits for the writing screen to finish before
        // looking for the post in the feed.
        shadowOf(write).clickMenuItem(R.id.create_post);
        AppWorld.waitFor(write::isFinishing);
        AppWorld.waitFor(() -> findText(feed.getWindow().getDecorView(), "Hello from row three") != null);

        // The card is found again on each poll below rather than reusing post, so the check stays
        // tied to the keynote card whichever row shows it after the like.
        View post = card(findText(feed.getWindow().getDecorView(), "Who is going to the keynote?"));
        post.findViewById(R.id.feedCardLikeContainer).performClick();
        AppWorld.waitFor(() -> "1 like".contentEquals(((TextView) card(findText(feed.getWindow().getDecorView(),
                "Who is going to the keynote?")).findViewById(R.id.feedCardHeartText)).getText()));
    }

    @Test
    public void aPostWithAPhotoIsLikedAndUnlikedAndARefusedLikeMayBeTriedAgain() throws Exception {
        // The Post is built from JSON rather than read from the screen, so its id matches the
        // server's posting while the like view comes from the shown card.
        final GuideModuleActivity feed = openFeed();
        // The seed's first post, the keynote question, is the server's posting 1001.
        final Post post = new com.google.gson.Gson().fromJson("{\"id\": 1001, \"photo\": {\"id\": 5, \"album\": 1}}", Post.class);
        final View like = card(findText(feed.getWindow().getDecorView(), "Who is going to the keynote?")).findViewById(R.id.feedCardLikeContainer);
        // The first call likes the post and the second, on the same liked post, unlikes it; each
        // waits until the stored liked state changes.
        com.sydato.android.util.LikeUtil.like(like, post, null, null, false);
        AppWorld.waitFor(() -> com.sydato.android.util.LikeUtil.isLiked(world.context, post));
        com.sydato.android.util.LikeUtil.like(like, post, null, null, false);
        AppWorld.waitFor(() -> !com.sydato.android.util.LikeUtil.isLiked(world.context, post));

        // A post id the server does not have is refused: the like view is disabled while the
        // request runs and enabled again afterwards, so the user can tap again.
        com.sydato.android.util.LikeUtil.like(like, new com.google.gson.Gson().fromJson("{\"id\": 999999}", Post.class), null, null, false);
        assertFalse(like.isEnabled());
        AppWorld.waitFor(like::isEnabled);
    }

    @Test
    public void theFeedKeptThroughARotationAnswersTheNewScreen() throws Exception {
        Intent intent = new Intent(world.context, GuideModuleActivity.class).putExtra("url", "gb://guide/1/feed");
        new GuideParams(1).setAsExtras(intent);
        // The controller is kept so the activity can be recreated like a rotation; after recreate,
        // controller.get() returns the new activity.
        final org.robolectric.android.controller.ActivityController<GuideModuleActivity> controller =
                Robolectric.buildActivity(GuideModuleActivity.class, intent).setup();
        AppWorld.waitFor(() -> findText(controller.get().getWindow().getDecorView(), "Who is going to the keynote?") != null);
        controller.recreate();

        // A log-in's result reaches the kept feed, which fetches the cards again.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(world.server.url() + "/api/comments/")
                .header("Authorization", "JWT " + world.server.signIn("ben@example.com"))
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"),
                        "{\"product_identifier\": \"demo-conf\", \"text\": \"Fresh from Ben\"}")).build()).execute().close();
        // onActivityResult is protected, so it is called by reflection on the recreated activity
        // with request code 11, RESULT_OK and no data.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, controller.get(), "onActivityResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 11),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, android.app.Activity.RESULT_OK),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, null));
        AppWorld.waitFor(() -> findText(controller.get().getWindow().getDecorView(), "Fresh from Ben") != null);

        // The copy dialog opens in the new screen.
        de.greenrobot.event.EventBus.getDefault().post(new com.sydato.android.messaging.event.FeedEvent(
                new Post(), com.sydato.android.messaging.event.FeedEvent.EventType.COPY));
        org.junit.Assert.assertSame(controller.get(), latestDialogsActivity());
    }

    @Test
    public void aCommentInASessionsDiscussionIsThereWhenItIsOpenedAgain() throws Exception {
        // The same intent is used for both screens below, so the second screen shows the same
        // discussion as the first.
        Intent discussion = com.sydato.android.feature.schedule.EventDetailsActivity.getIntent(world.context, 1, 102, 1);
        final android.app.Activity first = Robolectric.buildActivity(com.sydato.android.feature.schedule.EventDetailsActivity.class, discussion).setup().get();
        AppWorld.waitFor(() -> findText(first.getWindow().getDecorView(), "are up") != null);

        // Each comment is written for session tag 102 and must appear in the already open
        // discussion before the next is written.
        for (final String comment : new String[] {"Great demo", "Slides please"}) {
            CreatePostActivity write = Robolectric.buildActivity(CreatePostActivity.class,
                    new Intent(world.context, CreatePostActivity.class).putExtra("sessionTagId", 102L)).setup().get();
            ((EditText) write.findViewById(R.id.postText)).setText(comment);
            shadowOf(write).clickMenuItem(R.id.create_post);
            AppWorld.waitFor(() -> findText(first.getWindow().getDecorView(), comment) != null);
        }

        // A second discussion screen built from the same intent must show both comments once its
        // content has loaded.
        final android.app.Activity again = Robolectric.buildActivity(com.sydato.android.feature.schedule.EventDetailsActivity.class, discussion).setup().get();
        AppWorld.waitFor(() -> findText(again.getWindow().getDecorView(), "are up") != null);
        assertNotNull(findText(again.getWindow().getDecorView(), "Great demo"));
        assertNotNull(findText(again.getWindow().getDecorView(), "Slides please"));
    }

    @Test
    public void aUserWhoChecksInIsOnTheLatestCheckInsCardOnce() throws Exception {
        // Ben checks in through the server before the feed opens, so the card starts at one
        // person.
        okhttp3.Request benChecksIn = new okhttp3.Request.Builder().url(world.server.url() + "/api/guides/1/attendance/")
                .header("Authorization", "JWT " + world.server.signIn("ben@example.com"))
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), "{}")).build();
        new okhttp3.OkHttpClient().newCall(benChecksIn).execute().close();
        final GuideModuleActivity feed = openFeed();
        final View screen = feed.getWindow().getDecorView();
        AppWorld.waitFor(() -> findText(screen, "1 person checked in") != null);

        // Ann's check-in raises the count to two people.
        feed.findViewById(R.id.checkInCardButton).performClick();
        AppWorld.waitFor(() -> findText(screen, "2 people checked in") != null);
        // Running two seconds of delayed main-thread work and polling once more lets any later
        // refresh finish; the count must still read two, so Ann is not counted twice.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        AppWorld.waitFor(() -> true);
        assertNotNull(findText(screen, "2 people checked in"));
    }

    @Test
    public void aRefusedCheckInAsksAgainAndACheckInCardAsksInItsOwnScreen() throws Exception {
        final GuideModuleActivity feed = openFeed();
        // With the session data set to "nobody", the check-in is refused: the prompt is hidden
        // right after the tap and shown once the refusal arrives, with the card's subtitle text.
        com.sydato.android.persistence.SessionState.getInstance(world.context).setData("nobody");
        feed.findViewById(R.id.checkInCardButton).performClick();
        final View prompt = feed.findViewById(R.id.checkInText);
        assertEquals(View.GONE, prompt.getVisibility());
        AppWorld.waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(world.context.getString(R.string.CHECK_IN_CARD_SUBTITLE_TEXT),
                ((TextView) feed.findViewById(R.id.checkInConnectText)).getText().toString());

        // A second feed is opened and then the user signs out, so the newest activity is no longer
        // feed; the dialog raised by feed's button must still belong to feed.
        openFeed();
        com.sydato.android.util.AccountUtil.setCurrentUser(world.context, null);
        com.sydato.android.persistence.SessionState.getInstance(world.context).clearData();
        feed.findViewById(R.id.checkInCardButton).performClick();
        org.junit.Assert.assertSame(feed, latestDialogsActivity());
    }

    @Test
    public void theFeedShowsTheCardsTheServerComputesAndItsJoinTheFunCardAddsAPhoto() throws Exception {
        // Guide event 107 gets its dates in the guide's time zone and an alarm; the test waits
        // until a schedule sync-up is recorded, so the server knows the session before the feed
        // asks for its computed cards.
        com.sydato.android.guide.GuideEvent soon = com.sydato.android.persistence.Persistence.GUIDE_SESSION.get(1).getGuideEventDao().load(107L);
        soon.setDates(com.sydato.android.util.GlobalsUtil.GUIDE.getSummary().dateTimeZone);
        com.sydato.android.util.ScheduleUtil.setAlarm(0, soon,
                new com.sydato.android.persistence.migration.GuideGuideProvider(com.sydato.android.util.GlobalsUtil.GUIDE), world.context);
        AppWorld.waitFor(() -> new com.sydato.android.controller.sync.MyScheduleItemVersionManager().getLastSyncedUp(world.context) > 0);

        final GuideModuleActivity feed = openFeed();
        final View screen = feed.getWindow().getDecorView();
        // All four server-computed card headers must appear; each is waited for in turn.
        for (String header : new String[] {"Up next in My Schedule", "Popular session", "Few places left", "Popular photos"}) {
            AppWorld.waitFor(() -> findText(screen, header) != null);
        }
        // Tapping the photo card's prompt must start the chooser activity.
        findText(screen, "Add a photo to the guide's album").performClick();
        assertEquals(com.sydato.android.app.activity.ChooserActivity.class.getName(),
                shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCommentIsAddedToAPost() throws Exception {
        final GuideModuleActivity feed = openFeed();
        // Tapping a card's comment area starts the post detail activity, which is built from the
        // started intent.
        card(findText(feed.getWindow().getDecorView(), "Who is going to the keynote?"))
                .findViewById(R.id.feedCardCommentContainer).performClick();
        Intent detailIntent = shadowOf(feed).getNextStartedActivity();
        final PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, detailIntent).setup().get();
        ((EditText) detail.findViewById(R.id.commentInput)).setText("Me, front row");

        // Signed out, the comment waits for a log-in.
        com.sydato.android.util.AccountUtil.setCurrentUser(world.context, null);
        com.sydato.android.persistence.SessionState.getInstance(world.context).clearData();
        detail.findViewById(R.id.sendComment).performClick();
        AppWorld.confirmDialog();
        Intent logIn = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.sydato.android.app.activity.registration.SignUpForkActivity.class.getName(), logIn.getComponent().getClassName());
        world.signIn("ann@example.com");
        shadowOf(detail).receiveResult(logIn, android.app.Activity.RESULT_OK, null);
        AppWorld.waitFor(() -> findText(detail.getWindow().getDecorView(), "Me, front row") != null);
    }

    @Test
    public void aPhotoNotYetCachedShowsTheCountTheServerSent() {
        // A photo the app has not cached falls back to the count passed in, so 3 shows as "3
        // likes".
        TextView count = new TextView(world.context);
        com.sydato.android.feed.model.Photo photo = new com.google.gson.Gson().fromJson(
                "{\"id\": 999, \"album\": 1}", com.sydato.android.feed.model.Photo.class);
        com.sydato.android.util.LikeUtil.setLikeCount(count, photo, 3);
        assertEquals("3 likes", count.getText().toString());
    }

    @Test
    public void aSessionSearchMatchesItsTextAsWrittenAndOneThatFindsNothingEmptiesTheList() throws Exception {
        TagSessionActivity sessions = Robolectric.buildActivity(TagSessionActivity.class).setup().get();
        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) sessions.findViewById(R.id.tagSessionsRecyclerView);
        // The list is waited on until it holds more than one row, so a drop to one row after
        // searching comes from the filter.
        AppWorld.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        android.view.MenuItem search = ((android.support.v7.widget.Toolbar) sessions.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        android.support.v4.view.MenuItemCompat.expandActionView(search);
        android.widget.SearchView query = (android.widget.SearchView) search.getActionView();
        // Queries alternate with "Keynote", which shows one row, so each drop to zero comes from
        // the query just set.
        query.setQuery("Keynote", false);
        AppWorld.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // "Opening.Keynote" finds nothing, so the dot is matched as a dot, not as any character.
        query.setQuery("Opening.Keynote", false);
        AppWorld.waitFor(() -> list.getAdapter().getItemCount() == 0);
        query.setQuery("Keynote", false);
        AppWorld.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // "Keynote [" has an unclosed bracket that is not a valid regular expression; it must
        // empty the list rather than fail.
        query.setQuery("Keynote [", false);
        AppWorld.waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aTagsTitleWithDollarsAndBackslashesShowsAsWritten() {
        // In Java's regex replacement strings, "$1" means a group and a backslash escapes, so this
        // checks that the title is put in literally.
        assertEquals("Slides from Q$1 \\ 2 are up.", com.sydato.android.util.FeedUtil.replaceTags("Slides from <@schedule.session:102> are up.",
                java.util.Collections.singletonMap("<@schedule.session:102>", "Q$1 \\ 2")));
    }

    @Test
    public void aRowShowsOnlyWhatItsNewCardHas() throws Exception {
        final GuideModuleActivity feed = openFeed();
        android.widget.FrameLayout parent = new android.widget.FrameLayout(feed);
        com.google.gson.Gson gson = new com.google.gson.Gson();

        // A sponsor row that showed a link shows the next sponsor's text, with no link.
        android.support.v7.widget.RecyclerView.ViewHolder sponsorRow = com.sydato.android.feed.ui.ViewHolderSponsor.create(parent);
        com.sydato.android.feed.ui.ViewHolderSponsor.configure(sponsorRow, gson.fromJson(
                "{\"id\": 1004, \"name\": \"Acme\", \"title\": \"Meet Acme\", \"text\": \"Visit booth 12.\", \"url\": \"https://acme.example\"}",
                com.sydato.android.feed.model.card.Sponsor.class));
        // Initech has text but no title or url, so the bottom text stays visible and the link area
        // must lose the click listener from Acme's link.
        com.sydato.android.feed.ui.ViewHolderSponsor.configure(sponsorRow, gson.fromJson(
                "{\"id\": 1010, \"name\": \"Initech\", \"text\": \"Free coffee.\"}", com.sydato.android.feed.model.card.Sponsor.class));
        assertEquals(View.VISIBLE, sponsorRow.itemView.findViewById(R.id.feedCardTextBottom).getVisibility());
        assertFalse(sponsorRow.itemView.findViewById(R.id.feedCardImageLinkContainer).hasOnClickListeners());
        // Hooli has only a name, so the bottom text must be emptied rather than keep "Free
        // coffee.".
        com.sydato.android.feed.ui.ViewHolderSponsor.configure(sponsorRow, gson.fromJson("{\"id\": 1011, \"name\": \"Hooli\"}",
                com.sydato.android.feed.model.card.Sponsor.class));
        assertEquals("", ((TextView) sponsorRow.itemView.findViewById(R.id.feedCardTextBottom)).getText().toString());

        // A post row that showed a posted card takes no taps for a photo post still uploading.
        android.support.v7.widget.RecyclerView.ViewHolder postRow = com.sydato.android.feed.ui.ViewHolderPost.create(parent);
        com.sydato.android.feed.ui.ViewHolderPost.configure(postRow, gson.fromJson("{\"id\": 1001, \"text\": \"Hello\"}", Post.class));
        // A post with a local album id and bitmap but no server id stands for a photo still
        // uploading; once it is bound, neither the like area nor the row may keep the listeners
        // from the posted card.
        Post uploading = new Post();
        uploading.setLocalAlbumId(1);
        uploading.setLocalBitmap(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        com.sydato.android.feed.ui.FeedViewHelper.configureFeedCardFooter(postRow, uploading);
        assertFalse(postRow.itemView.findViewById(R.id.feedCardLikeContainer).hasOnClickListeners());
        assertFalse(postRow.itemView.hasOnClickListeners());

        // The first slot of a card of four photos opens the first photo.
        StringBuilder four = new StringBuilder("{\"photos\": [");
        // Builds a JSON list of photos 11 to 14, putting ", " before every entry after the first.
        for (int id = 11; id <= 14; id++) {
            four.append(id > 11 ? ", " : "").append("{\"id\": ").append(id).append(", \"album\": 1, \"created_at\": \"2027-03-10T12:00:00Z\", \"image\": {\"large\": \"https://photos.example/")
                    .append(id).append(".jpg\"}}");
        }
        android.support.v7.widget.RecyclerView.ViewHolder photosRow = com.sydato.android.feed.ui.ViewHolderPhotos.create(parent);
        com.sydato.android.feed.ui.ViewHolderPhotos.configure(photosRow, 6, gson.fromJson(four + "]}", com.sydato.android.feed.model.card.Photos.class));
        // The first image slot must open the gallery at photo 11, the first in the list.
        photosRow.itemView.findViewById(R.id.feedPhotoCardImage1).performClick();
        assertEquals(11, shadowOf(feed).getNextStartedActivity().getIntExtra(com.sydato.android.app.activity.photos.GalleryActivity.PHOTO_ID, 0));
    }

    @Test
    public void feedAndCommentListsTellTheRowsTheyInsertAndRemove() {
        // Inserted counts are added and removed counts subtracted, so told ends at the rows the
        // adapter reported as net change.
        final int[] told = {0};
        android.support.v7.widget.RecyclerView.AdapterDataObserver counter = new android.support.v7.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                told[0] -= itemCount;
            }
        };
        com.sydato.android.feed.ui.CommentsAdapter comments = new com.sydato.android.feed.ui.CommentsAdapter();
        comments.setAllItems(new java.util.ArrayList<com.sydato.android.feed.model.card.Comment>());
        // The observer is registered after the initial empty list is set, so only the later
        // changes are counted: 3 inserted and 2 removed gives 1, which must equal the row count.
        comments.registerAdapterDataObserver(counter);
        comments.addItems(java.util.Arrays.asList(new com.sydato.android.feed.model.card.Comment(), new com.sydato.android.feed.model.card.Comment(),
                new com.sydato.android.feed.model.card.Comment()), 0);
        comments.removeItemsInRange(1, 2);
        assertEquals(comments.getItemCount(), told[0]);

        told[0] = 0;
        // The adapter is built with true, the banner-shown case, and rows records the count after
        // the two initial posts, so the comparison uses only later changes.
        com.sydato.android.feed.ui.FeedItemAdapter<Post> cards = new com.sydato.android.feed.ui.FeedItemAdapter<>(world.context, true);
        cards.setAllItems(java.util.Arrays.asList(new Post(), new Post()));
        int rows = cards.getItemCount();
        cards.registerAdapterDataObserver(counter);
        // One row is inserted, then two, then two, one and one are removed: net 1 + 2 − 4 = −1, so
        // the row count must end one below rows.
        cards.addItem(new Post(), 1, rows);
        cards.addItems(java.util.Arrays.asList(new com.sydato.android.feed.FeedAdapterItem(new Post(), 1),
                new com.sydato.android.feed.FeedAdapterItem(new Post(), 1)), cards.getItemCount());
        cards.removeItemsInRange(1, 2);
        // With the banner shown, the last rows are removed by the positions they are shown at.
        cards.removeItemsInRange(cards.getItemCount() - 1, 1);
        cards.removeItem(cards.getItemCount() - 1);
        assertEquals(cards.getItemCount() - rows, told[0]);
    }

    @Test
    public void aPhotoPostKeepsItsBitmapHashCommentCountAndPhotoLikesThroughAParcel() {
        Post post = new com.google.gson.Gson().fromJson("{\"id\": 7, \"card_type\": \"comment\", \"card_hash\": \"comment7\", "
                + "\"sub_comment_count\": 4, \"photo\": {\"id\": 5, \"album\": 1, \"like_count\": 3}}", Post.class);
        post.setLocalAlbumId(1);
        post.setLocalBitmap(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        Parcel parcel = Parcel.obtain();
        post.writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 before reading, so reading starts where the write
        // began.
        parcel.setDataPosition(0);
        Post read = Post.CREATOR.createFromParcel(parcel);
        assertEquals(3, read.getLocalBitmap().getWidth());
        assertEquals("comment7", read.getCardHash());
        assertEquals(4, read.getCommentCount());
        // After writing to the parcel the source post must still report 4 comments.
        assertEquals(4, post.getCommentCount());
        assertEquals(3, read.getPhoto().getLikeCount());
    }
}
