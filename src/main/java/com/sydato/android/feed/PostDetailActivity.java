package com.sydato.android.feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.feed.model.card.Comment;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.feed.ui.CommentsAdapter;
import com.sydato.android.feed.ui.FeedViewHelper;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.rest.payload.PostingPayload;
import com.sydato.android.rest.response.GetCommentsResponse;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import retrofit2.Response;

/**
 * A post, or an album photo, with its comments, and a field to add one. Opened with the extra
 * "feedCard" or "albumPhoto"; "isPostingComment" puts the cursor in the comment field.
 */
public class PostDetailActivity extends ObservableActivity {

    private static final int LOGIN_REQUEST_CODE = 11;

    private FeedCard mCard;
    private String mContentType;
    private int mObjectId;
    private CommentsAdapter mAdapter;
    private EditText mCommentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView text = (TextView) findViewById(R.id.postDetailText);
        mCard = getIntent().getParcelableExtra("feedCard");
        if (mCard instanceof Posting) {
            mContentType = ((Posting) mCard).getContentType();
            mObjectId = ((Posting) mCard).getId();
            FeedViewHelper.setTextWithClickableTags(this, text, mCard);
        } else {
            AlbumPhoto photo = getIntent().getParcelableExtra("albumPhoto");
            mContentType = "photo.photo";
            mObjectId = photo.getId();
            text.setVisibility(View.GONE);
        }

        mAdapter = new CommentsAdapter();
        mAdapter.setAllItems(new ArrayList<Comment>());
        RecyclerView comments = (RecyclerView) findViewById(R.id.commentsList);
        comments.setLayoutManager(new LinearLayoutManager(this));
        comments.setAdapter(mAdapter);

        mCommentInput = (EditText) findViewById(R.id.commentInput);
        if (getIntent().getBooleanExtra("isPostingComment", false)) {
            mCommentInput.requestFocus();
        }
        findViewById(R.id.sendComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment();
            }
        });

        final RestClient client = new RestClient(GetCommentsResponse.class);
        client.requestAsync(FeedApi.class, "getComments", new RestClient.RestCallback() {
            @Override
            public void onSuccess(Response<Object> response) {
                mAdapter.setAllItems(((GetCommentsResponse) response.body()).getComments());
            }

            @Override
            public void onFailure(Throwable throwable) {
                client.onApiCallFailure(PostDetailActivity.this, throwable.getLocalizedMessage());
            }

            @Override
            public void onFailure(Response<Object> response) {
                client.onApiCallFailure(PostDetailActivity.this, response.message());
            }
        }, GlobalsUtil.GUIDE.getProductIdentifier(), mContentType, Integer.valueOf(mObjectId));
    }

    /**
     * Sends the comment; once it is stored it joins the list, and the post's card counts it.
     */
    private void sendComment() {
        if (!FeedUtil.isValidInputText(mCommentInput.getText())) {
            return;
        }
        // A signed-out user logs in first, as before a post, and the comment is sent after.
        if (!AccountUtil.isSSOClient(this) && !SessionState.getInstance(this).isUserLoggedIn()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.LOGIN_TO_CREATE_POST)
                    .setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SignUpForkActivity.startForResult(PostDetailActivity.this, LOGIN_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
            return;
        }
        final RestClient client = new RestClient(Comment.class);
        client.requestAsync(FeedApi.class, "createComment", new RestClient.RestCallback() {
            @Override
            public void onSuccess(Response<Object> response) {
                Comment comment = (Comment) response.body();
                mCommentInput.setText("");
                mAdapter.addItem(comment);
                FeedUtil.trackCreatedComment(mObjectId, comment.getId());
                if (mCard instanceof Posting) {
                    Posting posting = (Posting) mCard;
                    posting.setComments(new ArrayList<>(mAdapter.getAllItems()));
                    posting.setCommentCount(mAdapter.getItemCount());
                    EventBus.getDefault().post(new FeedEvent(posting, FeedEvent.EventType.UPDATED_POST));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                client.onApiCallFailure(PostDetailActivity.this, throwable.getLocalizedMessage());
            }

            @Override
            public void onFailure(Response<Object> response) {
                client.onApiCallFailure(PostDetailActivity.this, response.message());
            }
        }, SessionState.getInstance(this).getData(), new PostingPayload(GlobalsUtil.GUIDE.getProductIdentifier(),
                mCommentInput.getText().toString().trim(), mContentType, mObjectId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            sendComment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
