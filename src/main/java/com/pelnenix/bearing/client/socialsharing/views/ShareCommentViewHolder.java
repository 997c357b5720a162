/*
 * Fills one comment card's views from a ShareComment and wires up its interactions. Tapping the
 * author opens the attendee screen, and flagging or unflagging the comment is sent to the server.
 * Callers construct it with the activity, the inflated card view and the comment, then call
 * bindWidgets; the setters rely on the views that bindWidgets looks up. With the
 * social_event_feed_share feature on, flagging goes through an options menu and a confirmation
 * dialog; otherwise a FlagButtonHandler toggle is shown. Both routes end in handleFlagClick, whose
 * success callback flips the comment's flag state locally.
 */
package com.pelnenix.bearing.client.socialsharing.views;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views.CommentListActivity;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.ListDialogFragment;
import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;
import com.pelnenix.bearing.client.socialsharing.handlers.FlagButtonHandler;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.StyledCustomToggleButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareCommentViewHolder {
    private static final String TAG = ShareCommentViewHolder.class.getSimpleName();

    public LinearLayout container;
    public TextView attendeeName;
    public TextView postText;
    public TextView elapsedTime;
    public ImageView attendeeAvatar;
    public StyledCustomToggleButton flagButton;
    public ImageView postOptionsMenu;
    /**
     * Public and replaceable through setShareComment; the click listeners read whatever value it
     * holds when they fire.
     */
    public ShareComment shareComment;

    private final View view;
    /**
     * Kept weak so this holder does not keep the activity reachable; getActivity may therefore
     * return null.
     */
    private final WeakReference<FragmentActivity> activity;
    /**
     * Created only by loadFlagButton, so it stays null in options-menu mode, and also when the
     * comment is not flaggable or the activity is gone.
     */
    private FlagButtonHandler flagButtonHandler;


    public ShareCommentViewHolder(FragmentActivity activity, View view, ShareComment shareComment) {
            this.activity = new WeakReference<>(activity);
            this.view = view;
        this.shareComment = shareComment;
    }

    public void bindWidgets() {
        // Every lookup assumes the card layout contains these ids.
        View wrapper = getView();
        container = (LinearLayout) wrapper
                .findViewById(R.id.cc_social_feed_bottom_card);
        attendeeName = (TextView) wrapper
                .findViewById(R.id.cc_social_feed_attendee_name);
        attendeeAvatar = (ImageView) wrapper
                .findViewById(R.id.cc_social_feed_attendee_thumbnail);
        elapsedTime = (TextView) wrapper
                .findViewById(R.id.cc_social_feed_time_elapsed);
        postText = (TextView) wrapper
                .findViewById(R.id.cc_social_feed_caption);

        attendeeName.setVisibility(View.VISIBLE);
        attendeeAvatar.setVisibility(View.VISIBLE);
        elapsedTime.setVisibility(View.VISIBLE);
        postText.setVisibility(View.VISIBLE);

        flagButton = (StyledCustomToggleButton) wrapper
                .findViewById(R.id.cc_social_feed_flag);
        postOptionsMenu = (ImageView) wrapper
                .findViewById(R.id.cc_social_feed_post_options_menu);

        // NOTE: Flag uses the same feature name as social event share.
        if (ApplicationSettings.isFeatureEnabled("social_event_feed_share")) {
            loadPostOptionsMenu();
        } else {
            loadFlagButton();
        }

        setAttendeeName(shareComment.getContactName());
        setAttendeeAvatar(shareComment.getContactAvatar());
        bindAttendeeClick(attendeeAvatar);
        bindAttendeeClick(attendeeName);

        // The creation time arrives as a string and is parsed before being formatted as elapsed
        // time.
        setElapsedTime(DateUtility.stringToDate(shareComment.getCreatedAt()));
        setPostText(shareComment.getBody());
    }

    private void loadPostOptionsMenu(){
        postOptionsMenu.setVisibility(View.VISIBLE);
        postOptionsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> menuActionsList = new ArrayList<>();
                // The single menu entry reads as already flagged or as flag, depending on whether
                // the current user has flagged the comment; the delegate handles it as index 0.
                if(shareComment.getFlagIncludesYou()) {
                    menuActionsList.add(v.getContext().getString(com.pelnenix.bearing.R.string.activity_feed_flagged_dialog_flagged_button));
                }else{
                    menuActionsList.add(v.getContext().getString(com.pelnenix.bearing.R.string.activity_feed_flag_dialog_flag_button));
                }

                String[] menuActionsArray = menuActionsList.toArray(new String[menuActionsList.size()]);
                ListDialogFragment.ListDialogOnClickListenerDelegate delegate = getDialogListItemOnClickListenerDelegate();
                ListDialogFragment dialog = ListDialogFragment.buildDialog(v.getContext().getString(com.pelnenix.bearing.R.string.activity_feed_post_post_options), menuActionsArray, ListDialogFragment.ChoiceMode.NONE);
                dialog.setDialogOnClickDelegate(delegate);
                dialog.show(getActivity().getSupportFragmentManager());
            }
        });
    }

    private ListDialogFragment.ListDialogOnClickListenerDelegate getDialogListItemOnClickListenerDelegate() {
        return  new ListDialogFragment.ListDialogOnClickListenerDelegate() {
            @Override
            public void doSingleChoiceClick(ListDialogFragment listDialogFragment, int whichItem) {
                // Index 0 is the only entry the menu builds, so any item click leads to flagging
                // or unflagging.
                switch(whichItem) {
                    case 0:
                        triggerFlag();
                        break;
                }

            }
        };
    }

    private void triggerFlag() {
        // Users who are not signed in are sent to the access flow instead; the activity must hold
        // a fragment tagged access_handler.
        if (!AuthenticationHelper.isAuthenticated()) {
            AccessHandler accessHandler = (AccessHandler) getActivity().getSupportFragmentManager().findFragmentByTag("access_handler");
            accessHandler.handleAccess(SyncableAction.FLAG, null, null);
        } else {
            // Unflagging runs immediately, while flagging first asks for confirmation and only the
            // positive button sends the request.
            if(shareComment.getFlagIncludesYou()) { // Unflag the message
                handleFlagClick();
            }else { // Flag the message
                AlertDialogFragment.DialogOnClickListener delegate = new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void doPositiveClick(AlertDialogFragment alertDialogFragment) {
                        handleFlagClick();
                    }
                };

                AlertDialogFragment dialog = AlertDialogFragment.buildDialog(com.pelnenix.bearing.R.string.activity_feed_flag_dialog_title, com.pelnenix.bearing.R.string.activity_feed_flag_dialog_message,
                        com.pelnenix.bearing.R.string.activity_feed_flag_dialog_flag_button, com.pelnenix.bearing.R.string.universal_cancel, delegate);
                dialog.show(getActivity().getSupportFragmentManager(), "alertDialog");
            }
        }
    }

    private void loadFlagButton() {
        // Comments that cannot be flagged hide the button; flaggable ones show it only while the
        // activity is still available, otherwise its visibility is left as it was.
        if (shareComment.isFlaggable()) {
            if (getActivity() != null) {
                flagButtonHandler = new FlagButtonHandler(flagButton, getActivity());
                flagButtonHandler.updateFlagButton(shareComment);
                flagButtonHandler.bindFlagButton(shareComment, new Runnable() {
                    @Override
                    public void run() {
                        handleFlagClick();
                    }
                });
                flagButton.setVisibility(View.VISIBLE);
            }

        } else {
            flagButton.setVisibility(View.GONE);
        }

    }

    /**
     * Used for both the avatar and the name, so either view opens the same attendee; the activity
     * is looked up at click time.
     */
    private void bindAttendeeClick(View view) {
            view.setEnabled(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToAttendee(shareComment, getActivity());
                }
            });
    }

    public FragmentActivity getActivity() {
        return activity.get();
    }

    public View getView() { return view; }

    public void setAttendeeName(String name) {
        attendeeName.setText(name);
    }

    public void setAttendeeAvatar(String remoteImageUrl) {
        // Skips loading when the activity is gone or finishing, so no image request starts for a
        // screen that is closing.
        if(getActivity() != null && !getActivity().isFinishing()) {
            ImageLoader.loadImage(attendeeAvatar, remoteImageUrl,
                    new ImageLoader.Options() {{
                        skipMemoryCache = true;
                        diskCacheStrategy = DiskCacheStrategy.DATA;
                    }});
        }
    }

    public void setElapsedTime(Date createdAt) {
        elapsedTime.setText(DateUtility.getElapsedTimeInSmartFormat(createdAt));
    }

    public void setPostText(String postText) {
        this.postText.setText(postText);
    }

    public void setShareComment(ShareComment shareComment) {
        this.shareComment = shareComment;
    }

    private void handleFlagClick() {
        // Captured in a final local so the callback updates the comment that was clicked, even if
        // setShareComment replaces the field before the response arrives.
        final ShareComment comment = shareComment;
        if (comment != null) {
            String url = comment.getFlagUrl();
            HttpClientResultCallback callback = new HttpClientResultCallback() {
                @Override
                public void didStartRequest() {
                }

                @Override
                public void didFinishRequest(int statusCode, HttpHeaders headers, Object data) {
                    // The local state flips only after success; on error both the comment and the
                    // button stay unchanged.
                    comment.setFlagIncludesYou(!comment.getFlagIncludesYou());
                    if (!ApplicationSettings.isFeatureEnabled("social_event_feed_share")) {
                        // Uses the same feature check as bindWidgets, because flagButtonHandler
                        // exists only in button mode.
                        flagButtonHandler.updateFlagButton(comment);
                    }
                }

                @Override
                public void didFinishWithError(HubError hubError) {
                }
            };
            // The current flag state picks the request. A flagged comment gets doDelete with the
            // token in the query string, for example the flag URL followed by ?access_token= and
            // the token. An unflagged one gets doCreate with the token in a JSON body.
            if (comment.getFlagIncludesYou()) {
                CompassHubHandler requester = new CompassHubHandler();
                url = url + String.format("?%s=%s", "access_token", AuthenticationHelper.getLocalAccessToken());
                requester.doDelete(url, callback);
            } else {
                JSONObject data = new JSONObject();
                try {
                    data.put("access_token", AuthenticationHelper.getLocalAccessToken());
                    CompassHubHandler requester = new CompassHubHandler();
                    requester.doCreate(url, data, callback);
                } catch (JSONException e) {
                    // If the JSON body cannot be built, no request is sent and the flag state
                    // stays as it was.
                    CCLogger.error(TAG, "handleFlagClick", "Error parsing data from response", e);
                }
            }
        }
    }

    private void navigateToAttendee(ShareComment item, FragmentActivity activity) {
        // Acts only inside CommentListActivity; in any other activity, or when there is no
        // comment, a tap does nothing.
        if (item != null && activity instanceof CommentListActivity) {
            // Navigate when the user is on the attendee list or the event is not invite only.
            if (NavigationAccessController.isUserOnAttendeeList() || !NavigationAccessController.isEventInviteOnly()) {
                String attendeeIdent = item.getContactIdent();
                NavigationHelper.navigateToAttendee(attendeeIdent, activity);
            } else {
                // Users who may not view attendees are offered the invite or request-access
                // dialog, but only if the activity has an access handler.
                AccessHandler accessHandler = ((CommentListActivity)getActivity()).getAccessHandler();
                if(accessHandler != null) {
                    accessHandler.showIWasInvitedOrRequestAccessDialog();
                }
            }
        }
    }
}
