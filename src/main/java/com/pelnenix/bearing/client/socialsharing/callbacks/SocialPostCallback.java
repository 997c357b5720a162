/*
 * Reports the outcome of a social feed post through toasts, and on success also broadcasts a feed
 * refresh and, for photo posts, an achievement trigger. didStartRequest schedules a pending toast
 * to run after THRESHOLD milliseconds. hasExceededThreshold records whether a toast has already
 * been shown. displaySuccessfulStatus uses that flag to choose between showing the success toast
 * at once and delaying it by WAIT_FOR_POST_TO_APPEAR. The flag is shared between the callback
 * methods and the Runnables posted to the main looper.
 */
package com.pelnenix.bearing.client.socialsharing.callbacks;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.ThreadSafeToast;

public class SocialPostCallback implements HttpClientResultCallback {

    private static final String TAG = SocialPostCallback.class.getSimpleName();
    /**
     * Both delays are read from integer resources once, when the class is first loaded, so
     * ApplicationDelegate must already hold a context at that point.
     */
    private static final int THRESHOLD = ApplicationDelegate.getContext().getResources()
            .getInteger(R.integer.social_post_callback_threshold);

    private static final int WAIT_FOR_POST_TO_APPEAR = ApplicationDelegate.getContext()
            .getResources().getInteger(R.integer.social_post_callback_wait_for_post_to_appear);

    /**
     * Becomes true once any toast from this callback has been shown or requested; after that the
     * pending toast is skipped and the success toast is delayed.
     */
    private boolean hasExceededThreshold;

    private boolean hasPhoto;

    public SocialPostCallback(boolean hasPhoto){
        this.hasPhoto = hasPhoto;
    }

    @Override
    public void didStartRequest() {
        displayInProgressStatus();
    }

    @Override
    public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
        displaySuccessfulStatus();
        refreshActivityFeed();
        triggerAchievement();
    }

    @Override
    public void didFinishWithError(HubError hubError) {
        displayErrorStatus(hubError);
    }

    private void displayInProgressStatus() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the request already succeeded without an earlier toast, the success path set
                // the flag, so a request that finishes in under THRESHOLD ms shows only the
                // success toast.
                if (!hasExceededThreshold) {
                    Toast.makeText(ApplicationDelegate.getContext(),
                            com.pelnenix.bearing.R.string.activity_feed_notifications_post_pending, Toast.LENGTH_SHORT)
                            .show();
                    hasExceededThreshold = true;
                }
            }
        }, THRESHOLD);
    }

    private void displayErrorStatus(HubError hubError) {
        // Only IMAGE_UPLOAD_TIMEOUT gives the user feedback here; other status codes produce no
        // toast.
        switch (hubError.getStatusCode()) {
            //noinspection SwitchStatementWithTooFewBranches
            case IMAGE_UPLOAD_TIMEOUT:
                // Toasts need a thread with a looper, so the message is posted to the main looper
                // instead of being shown on the callback's thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        CCLogger.error(TAG, "didFinishWithError", "Photo upload failed");
                        Toast.makeText(ApplicationDelegate.getContext(),
                                com.pelnenix.bearing.R.string.compass_hub_handler_message_image_upload_failed,
                                Toast.LENGTH_SHORT).show();
                        hasExceededThreshold = true;
                    }
                });
                break;
        }
    }

    private void displaySuccessfulStatus() {
        // Example: if the pending toast appeared at THRESHOLD, the success toast waits
        // WAIT_FOR_POST_TO_APPEAR more milliseconds; otherwise it shows immediately and the flag
        // suppresses the still-scheduled pending toast.
        if (hasExceededThreshold) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationDelegate.getContext(),
                            com.pelnenix.bearing.R.string.activity_feed_notifications_post_shared, Toast.LENGTH_SHORT)
                            .show();
                }
            }, WAIT_FOR_POST_TO_APPEAR);
        } else {
            new ThreadSafeToast(com.pelnenix.bearing.R.string.activity_feed_notifications_post_shared,
                    Toast.LENGTH_SHORT).show();
            hasExceededThreshold = true;
        }
    }

    private void refreshActivityFeed() {
        // Sent through LocalBroadcastManager, so only receivers registered in this process get the
        // intent.
        Intent intent = new Intent("com.pelnenix.socialPostShared");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
    }

    private void triggerAchievement() {
        // Only posts with a photo fire the achievement; text-only posts skip it.
        if(hasPhoto) {
            BaseGameActivity.triggerPlayerActionViaBroadcast(PlayerAction.TriggerName.ACTIVITY_FEED_POST_PHOTO);
        }
    }
}
