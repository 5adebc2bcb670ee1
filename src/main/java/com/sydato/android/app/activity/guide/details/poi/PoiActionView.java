package com.sydato.android.app.activity.guide.details.poi;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.DaoSession;
import com.sydato.android.R;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoList;
import com.sydato.android.app.fragment.TodoDialogFragment;
import com.sydato.android.app.fragment.YesNoDialogFragment;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.TodoItemBuilder;
import com.sydato.android.persistence.TodoItemWrapper;
import com.sydato.android.persistence.TodoListGetter;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.TodoUtil;

public class PoiActionView extends RelativeLayout implements View.OnClickListener, YesNoDialogFragment.YesNoListener, MessageListener {

  /**
   * Created once in the constructor, so the same manager registers and unregisters across attach
   * and detach.
   */
  private final BroadcastMessageManager messageManager;

  /**
   * context, activity and dialog are set only in onAttachedToWindow outside edit mode, and the
   * click, dialog and message handlers expect that to have run.
   */
  private PoiDetailsContext context;
  private FragmentActivity activity;
  private TextView textView;
  private TodoDialogFragment dialog;

  @Override
  public void onClick(View view) {
    TodoItemWrapper wrapper = getWrapper();

    if (wrapper == null) {
      // Shown under the tag that onAttachedToWindow searches for, so a recreated view picks up the
      // open dialog.
      dialog.show(activity.getSupportFragmentManager(), "POI_DIALOG");
    } else {
      // The existing item is hidden, not deleted; refresh then looks the wrapper up again to
      // choose the label.
      wrapper.setHidden(true);
      refresh();
    }
  }

  @Override
  public void onPositive() {
    DaoSession daoSession = new GuidebookDatabase(context).newAppSession();
    int guideId = (int) context.guide.getId().longValue();
    TodoList todoList = new TodoListGetter(context, daoSession, guideId).get();
    // The title comes from the dialog's text, and the attachment URL points back to this guide and
    // POI.
    TodoItem todoItem = new TodoItemBuilder().setTodoList(todoList).
      setTitle(dialog.getPoiText()).
      setAttachmentName(context.getTitle()).
      setAttachmentUrl(TodoUtil.getPoiUrl(context.guide.getId(), context.poi.getId())).
      build(context, daoSession);
    // Sync and tracking run after build, and tracking reads the built item's id as content_id.
    TodoUtil.syncUp(context);
    trackTodoCreated(todoItem);

    dialog.dismiss();
    refresh();
  }

  @Override
  public void onNegative() {
    dialog.dismiss();
  }

  @Override
  public void onMessage() {
    refresh();
  }

  public PoiActionView(Context context, AttributeSet attr) {
    super(context, attr);
    this.messageManager = new BroadcastMessageManager(context);
    setOnClickListener(this);
  }

  @Override
  protected void onFinishInflate () {
    super.onFinishInflate();

    textView = (TextView)findViewById(R.id.text);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    if (isInEditMode()) {
      return;
    }

    context = (PoiDetailsContext)getContext();
    activity = (FragmentActivity)context.getBaseContext();
    // A fragment under this tag can outlive the old view; reusing it keeps an open dialog, and
    // setListener below routes its answers to this view.
    dialog = (TodoDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("POI_DIALOG");

    if (dialog == null) {
      // Only created here, not shown; onClick shows it.
      dialog = TodoDialogFragment.newInstance(context.getTitle(), context.getLocation());
    }

    dialog.setListener(this);

    // Each registration is undone in onDetachedFromWindow, so a detached view receives no
    // messages.
    messageManager.registerListener("ITEM", this);
    messageManager.registerListener("CONTENT", this);

    refresh();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    messageManager.unregisterListener("ITEM", this);
    messageManager.unregisterListener("CONTENT", this);
  }

  private void refresh() {
    // When adding is not allowed the whole row is GONE and the label is left untouched.
    if (context.poi.getAllowAdd()) {

      setVisibility(View.VISIBLE);
      // One lookup drives text, icon, tint and selected state: an item gives INFO_REMOVE with a
      // selected-tinted attending_check, and no item gives INFO_TODO with button_icon_add.
      boolean hasWrapper = getWrapper() != null;

      textView.setText(hasWrapper ? context.getString(R.string.INFO_REMOVE) : context.getString(R.string.INFO_TODO));
      textView.setCompoundDrawablesWithIntrinsicBounds(DrawableUtil.tint(context, hasWrapper ? R.drawable.attending_check : R.drawable.button_icon_add, hasWrapper ? R.color.button_footer_text_selected : R.color.button_footer_text), null, null, null);
      setSelected(hasWrapper);

    } else {

      setVisibility(View.GONE);

    }
  }

  private TodoItemWrapper getWrapper() {
    // Both ids are turned into strings to look up the wrapper for this guide and POI pair.
    String guideId = String.valueOf(context.guide.getId());
    String poiId = String.valueOf(context.poi.getId());

    return TodoItemWrapper.getTodoItemWrapper(context, guideId, poiId);
  }

  private void trackTodoCreated(TodoItem todoItem) {
    AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder().
      setEvent("TodoCreated").
      addProperty("guide_id", context.guide.getId()).
      addProperty("content_id", todoItem.getId()).
      addProperty("content_type", "POI").
      build(), GlobalsUtil.GUIDE_OWNER_ID);
  }
}
