package com.pelnenix.bearing.client.navigation.access;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.SignInService;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;

/**
 * A fragment without a view, tagged "access_handler" in the screens that hold it: it asks a user
 * who may not do something yet to sign in.
 */
public class AccessHandler extends Fragment {

    /**
     * Offers to sign in before the action; afterSignIn, when given, runs once signed in.
     */
    public void handleAccess(SyncableAction action, String message, Runnable afterSignIn) {
        showSignInDialog(message == null ? getString(R.string.access_sign_in_message) : message, afterSignIn);
    }

    public void showIWasInvitedOrRequestAccessDialog() {
        showSignInDialog(getString(R.string.access_invite_only_message), null);
    }

    private void showSignInDialog(String message, final Runnable afterSignIn) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.access_sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SignInService.signIn(afterSignIn);
                    }
                })
                .setNegativeButton(R.string.universal_cancel, null)
                .show();
    }
}
