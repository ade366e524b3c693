/*
 * Base for screens that inflate the layout given by getLayoutId, bind its views with ButterKnife,
 * and register with the shared EventBusHelper for events handled in onEvent. It finds
 * collaborators among the target fragment, parent fragment and hosting activity, hands permission
 * results to EasyPermissions, and routes back presses through BackHandlerHelper unless
 * isPermissionBypassed returns true. Click wrappers from createClickWrapper call the empty
 * onReportClick, onFaqClick and onContactClick hooks for subclasses to override.
 */
package com.jalralin.instashot.fragment.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.InstashotContextWrapper;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.utils.AbstractClickWrapper;
import com.jalralin.utils.EventBusHelper;
import com.jalralin.utils.MediaUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import unnamed.BackHandler;
import unnamed.BackHandlerHelper;

public abstract class CommonFragment
        extends Fragment
        implements BackHandler, EasyPermissions.PermissionCallbacks {

    protected final String logTag = "CommonFragment";
    /**
     * Set in onAttach; the host must be an AppCompatActivity, or the cast there throws
     * ClassCastException.
     */
    protected AppCompatActivity activity;
    /**
     * Holds the ButterKnife binding made in onCreateView for each new view.
     */
    protected Unbinder unbinder;
    protected EventBusHelper eventHelper = EventBusHelper.getInstance();
    /**
     * Made at construction from the application context and the saved language preference, before
     * any activity is attached.
     */
    protected Context contextWrapper;

    public CommonFragment() {
        Context context = AppContext.getContext();
        contextWrapper = InstashotContextWrapper.wrap(context,
                MediaUtils.getLocaleFromCode(context, AppPreferences.getSelectedLanguage(context)));
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;

        Logger.log(getLogTag(), "attach to activity");
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventHelper.register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        // A view made again after the back stack registers anew: onDestroyView unregistered it.
        eventHelper.register(this);
        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();

        Logger.log(getLogTag(), "onDestroyView");
        eventHelper.unregister(this);
    }

    public void onDestroy() {
        super.onDestroy();

        Logger.log(getLogTag(), "onDestroy");
    }

    protected abstract int getLayoutId();

    /**
     * Default false; a subclass that returns true makes onBackPressed report true without
     * consulting BackHandlerHelper.
     */
    public boolean isPermissionBypassed() {
        return false;
    }

    /**
     * returns the target fragment, parent fragment or activity, whichever first is an instance of the class
     */
    @SuppressWarnings("unchecked")
    @Nullable
    protected <T> T findTarget(Class<T> clazz) {
        // Uses isAssignableFrom on the runtime class, so subclasses and implementers of clazz
        // match too; returns null rather than throwing when nothing matches.
        Fragment target;

        target = getTargetFragment();
        if (target != null && clazz.isAssignableFrom(target.getClass())) {
            return (T) target;
        }

        target = getParentFragment();
        if (target != null && clazz.isAssignableFrom(target.getClass())) {
            return (T) target;
        }

        if (getActivity() != null && clazz.isAssignableFrom(getActivity().getClass())) {
            return (T) getActivity();
        }

        return null;
    }

    /**
     * find all targets object
     */
    @SuppressWarnings("unchecked")
    protected <T> List<T> findTargets(Class<T> clazz) {
        // Unlike findTarget, the parent fragment is not checked; the list holds at most two
        // entries, target first, and is read-only.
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

    @Nullable
    protected String getLogTag() {
        // The logs from onAttach, onDestroyView and onDestroy use this constant, not the logTag
        // field; subclasses override it to tell their logs apart.
        return "CommonFragment";
    }

    protected AbstractClickWrapper createClickWrapper() {
        // onReport runs the superclass action and the subclass hook first, then sends an email
        // only when the Msg.Report extra is non-null and non-empty, passing the Msg.Subject extra
        // with it and the activity field, which is set only once the fragment is attached.
        return new AbstractClickWrapper() {
            @Override
            public void onReport() {
                super.onReport();
                onReportClick();

                String email = getExtra("Msg.Report");
                String title = getExtra("Msg.Subject");
                if (email != null && email.length() > 0) {
                    MediaUtils.sendEmail(activity, null, email, title);
                }
            }

            @Override
            public void onFaqClicked() {
                super.onFaqClicked();
                onFaqClick();
            }

            @Override
            public void onContactClicked() {
                super.onContactClicked();
                onContactClick();
            }
        };
    }

    /**
     * Hooks called from the click wrapper after the superclass handling; empty by default.
     */
    protected void onFaqClick() {
    }

    protected void onContactClick() {
    }

    protected void onReportClick() {
    }

    @Subscribe
    public void onEvent(Object object) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions lets it call back onPermissionsGranted/Denied here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Empty defaults for the EasyPermissions callbacks; subclasses that request permissions
     * override them.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Deprecated
    public ViewPager getViewPager() {
        // Returning null makes onBackPressed pass this fragment itself to BackHandlerHelper.
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Short-circuits: when isPermissionBypassed is true the helper is never called; otherwise
        // the result is what BackHandlerHelper returns for the view pager, if a subclass supplies
        // one, or for this fragment.
        return isPermissionBypassed() || (getViewPager() == null
                ? BackHandlerHelper.handleBackPress(this)
                : BackHandlerHelper.handleBackPress(getViewPager()));
    }
}
