/*
 * Builds a dialog whose view comes from a subclass filling a DialogContentBuilder in configure,
 * and tells the target fragment and hosting activity, whichever implement DialogCancelListener,
 * when it is cancelled. The request code sent with a cancel is read in onActivityCreated, from the
 * target fragment when one is set and otherwise from the "request_code" argument that
 * BaseDialogBuilder writes when it has no target. The instance registers with the shared
 * EventBusHelper in onCreate and unregisters in onDestroyView.
 */
package com.jalralin.instashot.fragment.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.InstashotContextWrapper;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.EventBusHelper;
import com.jalralin.utils.MediaUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Common dialog fragment configured by DialogContentBuilder
 */
public abstract class CommonDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {

    /**
     * Shared helper; this fragment is registered with it in onCreate and unregistered in
     * onDestroyView.
     */
    protected EventBusHelper eventHelper = EventBusHelper.getInstance();
    /**
     * Filled in onActivityCreated; stays 0 when there is neither a target fragment nor an
     * arguments bundle, and it is the value each DialogCancelListener receives.
     */
    protected int requestCode;

    protected AppCompatActivity activity;
    /**
     * Built once per instance from the application context and the saved language preference, not
     * from the activity this fragment later attaches to.
     */
    protected Context localizedContext;

    public CommonDialogFragment() {
        Context context = AppContext.getContext();
        localizedContext = InstashotContextWrapper.wrap(context,
                MediaUtils.getLocaleFromCode(context, AppPreferences.getSelectedLanguage(context)));
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; attaching to any other Context throws
        // ClassCastException here.
        activity = (AppCompatActivity) context;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventHelper.register(this);
    }

    @Override
    public int getTheme() {
        // DialogFragment reads this when it creates the dialog, so each subclass gets the
        // Base_AppDialog style unless it overrides this method.
        return R.style.Base_AppDialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass chooses the content in configure; the builder gets the activity as context
        // for fonts, and the inflater and container for the layout.
        return configure(new DialogContentBuilder(getActivity(), inflater, container)).createView();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Mirrors BaseDialogBuilder, which either sets a target fragment or writes "request_code":
        // with no target and the builder's default of -42, requestCode becomes -42, while a bundle
        // without the key gives 0.
        if (getTargetFragment() != null) {
            requestCode = getTargetRequestCode();
        } else {
            Bundle args = getArguments();
            if (args != null) {
                requestCode = args.getInt("request_code", 0);
            }
        }
    }

    public void onDestroyView() {
        // For a retained instance the dialog outlives this view, so clearing its dismiss message
        // keeps the view teardown from being reported to this fragment as a dismissal.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
        eventHelper.unregister(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // At most two listeners, target fragment first and then the activity; both are told when
        // both implement the interface, and none when neither does.
        for (DialogCancelListener listener : getListeners()) {
            listener.onCancelled(requestCode);
        }
    }

    protected List<DialogCancelListener> getListeners() {
        return findInstances(DialogCancelListener.class);
    }

    @SuppressWarnings("unchecked")
    protected <T> List<T> findInstances(Class<T> clazz) {
        // Checks only the target fragment and the hosting activity, not a parent fragment; the
        // returned list is read-only and empty when neither matches.
        Fragment target = getTargetFragment();

        List<T> list = new ArrayList<>(2);

        if (target != null && clazz.isAssignableFrom(target.getClass())) {
            list.add((T) target);
        }

        if (getActivity() != null && clazz.isAssignableFrom(getActivity().getClass())) {
            list.add((T) getActivity());
        }

        return Collections.unmodifiableList(list);
    }

    protected List<FragmentCallback> getHandlers() {
        return findInstances(FragmentCallback.class);
    }

    protected List<DialogCallback> getCallbacks() {
        return findInstances(DialogCallback.class);
    }

    /**
     * Subclasses set the title, message and buttons on the given builder and return it;
     * onCreateView calls createView on the returned object.
     */
    protected abstract DialogContentBuilder configure(DialogContentBuilder builder);

    /**
     * Empty subscriber taking Object; subclasses override it to handle events delivered through
     * eventHelper.
     */
    @Subscribe
    public void onEvent(Object object) {
    }

    /**
     * Collects the dialog texts and button listeners, and createView then inflates the dialog
     * layout and fills it; each createView call inflates a new view.
     */
    public static class DialogContentBuilder {
        private final Context context;
        private final ViewGroup container;
        private final LayoutInflater inflater;

        private CharSequence title = null;
        private CharSequence message;
        private View customView;

        private CharSequence positiveText;
        private View.OnClickListener positiveListener;

        private CharSequence negativeText;
        private View.OnClickListener negativeListener;

        public DialogContentBuilder(Context context, LayoutInflater inflater, ViewGroup container) {
            this.context = context;
            this.container = container;
            this.inflater = inflater;
        }

        public DialogContentBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogContentBuilder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public DialogContentBuilder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public DialogContentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public View createView() {
            LinearLayout rootView = (LinearLayout) inflater.inflate(
                    com.welrolin.screenrecorder.R.layout.fragment_sdl_layout, container, false);

            TextView titleView = (TextView) rootView.findViewById(com.welrolin.screenrecorder.R.id.sdl_title);
            TextView messageView = (TextView) rootView.findViewById(com.welrolin.screenrecorder.R.id.sdl_message);
            FrameLayout customContainer = (FrameLayout) rootView.findViewById(com.welrolin.screenrecorder.R.id.sdl_custom);
            Button positiveButton = (Button) rootView.findViewById(com.welrolin.screenrecorder.R.id.sdl_button_positive);
            Button negativeButton = (Button) rootView.findViewById(com.welrolin.screenrecorder.R.id.sdl_button_negative);

            // The title and both buttons use the medium face, the message the regular one.
            Typeface regularTypeface = FontCache.getTypeface(context, "Roboto-Regular.ttf");
            Typeface mediumTypeface = FontCache.getTypeface(context, "Roboto-Medium.ttf");

            // Bind values
            if (customView != null) {
                customContainer.addView(customView);
            }
            bindText(titleView, title, mediumTypeface);
            bindText(messageView, message, regularTypeface);
            // A button with null text is hidden even when a listener was given, and a button with
            // text but a null listener gets no click listener from here.
            bindButton(positiveButton, positiveText, mediumTypeface, positiveListener);
            bindButton(negativeButton, negativeText, mediumTypeface, negativeListener);

            return rootView;
        }

        private void bindButton(Button button, CharSequence title, Typeface typeface,
                                View.OnClickListener listener) {
            bindText(button, title, typeface);
            if (listener != null) {
                button.setOnClickListener(listener);
            }
        }

        /**
         * Null text marks the view GONE rather than showing it empty, so the hidden view takes no
         * space in the layout.
         */
        private void bindText(TextView textView, CharSequence text, Typeface typeface) {
            if (text != null) {
                textView.setText(text);
                textView.setTypeface(typeface);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }
}
