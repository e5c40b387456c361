package com.beldelix.lol3dbook.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.beldelix.lol3dbook.R;

/**
 * Tells that the book has no content yet and offers a retry. The hosting activity must
 * implement Callback.
 */
public class NoBookContentDialogFragment extends DialogFragment {
    public interface Callback {
        void onRetry();

        void onCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so the activity always gets one of the two answers.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.no_content_message)
                .setPositiveButton(R.string.no_content_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Callback) getActivity()).onRetry();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Callback) getActivity()).onCancel();
                    }
                })
                .create();
    }
}
