/*
 * Static helpers that create, show, add, find and pop fragments through an AppCompatActivity's
 * support fragment manager. Fragments are tagged with their class name when shown or committed,
 * and the lookups and popFragmentIfShown depend on that to find them again. Showing and committing
 * are wrapped in try/catch, so lifecycle and state-loss errors are printed instead of thrown. The
 * two dialog show methods return the fragment even when showing failed.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.AllowStorageAccessFragment;
import com.jalralin.instashot.fragment.AlternateDialogFragment;
import com.jalralin.instashot.fragment.PrimaryDialogFragment;

public class FragmentHelper {

    /**
     * fragmentClass must extend FragmentBase or the cast throws. The handler is attached here, so
     * it is already in place when the caller shows the dialog.
     */
    public static FragmentBase instantiateDialogFragment(Context context, Class fragmentClass, Bundle bundle, Handler handler) {
        FragmentBase f = (FragmentBase) Fragment.instantiate(context, fragmentClass.getName(), bundle);
        if (null != f) {
            f.setArguments(bundle);
            f.setHandler(handler);
        }
        return f;
    }

    public static DialogFragment showFirstDialog(AppCompatActivity activity) {
        DialogFragment fragment = new PrimaryDialogFragment();
        try{
            // If show throws, for example after state has been saved, the error is printed and the
            // fragment is still returned, although it was never shown.
            fragment.show(activity.getSupportFragmentManager(), PrimaryDialogFragment.class.getName());
        }catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public static DialogFragment showSecondDialog(AppCompatActivity activity) {
        DialogFragment fragment = new AlternateDialogFragment();
        try{
            // This dialog shares the PrimaryDialogFragment tag with showFirstDialog, so a lookup
            // by that tag returns whichever of the two was added.
            fragment.show(activity.getSupportFragmentManager(), PrimaryDialogFragment.class.getName());
        }catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public static AllowStorageAccessFragment showAuxDialog(AppCompatActivity activity) {
        try {
            // Unlike the two methods above, any failure here, including the cast or show, returns
            // null instead of a fragment.
            AllowStorageAccessFragment fragment = (AllowStorageAccessFragment)DialogFragment.instantiate(activity, AllowStorageAccessFragment.class.getName());
            fragment.show(activity.getSupportFragmentManager(), AllowStorageAccessFragment.class.getName());
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Fragment addFragment(AppCompatActivity activity, Class fragmentClass, Bundle bundle, boolean addToBackStack) {
        // Uses the default animation for both enter and exit, places the fragment in
        // bottom_layout, and adds it rather than replacing what is there.
        return addFragmentWithAnimation(activity, fragmentClass, R.anim.anim_default, R.anim.anim_default, com.welrolin.screenrecorder.R.id.bottom_layout, bundle, addToBackStack, false);
    }

    public static Fragment addFragmentWithAnimation(AppCompatActivity activity, Class fragmentClass,
            int enter_anim, int exit_anim, int resView, Bundle bundle,
            boolean addToBackStack, boolean allowMore) {
        Fragment f = Fragment.instantiate(activity.getApplicationContext(),
                fragmentClass.getName(), bundle);
        if (null != f) {
            f.setArguments(bundle);
            // The class name becomes the transaction tag, which findFragment and
            // popFragmentIfShown later search by.
            commitFragment(activity, f, fragmentClass.getName(), resView, enter_anim, exit_anim, addToBackStack, allowMore);
        }
        return f;
    }

    private static void commitFragment(AppCompatActivity activity, Fragment f, String tag,
            int resView, int enter_anim, int exit_anim, boolean addToBackStack, boolean allowMore) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(enter_anim, exit_anim);
        // With allowMore, replace removes the fragments already in resView first; otherwise add
        // stacks the new fragment alongside them.
        if (allowMore) {
            ft.replace(resView, f, tag);
        } else {
            ft.add(resView, f, tag);
        }
        if (addToBackStack) {
            // With a back-stack entry, pressing back or calling popBackStack reverses this whole
            // transaction.
            ft.addToBackStack(null);
        }
        try {
            // commitAllowingStateLoss lets the commit go through after onSaveInstanceState,
            // although the change is lost if the state is later restored. Any other
            // IllegalStateException is printed and dropped.
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void popFragmentIfShown(AppCompatActivity activity, Class fragmentClass) {
        if (activity == null || fragmentClass == null) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        String tag = fragmentClass.getName();
        // The tag lookup only decides whether to pop at all; popBackStack then reverses the most
        // recent back-stack entry, whichever fragment it holds.
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null) {
            return;
        }

        try {
            // The pop is queued, not run at once, so the fragment can still be found by tag right
            // after this call.
            fm.popBackStack();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static int getBackStackCount(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        return fm.getBackStackEntryCount();
    }

    public static void popBackStack(AppCompatActivity activity) {
        try {
            activity.getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 通过AppCompatActivity获取当前的Fragment
     */
    public static Fragment findFragment(AppCompatActivity activity, Class fragmentClass) {
        FragmentManager fm = activity.getSupportFragmentManager();
        String tag = fragmentClass.getName();
        Fragment f = fm.findFragmentByTag(tag);
        // A fragment that is being removed still answers findFragmentByTag, so isRemoving filters
        // it out and it counts as gone.
        if (f != null && !f.isRemoving()) {
            return f;
        }
        return null;
    }

    /**
     * 通过FragmentManager获取当前的Fragment
     */
    public static Fragment findFragmentByManager(FragmentManager fm, Class fragmentClass) {
        // Same rule as findFragment, for any FragmentManager, for example a child manager.
        String tag = fragmentClass.getName();
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null && !f.isRemoving()) {
            return f;
        }
        return null;
    }
}
