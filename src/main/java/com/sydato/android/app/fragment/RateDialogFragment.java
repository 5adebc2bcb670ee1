/*
 * Asks for a star rating in a YesNoDialogFragment, with the bar pre-set to the rating stored for
 * the item's type and id.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.sydato.android.R;
import com.sydato.android.persistence.Persistence;

/**
 * Asks for a rating of an item, one to five stars, starting at the user's earlier rating.
 */
public class RateDialogFragment extends YesNoDialogFragment {

    private RatingBar ratingBar;

    /**
     * The values travel in the arguments Bundle, which the framework restores when it recreates
     * the fragment; onCreateView reads type and id from it.
     */
    public static RateDialogFragment create(String productIdentifier, String type, long id) {
        RateDialogFragment fragment = new RateDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("productIdentifier", productIdentifier);
        arguments.putString("type", type);
        arguments.putLong("id", id);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The float is truncated, so 3.5 gives 3. This works only after onCreateView has set
     * ratingBar.
     */
    public int getRating() {
        return (int) ratingBar.getRating();
    }

    @Override
    public int getLayout() {
        return R.layout.dialog_rate;
    }

    @Override
    public int getTitle() {
        return R.string.RATE_THIS;
    }

    @Override
    public int getPositiveText() {
        return R.string.SUBMIT;
    }

    @Override
    public int getNegativeText() {
        return R.string.CANCEL;
    }

    @Override
    public void onCreateView(View rootView) {
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        // The stored rating is looked up by the "type" and "id" arguments that create put in.
        ratingBar.setRating(Persistence.RATING_PREFERENCES.get()
                .getUserRating(getArguments().getString("type"), getArguments().getLong("id")));
    }
}
