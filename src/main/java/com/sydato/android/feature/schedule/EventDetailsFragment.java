/*
 * Shows one schedule event in a retained fragment. The first onCreateView resolves the guide and a
 * DetailsContext for the session id, then wires a two-page pager to a tab strip, a toolbar used as
 * the activity's action bar, an optional cover image and a collapsing app bar. Whether there is a
 * cover image decides most of the look. With one, the collapsing layout shows the title and the
 * icons stay light until the bar collapses; without one, the toolbar carries the title and a solid
 * background. The app bar listener keeps the collapsed flag that onCreateOptionsMenu reads when it
 * tints the menu, and onResume and onPause set a shared global session id.
 */
package com.sydato.android.feature.schedule;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.activity.menu.MenuDelegate;
import com.sydato.android.activity.menu.MenuItems;
import com.sydato.android.app.activity.EditDetailsNoteActivity;
import com.sydato.android.app.activity.guide.Util;
import com.sydato.android.app.activity.guide.details.DetailsContext;
import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.android.app.activity.guide.details.ShareDetailsMenuItem;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.component.ComponentViewPager;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.MenuUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Kept across configuration changes with setRetainInstance, so its fields, including the inflated
 * view and toolbar, outlive each activity and are reused by onCreateView.
 */
public class EventDetailsFragment extends ModuleFragment {
    private ObservableActivity mObservableActivity;
    private EventDetailsPageAdapter mPageAdapter;
    private ComponentViewPager mViewPager;

    /**
     * Read from the "id" argument, and written to GlobalsUtil.CURRENT_SESSION_ID while the
     * fragment is resumed.
     */
    private long mSessionId;
    private Guide mGuide;
    /**
     * Supplies the event title and cover image name; while it is null, hasCoverImage reports no
     * cover.
     */
    private DetailsContext mDetailsContext;

    private View mContentView;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener;
    private Toolbar mToolbar;
    /**
     * The toolbar's background as captured after layout, put back when the app bar expands over a
     * cover image.
     */
    private Drawable mToolbarOriginalBackground;
    private ImageView mEventImage;
    private TextView mEventName;
    private TabLayout mTabLayout;
    private TabLayout.TabLayoutOnPageChangeListener mTabLayoutOnPageChangeListener;
    /**
     * The options menu last built, kept so its icons can be retinted when the app bar collapses or
     * expands; null until onCreateOptionsMenu runs, and setMenuIcons does nothing until then.
     */
    private Menu mMenu;
    /**
     * Written only by the app bar listener, so a menu rebuilt later can be tinted for the bar's
     * current state.
     */
    private boolean mAppBarIsCollapsed = false;

    /**
     * Argument key holding the page index to open first; without it the details page opens.
     */
    public static final String PAGE_SELECTION = "pageSelection";

    /**
     * Stays -1 until the first onCreateView reads the guideId argument.
     */
    long mGuideId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the fragment and its inflated view across configuration changes, which
        // is why onCreateView reuses mContentView instead of inflating again.
        setRetainInstance(true);
        // The notes and share items come from this fragment's options menu.
        setHasOptionsMenu(true);
        // The host must be an ObservableActivity, or this cast throws.
        mObservableActivity = (ObservableActivity) getContext();
    }

    /**
     * The fragment is retained, so each activity it comes to after a configuration change is the
     * one it acts on.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mObservableActivity = (ObservableActivity) context;
    }

    /**
     * Builds the view on the first call only; later calls, after a configuration change, return
     * the kept view and hand its toolbar to the new activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.activity_event_details, container, false);

            // Setup
            mGuideId = com.sydato.android.util.Util.getInt("guideId", getArguments());
            // Reuses the global guide only when one is loaded with the same id; otherwise the
            // guide for mGuideId is loaded through GuideParams.
            if (GlobalsUtil.GUIDE == null || (GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE_ID != mGuideId)) {
                mGuide = new GuideParams(mGuideId).getGuide();
            } else {
                mGuide = GlobalsUtil.GUIDE;
            }
            mSessionId = Util.getLong(getArguments(), "id");
            // Module id 1 makes getDetailsContext look the session up as an event; if no event row
            // exists it returns a guide context instead.
            mDetailsContext = SessionDetailsFragment.getDetailsContext(mObservableActivity, 1, mGuideId, mSessionId);

            // Tabs
            mViewPager = (ComponentViewPager) mContentView.findViewById(R.id.eventViewPager);
            // The pages are built from the same guide and session ids and are managed by the
            // activity's fragment manager, not this fragment's child manager.
            mPageAdapter = new EventDetailsPageAdapter(
                    mObservableActivity.getSupportFragmentManager(),
                    getContext(),
                    mGuideId,
                    mSessionId);
            mViewPager.setAdapter(mPageAdapter);

            mTabLayout = (TabLayout) mContentView.findViewById(R.id.eventTabLayout);
            // Tab titles come from the adapter's getPageTitle.
            mTabLayout.setupWithViewPager(mViewPager);
            // Extends the tab listener so the tab, and through it the pager, follows the selected
            // page, and also retitles the toolbar for it.
            mTabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(mTabLayout) {
                @Override
                public void onPageSelected(final int position) {
                    super.onPageSelected(position);
                    if (mToolbar != null) {
                        // mToolbar is assigned further down, so the null check skips retitling for
                        // any selection made before then; the post defers the title change to a
                        // later pass of the UI thread.
                        mToolbar.post(new Runnable() {
                            @Override
                            public void run() {
                                // The toolbar shows the tab name only when there is no cover image
                                if (!hasCoverImage()) {
                                    // Page 0 is Details; any other index, which in this two-page
                                    // pager can only be 1, shows Discussion.
                                    if (position == EventDetailsPageAdapter.PAGE_DETAILS) {
                                        mToolbar.setTitle(getString(R.string.DETAILS));
                                    } else {
                                        mToolbar.setTitle(getString(R.string.DISCUSSION));
                                    }
                                }
                            }
                        });
                    }
                }
            };
            mViewPager.addOnPageChangeListener(mTabLayoutOnPageChangeListener);

            // Image and title
            mEventImage = (ImageView) mContentView.findViewById(R.id.eventImage);
            mEventName = (TextView) mContentView.findViewById(R.id.eventName);
            mEventName.setText(mDetailsContext.getTitle());

            // Toolbar
            mToolbar = (Toolbar) mContentView.findViewById(R.id.eventToolbar);
            // Posted so the background is read after the toolbar has been laid out; that captured
            // drawable is what onExpanded later restores.
            mToolbar.post(new Runnable() {
                @Override
                public void run() {
                    mToolbarOriginalBackground = mToolbar.getBackground();

                    // Without a cover image the toolbar gets its solid background right away
                    if (!hasCoverImage()) {
                        mToolbar.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.action_bar_bgd));
                    }
                }
            });
            // Must come before the getSupportActionBar calls below, which read the bar this call
            // installs.
            mObservableActivity.setSupportActionBar(mToolbar);

            // Only show a default title if no image is present
            if (mObservableActivity.getSupportActionBar() != null) {
                mObservableActivity.getSupportActionBar().setDisplayShowTitleEnabled(!hasCoverImage());
                mObservableActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Populate toolbar with image if one exists.
            // Else, push the title under the toolbar and show it
            if (hasCoverImage()) {
                // Picasso loads the file from getCoverImage into the header, shows cover_overlay
                // until it arrives, and with fit and centerCrop waits for the view's size and
                // fills it.
                Picasso.with(getContext())
                        .load(getCoverImage())
                        .placeholder(R.drawable.cover_overlay)
                        .fit()
                        .centerCrop()
                        .into(mEventImage);
            } else {
                // Without an image the header is hidden and the title block is pushed below the
                // toolbar, posted so the toolbar has been measured; for example a 56px toolbar
                // gives a 56px top margin.
                mContentView.findViewById(R.id.eventImageContainer).setVisibility(View.GONE);
                final LinearLayout linearLayout = (LinearLayout) mContentView.findViewById(R.id.eventImageAndTitleToolbarContainer);
                mToolbar.post(new Runnable() {
                    @Override
                    public void run() {
                        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) linearLayout.getLayoutParams();
                        layoutParams.setMargins(0, mToolbar.getHeight(), 0, 0);
                        linearLayout.setLayoutParams(layoutParams);
                        linearLayout.requestLayout();
                    }
                });
            }

            // Layout helper to simplify scrolling of contents under header
            mCollapsingToolbarLayout = (CollapsingToolbarLayout) mContentView.findViewById(R.id.eventDetailsCollapsingToolbar);
            // The collapsing layout draws its own title only over a cover image; otherwise the
            // toolbar title is used.
            mCollapsingToolbarLayout.setTitleEnabled(hasCoverImage());
            mAppBarLayout = (AppBarLayout) mContentView.findViewById(R.id.eventAppBar);
            // The returned listener is kept so onDestroy can detach it.
            mOnOffsetChangedListener = ActionBarUtil.addAppBarLayoutListener(mAppBarLayout, mAppBarLayoutListener);
            // Uses module id 1, the same module id given to getDetailsContext above.
            addShareButton(mObservableActivity, mDetailsContext, mGuideId, mObservableActivity.menuObservable, 1);
            // Runs after the toolbar and listener exist, so the first selection can retitle the
            // toolbar.
            setInitialPage();

            // With the feed off or posting disabled only the details page is reachable: the tabs
            // and their keyline are hidden and paging is disabled.
            if (!FeedUtil.isFeedEnabled(getContext()) || FeedUtil.isUserPostingDisabled()) {
                mContentView.findViewById(R.id.eventTabLayoutKeyline).setVisibility(View.GONE);
                mTabLayout.setVisibility(View.GONE);
                mViewPager.setEnabled(false);
            }

            // Tracked only when the view is first built, not again when the kept view is reused
            // after a configuration change.
            trackPageView();
        } else {
            // The kept toolbar becomes the action bar of the activity the view now shows in.
            mObservableActivity.setSupportActionBar(mToolbar);
            // Repeats the first call's display flags, since the new activity's action bar starts
            // with its own defaults.
            mObservableActivity.getSupportActionBar().setDisplayShowTitleEnabled(!hasCoverImage());
            mObservableActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return mContentView;
    }

    @Override
    public void onDestroy() {
        // Detached in onDestroy rather than onDestroyView because the view and app bar are kept
        // for the fragment's whole life.
        ActionBarUtil.removeAppBarLayoutListener(mAppBarLayout, mOnOffsetChangedListener);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The notes item appears only for a loaded guide whose summary allows notes.
        boolean showNote = mGuide != null && mGuide.getSummary() != null && mGuide.getSummary().allowNotes;
        if (showNote) {
            MenuItem item = menu.add(Menu.NONE, R.id.add_new_note, Menu.NONE, R.string.NOTES)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // The light icon suits a cover image; tintToolbarIcons below then sets the icon for
            // the bar's current state.
            int iconResId = hasCoverImage() ? R.drawable.ic_actionbar_note_light : R.drawable.ic_actionbar_note;
            MenuUtil.setIcon(mObservableActivity, item, iconResId);
        }
        // Kept so later collapses and expansions can retint it; the tint call uses the last known
        // state because the menu can be rebuilt while the bar is collapsed.
        mMenu = menu;
        tintToolbarIcons(mAppBarIsCollapsed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the host activity.
                mObservableActivity.finish();
                break;
            case R.id.add_new_note:
                // Opens the note editor for module 1, passing the session id as text and the guide
                // id narrowed to int.
                EditDetailsNoteActivity.start(mObservableActivity, 1, String.valueOf(mSessionId), (int) mGuideId);
                break;
            default:
                // Items this fragment does not add, such as share, are left to the superclass.
                consume = super.onOptionsItemSelected(item);
        }

        return consume;
    }

    @Override
    public void onResume() {
        // Holds this session's id only while resumed; onPause sets it back to -1.
        GlobalsUtil.CURRENT_SESSION_ID = mSessionId;
        super.onResume();
    }

    @Override
    public void onPause() {
        GlobalsUtil.CURRENT_SESSION_ID = -1;
        super.onPause();
    }

    private void setInitialPage() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(PAGE_SELECTION)) {
            // A page given in the arguments selects its tab, which moves the pager to it, and sets
            // the toolbar title.
            mTabLayoutOnPageChangeListener.onPageSelected(arguments.getInt(PAGE_SELECTION));
        } else {
            // Selecting the default page by hand still runs the listener, so the toolbar gets its
            // Details title.
            mTabLayoutOnPageChangeListener.onPageSelected(EventDetailsPageAdapter.PAGE_DETAILS);
        }
    }

    private boolean hasCoverImage() {
        // A null or empty image name counts as no cover.
        return mDetailsContext != null && !TextUtils.isEmpty(mDetailsContext.getImage());
    }

    private File getCoverImage() {
        File imageFile = null;
        // Returns null unless there is a cover image, bundle persistence has an entry for this
        // guide, and the guide is loaded; the file is then looked up by the guide's product
        // identifier and the image name.
        if (hasCoverImage() && Persistence.BUNDLE_PERSISTENCE != null && Persistence.BUNDLE_PERSISTENCE.get(mGuideId) != null && mGuide != null) {
            imageFile = Persistence.BUNDLE_PERSISTENCE.get(mGuideId).getImageAsFile(mGuide.getProductIdentifier(), mDetailsContext.getImage());
        }
        return imageFile;
    }

    /**
     * Reacts to the app bar reaching either end and to every offset change; onExpanded and
     * onCollapsed swap the title, background and icon tint, and both do nothing before the
     * collapsing layout exists.
     */
    private ActionBarUtil.AppBarLayoutListener mAppBarLayoutListener = new ActionBarUtil.AppBarLayoutListener() {
        // Toolbar title saved at collapse so expansion can restore the tab name it showed; null
        // until the first collapse without a cover.
        String mLastTitle;

        @Override
        public void onExpanded() {
            mAppBarIsCollapsed = false;
            if (mCollapsingToolbarLayout != null) {
                // Clears the collapsing title so only the header content shows while expanded.
                mCollapsingToolbarLayout.setTitle("");
                // Restore the toolbar background, or the toolbar title if no image is present
                if (hasCoverImage()) {
                    mToolbar.setBackgroundDrawable(mToolbarOriginalBackground);
                } else {
                    mToolbar.setTitle(mLastTitle);
                }
                tintToolbarIcons(false);
            }
        }

        @Override
        public void onCollapsed() {
            mAppBarIsCollapsed = true;
            if (mCollapsingToolbarLayout != null) {
                String title = mDetailsContext != null ? mDetailsContext.getTitle() : "";
                mCollapsingToolbarLayout.setTitle(title);
                // Show action bar title if no image present
                if (hasCoverImage()) {
                    // With a cover, the collapsed bar gets the same solid background the toolbar
                    // has without a cover.
                    mToolbar.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.action_bar_bgd));
                } else {
                    // Saves the tab title before the event title replaces it.
                    mLastTitle = mToolbar.getTitle().toString();
                    mToolbar.setTitle(title);
                }
                tintToolbarIcons(true);
            }
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            // The offset runs from 0 fully expanded to minus the total scroll range fully
            // collapsed, so range plus offset is how far the bar can still collapse; both buttons
            // are lifted by that much, the post button by 16dp more. For example, range 300 and
            // offset -100 give a 200px margin.
            View eventDetailsButton = mContentView.findViewById(R.id.eventDetailsFooterButton);
            FrameLayout.LayoutParams detailsButtonLayoutParams = (FrameLayout.LayoutParams) eventDetailsButton.getLayoutParams();
            detailsButtonLayoutParams.bottomMargin = appBarLayout.getTotalScrollRange() + offset;
            eventDetailsButton.setLayoutParams(detailsButtonLayoutParams);
            eventDetailsButton.requestLayout();

            View createPostFab = mContentView.findViewById(R.id.createPostFabButton);
            CoordinatorLayout.LayoutParams fabLayoutParams = (CoordinatorLayout.LayoutParams) createPostFab.getLayoutParams();
            fabLayoutParams.bottomMargin = appBarLayout.getTotalScrollRange() + offset + DisplayUtil.dpToPx(getContext(), 16.0F);
            createPostFab.setLayoutParams(fabLayoutParams);
            createPostFab.requestLayout();
        }
    };

    /**
     * Adds the share item only when the downloaded guide's summary enables sharing; the guide is
     * loaded from its DAO session, and the details context must be a ModuleDetailsContext for the
     * cast to succeed.
     */
    private void addShareButton(Activity context, DetailsContext detailsContext, long guideId, MenuDelegate.Observable menuObservable, int moduleId) {
        ModuleDetailsContext moduleDetailsContext = (ModuleDetailsContext) detailsContext;
        com.sydato.android.guide.Guide guide = Persistence.GUIDE_SESSION.get(guideId).getGuideDao().load(guideId);
        if (GuideSet.get().getDownloadedWithId(guide.getId().intValue()).getSummary().sharing) {
            MenuItems.add(menuObservable, new ShareDetailsMenuItem(context, guide, moduleDetailsContext.module), moduleId);
        }
    }

    private void tintToolbarIcons(boolean collapsed) {
        // Dark tinted icons when there is no cover or the bar is collapsed; light untinted icons
        // while a cover is showing.
        if (!hasCoverImage() || collapsed) {
            ActionBarUtil.setBackButtonIcon(mToolbar, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
            ActionBarUtil.setOverflowIcon(mToolbar, R.drawable.ic_actionbar_overflow, R.color.navbar_icon_primary);
            setMenuIcons(R.drawable.ic_actionbar_note, R.drawable.ic_actionbar_share, R.color.navbar_icon_primary);
        } else {
            ActionBarUtil.setBackButtonIcon(mToolbar, R.drawable.ic_actionbar_back_light);
            ActionBarUtil.setOverflowIcon(mToolbar, R.drawable.ic_actionbar_overflow_light);
            setMenuIcons(R.drawable.ic_actionbar_note_light, R.drawable.ic_actionbar_share_light);
        }
    }

    private void setMenuIcons(int noteResId, int shareResId) {
        // -1 means the icons are set without any tint.
        setMenuIcons(noteResId, shareResId, -1);
    }

    private void setMenuIcons(int noteResId, int shareResId, int tintColorResId) {
        if (mMenu != null) {
            for (int i = 0; i < mMenu.size(); i++) {
                // Only items titled Notes or Share get new icons; other items keep theirs.
                if (mMenu.getItem(i).getTitle().equals("Notes")) {
                    MenuUtil.setIcon(getContext(), mMenu.getItem(i), noteResId);
                } else if (mMenu.getItem(i).getTitle().equals("Share")) {
                    MenuUtil.setIcon(getContext(), mMenu.getItem(i), shareResId);
                }
            }
            // The tint applies to every item in the menu, not only the two matched above.
            if (tintColorResId != -1) {
                MenuUtil.tintAllIcons(getContext(), mMenu, tintColorResId);
            }
        }
    }

    /**
     * Logs an EventView with the event and guide ids, attributed to the guide's owner or to -1
     * when no guide is loaded.
     */
    private void trackPageView() {
        TrackerEventBuilder eventBuilder = new TrackerEventBuilder()
                .setEvent("EventView")
                .addProperty("event_id", mSessionId)
                .addProperty("guide_id", mGuideId);

        AnalyticsTrackerUtil.trackEvent(eventBuilder.build(), mGuide != null ? mGuide.getOwnerId() : -1L);
    }
}
