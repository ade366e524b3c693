/*
 * Common base for the app's dialog fragments. On attach it keeps the host activity and that
 * activity's item_view. While creating the dialog it removes the title and makes the window
 * background transparent. It then inflates the subclass's layout, binds views with ButterKnife,
 * and unbinds them on destroy. Callers can hand it a Handler, and dismissSafely swallows any
 * failure from dismiss.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.InstashotContextWrapper;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.MediaUtils;
import com.welrolin.screenrecorder.R;

public abstract class FragmentBase extends DialogFragment  {
    protected Unbinder unbinder;
    protected ItemView itemView;
    protected AppCompatActivity activity;
    protected Handler handler;
    protected Context context;

    /**
     * The context is taken from the application context, wrapped with the chosen language, so it
     * is set before any lifecycle callback.
     */
    public FragmentBase() {
        Context context = AppContext.getContext();
        this.context = InstashotContextWrapper.wrap(context,
                MediaUtils.getLocaleFromCode(context, AppPreferences.getSelectedLanguage(context)));
    }

    /**
     * Subclasses supply the layout resource that onCreateView inflates.
     */
    protected abstract int getLayoutId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires an AppCompatActivity host; any other activity throws
        // ClassCastException here. itemView stays null if the host layout has no item_view.
        this.activity = (AppCompatActivity) activity;
        this.itemView = activity.findViewById(R.id.item_view);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (null != dialog.getWindow()) {
            // requestFeature must run before the dialog's content is set, which is why the title
            // is removed here at creation.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The Unbinder is kept so onDestroy can release these bindings.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The transparent background is reapplied on every resume; getDialog can be null when
            // the fragment is not shown as a dialog.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbinder is set only once onCreateView has run, so it can still be null here.
        if (null != unbinder) {
            unbinder.unbind();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void dismissSafely() {
        // Exceptions from dismiss, such as an IllegalStateException after the activity has saved
        // its state, are printed and dropped.
        try{
            dismiss();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
