/*
 * A base fragment for video-edit screens that gives subclasses access to views owned by the host
 * activity and to shared hooks. The constructor builds a locale-wrapped context from the saved
 * language. onAttach stores the host as an AppCompatActivity, onCreateView inflates the subclass
 * layout and binds it with ButterKnife, and onViewCreated then looks up the activity's item view,
 * input field, ad layout, middle and edit layouts. The other methods use those references and the
 * activity to show or hide the toolbar, mask and ads, set or clear the drag callback, route back
 * presses, and forward dialog and permission callbacks to hooks subclasses override.
 */
package com.jalralin.instashot.fragment.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.baseutils.widget.DragFrameLayout;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.InstashotContextWrapper;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.instashot.widget.VideoEditLayoutView;
import com.jalralin.utils.AbstractClickWrapper;
import com.jalralin.utils.ViewUtils;
import com.jalralin.utils.MediaUtils;
import com.welrolin.screenrecorder.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import unnamed.BackHandler;
import unnamed.BackHandlerHelper;
import unnamed.BillingManager;

public abstract class BaseVideoFragment extends Fragment
        implements BackHandler, EasyPermissions.PermissionCallbacks {

    /**
     * Set in onAttach; until then it is null, and hasActivity guards the toolbar and mask helpers
     * against that.
     */
    protected AppCompatActivity activity;
    protected ItemView itemView;
    protected EditText inputEditText;
    protected ViewGroup adLayout;
    protected VideoEditLayoutView editLayout;
    protected DragFrameLayout middleLayout;
    protected Unbinder unbinder;
    /**
     * Context built in the constructor from the application context and the stored language, used
     * for ItemManager and BillingManager lookups.
     */
    protected Context context;


    protected abstract int getLayoutId();

    protected abstract String getLogTag();

    /**
     * Off by default, so setupDragCallback does nothing unless a subclass overrides this to return
     * true.
     */
    protected boolean supportsDrag() {
        return false;
    }

    /**
     * On by default, so clearDragCallback does clear the callback unless a subclass returns false.
     */
    protected boolean allowsDrag() {
        return true;
    }

    public BaseVideoFragment() {
        Context c = AppContext.get();
        // The locale comes from the language code in AppPreferences, so strings from this context
        // follow the saved language.
        context = InstashotContextWrapper.wrap(c, MediaUtils.getLocaleFromCode(c, AppPreferences.getLanguage(c)));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity or this cast throws ClassCastException.
        this.activity = (AppCompatActivity) activity;
        Logger.log(getLogTag(), "attach to VideoEditActivity");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // The Unbinder is kept in a protected field so subclasses can release the ButterKnife
        // bindings.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log(getLogTag(), "onViewCreated: savedInstanceState is null = " + (savedInstanceState == null));
        Logger.log(getLogTag(), "gridImageItemSize=" + ItemManager.getInstance(context).getGridSize());

        // These views are looked up on the activity, not on this fragment's view, so they exist
        // only if the host layout has them; otherwise the fields are null.
        itemView = (ItemView) activity.findViewById(R.id.item_view);
        inputEditText = (EditText) activity.findViewById(R.id.edittext_input);
        adLayout = (ViewGroup) activity.findViewById(R.id.ad_layout);
        middleLayout = (DragFrameLayout) activity.findViewById(R.id.middle_layout);

        // editLayout is looked up only inside VideoEditActivity and stays null under any other
        // host.
        if (getActivity() instanceof VideoEditActivity) {
            editLayout = (VideoEditLayoutView) activity.findViewById(R.id.edit_layout);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log(getLogTag(), "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(getLogTag(), "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected boolean hasActivity() {
        return activity != null;
    }

    protected void setupDragCallback(DragFrameLayout.DragCallback dragCallback) {
            // Both the layout and supportsDrag must allow it; with the default supportsDrag of
            // false, no callback is set.
            if (middleLayout != null && supportsDrag()) {
                middleLayout.setDragCallback(dragCallback);
            }

    }

    protected void clearDragCallback() {
        // Passing null removes whatever drag callback is on the middle layout, including one set
        // by another fragment.
        if (middleLayout != null && allowsDrag()) {
            middleLayout.setDragCallback(null);
        }
    }

    public abstract void setToolsVisible(boolean visible);

    public void updateAdVisibility(boolean isVisible) {
        boolean showAds = BillingManager.getInstance(context).shouldShowAds();
        // Ads show only when the caller asks for them and BillingManager also says ads should
        // show; either one being false hides the layout.
        ViewUtils.setViewVisible(adLayout, isVisible && showAds);
    }

    public void setTopToolbarVisible(boolean visible) {
        if (hasActivity()) {
            ViewUtils.setViewVisible(
                    activity.findViewById(R.id.top_toolbar_layout),
                    visible);
        }
    }

    protected void setTopToolsMaskVisible(boolean visible) {
        if (hasActivity()) {
            ViewUtils.setViewVisible(
                    activity.findViewById(R.id.top_tools_bar_mask),
                    visible);
        }
    }

    protected AbstractClickWrapper createClickWrapper() {
        // Each dialog callback runs the wrapper's own handling first, then the matching hook
        // below, so subclasses react without building their own wrapper.
        return new AbstractClickWrapper() {
            @Override
            public void onReport() {
                super.onReport();
                onReportClick();

                String reason = getExtra("Msg.Report");
                String subject = getExtra("Msg.Subject");

                // An email is sent only when the Msg.Report extra is present and non-empty; the
                // subject may still be null.
                if (reason != null && reason.length() > 0) {
                    MediaUtils.sendEmail(activity, null, reason, subject);
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();

                onCancelClick();
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                onDismissClick();
            }
        };
    }

    /**
     * Hooks called from createClickWrapper's wrapper; empty here so subclasses override only the
     * ones they need.
     */
    protected void onCancelClick() {

    }

    protected void onDismissClick() {

    }

    protected void onReportClick() {

    }

    public boolean canShowAd() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // If canShowAd returns true, the back press is consumed without reaching any child.
        // Otherwise it is handed to the view pager when one exists, else to this fragment, through
        // BackHandlerHelper.
        return canShowAd() || (getViewPager() == null
                ? BackHandlerHelper.handleBackPress(this)
                : BackHandlerHelper.handleBackPress(getViewPager()));
    }

    @Deprecated
    public ViewPager getViewPager() {
        // Returns null here, so onBackPressed uses this fragment unless a subclass supplies a
        // pager.
        return null;
    }

    /**
     * Empty EasyPermissions callbacks so subclasses override only the result they handle.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }
}
