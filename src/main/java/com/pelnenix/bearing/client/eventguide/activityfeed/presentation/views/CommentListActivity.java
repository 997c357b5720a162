package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.model.CommentValuesModel;
import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.socialsharing.views.ShareCommentViewHolder;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post's detail: the post's card, its comments from the hub and a box to add one. Its result
 * (request code 4632) tells the feed to reload.
 */
public class CommentListActivity extends AppCompatActivity {
    private static final String TAG = CommentListActivity.class.getSimpleName();
    private AccessHandler accessHandler;
    private LinearLayout commentList;
    private String commentCreateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list_activity);
        accessHandler = (AccessHandler) getSupportFragmentManager().findFragmentByTag("access_handler");
        if (accessHandler == null) {
            accessHandler = new AccessHandler();
            getSupportFragmentManager().beginTransaction().add(accessHandler, "access_handler").commitNow();
        }
        setResult(RESULT_OK);

        FeedItem feedItem = (FeedItem) getIntent().getSerializableExtra("feed_item");
        commentCreateUrl = getIntent().getStringExtra("comment_create_url");
        commentList = (LinearLayout) findViewById(R.id.comment_list);

        View card = getLayoutInflater().inflate(R.layout.activity_feed_card, commentList, false);
        commentList.addView(card);
        ActivityFeedViewHolder holder = new ActivityFeedViewHolder(this, card);
        holder.setValuesModel(new CommentValuesModel(feedItem));
        holder.bindWidgets();
        // The detail shows the full photo where the feed showed its thumbnail.
        String photoUrl = getIntent().getStringExtra("photo_url");
        if (!TextUtils.isEmpty(photoUrl)) {
            ImageLoader.loadImage(holder.photo, photoUrl, new ImageLoader.Options() {{
                centerCrop = true;
            }});
        }

        findViewById(R.id.comment_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        loadComments();
    }

    public AccessHandler getAccessHandler() {
        return accessHandler;
    }

    private void loadComments() {
        new CompassHubHandler().doGet(commentCreateUrl, new HttpClientResultCallback() {
            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object data) {
                JSONArray comments = (JSONArray) data;
                // The post's card stays first.
                commentList.removeViews(1, commentList.getChildCount() - 1);
                for (int i = 0; i < comments.length(); i++) {
                    View row = getLayoutInflater().inflate(R.layout.share_comment_row, commentList, false);
                    new ShareCommentViewHolder(CommentListActivity.this, row, new ShareComment(comments.optJSONObject(i))).bindWidgets();
                    commentList.addView(row);
                }
            }

            @Override
            public void didFinishWithError(HubError hubError) {
                CCLogger.error(TAG, "loadComments", "Comments not loaded: " + hubError.getStatusCode());
            }
        });
    }

    private void postComment() {
        final EditText commentBox = (EditText) findViewById(R.id.comment_edit_box);
        String body = commentBox.getText().toString().trim();
        if (body.isEmpty()) {
            return;
        }
        if (!AuthenticationHelper.isAuthenticated()) {
            accessHandler.handleAccess(null, null, null);
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("body", body);
            data.put("access_token", AuthenticationHelper.getLocalAccessToken());
        } catch (JSONException e) {
            return;
        }
        new CompassHubHandler().doCreate(commentCreateUrl, data, new HttpClientResultCallback() {
            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                commentBox.setText("");
                loadComments();
            }

            @Override
            public void didFinishWithError(HubError hubError) {
                CompassHubHandler.SyncErrorHandler.handleUserFacingError(CommentListActivity.this, hubError.isRetriable(), null, hubError.getResponse());
            }
        });
    }
}
