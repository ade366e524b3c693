/*
 * Dialog that explains how to allow the app to start in the background and opens app settings from
 * its button, keeping a shown-count that every dismiss saves. The count starts from the caller's
 * value. The confirm button, or checking the box, raises the count to 3, and unchecking the box
 * restores the caller's value. dismiss stores the count plus one in a preference, notifies
 * DialogManager, and on a MainActivity host that is not finishing shows the welcome dialog next.
 */
package com.welrolin.screenrecorder.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.utils.PermissionUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

public class XiaomiGuideDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  private Context context;
  private View closeView;
  private TextView descText;
  private TextView desc2Text;
  private View confirmButton;
  private AppCompatCheckBox checkBox;
  /**
   * dismiss saves this value after adding one; savedGuideCount keeps the caller's value so that
   * unchecking the box can restore it.
   */
  private int guideCount;
  private int savedGuideCount;

  public XiaomiGuideDialog(@NonNull Context context, int showXiaomiGuideCount) {
    super(context, R.style.custom_dialog);
    this.context = context;
    setContentView(R.layout.dialog_mi_guide);
    
    this.closeView =  findViewById(R.id.close);
    this.descText =  (TextView) findViewById(R.id.desc);
    this.desc2Text =  (TextView) findViewById(R.id.desc2);
    this.confirmButton =  findViewById(R.id.btn);
    this.checkBox =  (AppCompatCheckBox) findViewById(R.id.checkbox);
    this.closeView.setOnClickListener(this);
    this.confirmButton.setOnClickListener(this);
    this.checkBox.setOnCheckedChangeListener(this);
    this.guideCount = showXiaomiGuideCount;
    this.savedGuideCount = guideCount;
    this.descText.setText(this.context.getString(R.string.request_start_in_bg_tip, new Object[]{this.context.getString(R.string.app_name)}));
    StringBuilder settings = new StringBuilder();
    settings.append(this.context.getString(R.string.open_settings_0));
    settings.append("\n");
    settings.append(this.context.getString(R.string.tap_permissions));
    settings.append("\n");
    settings.append(this.context.getString(R.string.allow_start_in_bg));
    this.desc2Text.setText(settings.toString());
  }

  public void setGuideCount(int showXiaomiGuideCount) {
    this.guideCount = showXiaomiGuideCount;
    this.savedGuideCount = guideCount;
  }

  @Override
  public void show() {
    super.show();
  }

  /**
   * The confirm button opens app settings and sets the count to 3 before dismissing, so 4 is
   * saved.
   */
  public void onClick(View v) {
    int id = v.getId();
    if (id != R.id.btn) {
      if (id == R.id.close) {
        dismiss();
      }
    } else {
      PermissionUtils.openAppSettings(this.context);
      this.guideCount = 3;
      dismiss();
    }
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Pre-increment stores guideCount plus one: a passed count of 1 saves 2, and a count of 3
    // saves 4. Every call to dismiss writes it.
    PrefsUtils.getPreferences(this.context).edit().putInt("ShowXiaomiGuideCount", ++guideCount).apply();
    DialogManager.getInstance().dismissDialog("MiGuideDialog");
    Context context = this.context;
    if (context instanceof MainActivity) {
      MainActivity mainActivity = (MainActivity) context;
      if (!mainActivity.isFinishing()) {
        mainActivity.showWelcomeDialog();
      }
    }
  }

  /**
   * Checking matches the confirm button's value of 3. Unchecking restores the value from the
   * constructor or from setGuideCount.
   */
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      guideCount = 3;
    } else {
      guideCount = savedGuideCount;
    }
  }
}
