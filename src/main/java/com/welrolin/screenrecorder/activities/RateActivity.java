/*
 * Hosts the rating dialog in an otherwise empty screen. start passes a dialog type, and initData
 * shows the rating dialog through FeedbackUtils only for type 2. RateManager is told about
 * configuration changes and is detached in onDestroy. onRestart finishes the screen, so returning
 * to it from another activity closes it.
 */
package com.welrolin.screenrecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.FeedbackUtils;

public class RateActivity extends AppActivity {

    /**
     * Created once in initData. Its onDismiss finishes this activity.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /** Opens this screen; initData shows the rating dialog for type 2. */
    public static void start(Context context, int showRateDialog) {
        Intent intent = new Intent(context, RateActivity.class).putExtra("rateDialogType", showRateDialog);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rate;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        DisplayUtils.setStatusBarColor(this, Color.TRANSPARENT);

        if (null == this.dismissListener) {
            this.dismissListener = new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    RateActivity.this.finish();
                }
            };
        }
        // A missing extra gives -1, which shows no dialog.
        int type = this.getIntent().getIntExtra("rateDialogType", -1);
        // Skips showing a dialog when the activity is already closing.
        if (this.isFinishing()) return;

        if (2 == type) {


            // A failure while showing the dialog is only printed, and the screen stays open.
            try {
                FeedbackUtils.showRatingDialog(this, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag is set on every configuration change, whatever the manager's type.
        com.obrobex.rate.RateManager.getInstance().setConfigurationChanged(true);
        if (com.obrobex.rate.RateManager.getInstance().getType() == 1)
            return;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is detached after the base teardown, on every destroy.
        com.obrobex.rate.RateManager.getInstance().detach();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.finish();
    }
}
