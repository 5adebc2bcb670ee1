/*
 * Helpers for toolbar and support action bar chrome: setting back and overflow icons from
 * resources or drawables, optionally tinted through DrawableUtil, resizing a toolbar, and toggling
 * the home button. addAppBarLayoutListener wraps an AppBarLayout offset listener that reports
 * fully collapsed and re-expanded transitions through AppBarLayoutListener, and returns it so
 * removeAppBarLayoutListener can detach it later.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

public class ActionBarUtil {

    public static void setBackButtonIcon(AppCompatActivity activity, int drawableId) {
        Drawable backButtonIcon = activity.getApplicationContext().getResources().getDrawable(drawableId);
        setBackButtonIcon(activity, backButtonIcon);
    }

    /**
     * colorId is a color resource id resolved here, unlike the Drawable overload whose int is
     * already a color value.
     */
    public static void setBackButtonIcon(AppCompatActivity activity, int drawableId, int colorId) {
        Drawable backButtonIcon = activity.getApplicationContext().getResources().getDrawable(drawableId);
        backButtonIcon = DrawableUtil.tint(backButtonIcon, activity.getApplicationContext().getResources().getColor(colorId));
        setBackButtonIcon(activity, backButtonIcon);
    }

    public static void setBackButtonIcon(AppCompatActivity activity, Drawable drawable, int color) {
        Drawable backButtonIcon = DrawableUtil.tint(drawable, color);
        setBackButtonIcon(activity, backButtonIcon);
    }

    /**
     * Enables the up indicator before setting its drawable; does nothing when the activity has no
     * support action bar.
     */
    public static void setBackButtonIcon(AppCompatActivity activity, Drawable drawable) {
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeAsUpIndicator(drawable);
        }
    }

    /**
     * Unlike the other toolbar overloads, the toolbar must be non-null because its resources are
     * read before any check.
     */
    public static void setBackButtonIcon(Toolbar toolbar, int drawableId) {
        Drawable backButtonIcon = toolbar.getResources().getDrawable(drawableId);
        setBackButtonIcon(toolbar, backButtonIcon);
    }

    public static void setBackButtonIcon(Toolbar toolbar, int drawableId, int colorId) {
        if (toolbar != null) {
            Drawable backButtonIcon = toolbar.getContext().getResources().getDrawable(drawableId);
            backButtonIcon = DrawableUtil.tint(backButtonIcon, toolbar.getContext()
                    .getResources().getColor(colorId));
            setBackButtonIcon(toolbar, backButtonIcon);
        }
    }

    /**
     * A null drawable leaves the current navigation icon unchanged.
     */
    public static void setBackButtonIcon(Toolbar toolbar, Drawable drawable) {
        if (toolbar != null && drawable != null) {
            toolbar.setNavigationIcon(drawable);
        }
    }

    /**
     * colorId is a resource id passed on to DrawableUtil.tint with the resource.
     */
    public static void setOverflowIcon(Toolbar toolbar, int resId, int colorId) {
        if (toolbar != null) {
            Drawable overflowIcon = DrawableUtil.tint(toolbar.getContext(), resId, colorId);
            setOverflowIcon(toolbar, overflowIcon);
        }
    }

    public static void setOverflowIcon(Toolbar toolbar, int drawableId) {
        if (toolbar != null) {
            Drawable overflowIcon = toolbar.getContext().getResources().getDrawable(drawableId);
            toolbar.setOverflowIcon(overflowIcon);
        }
    }

    public static void setOverflowIcon(Toolbar toolbar, Drawable drawable) {
        if (toolbar != null && drawable != null) {
            toolbar.setOverflowIcon(drawable);
        }
    }

    /**
     * height is in pixels, as layout params take, and the toolbar must already have layout params.
     */
    public static void setToolbarHeight(Toolbar toolbar, int height) {
        if (toolbar != null) {
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = height;
            toolbar.setLayoutParams(params);
            toolbar.requestLayout();
        }

    }

    /**
     * Returns null when appBarLayout is null; keep the returned listener to pass to
     * removeAppBarLayoutListener.
     */
    public static AppBarLayout.OnOffsetChangedListener addAppBarLayoutListener(AppBarLayout appBarLayout, final AppBarLayoutListener appBarLayoutListener) {
        AppBarLayout.OnOffsetChangedListener listener = null;

        if (appBarLayout != null) {
            listener = new AppBarLayout.OnOffsetChangedListener() {
                boolean mIsCollapsed = false;
                // -1 marks the scroll range as not yet read; it is read once on the first changed
                // offset and cached.
                int mScrollRange = -1;
                int mPreviousVerticalOffset = 0;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                    // Collapse state is only re-evaluated when the offset actually changes;
                    // onOffsetChanged is forwarded on every call.
                    if (mPreviousVerticalOffset != verticalOffset) {
                        if (mScrollRange == -1) {
                            mScrollRange = appBarLayout.getTotalScrollRange();
                        }

                        // Collapsed means the offset equals the negative scroll range, e.g. range
                        // 200 and offset -200; a later offset of -150 then fires onExpanded once.
                        if (mScrollRange + verticalOffset == 0) {
                            mIsCollapsed = true;
                            if (appBarLayoutListener != null) {
                                appBarLayoutListener.onCollapsed();
                            }
                        } else if (mIsCollapsed) {
                            mIsCollapsed = false;
                            if (appBarLayoutListener != null) {
                                appBarLayoutListener.onExpanded();
                            }
                        }

                    }

                    mPreviousVerticalOffset = verticalOffset;
                    if (appBarLayoutListener != null) {
                        appBarLayoutListener.onOffsetChanged(appBarLayout, verticalOffset);
                    }
                }
            };

            appBarLayout.addOnOffsetChangedListener(listener);
        }
        return listener;
    }

    public static void removeAppBarLayoutListener(AppBarLayout appBarLayout, AppBarLayout.OnOffsetChangedListener listener) {
        if (appBarLayout != null && listener != null) {
            appBarLayout.removeOnOffsetChangedListener(listener);
        }
    }

    public static void setHomeButton(Context context, ActionBar actionBar) {
        if (actionBar != null && context != null) {
            // The home button is disabled in large-tablet landscape mode and enabled otherwise.
            actionBar.setHomeButtonEnabled(!Util.isLargeTabletLandscapeMode(context));
        }
    }

    /**
     * Callbacks run on each offset change, on reaching full collapse, and on the first offset
     * change after a collapse.
     */
    public interface AppBarLayoutListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);

        void onCollapsed();

        void onExpanded();
    }
}
