/*
 * Binds one social feed post to its card view in a list, and handles every tap on that card.
 * bindWidgets looks up the child views on first use, then fills them from the FeedItem held by the
 * CommentValuesModel. Depending on a feature flag, it wires either a flag button or an options
 * menu offering flag and share. Like and flag taps update the item locally at once, send the
 * request through CompassHubHandler, and save the item to EventGuideDataCache on a background
 * thread; a failed like is rolled back by its callback. setValuesModel must be called before
 * bindWidgets, and the activity is held only weakly.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.EventGuideDataCache;
import com.pelnenix.bearing.client.eventguide.activityfeed.domain.ShareLogic;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models.ParsedEntity;
import com.pelnenix.bearing.client.eventguide.controller.FeedActivity;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.ListDialogFragment;
import com.pelnenix.bearing.client.eventguide.gallery.FullScreenImageLoader;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.model.CommentValuesModel;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;
import com.pelnenix.bearing.client.socialsharing.handlers.FlagButtonHandler;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpResponseHelper;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.bearing.net.queue.QueuedShareItem;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.FlatRectangularLoadableImageView;
import com.pelnenix.view.StyledCustomToggleButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public widget fields stay null until the first bindWidgets call, and are then reused for
 * every post this recycled holder shows.
 */
public class ActivityFeedViewHolder extends RecyclerView.ViewHolder {

    static final String TAG = ActivityFeedViewHolder.class.getSimpleName();
    public TextView attendeeName;
    public ImageView attendeeAvatar;
    public TextView attendeeTime;
    public LinearLayout container;
    public FlatRectangularLoadableImageView photo;
    public TextView postText;
    public TextView sharedFrom;
    public Button feedCommentButton;
    private final View view;
    /**
     * Held weakly so a holder kept by the list does not keep a destroyed activity alive.
     * getActivity returns null once it is collected. Only navigateToPostDetail checks for null
     * directly, and navigateToAttendee rejects it through its instanceof test.
     */
    private final WeakReference<AppCompatActivity> activity;
    public StyledCustomToggleButton likeButton;
    public StyledCustomToggleButton flagButton;
    public ImageView postOptionsMenu;
    public FlagButtonHandler flagButtonHandler;

    /**
     * The model of the post currently bound. Most click listeners read it at click time rather
     * than capturing it, so after the holder is rebound they act on the new post.
     */
    CommentValuesModel valuesModel;

    /**
     * Builds the share chooser intent used by the options menu's share entry.
     */
    private ShareLogic shareLogic;

    public ActivityFeedViewHolder(AppCompatActivity activity, View view) {
        super(view);
        this.activity = new WeakReference<>(activity);
        this.view = view;
        shareLogic = new ShareLogic();
    }

    public void setValuesModel(CommentValuesModel valuesModel) {
        this.valuesModel = valuesModel;
    }

    /**
     * Looks up each child view once. Afterwards the non-null container field marks the holder as
     * initialised, so a layout without the bottom card id would repeat these lookups on every
     * bind.
     */
    private void createWidgets() {
        View wrapper = getView();
        container = (LinearLayout) wrapper.findViewById(R.id.cc_social_feed_bottom_card);
        attendeeName = (TextView) wrapper.findViewById(R.id.cc_social_feed_attendee_name);
        attendeeAvatar = (ImageView) wrapper.findViewById(R.id.cc_social_feed_attendee_thumbnail);
        attendeeTime = (TextView) wrapper.findViewById(R.id.cc_social_feed_time_elapsed);
        attendeeTime.setVisibility(View.VISIBLE);
        postText = (TextView) wrapper.findViewById(R.id.cc_social_feed_caption);
        sharedFrom = (TextView) wrapper.findViewById(R.id.cc_social_feed_shared_from_session);
        photo = (FlatRectangularLoadableImageView) wrapper.findViewById(R.id.cc_social_feed_photo);
        // The photo starts hidden, and bindWidgets shows it only when an image URL exists.
        if (photo != null) {
            photo.setVisibility(View.GONE);
        }
        feedCommentButton = (Button) wrapper.findViewById(R.id.cc_social_feed_comment_button);

        if (feedCommentButton != null) {
            Drawable[] drawables = feedCommentButton.getCompoundDrawables();
            // Tints each compound drawable (left, top, right, bottom) of the comment button grey.
            // SRC_ATOP keeps the icon's shape and replaces only its colour; missing slots come
            // back null and are skipped.
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setColorFilter(feedCommentButton.getResources().getColor(R.color.cc_medium_grey), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        likeButton = (StyledCustomToggleButton) wrapper.findViewById(R.id.cc_social_feed_like_button);
        if (likeButton != null) {
            likeButton.setUncheckedColor(R.color.cc_medium_grey);
            likeButton.setVisibility(View.VISIBLE);
        }
        flagButton = (StyledCustomToggleButton) wrapper.findViewById(R.id.cc_social_feed_flag);
        // The handler is created once per holder around the flag button and is reused by
        // loadFlagButton and handleFlagClick.
        flagButtonHandler = new FlagButtonHandler(flagButton, getActivity());
        postOptionsMenu = (ImageView) wrapper.findViewById(R.id.cc_social_feed_post_options_menu);

    }

    /**
     * Requires setValuesModel to have been called first, since the model's feed item is read
     * without a null check. Each bind resets the visibility of the photo, caption, like button,
     * comment button and the menu or flag, because a recycled holder may still show the previous
     * post's state.
     */
    public void bindWidgets() {
        if (container == null) {
            createWidgets();
        }
        final FeedItem item = valuesModel.getFeedItem();
        final FeedItem.Actor actor = item.getActor();
        final FeedItem.FeedItemObject feedItemObject = item.getObject();

        loadLikeButton(likeButton, item);

        // With the share feature on, the options menu carries the flag action, so the standalone
        // flag button is not bound. Otherwise only the flag button is bound.
        if (ApplicationSettings.isFeatureEnabled("social_event_feed_share")) {
            loadPostOptionsMenu(postOptionsMenu, item);
        } else {
            loadFlagButton(flagButton, item);
        }

        if (actor != null) {
            attendeeName.setText(actor.getDisplayName());
            // The avatar skips the in-memory cache but stores the original data on disk, so a
            // changed profile image is reloaded from disk rather than reused from memory.
            ImageLoader.loadImage(attendeeAvatar, actor.getRemoteImage(), new ImageLoader.Options() {{
                skipMemoryCache = true;
                diskCacheStrategy = DiskCacheStrategy.DATA;
            }});
        }

        setEventPostContext();

        attendeeTime.setText(DateUtility.getElapsedTimeInSmartFormat(item.getPublished()));
        // The comment count comes from the post object, not from the outer feed item.
        updateCommentCount(feedCommentButton, feedItemObject.getCommentsTotalCount());

        String postTextString = feedItemObject.getContent();
        // Trimming before the emptiness check means a caption made only of whitespace hides the
        // caption view instead of showing a blank line.
        if (postTextString != null) {
            postTextString = postTextString.trim();
        }

        if (TextUtils.isEmpty(postTextString)) {
            postText.setVisibility(View.GONE);
        } else {
            postText.setVisibility(View.VISIBLE);
            postText.setText(postTextString);
        }

        // The low-resolution thumbnail wins over the full remote image. For example, an object
        // with both set loads the thumbnail, an object with only a remote image loads that, and an
        // object with neither hides the photo.
        String imgUrl = "";
        if (!TextUtils.isEmpty(feedItemObject.getThumbLowRes())) {
            imgUrl = feedItemObject.getThumbLowRes();
        } else if (!TextUtils.isEmpty(feedItemObject.getRemoteImage())) {
            imgUrl = feedItemObject.getRemoteImage();
        }
        if (TextUtils.isEmpty(imgUrl)) {
            // Hide photo view
            photo.setVisibility(View.GONE);
        } else {
            ImageLoader.loadImage(photo, imgUrl, new ImageLoader.Options() {{
                centerCrop = true;
                placeHolderId = com.pelnenix.bearing.R.drawable.pre_load;
                crossFade = true;
            }});
            photo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the clickable parts of the card and builds the "shared from" line. It does nothing
     * when the item or its object is null, so the listeners from an earlier bind are left in place
     * in that case.
     */
    private void setEventPostContext() {
        FeedItem item = valuesModel.getFeedItem();
        if (item != null && item.getObject() != null) {
            // The photo opens full screen only when a low-resolution thumbnail exists.
            // navigateToPhoto itself shows the full remote image.
            if (!TextUtils.isEmpty(item.getObject().getThumbLowRes())) {
                bindPhotoClick(photo);
            }
            bindSharedFromClick(sharedFrom);
            bindAttendeeClick(attendeeName);
            bindAttendeeClick(attendeeAvatar);
            attendeeName.setEnabled(true);
            attendeeAvatar.setEnabled(true);
            likeButton.setVisibility(View.VISIBLE);
            if (item.isCommentable()) {
                feedCommentButton.setVisibility(View.VISIBLE);
            } else {
                feedCommentButton.setVisibility(View.GONE);
            }

            // Set the text if we were shared from somewhere; else clear an earlier post's text.
            sharedFrom.setText(null);
            // The target says where the post was shared from. Without one, the shared-from text
            // stays cleared.
            FeedItem.Target target = item.getTarget();
            if (target != null) {
                String objectType = target.getObjectType();
                String oid = target.getOid();
                ParsedEntity entity = new ParsedEntity(objectType, oid);
                String name = entity.getName();
                String entityName = null;
                Event event = ActiveEventHelper.getActiveEvent(getActivity());
                // The name parsed from the target is used unless it is null or equals the app's
                // "unknown" string. In that case the active event's name is used, and if there is
                // no active event nothing is shown.
                if (name != null && !getActivity().getString(com.pelnenix.bearing.R.string.unknown).equals(name)) {
                    entityName = name;
                } else if (event != null) {
                    entityName = event.getName();
                }

                if (!TextUtils.isEmpty(entityName)) {
                    String shareFrom = getActivity().getString(com.pelnenix.bearing.R.string.activity_feed_shared_from);
                    // For example, a prefix of "Shared from" and an entity "Keynote" give "Shared
                    // from Keynote". The colour span starts at the prefix length (11), so it
                    // covers the joining space and the entity name.
                    SpannableStringBuilder spannableEntityName = new SpannableStringBuilder(shareFrom + " " + entityName);

                    // Apply a span to clickable event/session name
                    spannableEntityName.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.subtitle_link)), shareFrom.length(), spannableEntityName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sharedFrom.setText(spannableEntityName);
                }
            }
        }
    }

    /**
     * The listener reads the target again at click time, so it follows whatever post the holder
     * shows when tapped.
     */
    private void bindSharedFromClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedItem item = valuesModel.getFeedItem();
                if (item != null) {
                    FeedItem.Target target = item.getTarget();
                    if (target != null) {
                        String entityTableName = target.getObjectType();
                        String entityOid = target.getOid();
                        // Object types with a known table name provider open that content's detail
                        // page. Any other type falls back to the post's own comment screen.
                        CompassItem.TableNameProvider tableNameProvider = CompassItem.TableNameProvider.providerFor(entityTableName);
                        if (tableNameProvider == null) {
                            navigateToPostDetail(item);
                        } else {
                            navigateToContentDetail(tableNameProvider, entityOid);
                        }
                    }
                }
            }
        });
    }

    /**
     * The same listener is set on both the name and the avatar, and it reads the current item when
     * tapped.
     */
    private void bindAttendeeClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToAttendee(valuesModel.getFeedItem(), getActivity());
            }
        });
    }

    /**
     * Enabling the view here matters because a photo without this binding keeps whatever enabled
     * state it had.
     */
    private void bindPhotoClick(View view) {
        view.setEnabled(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToPhoto(valuesModel.getFeedItem(), getActivity());
            }
        });
    }

    /**
     * Builds the callback for a like or unlike request. The success and progress paths do nothing
     * because bindLike has already updated the item and button before the request completes.
     */
    final HttpClientResultCallback getLikeResultCallback(final FeedItem feedItem, QueuedShareItem queueItem) {
        return new HttpClientResultCallback() {
            @Override
            public void onProgress(double progress) {
                // Not implemented
            }

            @Override
            public void onSuccess(Object userObject, List<String> values) {
                // Nothing to do
            }

            @Override
            public void onSuccess(boolean requiresCacheIntervention, List<String> values) {
                // Likewise, nothing to do
            }

            @Override
            public void onFailure(boolean retriable, Object userObject, HttpResponseHelper.HttpResponse errorResponse) {
                // The error is reported to the user before the local state is rolled back.
                CompassHubHandler.SyncErrorHandler.handleUserFacingError(getActivity(), retriable, userObject, errorResponse);

                // Revert UI changes to like count and button
                feedItem.setLikesIncludesYou(!feedItem.getLikesIncludesYou());
                // Undoes the click's toggle. For example, after liking a post with 5 likes, the
                // item reads liked with 6 likes; on failure it flips to not liked and the count
                // goes to max(0, 5) = 5. An unlike that fails flips back to liked and adds one.
                // The floor at zero keeps a rollback from showing a negative count.
                feedItem.setLikesTotalCount(
                        feedItem.getLikesIncludesYou() ? feedItem.getLikesTotalCount() + 1 : Math.max(0, feedItem.getLikesTotalCount() - 1)
                );
                // The holder may show another post by now.
                if (valuesModel.getFeedItem() == feedItem) {
                    updateLikeButton(likeButton, feedItem);
                }
            }
        };
    }


    /**
     * Toggles the user's like on the current post. It sends the request, flips the local state
     * right away, and saves the item to the data cache off the main thread.
     */
    private void bindLike(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users get the access flow for a like instead of a request. This
                // expects a fragment tagged "access_handler" to be attached to the activity.
                if (!AuthenticationHelper.isAuthenticated()) {
                    AccessHandler access = (AccessHandler) getActivity().getSupportFragmentManager().findFragmentByTag("access_handler");
                    access.handleAccess(SyncableAction.LIKE, null, null);
                } else {
                    final FeedItem item = valuesModel.getFeedItem();
                    if (item != null) {
                        FeedItem.FeedItemObject feedObject = item.getObject();
                        if (feedObject != null) {

                            String uri;
                            QueuedShareItem queueItem;

                            // The current state decides the action: an existing like is removed
                            // with DELETE on the delete URL, and a new like is sent with POST to
                            // the create URL.
                            if (item.getLikesIncludesYou()) {
                                uri = feedObject.getLikeDeleteUrl();
                                queueItem = new QueuedShareItem(QueuedShareItem.Method.DELETE, uri, item.getOid(), "feed_items");
                            } else {
                                uri = feedObject.getLikeCreateUrl();
                                queueItem = new QueuedShareItem(QueuedShareItem.Method.POST, uri, item.getOid(), "feed_items");
                            }

                            HttpClientResultCallback saveDelegate = getLikeResultCallback(item, queueItem);

                            // This check runs before the toggle below, so it still reflects the
                            // state from before the click.
                            if (item.getLikesIncludesYou()) {
                                // DELETE requests carry the access token in the URL
                                uri = uri + String.format("?%s=%s", "access_token", AuthenticationHelper.getLocalAccessToken());
                                CompassHubHandler handler = new CompassHubHandler();
                                handler.doDelete(uri, saveDelegate);
                            } else {
                                // POST sends the token in a JSON body. If building the body
                                // throws, no request goes out, but the local toggle below still
                                // runs.
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("access_token", AuthenticationHelper.getLocalAccessToken());
                                    CompassHubHandler handler = new CompassHubHandler();
                                    handler.doCreate(uri, data, saveDelegate);
                                } catch (JSONException e) {
                                    // Do nothing
                                }

                            }

                            // The optimistic flip happens after the request is started.
                            // getLikeResultCallback flips it back if the request fails.
                            item.setLikesIncludesYou(!item.getLikesIncludesYou());

                            // Increment or Decrement the count based on like state
                            item.setLikesTotalCount(item.getLikesIncludesYou() ? feedObject.getLikesTotalCount() + 1 : feedObject.getLikesTotalCount() - 1);

                            updateLikeButton(likeButton, item);

                            // Writing to the data cache is done on the thread pool so disk work
                            // stays off the UI thread. Because the work runs in parallel, saves
                            // from quick repeated taps may finish in any order.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    EventGuideDataCache.saveDataInstance(item);
                                    return null;
                                }

                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the plural resource with the count as both the quantity and the format argument, so the
     * wording matches the number, for example one form for 1 comment and another for 3.
     */
    public void updateCommentCount(Button commentButton, int count) {
        String buttonText = getActivity().getResources().getQuantityString(R.plurals.event_post_comment_count, count, count);
        commentButton.setText(buttonText);
    }

    /*
     Like Button
     */
    private void loadLikeButton(StyledCustomToggleButton likeButton, FeedItem feedItem) {
        // The visual state is refreshed before the listener is attached, so the first tap acts on
        // a button that already matches the item.
        updateLikeButton(likeButton, feedItem);
        bindLike(likeButton);
    }

    /**
     * Reads the like count and "includes you" state from the post object. A missing object shows
     * zero likes in the unliked style.
     */
    final void updateLikeButton(StyledCustomToggleButton likeButton, FeedItem feedItem) {
        FeedItem.FeedItemObject feed = feedItem.getObject();
        int likeCount = 0;
        if (feed != null) {
            likeCount = feed.getLikesTotalCount();
        }
        updateLikeCount(likeButton, likeCount);
        Resources res = likeButton.getResources();
        // A liked post gets the header colour, the active heart and the checked state. Any other
        // case gets grey, the inactive heart and unchecked.
        if (feed != null && feed.getLikesIncludesYou()) {
            likeButton.setTextColor(res.getColor(R.color.list_section_header_base));
            likeButton.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.heart_active, 0, 0, 0);
            likeButton.setCheckedState(true);
        } else {
            likeButton.setTextColor(res.getColor(R.color.cc_medium_grey));
            likeButton.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.heart_inactive, 0, 0, 0);
            likeButton.setCheckedState(false);
        }
    }

    private void updateLikeCount(StyledCustomToggleButton likeButton, int likeCount) {
        String buttonText;
        // Zero or a negative count shows the plain like label with no number. Any positive count
        // uses the plural resource; for example, 3 produces the quantity string for 3.
        if (likeCount <= 0) {
            buttonText = getActivity().getResources().getString(com.pelnenix.bearing.R.string.activity_feed_feed_like);
        } else {
            buttonText = getActivity().getResources().getQuantityString(R.plurals.event_post_like_count, likeCount, likeCount);
        }
        likeButton.setText(buttonText);
    }

    /**
     * Flag Button
     */
    private void loadFlagButton(StyledCustomToggleButton flagButton, final FeedItem feedItem) {
        // The handler sets up the button first. The code below then overrides its icon and
        // visibility based on whether the item can be flagged, and reads the post object without a
        // null check.
        flagButtonHandler.updateFlagButton(feedItem);
        flagButtonHandler.bindFlagButton(feedItem, new Runnable() {
            @Override
            public void run() {
                handleFlagClick();
            }
        });
        if (feedItem.isFlaggable()) {
            if (feedItem.getObject().getFlagIncludesYou()) {
                flagButton.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.flag_icon_active, 0, 0, 0);
            } else {
                flagButton.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.flag_icon_inactive, 0, 0, 0);
            }
            flagButton.setVisibility(View.VISIBLE);
        } else {
            flagButton.setVisibility(View.GONE);
        }
    }

    /**
     * Post Options Menu
     */
    private void loadPostOptionsMenu(ImageView postOptionsMenu, final FeedItem item) {
        // The click listener captures the item bound here, unlike most other listeners, which read
        // the model at click time.
        postOptionsMenu.setVisibility(View.VISIBLE);
        postOptionsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> menuActionsList = new ArrayList<>();
                FeedItem.FeedItemObject itemObject = item.getObject();
                // The flag entry is always added first, so it always sits at position 0. Its label
                // says "flagged" when the user has already flagged the post.
                if (itemObject != null && itemObject.getFlagIncludesYou()) {
                    menuActionsList.add(v.getContext().getString(com.pelnenix.bearing.R.string.activity_feed_flagged_dialog_flagged_button));
                } else {
                    menuActionsList.add(v.getContext().getString(com.pelnenix.bearing.R.string.activity_feed_flag_dialog_flag_button));
                }

                // Sharing is added only when the model allows it, and then it sits at position 1.
                // The dialog delegate's switch relies on this order.
                if (valuesModel.canSharePost()) {
                    menuActionsList.add(v.getContext().getString(com.pelnenix.bearing.R.string.detail_page_share_share_to_social));
                }

                String[] menuActionsArray = menuActionsList.toArray(new String[menuActionsList.size()]);

                ListDialogFragment.ListDialogOnClickListenerDelegate delegate = getDialogListItemOnClickListenerDelegate();
                ListDialogFragment dialog = ListDialogFragment.buildDialog(
                        v.getContext().getString(com.pelnenix.bearing.R.string.activity_feed_post_post_options),
                        menuActionsArray,
                        ListDialogFragment.ChoiceMode.NONE);
                dialog.setDialogOnClickDelegate(delegate);
                dialog.show(getActivity().getSupportFragmentManager());
            }
        });
    }

    /**
     * Maps a tapped menu position to an action using the order built in loadPostOptionsMenu.
     * Position 0 flags, position 1 shares, and any other position does nothing.
     */
    private ListDialogFragment.ListDialogOnClickListenerDelegate getDialogListItemOnClickListenerDelegate() {
        return new ListDialogFragment.ListDialogOnClickListenerDelegate() {
            @Override
            public void doSingleChoiceClick(ListDialogFragment listDialogFragment, int position) {
                TrackedParameterContext metricsContext;
                switch (position) {
                    case 0:
                        triggerFlag();
                        break;
                    case 1:
                        metricsContext = null;
                        // The analytics context depends on which screen hosts the card. On any
                        // other activity the context stays null.
                        if (getActivity() instanceof FeedActivity) {
                            metricsContext = TrackedParameterContext.ACTION_CONTEXT_POST_OPTIONS_MENU;
                        } else if (getActivity() instanceof CommentListActivity) {
                            metricsContext = TrackedParameterContext.ACTION_CONTEXT_POST_DETAIL_OPTIONS_MENU;
                        }

                        startAppChooser(metricsContext);
                        break;
                }
            }
        };
    }

    private void startAppChooser(TrackedParameterContext metricsContext) {
        // Passes the share title, the post's oid, the item and the analytics context to
        // ShareLogic, then starts the chooser it returns.
        Intent appChooserIntent = shareLogic.getAppChooserShareIntent(getActivity().getString(com.pelnenix.bearing.R.string.detail_page_share_social_share), valuesModel.getFeedItemOid(), valuesModel.getFeedItem(), metricsContext);
        getActivity().startActivity(appChooserIntent);
    }

    /**
     * Signed-out users get the access flow for flagging. Removing an existing flag happens at
     * once, while adding a new flag first asks for confirmation in a dialog.
     */
    private void triggerFlag() {
        if (!AuthenticationHelper.isAuthenticated()) {
            AccessHandler access = (AccessHandler) getActivity().getSupportFragmentManager().findFragmentByTag("access_handler");
            access.handleAccess(SyncableAction.FLAG, null, null);
        } else {
            FeedItem item = valuesModel.getFeedItem();
            if (item.getFlagIncludesYou()) {
                handleFlagClick();
            } else {
                AlertDialogFragment.DialogOnClickListener delegate = new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void doPositiveClick(AlertDialogFragment dialog) {
                        handleFlagClick();
                    }
                };

                AlertDialogFragment dialog = AlertDialogFragment.buildDialog(
                        com.pelnenix.bearing.R.string.activity_feed_flag_dialog_title,
                        com.pelnenix.bearing.R.string.activity_feed_flag_dialog_message,
                        com.pelnenix.bearing.R.string.activity_feed_flag_dialog_flag_button,
                        com.pelnenix.bearing.R.string.universal_cancel,
                        delegate);
                dialog.show(getActivity().getSupportFragmentManager(), "alertDialog");
            }
        }
    }

    /**
     * Toggles the user's flag on the current post, sends the request, and saves the item to the
     * data cache in the background.
     */
    private void handleFlagClick() {
        final FeedItem item = valuesModel.getFeedItem();
        if (item != null) {
            FeedItem.FeedItemObject feedObject = item.getObject();
            if (feedObject != null) {
                String uri;
                QueuedShareItem queueItem;

                // Both branches use the same flag URL; only the HTTP method differs, with DELETE
                // removing an existing flag and POST adding one.
                if (feedObject.getFlagIncludesYou()) {
                    uri = feedObject.getFlagUrl();
                    queueItem = new QueuedShareItem(QueuedShareItem.Method.DELETE, uri, item.getOid(), "feed_items");

                } else {
                    uri = feedObject.getFlagUrl();
                    queueItem = new QueuedShareItem(QueuedShareItem.Method.POST, uri, item.getOid(), "feed_items");
                }

                HttpClientResultCallback saveDelegate = flagButtonHandler.getFlagResultCallback(item, queueItem);

                // As with likes, DELETE carries the token in the query string and POST sends it in
                // a JSON body. If building the body throws, no request is sent.
                if (feedObject.getFlagIncludesYou()) {
                    CompassHubHandler handler = new CompassHubHandler();
                    handler.doDelete(uri + String.format("?%s=%s", "access_token", AuthenticationHelper.getLocalAccessToken()), saveDelegate);
                } else {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("access_token", AuthenticationHelper.getLocalAccessToken());
                        CompassHubHandler handler = new CompassHubHandler();
                        handler.doCreate(uri, data, saveDelegate);
                    } catch (JSONException e) {
                        // Do nothing
                    }
                }

                // The new state is taken from the post object's flag and stored on the item. It
                // runs after both requests have read the old state.
                item.setFlagIncludesYou(!feedObject.getFlagIncludesYou());
            }

            // This save runs whenever the item exists, even when there is no post object to
            // toggle.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    EventGuideDataCache.saveDataInstance(item);
                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the root view passed to the constructor, which createWidgets searches for the child
     * views.
     */
    public View getView() {
        return view;
    }

    /**
     * May return null once the activity has been garbage collected.
     */
    public AppCompatActivity getActivity() {
        return activity.get();
    }

    /**
     * Uses the same condition as navigateToPostDetail. When it fails, neither the card nor the
     * comment button gets a click listener from this method.
     */
    public void setCommentsNavigatable(FeedItem item) {
        if (item.isCommentable() || ApplicationSettings.isFeatureEnabled("social_event_feed_share")) {
            // Adds comment navigation to the whole item and the comment button
            itemView.setOnClickListener(getCommentClickListener(item));
            feedCommentButton.setOnClickListener(getCommentClickListener(item));
        }
    }

    private View.OnClickListener getCommentClickListener(final FeedItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToPostDetail(item);
            }
        };
    }

    /**
     * Builds the comment endpoint for a post by adding the oid and "comments" as path segments and
     * the local access token as a query parameter.
     */
    public Uri getCommentPostUrl(final String feedItemOid) {
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SOCIAL_FEED_COMMENT_POST);
        builder.appendPath(feedItemOid);
        builder.appendPath("comments");
        builder.appendQueryParameter("access_token", AuthenticationHelper.getLocalAccessToken());
        return builder.build();
    }

    public void navigateToContentDetail(CompassItem.TableNameProvider tableNameProvider, String entityOid) {
        // The detail page is reached through the link resolved for the table's plural name and the
        // oid. If no link is found, nothing happens.
        String nxUrl = SocialSharingHandler.getNxUrlForContext(tableNameProvider.getPluralForm(), entityOid);
        if (nxUrl != null) {
            IntentBuilder intentBuilder = new IntentBuilder();
            Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(getActivity(), nxUrl);
            getActivity().startActivity(intent);
        }
    }

    public void navigateToPostDetail(FeedItem item) {
        // The post screen opens only for commentable items, or for any item when the share feature
        // is on.
        if (item.isCommentable() || ApplicationSettings.isFeatureEnabled("social_event_feed_share")) {
            FeedItem.FeedItemObject feedObject = item.getObject();
            if (feedObject != null && getActivity() != null) {
                FragmentActivity activity = getActivity();

                CompassUriBuilder uriBuilder = new CompassUriBuilder("nx://commentList");

                // The intent carries the table name, the object's oid and the comment endpoint.
                // The full item and, when present, the remote image URL are added below.
                Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(activity, uriBuilder.toString())
                        .putExtra("table_name", "feed_items")
                        .putExtra("feed_item_oid", feedObject.getOid())
                        .putExtra("comment_create_url", getCommentPostUrl(feedObject.getOid()).toString());

                intent.putExtra("feed_item", item);
                if (item.getObject() != null && !TextUtils.isEmpty(item.getObject().getRemoteImage())) {
                    intent.putExtra("photo_url", item.getObject().getRemoteImage());
                }
                // Started for a result, so the hosting activity receives it under this request
                // code.
                activity.startActivityForResult(intent, 4632);
            }
        }
    }

    public void navigateToAttendee(FeedItem item, Context context) {
        FeedItem.Actor actor = item.getActor();
        if (actor != null && context instanceof FragmentActivity) {
            // For invite-only events where the user is not on the attendee list, the invite or
            // request-access dialog appears instead of the profile.
            if (!NavigationAccessController.isUserOnAttendeeList() && NavigationAccessController.isEventInviteOnly()) {
                AccessHandler access = (AccessHandler) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("access_handler");
                access.showIWasInvitedOrRequestAccessDialog();
            } else {
                NavigationHelper.navigateToAttendee(actor.getIdent(), context);
            }
        }
    }

    public void navigateToPhoto(FeedItem item, Context context) {
        FeedItem.FeedItemObject feedObject = item.getObject();
        if (feedObject != null) {
            String photoUrl = feedObject.getRemoteImage();

            // The asset path is the part of the photo URL starting at the selected event's oid.
            // For example, a URL ending in "/media/E1/p.jpg" with oid "E1" gives "E1/p.jpg". The
            // path stays empty when there is no selected event, when the oid is missing from the
            // URL, or when the URL starts with it, since index must be above zero.
            String selectedEventOid = Event.getSelectedEventOid();
            String photoPath = "";

            if (!TextUtils.isEmpty(selectedEventOid)) {
                int index = photoUrl.indexOf(selectedEventOid);
                if (index > 0) {
                    photoPath = photoUrl.substring(index);
                }
            }

            // The viewer gets a single user-image asset holding both the full URL and the derived
            // path, and it shows that asset.
            FullScreenImageLoader loader = new FullScreenImageLoader(context);
            Asset asset = new Asset();
            asset.setAssetType("IMAGE_USER");
            asset.setAssetPath(photoPath);
            asset.setAssetUrl(photoUrl);
            loader.addAsset(asset);
            loader.show(asset);
        }

    }
}
