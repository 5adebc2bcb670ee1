/*
 * Shows a borderless, untitled dialog listing the colored tracks of one guide event, using the
 * guide and event ids that create stores in the arguments. onCreateView loads the event and track
 * DAO from the guide's session, inflates one TrackView per track through Util.setTracks and
 * listens to each. A tap on any track just closes the dialog.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.Util;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;

public class TracksDialog extends DialogFragment implements TrackView.Listener {

  private Dialog dialog;

  /**
   * The ids travel in the argument Bundle, so a fragment recreated by the framework still has
   * them.
   */
  public static TracksDialog create(long guideId, long id) {
    TracksDialog dialog = new TracksDialog();
    Bundle args = new Bundle();
    args.putLong("guideId", guideId);
    args.putLong("id", id);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onClick(GuideTrack track) {
    // A second click before dismissal completes finds the field already cleared.
    if (dialog != null) {
      dialog.dismiss();
    }
    dialog = null;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The Dialog is kept so onClick can dismiss it. The no-title feature is requested here, before
    // any content is set on the window.
    dialog = super.onCreateDialog(savedInstanceState);
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // A fully transparent window background leaves only the inflated layout visible.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle args = getArguments();
    long guideId = args.getLong("guideId");
    long id = args.getLong("id");
    // The event is loaded by id from the guide's session, and the guide's track DAO supplies its
    // colored tracks.
    List<GuideTrack> tracks = ScheduleUtil.getColoredTracks(Persistence.GUIDE_SESSION.get(guideId).getGuideEventDao().load(id),
        Persistence.GUIDE_SESSION.get(guideId).getGuideTrackDao());
    ViewGroup group = (ViewGroup) inflater.inflate(R.layout.view_details_trackdialog, container, false);
    List<TrackView> trackViews = Util.setTracks(inflater, group, tracks, R.layout.view_details_trackdialog_track);

    for (TrackView trackView : trackViews) {
      trackView.setListener(this);
    }

    return group;
  }

}
