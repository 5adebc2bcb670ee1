/*
 * Robolectric tests for the guide container screen, the guides list, point-of-interest lists and
 * details, and folder menu cards, all driven through views, menus and the intents these screens
 * start. Every test gets a new AppWorld, has openGuide called on it before any screen is built,
 * and has stop called on it afterwards. The assertions expect guide 1 to have a Feed home item, an
 * Explore folder and a My Schedule and a Conversations module. Started activities are not run by
 * Robolectric, so each test takes the started intent from a shadow's queue and builds the next
 * screen from it itself.
 */
package com.sydato.android.app.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sydato.android.AppWorld;
import static com.sydato.android.AppWorld.findText;
import com.sydato.android.R;
import com.sydato.android.app.activity.GuideModuleActivity;
import com.sydato.android.app.activity.GuidesActivity;
import com.sydato.android.app.activity.PoiDetailsActivity;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.menuitem_card.FolderCardView;
import com.sydato.android.app.activity.menuitem_card.MenuItemCard;
import com.sydato.android.app.fragment.FolderFragment;
import com.sydato.android.app.fragment.PoiListFragment;
import com.sydato.android.feed.ui.FullFeedFragment;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.TodoItemWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * Holds the per-test context and test server; it is replaced in every setUp, so no test sees
     * another's instance.
     */
    private AppWorld world;

    @Before
    public void setUp() throws Exception {
        world = new AppWorld();
        // Runs before any test builds a screen, so every intent made from guideIntent refers to a
        // guide that is already loaded.
        world.openGuide();
    }

    @After
    public void tearDown() throws Exception {
        world.stop();
    }

    /**
     * Builds an explicit intent for the given screen with guide id 1 written as extras by
     * GuideParams; it takes the Robolectric application as context, so static helpers can use it
     * without the world.
     */
    private static Intent guideIntent(Class<?> screen) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        new GuideParams(1).setAsExtras(intent);
        return intent;
    }


    /**
     * Polls until a fragment is attached to R.id.content and then looks it up again; tests also
     * call this inside waitFor conditions, so one wait can nest another.
     */
    private static Fragment content(final ContainerActivity activity) throws Exception {
        AppWorld.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void theGuideOpensOnItsHomeItemAndItsMenuOpensModulesInPlaceOrOnTheirOwn() throws Exception {
        // setup() takes the activity through create, start and resume, so the menu and the first
        // content fragment are built before the checks.
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, guideIntent(ContainerActivity.class)).setup().get();
        // The side menu; its rows are found by their visible text, not by id.
        View menu = activity.findViewById(R.id.scroll_view);
        assertTrue(content(activity) instanceof FullFeedFragment);
        assertEquals("Feed", activity.getSupportActionBar().getTitle());

        // Explore opens in place: the content fragment is replaced by a FolderFragment, which may
        // happen after the click, hence the wait.
        findText(menu, "Explore").performClick();
        AppWorld.waitFor(() -> content(activity) instanceof FolderFragment);
        View folder = content(activity).getView();
        assertNotNull(findText(folder, "Espresso Bar"));
        assertNotNull(findText(folder, "Exhibitors"));

        // My Schedule opens a screen of its own; getNextStartedActivity removes the intent it
        // returns from the queue, so the next check reads only the Conversations intent.
        findText(menu, "My Schedule").performClick();
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("My Schedule", schedule.getStringExtra("title"));

        findText(menu, "Conversations").performClick();
        assertEquals(com.sydato.android.app.activity.messaging.MessagingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back from a module shown in place returns the content area to the home feed.
        activity.onBackPressed();
        AppWorld.waitFor(() -> content(activity) instanceof FullFeedFragment);
    }

    @Test
    public void theGuideScreenKeepsItsTitleWhenRecreatedAndGoesHomeWhenItsGuideIsOpenedAgain() throws Exception {
        // The controller is kept so the same screen can be recreated and handed new intents.
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, guideIntent(ContainerActivity.class)).setup();
        // Waits for the first content fragment so the Explore click is not handled before the home
        // item has been shown.
        content(controller.get());
        findText(controller.get().findViewById(R.id.scroll_view), "Explore").performClick();
        AppWorld.waitFor(() -> "Explore".equals(controller.get().getSupportActionBar().getTitle()));

        // Destroys the activity and builds a new one; the Explore title and folder must survive
        // this.
        controller.recreate();
        AppWorld.waitFor(() -> content(controller.get()) instanceof FolderFragment);
        assertEquals("Explore", controller.get().getSupportActionBar().getTitle());

        // goHome starts its activity from the application context, so the intent is read from the
        // application's shadow and then delivered to the existing screen with newIntent.
        ContainerActivity.goHome(world.context, 1);
        controller.newIntent(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppWorld.waitFor(() -> content(controller.get()) instanceof FullFeedFragment);
        assertEquals("Feed", controller.get().getSupportActionBar().getTitle());
    }

    @Test
    public void anotherGuideOpenedWhileAGuideIsOpenShowsInTheSameScreen() throws Exception {
        // Adds a second guide; the assertions below expect it to be guide 2, with a Sights home
        // item, a Lighthouse entry and a Festival Feed menu row.
        com.sydato.android.util.GuideSet.download(world.context, "harbour-fest");
        final ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, guideIntent(ContainerActivity.class)).setup();
        assertTrue(content(controller.get()) instanceof FullFeedFragment);

        // Starting guide 2 from the open screen starts an intent, which is captured and delivered
        // back to the same controller rather than building a second screen.
        ContainerActivity.start(controller.get(), 2);
        Intent other = shadowOf(controller.get()).getNextStartedActivity();
        // A device makes the screen again with the intent it was last given; Robolectric, with the
        // one its controller holds.
        org.robolectric.util.ReflectionHelpers.setField(controller, "intent", other);
        controller.newIntent(other);
        // Title, content and menu are all checked to come from guide 2, not from guide 1.
        AppWorld.waitFor(() -> "Sights".equals(controller.get().getSupportActionBar().getTitle()));
        assertNotNull(findText(content(controller.get()).getView(), "Lighthouse"));
        assertNotNull(findText(controller.get().findViewById(R.id.scroll_view), "Festival Feed"));
    }

    @Test
    public void closingTheGuidesSearchShowsTheGuidesOnTheDeviceAgain() throws Exception {
        GuidesActivity guides = Robolectric.buildActivity(GuidesActivity.class).setup().get();
        // The options menu is read through the shadow; its search item has the title Find guides.
        android.view.MenuItem search = shadowOf(guides).getOptionsMenu().findItem(R.id.search);
        assertEquals("Find guides", search.getTitle().toString());
        final android.widget.ListView list = (android.widget.ListView) guides.findViewById(R.id.guidesList);
        // Only the guide opened in setUp is on the device when the list is built.
        assertEquals(1, list.getCount());

        // Submitting a query that matches nothing empties the list, possibly later, hence the
        // wait; collapsing the search must bring the full list back at once, so the count after
        // collapsing is asserted without waiting.
        MenuItemCompat.expandActionView(search);
        ((android.widget.SearchView) search.getActionView()).setQuery("nothing like it", true);
        AppWorld.waitFor(() -> list.getCount() == 0);
        MenuItemCompat.collapseActionView(search);
        assertEquals(1, list.getCount());
    }

    @Test
    public void theGuidesMenuOffersLogInToASignedOutUserAndSettingsToASignedInOne() throws Exception {
        ActivityController<GuidesActivity> controller = Robolectric.buildActivity(GuidesActivity.class).setup();
        GuidesActivity guides = controller.get();
        // Signed out, only Log in shows; its click starts LoginActivity.
        assertTrue(shadowOf(guides).getOptionsMenu().findItem(R.id.menu_log_in).isVisible());
        assertFalse(shadowOf(guides).getOptionsMenu().findItem(R.id.menu_settings).isVisible());
        shadowOf(guides).clickMenuItem(R.id.menu_log_in);
        assertEquals(com.sydato.android.app.activity.registration.LoginActivity.class.getName(),
                shadowOf(guides).getNextStartedActivity().getComponent().getClassName());

        // After signing in, the pause and resume plus a main-looper idle give the activity the
        // chance to rebuild its menu before the visibilities are read again.
        world.signIn("ann@example.com");
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(shadowOf(guides).getOptionsMenu().findItem(R.id.menu_log_in).isVisible());
        assertTrue(shadowOf(guides).getOptionsMenu().findItem(R.id.menu_settings).isVisible());
        shadowOf(guides).clickMenuItem(R.id.menu_settings);
        assertEquals(com.sydato.android.app.activity.edit_settings.EditSettingsActivity.class.getName(),
                shadowOf(guides).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingGuideClosesItsScreenBeforeSettingItUp() {
        Intent intent = new Intent(world.context, ContainerActivity.class);
        // Guide 99 is not on the device.
        new GuideParams(99).setAsExtras(intent);
        // Only create() is run; the screen must already be finishing and must not have inflated
        // its menu view, so findViewById returns null.
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(null, activity.findViewById(R.id.scroll_view));
    }

    @Test
    public void aPointOfInterestGoesOnTheToDoListAndIsRated() throws Exception {
        // A list module of guide 1 filtered by the food category, titled Food.
        Intent list = guideIntent(GuideModuleActivity.class).putExtra("url", "gb://guide/1/list?category=food").putExtra("title", "Food");
        GuideModuleActivity lists = Robolectric.buildActivity(GuideModuleActivity.class, list).setup().get();
        Fragment fragment = lists.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(fragment instanceof PoiListFragment);
        android.widget.ListView rows = (android.widget.ListView) fragment.getView();
        // Guide 1 has two food points of interest.
        assertEquals(2, rows.getAdapter().getCount());
        // Clicks row 0 with item id 201; that id is the one later used for the to-do lookup, as
        // guide "1" and point "201".
        rows.performItemClick(null, 0, 201);
        Intent details = shadowOf(lists).getNextStartedActivity();
        assertEquals(PoiDetailsActivity.class.getName(), details.getComponent().getClassName());

        ActivityController<PoiDetailsActivity> controller = Robolectric.buildActivity(PoiDetailsActivity.class, details).setup();
        PoiDetailsActivity poi = controller.get();
        View toDo = findText(poi.getWindow().getDecorView(), "Add to my to-do list");
        ((View) toDo.getParent()).performClick();
        clickDialogButton(poi, "POI_DIALOG", R.id.positive_button);
        // The to-do item is stored for guide 1 and point 201, and the row's label flips to its
        // remove form.
        assertNotNull(TodoItemWrapper.getTodoItemWrapper(poi, "1", "201"));
        assertNotNull(findText(poi.getWindow().getDecorView(), "Remove from my to-do list"));

        // The rating dialog outlives a recreated screen and, untapped, answers the screen that shows it.
        View rate = findText(poi.getWindow().getDecorView(), "Rate this");
        ((View) rate.getParent()).performClick();
        // The rating dialog is still open when the screen is rebuilt.
        controller.recreate();
        final PoiDetailsActivity again = controller.get();
        // Idles the main looper so the restored dialog fragment is attached before it is looked up
        // on the new activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) again.getSupportFragmentManager().findFragmentByTag("RATE");
        ((RatingBar) dialog.getView().findViewById(R.id.ratingBar)).setRating(4);
        dialog.getView().findViewById(R.id.positive_button).performClick();
        // Confirming a rating of 4 changes the row's label to show that rating.
        assertNotNull(findText(again.getWindow().getDecorView(), "Your rating: 4. Change it"));
        final RatingBar stars = (RatingBar) again.findViewById(R.id.stars);
        // The stars bar may be updated after the click, so it is waited for.
        AppWorld.waitFor(() -> stars.getRating() == 4f);
    }

    /**
     * Idles first so a pending dialog transaction is committed before the lookup, clicks the
     * button, then idles again so work posted by the click runs before the caller asserts; if no
     * dialog has the tag, a NullPointerException fails the test.
     */
    private static void clickDialogButton(Activity activity, String tag, int button) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getView().findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aFolderCardInLowDisplayHidesTheRowsItShowedBefore() throws Exception {
        // A bare Activity serves only as the inflater and window for the card.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FolderCardView card = (FolderCardView) activity.getLayoutInflater().inflate(R.layout.item_menuitem_card_folder, null);
        // Menu item 7 of guide 1, as stored, which shows its rows.
        GuideMenuItem explore = Persistence.MENU_ITEMS_PERSISTENCE.get(1).getItem(7);
        card.setItem(new MenuItemCard(explore));
        View rows = card.findViewById(R.id.listContainerView);
        assertEquals(View.VISIBLE, rows.getVisibility());

        // The same card gets item 7 again, now with display=low in its URL; the rows the card
        // showed before must be hidden, not left as they were.
        card.setItem(new MenuItemCard(new GuideMenuItem(7L, 1, null, "Explore", "gb://guide/1/folder/7?display=low", "Folder", null, 7)));
        assertEquals(View.GONE, rows.getVisibility());
    }
}
