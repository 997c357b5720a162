/*
 * Screen for composing a social post with an optional photo, backed by SocialPostActivityViewModel
 * through data binding. onCreate builds the view model first, so the binding and the text watcher
 * receive a ready instance. The text starts as the event's hashtags and is updated on every edit.
 * The photo fragment reports its state through onStateChanged, and that state is saved and
 * restored by hand in the instance bundle. The share button passes the shared item to
 * SocialSharingHandler with a SocialPostCallback and closes the screen at once, so the user sees
 * progress and results only through that callback's toasts.
 */
package com.pelnenix.bearing.client.socialsharing.views;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.widget.EditText;

import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.client.model.EventSetting;
import com.pelnenix.bearing.client.socialsharing.callbacks.SocialPostCallback;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;
import com.pelnenix.bearing.client.util.SimpleTextWatcher;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.bearing.databinding.SocialPostActivityBinding;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.analytics.TrackedParameterType;

public class SocialPostActivity extends BaseToolbarActivity implements SocialPostPhotoFragment.StateListener, ManagedPermissionActivity {

    private PermissionManager permissionsManager;
    private SocialPostActivityViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initDataBinding, which hands viewModel to the binding.
        initViewModel(savedInstanceState);
        initDataBinding();
        initToolbar();
        initEditText();
    }

    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.social_post_edit_box);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String s) {
                // Keeps the view model's text in step with the edit box on every change.
                viewModel.setText(s);
            }
        });
    }

    private void initToolbar() {
        initActionBar();
        setTitle(com.pelnenix.bearing.R.string.universal_post);
        showCancelButton();
    }

    private void initDataBinding() {
        SocialPostActivityBinding binding = DataBindingUtil.setContentView(this, R.layout.social_post_activity);
        binding.setHandlers(this);
        binding.setViewModel(viewModel);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Manually keeping track of fragment state
        outState.putParcelable("fragmentViewModel", viewModel.getFragmentViewModel());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int specifyContentViewId() {
        // The content view is set through DataBindingUtil in initDataBinding, not through this id.
        return -1;
    }

    @Override
    public PermissionManager getPermissionManager() {
        // Created lazily on first use and then reused, so permission results reach the same
        // manager that made the request.
        if (permissionsManager == null) {
            permissionsManager = new PermissionManager(this);
        }
        return permissionsManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStateChanged(SocialPostPhotoFragmentViewModel fragmentViewModel) {
        viewModel.setFragmentViewModel(fragmentViewModel);
    }

    public void onShareButtonClicked() {
        String metricsContext = getIntent().getStringExtra(TrackedParameterType.ACTION_CONTEXT.toString());
        share(metricsContext);
        // The screen closes as soon as the request is handed off, not when it completes.
        finish();
    }

    private void share(String metricsContext) {
        // hasPhoto decides whether a successful post also triggers the photo achievement.
        SocialPostCallback callback = new SocialPostCallback(viewModel.getFragmentViewModel().hasPhoto());
        SocialSharingHandler socialSharingHandler = new SocialSharingHandler();
        socialSharingHandler.share(viewModel.getSharedItem(), callback, metricsContext);
    }

    private void initViewModel(Bundle savedInstanceState) {
        String eventHashTags = EventSetting.settingValueForName("hashtags");
        // The remaining-characters label and the character limit both come from resources.
        viewModel = new SocialPostActivityViewModel(getString(com.pelnenix.bearing.R.string.universal_characters_remaining), getResources().getInteger(R.integer.social_sharing_comment_char_limit));
        // The draft starts with the event's hashtags setting as its text.
        viewModel.setText(eventHashTags);
        viewModel.setEntityTableName(getIntent().getStringExtra("entity_table_name"));
        viewModel.setEntityOid(getIntent().getStringExtra("entity_oid"));
        // Only the fragment view model is read back from saved state; everything else is rebuilt
        // from the intent and event settings.
        if (savedInstanceState != null) {
            SocialPostPhotoFragmentViewModel fragmentViewModel = savedInstanceState.getParcelable("fragmentViewModel");
            viewModel.setFragmentViewModel(fragmentViewModel);
        }
    }

}
