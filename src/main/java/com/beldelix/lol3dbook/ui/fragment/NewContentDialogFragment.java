/*
 * Shows a dialog that cannot be dismissed, offering a content download of a given size, and passes
 * the user's choice to the hosting activity through Callback. newInstance stores the byte count in
 * the fragment arguments, which Android keeps when it recreates the fragment. onCreateDialog
 * formats that count for the message.
 */
package com.beldelix.lol3dbook.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;

import com.beldelix.lol3dbook.R;

/**
 * Asks whether to download new book content. The hosting activity must implement Callback.
 */
public class NewContentDialogFragment extends DialogFragment {
    public interface Callback {
        void onPositive();

        void onNegative();
    }

    private static final String ARG_SIZE = "size";

    /**
     * The size goes through arguments rather than a field so it survives the fragment being
     * recreated, for example on rotation.
     */
    public static NewContentDialogFragment newInstance(long size) {
        Bundle args = new Bundle();
        args.putLong(ARG_SIZE, size);
        NewContentDialogFragment fragment = new NewContentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Turns the raw byte count into a short localized size text for the message's placeholder.
        String size = Formatter.formatShortFileSize(getActivity(), getArguments().getLong(ARG_SIZE));
        // Not cancelable, so the activity always gets one of the two answers.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.new_content_message, size))
                .setPositiveButton(R.string.new_content_download, new DialogInterface.OnClickListener() {
                    // The cast throws ClassCastException when the hosting activity does not
                    // implement Callback; the same holds for the negative button.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Callback) getActivity()).onPositive();
                    }
                })
                .setNegativeButton(R.string.new_content_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Callback) getActivity()).onNegative();
                    }
                })
                .create();
    }
}
