/*
 * Lets an admin create, edit or delete a schedule session from a form view. After inflation, the
 * view reads the guide and an optional session from the host activity's intent. It then fills the
 * name, time and description fields and the date pickers, and pages through the guide's locations
 * to build the location picker. Saving builds a fresh Session from the form and diffs it against
 * the loaded session, or against a blank Session when creating, so only the differences are sent.
 * Description editing happens in a separate activity, whose result comes back through an observer
 * registered on the host activity.
 */
package com.sydato.android.admin.sessions.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.admin.sessions.activity.AdminEditSessionActivity;
import com.sydato.android.admin.sessions.activity.AdminEditSessionDescriptionActivity;
import com.sydato.android.admin.sessions.util.Location;
import com.sydato.android.admin.sessions.util.LocationsApi;
import com.sydato.android.admin.sessions.util.ScheduleApi;
import com.sydato.android.admin.sessions.util.Session;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.PaginatedResponse;
import com.sydato.android.rest.model.TranslatableField;
import com.sydato.android.ui.view.OnCheckedChangedVisibilityListener;
import com.sydato.android.util.DateHelper;
import com.sydato.android.util.DateTimeHelper;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.DiffUtil;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the Retrofit callback for create, update and delete alike, so a successful response to
 * any of the three closes the host activity.
 */
public class EditSessionView extends FrameLayout implements Callback<ResponseBody> {

    /**
     * Built in the constructor from one shared Retrofit client, together with locationsApi.
     */
    private final ScheduleApi scheduleApi;
    private final LocationsApi locationsApi;
    /**
     * Shows start and end as month/day/year, an at sign, 12-hour time with an AM/PM marker and the
     * zone's short name, in the guide's time zone that the helpers are given.
     */
    private final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("MM'/'dd'/'yyyy '@' h':'mmaa zzz");
    private final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MM'/'dd'/'yyyy");

    /**
     * Baseline for the diff in save. It holds the session from the intent, or an empty Session in
     * create mode, so every filled field counts as added.
     */
    private Session session;
    private Guide guide;
    /**
     * True when the intent has no session extra. It picks create over update in save, hides the
     * delete control and skips preselecting a location.
     */
    private boolean isNewSession;
    private DateTimeHelper startTimeHelper;
    private DateTimeHelper endTimeHelper;
    private DateHelper allDayDateHelper;
    private ArrayAdapter<Location> locationSpinnerAdapter;
    /**
     * Stays null until the user picks from the location popup or preselection finds the session's
     * location. The None entry has id -1, and updateSessionModel reads these three states
     * differently.
     */
    private Location selectedLocation;

    private TextInputLayout sessionNameContainer;
    private EditText sessionName;
    private TextView startTime;
    private TextView endTime;
    private TextView allDayDate;
    private SwitchCompat allDaySession;
    private View startTimeContainer;
    private View endTimeContainer;
    private View allDayDateContainer;
    private TextView location;
    private View locationContainer;
    private TextView description;
    private View descriptionContainer;
    private View cancelSession;
    private View dateTimeDivider;

    /**
     * Once set, later taps on the description skip the formatting warning and open the editor
     * directly.
     */
    private boolean hasShownFormattingWarning = false;
    /**
     * Set only when the description editor returns OK. From then on, save converts the field's
     * plain text to HTML instead of reusing the stored HTML.
     */
    private boolean descriptionChanged = false;

    public EditSessionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both APIs use this client, whose base URL comes from Settings.getHost and whose bodies
        // are converted with Gson.
        Retrofit rest = new Retrofit.Builder()
                .baseUrl(Settings.getHost("https://builder.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        scheduleApi = rest.create(ScheduleApi.class);
        locationsApi = rest.create(LocationsApi.class);
    }

    public void save() {
        // Reads every field, so it must run only after onFinishInflate has found the views and
        // setSession has created the helpers.
        Session currentSession = updateSessionModel();
        // The payload holds only the fields that differ from the baseline. If nothing differs, the
        // activity finishes without any request.
        Session payload = DiffUtil.diff(Session.class, session, currentSession);
        if (DiffUtil.isEmpty(payload)) {
            ((Activity)getContext()).finish();
        } else if (isNewSession) {
            // Create and update both send the stored session data and the app id, and report to
            // onResponse on this view.
            scheduleApi.createSession(guide.getGuideId(), payload, SessionState.getInstance(getContext()).getData(), getResources().getString(R.string.app_id)).enqueue(this);
        } else if (session != null) {
            // In edit mode with no loaded session, save sends nothing and leaves the form open.
            scheduleApi.updateSession(session.getId(), payload, SessionState.getInstance(getContext()).getData(), getResources().getString(R.string.app_id)).enqueue(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout editor preview has no host activity or intent, so wiring stops before any
        // cast of the context to Activity.
        if (isInEditMode()) return;
        sessionNameContainer = (TextInputLayout) findViewById(R.id.sessionNameContainer);
        sessionName = (EditText) findViewById(R.id.sessionName);

        allDaySession = (SwitchCompat) findViewById(R.id.allDaySession);

        startTimeContainer = findViewById(R.id.startTimeContainer);
        startTime = (TextView) findViewById(R.id.startTime);

        endTimeContainer = findViewById(R.id.endTimeContainer);
        endTime = (TextView) findViewById(R.id.endTime);

        allDayDateContainer = findViewById(R.id.allDayDateContainer);
        allDayDate = (TextView) findViewById(R.id.allDayDate);

        dateTimeDivider = findViewById(R.id.dateTimeDivider);

        locationContainer = findViewById(R.id.locationContainer);
        location = (TextView) findViewById(R.id.location);

        descriptionContainer = findViewById(R.id.descriptionContainer);
        description = (TextView) findViewById(R.id.description);

        cancelSession = findViewById(R.id.cancelSession);
        // Must come after every findViewById above, because setSession writes into these views and
        // attaches the date pickers to the containers.
        extractIntentExtras();

        // ArrayAdapter renders each item's toString into titleView. The adapter is empty until
        // locationCallback fills it.
        locationSpinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.location_spinner_item, R.id.titleView);
        locationContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap, anchored under the location label, inset by
                // the horizontal padding and spanning the screen width minus that padding on both
                // sides.
                final ListPopupWindow locationPopupWindow = new ListPopupWindow(getContext());
                locationPopupWindow.setAdapter(locationSpinnerAdapter);
                locationPopupWindow.setAnchorView(location);
                locationPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Don't directly select the first item, it's the None item
                        if(position > 0) {
                            location.setText(locationSpinnerAdapter.getItem(position).getName().getWithDefaultLocale());
                            selectedLocation = locationSpinnerAdapter.getItem(position);
                        } else {
                            // Choosing "None" clears the label and selects the -1 entry, which
                            // updateSessionModel sends as no location.
                            location.setText(null);
                            selectedLocation = locationSpinnerAdapter.getItem(0);
                        }
                        locationPopupWindow.dismiss();
                    }
                });
                locationPopupWindow.setHorizontalOffset(getResources().getDimensionPixelSize(R.dimen.base_h_padding));
                locationPopupWindow.setWidth(getResources().getDisplayMetrics().widthPixels - (2 * getResources().getDimensionPixelSize(R.dimen.base_h_padding)));
                locationPopupWindow.show();
            }
        });
        if(guide != null) {
            // Locations are requested only when the guide was read from the intent; the callback
            // keeps requesting pages until the last one.
            locationsApi.getLocations(guide.getGuideId(), SessionState.getInstance(getContext()).getData(), getResources().getString(R.string.app_id)).enqueue(locationCallback);
        }
        descriptionContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens directly for a new session, for a stored description that is
                // missing or empty, or once the warning has been shown. Only an existing non-empty
                // HTML description gets the dialog the first time.
                if (isNewSession || session.getDescriptionHtml() == null || TextUtils.isEmpty(session.getDescriptionHtml().getWithDefaultLocale()) || hasShownFormattingWarning) {
                    // No existing HTML description, or the warning was
                    // already shown. Proceed to the edit screen.
                    ((ObservableActivity) getContext()).activityObservable.register(descriptionObserver);
                    // The observer was registered just before launch, so the editor's result
                    // reaches descriptionObserver. The editor starts from the text now in the
                    // field.
                    AdminEditSessionDescriptionActivity.start((Activity) getContext(), EditSessionView.this.description.getText().toString());
                } else {
                    // The existing description is HTML and may have
                    // formatting. Warn that they may lose formatting.
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.WARNING)
                            .setMessage(R.string.ADMIN_SESSION_DESCRIPTION_FORMATTING_WARNING)
                            .setPositiveButton(R.string.YES_EDIT_ANYWAY, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((ObservableActivity) getContext()).activityObservable.register(descriptionObserver);

                                    if (isNewSession) {
                                        if (descriptionChanged) {
                                            // Description was already edited before being warned.
                                            AdminEditSessionDescriptionActivity.start((Activity) getContext(), EditSessionView.this.description.getText().toString());
                                        } else {
                                            AdminEditSessionDescriptionActivity.start((Activity) getContext());
                                        }
                                    } else {
                                        // Unless the user has already edited it, the editor
                                        // receives the stored HTML flattened to plain text, which
                                        // drops its formatting.
                                        String text = Html.fromHtml(session.getDescriptionHtml().getWithDefaultLocale()).toString();
                                        AdminEditSessionDescriptionActivity.start((Activity) getContext(),
                                                descriptionChanged ? EditSessionView.this.description.getText().toString() : text);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel leaves the description as it is. The warning still
                                    // counts as shown, so the next tap opens the editor without
                                    // asking.
                                    EditSessionView.this.description.clearFocus();
                                }
                            })
                            .create().show();
                    // Set as soon as the dialog is shown, before and regardless of which button is
                    // pressed.
                    hasShownFormattingWarning = true;
                }
            }
        });

        // Toggling all-day shows the single date picker and hides the start, end and divider, or
        // the reverse. setSession has already set the switch, so its current state is applied as
        // the initial one.
        allDaySession.setOnCheckedChangeListener(new OnCheckedChangedVisibilityListener.Builder()
                .showWhenTrue(allDayDateContainer)
                .showWhenFalse(startTimeContainer, endTimeContainer, dateTimeDivider)
                .notifyInitialState(allDaySession)
                .build());

        // Deletion is offered only for sessions that already exist.
        cancelSession.setVisibility(isNewSession ? GONE : VISIBLE);
        cancelSession.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.DELETE_SESSION_CONFIRM_MESSAGE)
                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Delete shares onResponse with save, so a successful delete also
                                // closes the activity; an error status is only logged.
                                scheduleApi.deleteSession(session.getId(),
                                        SessionState.getInstance(getContext()).getData(),
                                        getResources().getString(R.string.app_id)).enqueue(EditSessionView.this);
                            }
                        })
                        .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });
    }

    /**
     * Builds a complete Session from the form for save to diff. The local variable shadows the
     * field, so the loaded baseline is never changed here.
     */
    private Session updateSessionModel() {
        Session session = new Session();
        session.setName(new TranslatableField());
        session.getName().putWithDefaultLocale(sessionName.getText().toString());
        session.setAllDay(allDaySession.isChecked());
        // An all-day session stores the same instant as both start and end: the picked date
        // converted to UTC and formatted by DateUtil.
        if (session.isAllDay()) {
            session.setStartTime(DateUtil.dateTimeToBuilderTimeString(allDayDateHelper.getDate().toDateTime(DateTimeZone.UTC)));
            session.setEndTime(DateUtil.dateTimeToBuilderTimeString(allDayDateHelper.getDate().toDateTime(DateTimeZone.UTC)));
        } else {
            // Timed sessions take each helper's date-time, convert it to UTC and format it. The
            // end helper was tied to the start helper in setSession.
            session.setStartTime(DateUtil.dateTimeToBuilderTimeString(startTimeHelper.getDateTime().toDateTime(DateTimeZone.UTC)));
            session.setEndTime(DateUtil.dateTimeToBuilderTimeString(endTimeHelper.getDateTime().toDateTime(DateTimeZone.UTC)));
        }
        session.setDescriptionHtml(new TranslatableField());
        if(descriptionChanged) {
            // An edited description is regenerated as HTML from the field's text. Without an edit
            // the stored HTML is copied unchanged, so the diff sees no change.
            session.getDescriptionHtml().putWithDefaultLocale(Html.toHtml(new SpannedString(description.getText())));
        } else if(this.session != null && this.session.getDescriptionHtml() != null) {
            // Description wasn't changed, reuse the HTML verbatim.
            session.getDescriptionHtml().putWithDefaultLocale(this.session.getDescriptionHtml().getWithDefaultLocale());
        }

        // Three cases apply: a real pick sends that single id; no interaction keeps the loaded
        // session's list; picking None (id -1) sends an empty list to clear it.
        if(selectedLocation != null && selectedLocation.getId() != -1) {
            session.setLocations(Arrays.asList(selectedLocation.getId()));
        } else if(selectedLocation == null){
            // Location wasn't changed, reuse the location.
            session.setLocations(this.session.getLocations());
        } else {
            session.setLocations(new ArrayList<Integer>());
        }

        return session;
    }

    /**
     * A null argument means "create new". The helpers are built first, for either mode, when the
     * guide is known.
     */
    private void setSession(Session session) {
        // Each helper is created at most once, so the container click listeners stay the same. All
        // three display in the guide's time zone.
        if (guide != null) {
            if (startTimeHelper == null) {
                startTimeHelper = new DateTimeHelper(startTime, guide.getSummary().dateTimeZone, dateTimeFormatter);
                startTimeContainer.setOnClickListener(startTimeHelper);
            }

            if (endTimeHelper == null) {
                endTimeHelper = new DateTimeHelper(endTime, guide.getSummary().dateTimeZone, dateTimeFormatter);
                endTimeContainer.setOnClickListener(endTimeHelper);
                // Ties the end picker to the start picker so that the end time must fall after the
                // start.
                endTimeHelper.requireTimeAfter(startTimeHelper);
            }

            if (allDayDateHelper == null) {
                allDayDateHelper = new com.sydato.android.util.DateHelper(allDayDate, guide.getSummary().dateTimeZone, dateFormatter);
                allDayDateContainer.setOnClickListener(allDayDateHelper);
            }
        }

        if (session != null) {
            this.session = session;
            sessionName.setText(this.session.getName().getWithDefaultLocale());

            allDaySession.setChecked(session.isAllDay());

            if (guide != null) {
                // Stored times are parsed as ISO strings and shown in the guide's zone. The
                // all-day date is the start time's day at midnight in that zone, so it is set even
                // for a timed session.
                startTimeHelper.setDateTime(DateTime.parse(session.getStartTime()).toDateTime(guide.getSummary().dateTimeZone));
                endTimeHelper.setDateTime(DateTime.parse(session.getEndTime()).toDateTime(guide.getSummary().dateTimeZone));
                allDayDateHelper.setDate(DateTime.parse(session.getStartTime()).toDateTime(guide.getSummary().dateTimeZone).withTimeAtStartOfDay());
            }

            if (session.getDescriptionHtml() != null) {
                // Only the plain text of the HTML is shown. Formatting survives because save
                // reuses the stored HTML unless descriptionChanged is set.
                Spanned spannedString = Html.fromHtml(session.getDescriptionHtml().getWithDefaultLocale());
                description.setText(spannedString.toString());
            }
        } else {
            // Create a blank session model so when identifying diffs,
            // all fields will be marked as having been added, rather than 'changed'.
            this.session = new Session();

            // Provide some default start/end times.
            startTimeHelper.setTimeTopOfHour(1);
            // Default times come from the helpers. The all-day date below takes the start default.
            endTimeHelper.setTimeTopOfHour(2);
            allDayDateHelper.setDate(startTimeHelper.getDateTime());
        }
    }

    /**
     * Reads the guide and, if present, the session from the host activity's intent. A runtime
     * error is printed and leaves the remaining fields unset, so later steps run without a guide
     * or session.
     */
    private void extractIntentExtras() {
        if(((Activity)getContext()).getIntent() != null) {
            Bundle extras = ((Activity) getContext()).getIntent().getExtras();
            if(extras != null) {
                try {
                    guide = new GuideParams(extras).getGuide();
                    // Create mode is decided only by whether the session key is present, not by
                    // its value.
                    isNewSession = !extras.containsKey(AdminEditSessionActivity.SESSION_KEY);
                    setSession(isNewSession ? null : extras.<Session>getParcelable(AdminEditSessionActivity.SESSION_KEY));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            ((Activity) getContext()).finish();
        } else {
            Log.d("EditCreateSessionView", response.message());
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }

    /**
     * Pages through locations. The first page, which has no previous link, resets the adapter to a
     * single None entry with id -1. Every page then appends its results, and a next link triggers
     * the following request with this same callback.
     */
    private Callback<PaginatedResponse<Location>> locationCallback = new Callback<PaginatedResponse<Location>>() {
        @Override
        public void onResponse(Call<PaginatedResponse<Location>> call, Response<PaginatedResponse<Location>> response) {
            if(response.body() != null) {
                if(TextUtils.isEmpty(response.body().getPrevious())) {
                    locationSpinnerAdapter.clear();
                    Location location = new Location();
                    location.setName(new TranslatableField());
                    location.getName().putWithDefaultLocale(getContext().getResources().getString(R.string.NONE));
                    location.setId(-1);
                    locationSpinnerAdapter.add(location);
                }
                locationSpinnerAdapter.addAll(response.body().getResults());

                if (TextUtils.isEmpty(response.body().getNext())) {
                    // Preselection waits for the last page, so every location is in the adapter.
                    // New sessions and sessions without locations keep the empty label.
                    if (isNewSession || session == null || session.getLocations() == null || session.getLocations().isEmpty()) {
                        return;
                    }
                    // All locations are loaded; preselect the session's current location.
                    for (int i = 0; i < locationSpinnerAdapter.getCount(); i++) {
                        // Matches only the session's first location id. The search stops at the
                        // first match, and if nothing matches selectedLocation stays null.
                        if (locationSpinnerAdapter.getItem(i).getId() == session.getLocations().get(0)) {
                            location.setText(locationSpinnerAdapter.getItem(i).getName().getWithDefaultLocale());
                            selectedLocation = locationSpinnerAdapter.getItem(i);
                            return;
                        }
                    }
                } else {
                    // Follows the full next link rather than the guide id, and reuses this
                    // callback so the chain continues.
                    locationsApi.getLocations(response.body().getNext(), SessionState.getInstance(getContext()).getData(), getResources().getString(R.string.app_id)).enqueue(this);
                }
            } else {
                // A missing body is only logged. The picker keeps whatever entries were loaded
                // before.
                Log.d("EditCreateSessionView", response.message());
            }
        }

        @Override
        public void onFailure(Call<PaginatedResponse<Location>> call, Throwable t) {
            t.printStackTrace();
        }
    };

    /**
     * Receives the description editor's result. On OK it puts the returned text in the field,
     * marks the description as changed and unregisters itself. Any other result returns false and
     * stays registered.
     */
    private ActivityDelegate.Observer descriptionObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                // description is null only if inflation has not reached findViewById, in which
                // case only the unregister happens.
                if(description != null) {
                    description.setText(data.getStringExtra("description"));
                    descriptionChanged = true;
                }
                ((ObservableActivity)getContext()).activityObservable.unregister(EditSessionView.this.descriptionObserver);
                return true;
            }
            return false;
        }
    };
}
