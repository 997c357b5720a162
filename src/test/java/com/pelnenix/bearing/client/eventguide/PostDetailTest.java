/*
 * Robolectric tests of what a tap on a feed card opens: the post's comment list, an attendee's or
 * session's detail page, or a photo. They build the feed with FeedActivityTest's helpers. open
 * takes the next intent that the feed activity started, checks its target class and builds that
 * activity from it. hubComment reads the hub's stored comments as "tok-ann", so the tests can
 * confirm that flags reached the hub.
 */
package com.pelnenix.bearing.client.eventguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.HubStandIn;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.CommentListActivity;
import com.pelnenix.bearing.client.eventguide.controller.FeedActivity;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.CompassHubHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.pelnenix.bearing.HubStandIn.waitFor;
import static com.pelnenix.bearing.client.eventguide.FeedActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {
    @Rule
    public HubStandIn hub = new HubStandIn();
    /**
     * Set by startFeedAt and read by open, so each test calls startFeedAt first.
     */
    private FeedActivity feedActivity;
    private RecyclerView feed;

    private View startFeedAt(String accessToken, boolean shareFeature, int position) throws Exception {
        feed = FeedActivityTest.startFeed(accessToken, shareFeature);
        feedActivity = (FeedActivity) feed.getContext();
        return FeedActivityTest.card(feed, position);
    }

    /**
     * getNextStartedActivity consumes the intent, so there should be one open per click that
     * starts an activity. Building from that intent passes its extras to the new activity.
     */
    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(feedActivity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private JSONObject hubComment(String post, int position) throws Exception {
        return new JSONArray(hub.get("/v3/feed_items/" + post + "/comments?access_token=tok-ann")).getJSONObject(position);
    }

    /**
     * Child 0 of the list is the post itself, and comments begin at child 1. So row(detail, -1) is
     * the post, and row(detail, 0) is the first comment.
     */
    private static View row(CommentListActivity detail, int position) {
        return ((ViewGroup) detail.findViewById(R.id.comment_list)).getChildAt(position + 1);
    }

    @Test
    public void opensAPostWithItsCommentsAndAddsOne() throws Exception {
        startFeedAt("tok-ann", false, 0).performClick();
        final CommentListActivity detail = open(CommentListActivity.class);
        // Comments load asynchronously, so the test waits for the first comment row to exist.
        waitFor(() -> row(detail, 0) != null);
        assertEquals("Bo Park", text(row(detail, -1), R.id.cc_social_feed_attendee_name));
        assertEquals("Cy Diaz", text(row(detail, 0), R.id.cc_social_feed_attendee_name));
        assertEquals("Saving you a seat in row two.", text(row(detail, 0), R.id.cc_social_feed_caption));
        // The elapsed time is relative to the current clock, so only a non-empty value is checked.
        assertTrue(text(row(detail, 0), R.id.cc_social_feed_time_elapsed).length() > 0);

        ((EditText) detail.findViewById(R.id.comment_edit_box)).setText("See you there");
        detail.findViewById(R.id.comment_send_button).performClick();
        waitFor(() -> row(detail, 1) != null);
        assertEquals("See you there", text(row(detail, 1), R.id.cc_social_feed_caption));
        // After sending, the new comment becomes row 1 and the comment list sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Robolectric does not deliver results between activities built separately, so the result
        // is passed back to the feed by hand. The card then goes from "1 comment" to "2 comments".
        shadowOf(feedActivity).receiveResult(shadowOf(feedActivity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> "2 comments".equals(text(feed.getLayoutManager().findViewByPosition(0), R.id.cc_social_feed_comment_button)));
    }

    @Test
    public void flagsACommentWithTheFlagButtonAfterConfirming() throws Exception {
        startFeedAt("tok-ann", false, 0).performClick();
        final CommentListActivity detail = open(CommentListActivity.class);
        waitFor(() -> row(detail, 0) != null);
        // Flagging a comment first asks for confirmation. The positive button sends the flag, and
        // the hub records it on the first comment of post f1.
        row(detail, 0).findViewById(R.id.cc_social_feed_flag).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> hubComment("f1", 0).getBoolean("flag_includes_you"));
        waitFor(() -> "Unflag".equals(text(row(detail, 0), R.id.cc_social_feed_flag)));
    }

    @Test
    public void unflagsACommentThroughTheOptionsMenuAtOnce() throws Exception {
        // With the share feature on, the second card's comment row 1 offers "Unflag" as menu item
        // 0. Clicking it clears the hub's flag with no confirmation dialog.
        startFeedAt("tok-ann", true, 1).performClick();
        final CommentListActivity detail = open(CommentListActivity.class);
        waitFor(() -> row(detail, 1) != null);
        row(detail, 1).findViewById(R.id.cc_social_feed_post_options_menu).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unflag", menu.getListView().getAdapter().getItem(0));
        shadowOf(menu).clickOnItem(0);
        waitFor(() -> !hubComment("f2", 1).getBoolean("flag_includes_you"));
    }

    @Test
    public void opensAnAttendeeUnlessTheEventIsClosedToTheUser() throws Exception {
        // While signed out, tapping the attendee's name on the first card opens DetailActivity
        // with that attendee's name as its title.
        startFeedAt(null, false, 0).findViewById(R.id.cc_social_feed_attendee_name).performClick();
        assertEquals("Bo Park", text(open(DetailActivity.class).getWindow().getDecorView(), R.id.detail_title));

        // Marking the cached event invite_only makes the same tap start no activity. The
        // invite-only message appears in a dialog instead.
        EventGuideDataCache.getEvent().getSettings().put("invite_only", true);
        feed.getLayoutManager().findViewByPosition(0).findViewById(R.id.cc_social_feed_attendee_name).performClick();
        assertNull(shadowOf(feedActivity).getNextStartedActivity());
        assertEquals(feedActivity.getString(R.string.access_invite_only_message), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void opensWhatAPostWasSharedFrom() throws Exception {
        startFeedAt(null, false, 0).findViewById(R.id.cc_social_feed_shared_from_session).performClick();
        assertEquals("Opening Keynote", text(open(DetailActivity.class).getWindow().getDecorView(), R.id.detail_title));
    }

    @Test
    public void aPostFromUnknownContentOpensItsDetailAndItsPhotoFullScreen() throws Exception {
        // A post from "booths", which the test name calls unknown content, with a three-byte
        // photo. It is sent straight to the hub with an empty callback, and the test waits until
        // the hub's feed lists it.
        JSONObject post = new JSONObject().put("access_token", "tok-bo").put("content", "Boat photo")
                .put("entity_table_name", "booths").put("entity_oid", "b1").put("photo", Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP));
        new CompassHubHandler().doCreate(ApplicationSettings.getHubUrl() + "/v3/events/evt1/feed", post, new HttpClientResultCallback() {
        });
        waitFor(() -> hub.get("/v3/events/evt1/feed").contains("Boat photo"));

        // The new post is expected at position 0 of the freshly loaded feed.
        View card = startFeedAt(null, false, 0);
        assertEquals("Shared from Harbour Days", text(card, R.id.cc_social_feed_shared_from_session));
        card.findViewById(R.id.cc_social_feed_shared_from_session).performClick();
        // For this post, tapping the shared-from text opens the comment list instead of a detail
        // page.
        assertEquals(CommentListActivity.class.getName(), shadowOf(feedActivity).getNextStartedActivity().getComponent().getClassName());

        assertEquals(View.VISIBLE, card.findViewById(R.id.cc_social_feed_photo).getVisibility());
        // The photo is visible, and a tap shows it in a dialog.
        card.findViewById(R.id.cc_social_feed_photo).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
