/*
 * Robolectric tests of the event feed screen, run against the hub process that the HubStandIn rule
 * starts fresh for each test. startFeed stores an access token and the share-feature flag in
 * preferences, builds FeedActivity and waits for the posts to load. card then lays the list out so
 * each test can click its views. Each test acts through the UI and then polls hubPost to see the
 * change reach the hub. PostDetailTest and SocialPostTest reuse startFeed, card and text.
 */
package com.pelnenix.bearing.client.eventguide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.HubStandIn;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.controller.FeedActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.pelnenix.bearing.HubStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {
    @Rule
    public HubStandIn hub = new HubStandIn();
    /**
     * Each test assigns this from startFeed, and card(int), likeText and clickLike read it, so
     * startFeed must run first.
     */
    private RecyclerView feed;

    /**
     * A null token leaves the user signed out. When shareFeature is true the cards show an options
     * menu instead of a flag button, as flagsAndSharesThroughThePostOptionsMenu checks.
     */
    public static RecyclerView startFeed(String accessToken, boolean shareFeature) throws Exception {
        AuthenticationHelper.setLocalAccessToken(accessToken);
        ApplicationSettings.getPreferences().edit().putBoolean("feature_social_event_feed_share", shareFeature).commit();
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // The feed is taken to be the first child of the content root, and the cast fails if the
        // layout puts something else there.
        final RecyclerView feed = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Posts arrive asynchronously. waitFor keeps idling the main looper until at least three
        // items exist, because the tests read positions 0 to 2.
        waitFor(() -> feed.getAdapter().getItemCount() >= 3);
        return feed;
    }

    public static View card(RecyclerView feed, int position) {
        // Robolectric does not lay this list out on its own. Measuring and laying it out at 1080
        // by 8000 pixels makes the layout manager create the cards, so findViewByPosition returns
        // a view instead of null for the first three positions.
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 8000);
        return feed.getLayoutManager().findViewByPosition(position);
    }

    private View card(int position) {
        return card(feed, position);
    }

    private String likeText() {
        return text(card(0), R.id.cc_social_feed_like_button);
    }

    private void clickLike() {
        card(0).findViewById(R.id.cc_social_feed_like_button).performClick();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the hub's stored copy of a post, not the app's. The feed is fetched as "tok-ann", so
     * per-user fields such as likes_includes_you reflect that user.
     */
    private JSONObject hubPost(int position) throws Exception {
        return new JSONArray(hub.get("/v3/events/evt1/feed?access_token=tok-ann")).getJSONObject(position).getJSONObject("object");
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Checks the labels: one comment reads "1 comment", two likes read "2 likes", and a post with
     * no likes reads "Like".
     */
    @Test
    public void showsTheEventsPosts() throws Exception {
        feed = startFeed(null, false);
        View first = card(0);
        assertEquals("Bo Park", text(first, R.id.cc_social_feed_attendee_name));
        assertEquals("Great start to the day, the keynote hall is packed!", text(first, R.id.cc_social_feed_caption));
        assertEquals("1 comment", text(first, R.id.cc_social_feed_comment_button));
        assertEquals("2 likes", text(first, R.id.cc_social_feed_like_button));
        assertEquals("Shared from Opening Keynote", text(first, R.id.cc_social_feed_shared_from_session));
        assertEquals("Shared from Harbour Days", text(card(1), R.id.cc_social_feed_shared_from_session));
        View last = card(2);
        assertEquals("Like", text(last, R.id.cc_social_feed_like_button));
        assertEquals("", text(last, R.id.cc_social_feed_shared_from_session));
        assertEquals(View.GONE, last.findViewById(R.id.cc_social_feed_comment_button).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.cc_social_feed_photo).getVisibility());
        ((RecyclerView.Adapter) feed.getAdapter()).onBindViewHolder(feed.getChildViewHolder(first), 2);
        assertEquals("", text(first, R.id.cc_social_feed_shared_from_session));
    }

    @Test
    public void likesAndUnlikesAPost() throws Exception {
        feed = startFeed("tok-ann", false);
        clickLike();
        // The count reads "3 likes" before any wait, so the label changes before the hub answers.
        // The wait then needs both the hub and the cache to agree.
        assertEquals("3 likes", likeText());
        waitFor(() -> hubPost(0).getBoolean("likes_includes_you") && EventGuideDataCache.getFeedItems().get(0).getLikesIncludesYou());

        clickLike();
        assertEquals("2 likes", likeText());
        waitFor(() -> !hubPost(0).getBoolean("likes_includes_you"));
    }

    @Test
    public void aRefusedLikeIsPutBack() throws Exception {
        // The hub rejects this token. The label goes up to 3 at once, then returns to 2 with the
        // hub's error toast, and the hub's count stays at 2.
        feed = startFeed("tok-unknown", false);
        clickLike();
        assertEquals("3 likes", likeText());
        waitFor(() -> "2 likes".equals(likeText()));
        assertEquals("Unknown access token", ShadowToast.getTextOfLatestToast());
        assertEquals(2, hubPost(0).getInt("likes_total_count"));
    }

    @Test
    public void signedOutALikeAsksToSignIn() throws Exception {
        feed = startFeed(null, false);
        clickLike();
        // While signed out the count does not move, and a sign-in dialog appears. Its positive
        // button is expected to end with the "tok-ann" token stored.
        assertEquals("2 likes", likeText());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "tok-ann".equals(AuthenticationHelper.getLocalAccessToken()));
    }

    @Test
    public void flagsWithTheFlagButtonAfterConfirming() throws Exception {
        feed = startFeed("tok-ann", false);
        View flag = card(0).findViewById(R.id.cc_social_feed_flag);
        // With the share feature off, the flag button shows on the card.
        assertEquals(View.VISIBLE, flag.getVisibility());
        flag.performClick();
        waitFor(() -> latestDialog() != null);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> hubPost(0).getBoolean("flag_includes_you"));
        // After the hub records the flag, the button reads "Unflag". The second click unflags with
        // no confirmation dialog, since the test waits on the hub straight away.
        waitFor(() -> "Unflag".equals(((TextView) flag).getText().toString()));

        flag.performClick();
        waitFor(() -> !hubPost(0).getBoolean("flag_includes_you"));
    }

    @Test
    public void flagsAndSharesThroughThePostOptionsMenu() throws Exception {
        feed = startFeed("tok-ann", true);
        View menu = card(0).findViewById(R.id.cc_social_feed_post_options_menu);
        // With the share feature on, the flag button is hidden and the options menu takes its
        // place.
        assertEquals(View.GONE, card(0).findViewById(R.id.cc_social_feed_flag).getVisibility());
        menu.performClick();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        // Item 0 flags the post. It opens a confirmation dialog, whose button may appear only
        // after the looper runs.
        shadowOf(latestDialog()).clickOnItem(0);
        waitFor(() -> latestDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> hubPost(0).getBoolean("flag_includes_you"));

        menu.performClick();
        waitFor(() -> latestDialog().getListView() != null && latestDialog().isShowing());
        // Once the post is flagged, item 0 reads "Unflag" and acts at once, with no confirmation.
        assertEquals("Unflag", latestDialog().getListView().getAdapter().getItem(0));
        shadowOf(latestDialog()).clickOnItem(0);
        waitFor(() -> !hubPost(0).getBoolean("flag_includes_you"));

        menu.performClick();
        waitFor(() -> latestDialog().getListView() != null && latestDialog().isShowing());
        // Item 1 shares the post. The chooser carries the key named by
        // TrackedParameterType.ACTION_CONTEXT with the name of
        // TrackedParameterContext.ACTION_CONTEXT_POST_OPTIONS_MENU, and its inner intent carries
        // the post's caption as text.
        shadowOf(latestDialog()).clickOnItem(1);
        Intent chooser = shadowOf((FeedActivity) feed.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("ACTION_CONTEXT_POST_OPTIONS_MENU", chooser.getStringExtra("ACTION_CONTEXT"));
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("keynote hall"));
    }
}
