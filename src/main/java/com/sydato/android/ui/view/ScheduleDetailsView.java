/*
 * Fills one schedule row's detail lines, status icon and spaces label from event data, using views
 * looked up once in the constructor. setDetails first builds up to two detail items (location,
 * then connections) and writes them into the row's child TextViews in order, hiding the rest. It
 * then styles the spaces pill and picks the RSVP indicator icon. For limited events the icon
 * depends on the registration status stored for the event ID, and pending states are drawn half
 * transparent.
 */
package com.sydato.android.ui.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.RegisterStatusViewModel;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.app.activity.guide.details.session.EventStatusViewModel;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.DrawableUtil;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDetailsView {

    private final LinearLayout rowDetailsView;

    private final ImageView alertImage;

    private final TextView eventLimitedText;

    public ScheduleDetailsView(View view) {
        // The view passed in must hold these IDs as these widget types, since the casts fail on
        // any other type.
        rowDetailsView = (LinearLayout) view.findViewById(R.id.eventRowDetails);
        alertImage = (ImageView) view.findViewById(R.id.myAlertImage);
        eventLimitedText = (TextView) view.findViewById(R.id.spacesTextLabel);
    }

    public void setDetails(final String location, final String details, final String connections, final EventLimitedData eventLimitedData, final long eventId, boolean isManagedEvent, boolean needRSVP) {
        // The details string never becomes a row line; it only decides, through hasDetails,
        // whether the indicator shows the attending or pending icon.
        List<DetailsItem> rowDetails = buildDetailItems(location, details, connections);
        setRowView(rowDetails);

        // Both branches make the same setIndicator call, and the flag passed to setLimitedText
        // always equals getIsLimited().
        if (eventLimitedData.getIsLimited()) {
            setLimitedText(true, eventLimitedData);
            setIndicator(eventId, !TextUtils.isEmpty(details), eventLimitedData.getIsLimited(), isManagedEvent, needRSVP);
        } else {
            setLimitedText(false, eventLimitedData);
            setIndicator(eventId, !TextUtils.isEmpty(details), eventLimitedData.getIsLimited(), isManagedEvent, needRSVP);
        }
    }

    private void setIndicator(long eventId, boolean hasDetails, boolean isLimited, boolean isManagedEvent, boolean needRSVP) {

        // Visibility is set only here and in the no-RSVP branch, so the icon of an event that is
        // not managed stays invisible even when a drawable is chosen below.
        alertImage.setVisibility(isManagedEvent ? View.VISIBLE : View.INVISIBLE);

        if (!needRSVP) {
            alertImage.setVisibility(View.INVISIBLE);

        } else if (!isLimited) {
            // not limited, show plus or checkmark
            if (hasDetails) {
                alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(), R.drawable.ic_row_attending_check_selected, R.color.row_icon_primary));
            } else {
                alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(), R.drawable.ic_row_add, R.color.row_icon_primary));
            }

        } else {
            // limited, figure out the correct status icon
            EventRegistration eventRegistration = new EventRegistration();
            RegisterStatusViewModel registerStatus =
                    new RegisterStatusViewModel(eventRegistration.getRegistrationStatus(alertImage.getContext(), eventId));
            // Registering and unregistering are in-flight states, so the icon is dimmed until the
            // status settles.
            setImageTransparent(alertImage, registerStatus.isRegistering() ||
                    registerStatus.isUnregistering());

            // The && binds tighter than ||, so waitlisted shows pending only with details, while
            // registering or unregistering shows pending either way.
            if (registerStatus.isRegistering() || registerStatus.isUnregistering()
                    || registerStatus.isWaitlisted() && hasDetails) {
                alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(), R.drawable.ic_row_pending, R.color.row_icon_secondary));

            } else if (registerStatus.isRegistered() && hasDetails) {
                alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(), R.drawable.ic_row_attending_check_selected, R.color.row_icon_primary));

            } else {
                alertImage.setImageDrawable(DrawableUtil.tint(alertImage.getContext(), R.drawable.ic_row_add, R.color.row_icon_primary));
            }
        }
    }

    private void setLimitedText(boolean isLimited, final EventLimitedData eventLimitedData) {
        eventLimitedText.setVisibility(isLimited ? View.VISIBLE : View.GONE);

        int numOpenSpaces = eventLimitedData.getOpenSpaces();
        EventStatusViewModel statusViewModel = new EventStatusViewModel(eventLimitedData);

        // The label reads FULL when the event is full, or when the waitlist is open but
        // registration is closed. Otherwise it shows the open-space count through plurals, for
        // example a quantity string for 3 open spaces.
        if (eventLimitedData.getIsLimited() && (statusViewModel.isEventFull() || (statusViewModel.isOpenWaitlist() && !statusViewModel.isOpenRegistration()))) {
            eventLimitedText.setText(R.string.FULL);
            eventLimitedText.setBackgroundColor(rowDetailsView.getResources().getColor(R.color.pill_bgd_danger));
            eventLimitedText.setTextColor(rowDetailsView.getResources().getColor(R.color.pill_text_danger));
        } else {
            eventLimitedText.setText(eventLimitedText.getContext().getResources().getQuantityString(R.plurals.SESSION_SPOTS, numOpenSpaces,
                    numOpenSpaces));
            eventLimitedText.setBackgroundColor(rowDetailsView.getResources().getColor(R.color.row_icon_secondary));
            eventLimitedText.setTextColor(rowDetailsView.getResources().getColor(R.color.row_bgd));
        }
    }

    @SuppressLint("NewApi")
    private void setImageTransparent(ImageView image, boolean transparent) {
        // View.setAlpha exists only from Honeycomb on. Older versions instead change the
        // background drawable's alpha, where 128 of 255 is about half. If there is no background,
        // nothing changes.
        if (ApiLevel.aboveEq(Build.VERSION_CODES.HONEYCOMB)) {
            image.setAlpha(transparent ? 0.5f : 1f);
        } else if (image.getBackground() != null) {
            image.getBackground().setAlpha(transparent ? 128 : 255);
        }
    }

    private void setRowView(List<DetailsItem> rowDetails) {

        rowDetailsView.setVisibility(rowDetails.isEmpty() ? View.GONE : View.VISIBLE);

        // The loop runs over child views, not items. Children past the item count get empty text
        // and become GONE, and items beyond the child count are dropped.
        for (int count = 0; count < rowDetailsView.getChildCount(); count++) {

            if (count < rowDetails.size()) {
                setItemView(
                        (TextView)rowDetailsView.getChildAt(count),
                        rowDetails.get(count).text,
                        rowDetails.get(count).icon);
            } else {
                setItemView((TextView) rowDetailsView.getChildAt(count), "", 0);
            }
        }
    }

    private void setItemView(TextView itemView, String itemText, int drawable) {
        int visibility = TextUtils.isEmpty(itemText) ? View.GONE : View.VISIBLE;
        itemView.setVisibility(visibility);

        itemView.setText(itemText);

        // Zero means no icon, so the compound drawable already on a reused child is kept.
        if (drawable != 0) {
            Drawable icon = DrawableUtil.tint(itemView.getContext(), drawable, R.color.row_icon_secondary);
            itemView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

    private List<DetailsItem> buildDetailItems(String location, String details, String connections) {
        List<DetailsItem> detailsItemList = new ArrayList<>();

        boolean hasLocation = !TextUtils.isEmpty(location);
        boolean hasConnections = !TextUtils.isEmpty(connections);

        // Adding location before connections fixes which child slot shows each line.
        if (hasLocation) {
            DetailsItem item = new DetailsItem(location, R.drawable.ic_row_location_small);
            detailsItemList.add(item);
        }
        if (hasConnections) {
            DetailsItem item = new DetailsItem(connections, R.drawable.ic_row_connections);
            detailsItemList.add(item);
        }

        return detailsItemList;
    }

    /**
     * Pairs a detail line's text with its drawable resource, where 0 means none.
     */
    private class DetailsItem {

        public DetailsItem(String text, int icon) {
            this.text = text;
            this.icon = icon;
        }

        public String text;
        public int icon;
    }

}
