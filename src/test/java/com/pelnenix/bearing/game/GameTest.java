/*
 * Robolectric tests of the points game. Each test resets LocalBroadcastManager, registers the
 * player-action receiver and loads the event data. act broadcasts one photo-post trigger, and
 * settle waits until the player_actions table has the expected number of rows and the AsyncTask
 * pool is idle. value reads a single column or aggregate from GameContentProvider, and the tests
 * use it to check the score and progress.
 */
package com.pelnenix.bearing.game;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.HubStandIn;
import com.pelnenix.bearing.client.eventguide.EventGuideDataCache;
import com.pelnenix.bearing.client.eventguide.detail.DetailActivity;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.PlayerAction;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Rule
    public HubStandIn hub = new HubStandIn();

    private static int value(String table, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(GameContentProvider.getUri(table), new String[]{column}, null, null, null)) {
            // Returns -1 when the query yields no rows. column may be an expression such as
            // "count(*)" or "sum(completed)".
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    // count rows in table, pool idle
    private static void settle(final String table, final int count) throws Exception {
        // The row count alone can match while award work is still running. Also waiting for the
        // pool to go idle, and then idling the main looper, lets the results reach the database
        // and the UI.
        HubStandIn.waitFor(() -> value(table, "count(*)") == count && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int act(int count) throws Exception {
        // count is the total number of action rows expected after this trigger, not how many it
        // adds.
        BaseGameActivity.triggerPlayerActionViaBroadcast(PlayerAction.TriggerName.ACTIVITY_FEED_POST_PHOTO);
        settle("player_actions", count);
        return value("player", "score");
    }

    @Before
    public void importGame() throws Exception {
        // LocalBroadcastManager outlives each test's app: keep one receiver
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        // Clearing the singleton gives this test's application a new manager, so only one receiver
        // is registered.
        lbm.set(null, null);
        BaseGameActivity.registerPlayerActionReceiver(RuntimeEnvironment.getApplication());
        // The empty callback ignores load completion. settle waits for the player row instead.
        EventGuideDataCache.load(() -> { });
        settle("player", 1);
    }

    @Test
    public void learnMoreShowsTheRules() throws Exception {
        final BaseGameActivity game = Robolectric.buildActivity(BaseGameActivity.class).setup().get();
        game.findViewById(R.id.learn_more_button).performClick();
        // The detail page opens asynchronously, so the test waits for the intent.
        HubStandIn.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        assertEquals("How the game works", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
    }

    @Test
    public void anActionAwardsAndShowsIt() throws Exception {
        BaseGameActivity game = Robolectric.buildActivity(BaseGameActivity.class).setup().get();
        // The first photo post brings the score to 50, completes one progress row and names the
        // award in the snackbar.
        assertEquals(50, act(1));
        assertEquals(1, value("player_progress", "completed"));
        assertTrue(((TextView) game.findViewById(R.id.snackbar_text)).getText().toString().contains("Shutterbug"));
    }

    @Test
    public void awardsOnlyAtTheTotal() throws Exception {
        // With the activity paused, the award appears as a toast instead of a snackbar.
        Robolectric.buildActivity(BaseGameActivity.class).setup().pause();
        act(1);
        assertEquals(50, act(2));
        // A worked case: the second action leaves the score at 50, and the third raises it by 30
        // to 80, so this award comes only when the third action is reached.
        assertEquals(80, act(3));
        assertEquals(4, value("player_progress", "sum(completed)"));
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().contains("Chatterbox"));
    }
}
