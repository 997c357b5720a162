/*
 * Robolectric tests of writing a social post and of the toasts SocialPostCallback shows while it
 * is sent. The first test goes from the feed's menu to the composer, types text, attaches a file
 * as a photo and shares. It then checks the feed card, the hub's stored post, the success toast
 * and a recorded player action. The other tests drive the callback directly and step the main
 * looper's clock to check when each toast appears.
 */
package com.pelnenix.bearing.client.socialsharing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.HubStandIn;
import com.pelnenix.bearing.client.eventguide.FeedActivityTest;
import com.pelnenix.bearing.client.eventguide.controller.FeedActivity;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.socialsharing.callbacks.SocialPostCallback;
import com.pelnenix.bearing.client.socialsharing.views.SocialPostActivity;
import com.pelnenix.bearing.game.content.GameContentProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import static com.pelnenix.bearing.HubStandIn.waitFor;
import static com.pelnenix.bearing.client.eventguide.FeedActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialPostTest {
    @Rule
    public HubStandIn hub = new HubStandIn();

    @Test
    public void writesAPostWithAPhotoThatTheFeedThenShows() throws Exception {
        final RecyclerView feed = FeedActivityTest.startFeed("tok-ann", false);
        FeedActivity feedActivity = (FeedActivity) feed.getContext();
        // Menu item index 1 starts the composer. The composer is built from that started intent.
        shadowOf(feedActivity).clickMenuItem(1);
        ActivityController<SocialPostActivity> controller = Robolectric.buildActivity(SocialPostActivity.class, shadowOf(feedActivity).getNextStartedActivity()).setup();
        SocialPostActivity composer = controller.get();
        final EditText text = (EditText) composer.findViewById(R.id.social_post_edit_box);
        // The composer fills in the event's hashtag asynchronously.
        waitFor(() -> text.getText().toString().equals("#HarbourDays"));
        assertEquals("Post", composer.getSupportActionBar().getTitle());
        text.setText("Sunset at the pier #HarbourDays");
        final TextView remaining = (TextView) composer.findViewById(R.id.social_post_characters_remaining);
        // The new text is 31 characters long, so 249 remaining means a limit of 280.
        waitFor(() -> "249 characters remaining".equals(remaining.getText().toString()));

        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        // Granting the image permission lets the add-photo button go on to start the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        composer.findViewById(R.id.social_post_add_photo).performClick();
        // The temporary file's URI is returned as the picker's result.
        shadowOf(composer).receiveResult(shadowOf(composer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Recreating the activity before sharing means the photo must survive recreation, which
        // the hub's "/photos/" check later confirms.
        composer = controller.recreate().get();

        composer.findViewById(R.id.social_post_share_button).performClick();
        // The composer finishes right away, before the hub answers. The feed and hub checks that
        // follow then wait.
        assertTrue(composer.isFinishing());
        waitFor(() -> "Sunset at the pier #HarbourDays".equals(text(FeedActivityTest.card(feed, 0), R.id.cc_social_feed_caption)));
        assertTrue(hub.get("/v3/events/evt1/feed").contains("/photos/"));
        assertEquals("Shared from Harbour Days", text(FeedActivityTest.card(feed, 0), R.id.cc_social_feed_shared_from_session));
        assertTrue(ShadowToast.showedToast("Your post was shared"));
        // Sharing is also expected to record at least one row in the game's player_actions table.
        waitFor(() -> {
            try (Cursor actions = RuntimeEnvironment.getApplication().getContentResolver().query(GameContentProvider.getUri("player_actions"), null, null, null, null)) {
                return actions.getCount() > 0;
            }
        });
    }

    @Test
    public void tellsOfASlowPostOnlyAfterTheThreshold() {
        SocialPostCallback fast = new SocialPostCallback(false);
        fast.didStartRequest();
        fast.didFinishRequest(201, null, null);
        // A request that finishes at once gets one toast in five seconds, and no pending toast.
        ShadowLooper.idleMainLooper(5000, MILLISECONDS);
        assertEquals(1, ShadowToast.shownToastCount());

        SocialPostCallback slow = new SocialPostCallback(false);
        slow.didStartRequest();
        // After 2100 ms with no answer, the pending toast has shown. Finishing then brings the
        // total to two toasts, and the last one is the success message.
        ShadowLooper.idleMainLooper(2100, MILLISECONDS);
        assertEquals("Your post is on its way…", ShadowToast.getTextOfLatestToast());
        slow.didFinishRequest(201, null, null);
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertEquals(2, ShadowToast.shownToastCount());
        ShadowLooper.idleMainLooper(600, MILLISECONDS);
        assertEquals("Your post was shared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tellsOfAPhotoUploadTimeoutInsteadOfPending() {
        SocialPostCallback callback = new SocialPostCallback(true);
        callback.didStartRequest();
        // An image-upload timeout replaces the pending toast: within five seconds only the failure
        // toast appears.
        callback.didFinishWithError(new HubError(HubError.StatusCode.IMAGE_UPLOAD_TIMEOUT, null));
        ShadowLooper.idleMainLooper(5000, MILLISECONDS);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("The photo could not be uploaded", ShadowToast.getTextOfLatestToast());
    }
}
