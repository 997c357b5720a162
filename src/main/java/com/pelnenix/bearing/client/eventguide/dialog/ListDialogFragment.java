package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class ListDialogFragment extends DialogFragment {
    private static final String TAG = ListDialogFragment.class.getSimpleName();

    public enum ChoiceMode {
        NONE
    }

    public interface ListDialogOnClickListenerDelegate {
        void doSingleChoiceClick(ListDialogFragment listDialogFragment, int position);
    }

    private ListDialogOnClickListenerDelegate delegate;

    public static ListDialogFragment buildDialog(String title, String[] items, ChoiceMode choiceMode) {
        ListDialogFragment fragment = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("items", items);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDialogOnClickDelegate(ListDialogOnClickListenerDelegate delegate) {
        this.delegate = delegate;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setItems(getArguments().getStringArray("items"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (delegate != null) {
                            delegate.doSingleChoiceClick(ListDialogFragment.this, which);
                        }
                    }
                })
                .create();
    }
}
