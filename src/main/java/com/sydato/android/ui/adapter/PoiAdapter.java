/*
 * Shows the points of interest that a PoiQuery lists from the database as list rows, and keeps
 * track of which row positions are checked. The constructor loads every result into items once and
 * notes whether any of them has an image. getView reuses or creates a row, reads its ItemView from
 * the row's tag, and bindView fills it before the subclass sets the thumbnail and checkmark. Each
 * change to the checked set refreshes the list and then tells the action-mode listener, if one was
 * given.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.model.PoiItem;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.PoiQuery;
import com.sydato.android.persistence.TodoItemWrapper;
import com.sydato.android.util.GuideSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The points of interest that a query finds, a row each with name and location; subclasses give
 * the row layout, the thumbnail and the to-do check.
 */
public abstract class PoiAdapter extends CheckableAdapter {

    /**
     * The views of one row, kept as the row's tag.
     */
    public static class ItemView {
        public final View row;
        public final TextView name;
        public final TextView location;
        public final ImageView thumbnail;
        public final View checkmark;

        /**
         * The row sets this ItemView as its own tag, which lets getView cast a recycled row's tag
         * back to an ItemView. A row from createView therefore needs such a tag, or that cast
         * fails.
         */
        public ItemView(View row) {
            this.row = row;
            name = (TextView) row.findViewById(R.id.name);
            location = (TextView) row.findViewById(R.id.location);
            thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
            checkmark = row.findViewById(R.id.checkmark);
            row.setTag(this);
        }
    }

    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * True when at least one listed point has a non-empty image string. It is fixed at
     * construction and is false for an empty query result.
     */
    protected final boolean thumbnailsExist;

    private final GuideBundle guideBundle;
    private final int guideId;
    private final ActionModeListener listener;
    private final List<PoiItem> items = new ArrayList<>();
    /**
     * Checked rows are kept by position, not by point id, so they refer to the order in which
     * items were loaded.
     */
    private final Set<Integer> checked = new HashSet<>();

    public PoiAdapter(Context context, String tag, GuideDatabase db, PoiQuery info, GuideBundle guideBundle,
                      ActionModeListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.guideBundle = guideBundle;
        // Looks up the guide by the name of the bundle's root and keeps its id for the to-do
        // lookups in isTodoAdded.
        this.guideId = GuideSet.get().get(guideBundle.getRoot().getName()).getGuideId();
        this.listener = listener;
        boolean thumbnails = false;
        for (GuidePoi poi : info.list(db)) {
            items.add(new PoiItem(poi));
            // With |=, one point with an image is enough; for example, three points where only the
            // second has an image string give true.
            thumbnails |= !TextUtils.isEmpty(poi.getImageString());
        }
        thumbnailsExist = thumbnails;
    }

    protected abstract View createView(ViewGroup parent);

    protected abstract void setThumbnail(PoiItem poiItem, ItemView view);

    protected abstract void setCheckmarkVisibility(PoiItem poiItem, ItemView view);

    protected void bindView(int position, ItemView view) {
        PoiItem item = items.get(position);
        view.name.setText(item.getName());
        view.location.setText(item.getLocation());
        // An empty or null location hides the location line instead of leaving a blank gap.
        view.location.setVisibility(TextUtils.isEmpty(item.getLocation()) ? View.GONE : View.VISIBLE);
        // A checked row is shown through its activated state.
        view.row.setActivated(isChecked(position));
        setThumbnail(item, view);
        setCheckmarkVisibility(item, view);
    }

    protected Uri getThumbnailUri(String thumbnail) {
        // A null or empty image name gives null instead of asking the bundle for a file.
        return TextUtils.isEmpty(thumbnail) ? null : guideBundle.getFileUri(thumbnail);
    }

    protected boolean isTodoAdded(long poiId) {
        // Both ids are passed as strings; a point counts as added when a wrapper is found for this
        // guide and point.
        return TodoItemWrapper.getTodoItemWrapper(context, String.valueOf(guideId), String.valueOf(poiId)) != null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the point's id, not its position.
        return items.get(position).getPoiId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ItemView tag, so only new rows go through createView.
        View row = convertView != null ? convertView : createView(parent);
        bindView(position, (ItemView) row.getTag());
        return row;
    }

    @Override
    public boolean isChecked(int position) {
        return checked.contains(position);
    }

    @Override
    public int numChecked() {
        return checked.size();
    }

    @Override
    public void check(int position) {
        checked.add(position);
        changed();
    }

    @Override
    public void uncheck(int position) {
        // Set has only remove(Object), so the int is boxed and that position is removed.
        // Unchecking a position that was not checked still calls changed().
        checked.remove(position);
        changed();
    }

    @Override
    public void clearChecked() {
        checked.clear();
        changed();
    }

    /**
     * The list is redrawn first so rows pick up their new activated state, and then the listener,
     * which may be null, is told.
     */
    private void changed() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCheckedChanged(this);
        }
    }
}
