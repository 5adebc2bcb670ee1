/*
 * Shows the user's saved rating for a guide item and lets them change it through a dialog fragment
 * tagged "RATE". A click finds or adds that fragment and sets this view as its yes/no and dismiss
 * listener. A positive answer stores the rating locally, dismisses the dialog, updates the label
 * and starts a SetRating task, whose returned Ratings set the stars to the average. rateFragment
 * is only set between a click (or the re-attach in onFinishInflate) and the dismiss callback,
 * which clears it.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.app.fragment.RateDialogFragment;
import com.sydato.android.app.fragment.YesNoDialogFragment;
import com.sydato.android.model.Ratings;
import com.sydato.android.network.ApiAdapterProvider;
import com.sydato.android.network.RateApi;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.thread.CallTask;
import com.sydato.android.thread.Tasks;

import retrofit2.Call;

public class RatingView extends RelativeLayout implements View.OnClickListener, YesNoDialogFragment.DismissListener, YesNoDialogFragment.YesNoListener {

  /**
   * Null only in edit mode, and onFinishInflate returns early there, before any use.
   */
  protected final DetailsContext context;
  private TextView textView;
  private StarsView starsView;

  private RateDialogFragment rateFragment;

  @Override
  public void onPositive() {
    int rating = rateFragment.getRating();
    // refreshText below reads this stored value, so the label changes without waiting for the
    // server.
    Persistence.RATING_PREFERENCES.get().setUserRating(context.getType(), context.getId(), rating);
    rateFragment.dismiss();
    // SetRating copies the ids it needs now, and this view is the target its result is delivered
    // to.
    Tasks.executeTask(this, new SetRating(context, rating));
    refreshText();
  }

  @Override
  public void onNegative() {
    rateFragment.dismiss();
  }

  @Override
  public void onDismiss() {
    // Cleared so a later click looks the fragment up again by tag.
    rateFragment = null;
  }

  @Override
  public void onClick(View view) {
    FragmentManager manager = ((FragmentActivity) context.getBaseContext()).getSupportFragmentManager();
    rateFragment = (RateDialogFragment) manager.findFragmentByTag("RATE");

    if (rateFragment == null) {
      // Added under the "RATE" tag, the same tag that both onClick and onFinishInflate search for.
      rateFragment = RateDialogFragment.create(context.guide.getProductIdentifier(), context.getType(), context.getId());
      manager.beginTransaction().add(rateFragment, "RATE").commit();
    }
    // A found fragment may still answer an earlier view, so the listeners always point here.
    rateFragment.setListener(this);
    rateFragment.setDismissListener(this);
  }

  public RatingView(Context androidContext, AttributeSet attributeSet) {
    super(androidContext, attributeSet);

    if (isInEditMode()) {
      context = null;
    } else {
      context = (DetailsContext) androidContext;
      setOnClickListener(this);
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    if (isInEditMode()) {
      return;
    }

    // With rating disabled the row is hidden, but the label is still refreshed and any open dialog
    // is still re-attached below.
    boolean enabled = context.isRatingEnabled();
    setVisibility(enabled ? View.VISIBLE : View.GONE);

    textView = (TextView) findViewById(R.id.text);
    starsView = (StarsView) findViewById(R.id.stars);
    if (starsView != null) {
      starsView.setRatingEnabled(enabled);
    }
    refreshText();
    // A dialog still open from the screen before a configuration change answers this view.
    rateFragment = (RateDialogFragment) ((FragmentActivity) context.getBaseContext()).getSupportFragmentManager().findFragmentByTag("RATE");
    if (rateFragment != null) {
      rateFragment.setListener(this);
      rateFragment.setDismissListener(this);
    }
  }

  private void refreshText() {
    // A stored value above zero fills the CHANGE_RATING format, so 4 becomes a change prompt
    // showing 4. Zero or less falls back to RATE_THIS.
    int rating = Persistence.RATING_PREFERENCES.get().getUserRating(context.getType(), context.getId());
    if (rating > 0) {
      textView.setText(context.getString(R.string.CHANGE_RATING, rating));
    } else {
      textView.setText(R.string.RATE_THIS);
    }
  }

  /**
   * Builds the rate request from values captured at construction. CallTask runs action on the
   * given RatingView with the returned Ratings.
   */
  private static class SetRating extends CallTask<RatingView, Ratings> {

    private final DetailsContext context;
    private final int rating;
    private final RateApi api;
    private final long id;
    private final String type;
    private final String productIdentifier;

    private SetRating(DetailsContext context, int given) {
      api = ApiAdapterProvider.get(GuidebookApplication.INSTANCE).create(RateApi.class);
      this.context = context;
      rating = given;
      id = context.getId();
      type = context.getType();
      productIdentifier = context.guide.getProductIdentifier();
    }

    @Override
    public void action(RatingView ratingView, Ratings ratings) {
      // The stars show the server's average, while the text label shows the user's own rating.
      ratingView.starsView.setRating(ratings.getAverageRating());
    }

    @Override
    public Call<Ratings> call() {
      // The session token is read when the call is built, not when the task is created.
      String sessionToken = SessionState.getInstance(context).getData();
      return api.rate(sessionToken, rating, id, type, productIdentifier);
    }
  }
}
