package com.jalralin.instashot.fragment.common;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Convenience class for creating {@link com.jalralin.instashot.fragment.common.CommonDialogFragment dialog fragments}
 */
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {

    /**
     * These keys are shared with the dialog side, which reads the theme flags from the arguments
     * under these names.
     */
    public static String darkThemeKey = "usedarktheme";
    public static String lightThemeKey = "uselighttheme";

    protected final Class<? extends CommonDialogFragment> dialogClass;
    protected final Context context;
    protected final FragmentManager fragmentManager;

    private String tag = "simple_dialog";
    private Fragment targetFragment;
    /**
     * When no target fragment is set and no code is supplied, the dialog receives -42 as its
     * request code.
     */
    private int requestCode = -42;
    private boolean cancelable = true;
    private boolean cancelableOnTouchOutside = true;
    private boolean darkTheme = false;
    private boolean lightTheme = false;

    /**
     * Creates builder object
     *
     * @param context allows access to application-specific resources and classes
     * @param fragmentManager used to show dialog
     * @param dialogClass dialog class
     */
    public BaseDialogBuilder(Context context, FragmentManager fragmentManager,
        Class<? extends CommonDialogFragment> dialogClass) {
        this.fragmentManager = fragmentManager;
        // Keeps the application context rather than the caller's, so a builder held past its
        // activity does not keep that activity alive.
        this.context = context.getApplicationContext();
        this.dialogClass = dialogClass;
    }

    /**
     * Sets int request code for result.
     *
     * @param requestCode request code for result
     * @return this Builder object to allow for chaining of calls to set methods
     */
    public T setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return self();
    }

    protected abstract Bundle createArguments();

    protected abstract T self();

    /**
     * The argument keys written here must match those read in
     * CommonDialogFragment.onActivityCreated, so "request_code" must not be renamed on one side
     * only.
     */
    private CommonDialogFragment createDialog() {
        Bundle args = createArguments();
        CommonDialogFragment dialog =
            (CommonDialogFragment) CommonDialogFragment.instantiate(context, dialogClass.getName(), args);
        // These puts happen after instantiate, so they only reach the dialog if instantiate keeps
        // this same Bundle object.
        args.putBoolean("cancelable_oto", cancelableOnTouchOutside);
        args.putBoolean(darkThemeKey, darkTheme);
        args.putBoolean(lightThemeKey, lightTheme);
        if (targetFragment != null) {
            // With a target fragment, the request code travels with the target; otherwise it goes
            // into the arguments.
            dialog.setTargetFragment(targetFragment, requestCode);
        } else {
            args.putInt("request_code", requestCode);
        }
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Create the dialog and display it over activity
     *
     * @return dialog that was shown
     */
    public DialogFragment show() {
        CommonDialogFragment dialog = createDialog();
        // A show call that throws, for example after state has been saved, is only logged; the
        // caller still gets the dialog back, even though it may not be on screen.
        try {
            dialog.show(fragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
}
