/*
 * Drives one flag toggle button for whichever post or comment is currently bound to it. Binding
 * records the item and sets a click listener that reads the item's flag state at click time. The
 * caller's onFlag runnable does the actual change. The callback from getFlagResultCallback later
 * redraws the button only if that same item is still the bound one.
 */
package com.pelnenix.bearing.client.socialsharing.handlers;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.EventGuideDataCache;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.view.StyledCustomToggleButton;

/**
 * The flag button of a post or a comment: it shows whether you flagged it, asks a signed-out user
 * to sign in, and asks before flagging (unflagging goes through at once).
 */
public class FlagButtonHandler {
    private final StyledCustomToggleButton flagButton;
    private final Activity activity;
    /**
     * The item last bound, compared by reference, so a result for an item the button no longer
     * shows leaves the button alone.
     */
    private Object boundItem;

    public FlagButtonHandler(StyledCustomToggleButton flagButton, Activity activity) {
        this.flagButton = flagButton;
        this.activity = activity;
    }

    public void updateFlagButton(FeedItem item) {
        updateFlagButton(item.getFlagIncludesYou());
    }

    public void updateFlagButton(ShareComment comment) {
        updateFlagButton(comment.getFlagIncludesYou());
    }

    private void updateFlagButton(boolean flagged) {
        // Text, icon and checked state all follow the same flag, so they agree after every redraw.
        flagButton.setText(flagged ? R.string.activity_feed_flagged_dialog_flagged_button : R.string.activity_feed_flag_dialog_flag_button);
        flagButton.setCompoundDrawablesWithIntrinsicBounds(flagged ? R.drawable.flag_icon_active : R.drawable.flag_icon_inactive, 0, 0, 0);
        flagButton.setCheckedState(flagged);
    }

    public void bindFlagButton(final FeedItem item, final Runnable onFlag) {
        // The cast to Object picks the private overload; without it, this call would resolve to
        // itself and recurse.
        bindFlagButton((Object) item, onFlag);
    }

    public void bindFlagButton(final ShareComment comment, final Runnable onFlag) {
        bindFlagButton((Object) comment, onFlag);
    }

    private void bindFlagButton(final Object item, final Runnable onFlag) {
        boundItem = item;
        flagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the activity to be a FragmentActivity that holds an AccessHandler tagged
                // "access_handler".
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                // Read here rather than at bind time, so a flag change made after binding is
                // honored.
                boolean flagged = item instanceof FeedItem ? ((FeedItem) item).getFlagIncludesYou() : ((ShareComment) item).getFlagIncludesYou();
                if (!AuthenticationHelper.isAuthenticated()) {
                    AccessHandler access = (AccessHandler) fragmentActivity.getSupportFragmentManager().findFragmentByTag("access_handler");
                    // A signed-out user only gets the sign-in offer; onFlag does not run, even
                    // after signing in, since no follow-up runnable is passed.
                    access.handleAccess(SyncableAction.FLAG, null, null);
                } else if (flagged) {
                    // Already flagged means this click unflags, which runs without asking.
                    onFlag.run();
                } else {
                    AlertDialogFragment.buildDialog(R.string.activity_feed_flag_dialog_title, R.string.activity_feed_flag_dialog_message,
                            R.string.activity_feed_flag_dialog_flag_button, R.string.universal_cancel, new AlertDialogFragment.DialogOnClickListener() {
                                @Override
                                public void doPositiveClick(AlertDialogFragment dialog) {
                                    onFlag.run();
                                }
                            }).show(fragmentActivity.getSupportFragmentManager(), "alertDialog");
                }
            }
        });
    }

    /**
     * For a post whose flag state was flipped as the request went out: a hub error tells the user
     * and flips it back. Either way the local store, and the button while it shows this post, show
     * the result.
     */
    public HttpClientResultCallback getFlagResultCallback(final FeedItem item, QueuedShareItem queueItem) {
        return new HttpClientResultCallback() {
            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object data) {
                // On success the item already holds the new state, so only the button needs
                // redrawing.
                if (item == boundItem) {
                    updateFlagButton(item);
                }
            }

            @Override
            public void didFinishWithError(HubError hubError) {
                CompassHubHandler.SyncErrorHandler.handleUserFacingError(activity, hubError.isRetriable(), item, hubError.getResponse());
                // Flipping back before saving stores the reverted state; the user is told first,
                // along with whether retrying may help.
                item.setFlagIncludesYou(!item.getFlagIncludesYou());
                EventGuideDataCache.saveDataInstance(item);
                if (item == boundItem) {
                    updateFlagButton(item);
                }
            }
        };
    }
}
