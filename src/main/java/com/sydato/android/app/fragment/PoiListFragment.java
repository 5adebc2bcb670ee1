/*
 * Lists the points of interest of the category named in the fragment's url, and opens one on tap.
 * The adapter is built from the downloaded guide's database and bundle, with a PoiQuery for that
 * category and the title argument. It is kept in a field so that onResume can refresh the rows.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.model.PoiItem;
import com.sydato.android.persistence.PoiQuery;
import com.sydato.android.ui.adapter.PoiListAdapter;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.TodoUtil;

/**
 * The points of interest of one category, gb://guide/{guideId}/list?category={category}, in rank
 * order; a tap opens one.
 */
public class PoiListFragment extends GuideFragment {

    private PoiListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_poi_list, container, false);
        // getGuideId widens an int argument to long, so narrowing it back to int loses nothing.
        Guide guide = GuideSet.get().getDownloadedWithId((int) getGuideId());
        // getQueryParameter gives null when the url has no category parameter.
        PoiQuery query = new PoiQuery(android.net.Uri.parse(getUrl()).getQueryParameter("category"));
        adapter = new PoiListAdapter(getContext(), getArguments().getString(TITLE), guide.getDatabase(getContext()),
                query, guide.getBundle(), null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem item = (PoiItem) adapter.getItem(position);
                UriLauncher.launch(TodoUtil.getPoiUrl(getGuideId(), item.getPoiId()), getContext());
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A point added to the to-do list on its own page shows its check here.
        adapter.notifyDataSetChanged();
    }
}
