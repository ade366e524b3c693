/*
 * Builds a dialog whose title, message and button labels travel in its arguments. Builder collects
 * them, createArguments packs them into a Bundle, and configure reads the same keys back when the
 * dialog builds its content. Only the positive button reaches the host's callbacks; the negative
 * one just dismisses.
 */
package com.jalralin.instashot.fragment.common;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * A dialog with a title, a message and up to two buttons. The positive button hands the
 * request code to the FragmentCallbacks of its host (see CommonDialogFragment) and closes.
 */
public class SimpleDialogFragment extends CommonDialogFragment {

    public static Builder newBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    protected DialogContentBuilder configure(DialogContentBuilder builder) {
        Bundle args = getArguments();
        // Without arguments, the content builder comes back untouched, so the dialog has no title,
        // message or buttons.
        if (args == null) {
            return builder;
        }
        builder.setTitle(args.getCharSequence("title")).setMessage(args.getCharSequence("message"));
        // A label left unset in Builder is stored as null, so that button is simply not added.
        if (args.getCharSequence("positive_button") != null) {
            builder.setPositiveButton(args.getCharSequence("positive_button"), v -> {
                for (FragmentCallback handler : getHandlers()) {
                    // Each handler gets the whole argument Bundle as data; FragmentCallback's
                    // default onPositiveClick forwards it to onDialogResult.
                    handler.onPositiveClick(requestCode, args);
                }
                // Dismissed only after every handler has run; state loss is allowed so that a
                // click arriving after the host saved its state does not throw.
                dismissAllowingStateLoss();
            });
        }
        if (args.getCharSequence("negative_button") != null) {
            // The negative button calls no handler at all.
            builder.setNegativeButton(args.getCharSequence("negative_button"), v -> dismissAllowingStateLoss());
        }
        return builder;
    }

    public static class Builder extends BaseDialogBuilder<Builder> {
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveButtonText;
        private CharSequence negativeButtonText;

        protected Builder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, SimpleDialogFragment.class);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButtonText(CharSequence text) {
            positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(CharSequence text) {
            negativeButtonText = text;
            return this;
        }

        @Override
        protected Bundle createArguments() {
            Bundle args = new Bundle();
            args.putCharSequence("title", title);
            args.putCharSequence("message", message);
            args.putCharSequence("positive_button", positiveButtonText);
            args.putCharSequence("negative_button", negativeButtonText);
            return args;
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
