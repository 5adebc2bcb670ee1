/*
 * Shows the name of a downloaded guide as a single text view; the guide id comes in through the
 * arguments that create sets.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * Stands in the guide's screen when there is nothing to show: the guide's name.
 */
public class PlaceholderFragment extends Fragment {

    /**
     * The id is stored under GuideFragment.GUIDE_ID as an int, the same key and type that
     * onCreateView reads back.
     */
    public static Fragment create(int guideId) {
        Fragment fragment = new PlaceholderFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(GuideFragment.GUIDE_ID, guideId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_placeholder, container, false);
        Guide guide = GuideSet.get().getDownloadedWithId(getArguments().getInt(GuideFragment.GUIDE_ID));
        // A guide that is not found among the downloaded ones (null) shows an empty text.
        view.setText(guide != null ? guide.getName() : "");
        return view;
    }
}
