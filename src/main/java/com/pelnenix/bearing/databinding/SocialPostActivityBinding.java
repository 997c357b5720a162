/*
 * Binds the social post layout: it finds the edit box, the counter and the share button. On each
 * rebind it copies the view model's text and remaining count into them and wires the button to the
 * handlers. Any setter call or view-model property change marks the binding dirty and requests a
 * rebind; the next executeBindings clears the flag and rereads everything.
 */
package com.pelnenix.bearing.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.client.socialsharing.views.SocialPostActivity;
import com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel;

/**
 * Written by hand as the data-binding compiler would generate it for layout social_post_activity
 * (the compiler does not run in this Maven build): the text box and the characters remaining show
 * the view model, the share button calls handlers.onShareButtonClicked().
 */
public class SocialPostActivityBinding extends ViewDataBinding {
    public final EditText socialPostEditBox;
    public final TextView socialPostCharactersRemaining;
    public final Button socialPostShareButton;
    private SocialPostActivity mHandlers;
    private SocialPostActivityViewModel mViewModel;
    private boolean dirty;
    /**
     * Any property change, whatever its id, triggers a full rebind.
     */
    private final Observable.OnPropertyChangedCallback viewModelChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            invalidateAll();
        }
    };

    public SocialPostActivityBinding(DataBindingComponent component, View root) {
        // Zero local fields, since the view model is observed through its own callback and not
        // through the base class's field tracking.
        super(component, root, 0);
        socialPostEditBox = (EditText) root.findViewById(R.id.social_post_edit_box);
        socialPostCharactersRemaining = (TextView) root.findViewById(R.id.social_post_characters_remaining);
        socialPostShareButton = (Button) root.findViewById(R.id.social_post_share_button);
        setRootTag(root);
        // Schedules the first bind; the text and counter stay unset until a view model is given.
        invalidateAll();
    }

    public void setHandlers(SocialPostActivity handlers) {
        mHandlers = handlers;
        invalidateAll();
    }

    public void setViewModel(SocialPostActivityViewModel viewModel) {
        // Unhooks the previous model so it can no longer trigger rebinds of this layout.
        if (mViewModel != null) {
            mViewModel.removeOnPropertyChangedCallback(viewModelChanged);
        }
        mViewModel = viewModel;
        viewModel.addOnPropertyChangedCallback(viewModelChanged);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are registered with the base class, so there is no field change to
        // handle.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Variables are set only through setHandlers and setViewModel, so every generic variable
        // id is refused.
        return false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        if (mHandlers != null) {
            // Copied to a final local so the listener keeps the handlers current at bind time; a
            // later setHandlers rebinds with a new listener.
            final SocialPostActivity handlers = mHandlers;
            socialPostShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlers.onShareButtonClicked();
                }
            });
        }
        if (mViewModel != null) {
            // Skips setText when the box already shows the model's text, so a rebind does not
            // rewrite the box and reset its cursor.
            if (!mViewModel.getText().equals(socialPostEditBox.getText().toString())) {
                socialPostEditBox.setText(mViewModel.getText());
            }
            socialPostCharactersRemaining.setText(mViewModel.getCharactersRemaining());
        }
    }
}
