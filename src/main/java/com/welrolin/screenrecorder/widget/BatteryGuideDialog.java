/*
 * Dialog explaining battery optimization, with the app name filled into its text; each show
 * records a preference flag, the confirm button opens the permission guide and then closes, and
 * the close button only dismisses.
 */
package com.welrolin.screenrecorder.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.cylalor.permissionguide.PermissionGuideManager;

public class BatteryGuideDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private View closeButton;
    private TextView descView;
    private View confirmButton;

    public BatteryGuideDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        setContentView(R.layout.dialog_battery_guide);

        closeButton = findViewById(R.id.close);
        descView = (TextView) findViewById(R.id.desc);
        confirmButton = findViewById(R.id.btn);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The description string takes the app name as its format argument.
        descView.setText(context.getString(R.string.battery_optimization_desc, context.getString(R.string.app_name)));

    }
    @Override
    public void show() {
        super.show();
        // Written after the dialog is shown, on every call to show.
        PrefsUtils.getPrefs(context).edit().putBoolean("HaveClickMainTabBatteryOption", true).apply();
    }

    @Override
    public void onClick(View view) {
        // Clicks from views other than the two registered buttons are ignored.
        switch (view.getId()) {
            case R.id.btn:
                PermissionGuideManager.getInstance().show(context, false, true, false, true);
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }
}
