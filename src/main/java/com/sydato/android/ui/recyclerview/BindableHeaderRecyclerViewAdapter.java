/*
 * Keeps sections as parallel lists of titles and item lists and flattens them into one sequence of
 * rows, where each section gives its header row followed by its items. find maps a flat row
 * position back to a section and an index inside it, and both the view type and the binding go
 * through it. A section must be added with addSectionHeader before addItem can fill it, because
 * addItem indexes the existing section list. Each change notifies a full data-set change.
 */
package com.sydato.android.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Items in sections, each under a header row: the item layout's root is a Bindable view, the
 * header layout's root is a TextView that shows the section's title.
 */
public class BindableHeaderRecyclerViewAdapter<V extends View & Bindable<T>, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private final int itemLayout;
    private final int headerLayout;
    private final List<String> headers = new ArrayList<>();
    /**
     * Kept in step with headers: the n-th list holds the items under the n-th title.
     */
    private final List<List<T>> sections = new ArrayList<>();

    public BindableHeaderRecyclerViewAdapter(int itemLayout, int headerLayout) {
        this.itemLayout = itemLayout;
        this.headerLayout = headerLayout;
    }

    public void clear() {
        headers.clear();
        sections.clear();
        notifyDataSetChanged();
    }

    public void addSectionHeader(String title) {
        headers.add(title);
        sections.add(new ArrayList<T>());
        notifyDataSetChanged();
    }

    public void addItem(int section, T item) {
        // The section index must already exist; otherwise get throws.
        sections.get(section).add(item);
        notifyDataSetChanged();
    }

    /**
     * The row of the section's header.
     */
    public int getHeaderPosition(int section) {
        int position = 0;
        for (int i = 0; i < section; i++) {
            // Each earlier section takes its header row plus its items. For example, with section
            // sizes 2 and 3, section 2's header is at (1+2)+(1+3)=7.
            position += 1 + sections.get(i).size();
        }
        return position;
    }

    /**
     * The number of items, headers left out.
     */
    public int getItemsCount() {
        int count = 0;
        for (List<T> section : sections) {
            count += section.size();
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return headers.size() + getItemsCount();
    }

    @Override
    public int getItemViewType(int position) {
        // An item index of -1 from find marks a header row.
        return find(position)[1] < 0 ? HEADER : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == HEADER ? headerLayout : itemLayout, parent, false);
        // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = find(position);
        if (place[1] < 0) {
            ((TextView) holder.itemView).setText(headers.get(place[0]));
        } else {
            ((V) holder.itemView).bindObject(sections.get(place[0]).get(place[1]));
        }
    }

    /**
     * The section of a row, and its item in the section, or -1 for the section's header.
     */
    private int[] find(int position) {
        for (int section = 0; section < sections.size(); section++) {
            if (position == 0) {
                return new int[] {section, -1};
            }
            // Steps past this section's header. For example, with sizes 2 and 3, position 4 goes
            // to 3 then 1 in section 0, then to 0 in section 1, which gives {1,0}.
            position--;
            if (position < sections.get(section).size()) {
                return new int[] {section, position};
            }
            position -= sections.get(section).size();
        }
        // Reached only for a position at or past getItemCount.
        throw new IndexOutOfBoundsException();
    }
}
