/*
 * Runs the storage-location panel on the main screen: a collapsed row with capacity text,
 * estimated record time and a switch icon, plus an expanded layout inflated on demand with two
 * mutually exclusive checkboxes for internal and external storage. Tapping the icon expands the
 * panel unless the settings check blocks it, and the row containers and checkboxes all funnel into
 * onCheckedChanged, which restyles both rows and swaps the icon. Only a direct tap on a checkbox,
 * or a container click, changes the save location: internal clears the custom directory and posts
 * SavePathChangedEvent, while external opens the path dialog. refreshStorageState checks for
 * external storage on a background thread, then on the main thread inflates the expanded layout if
 * needed and syncs the boxes with StorageUtils.getCustomDir(). Views from the expanded layout stay
 * null until inflateExpandLayout runs, so every method that uses them checks for null first.
 */
package com.welrolin.screenrecorder.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionManager;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.MainActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.ExternalStorageUtils;
import com.welrolin.screenrecorder.utils.StorageUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.SavePathChangedEvent;

/**
 * Acts as the click listener for the icon, collapse button and row containers, and as the
 * checked-change listener for both storage checkboxes.
 */
public class StorageSwitchPanel implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View rootView;
    private ImageView storeIcon;
    private Context context;
    private View capacityLayout;
    private TextView capacityText;
    private TextView availableRecordTimeText;
    private HoriGradualProgress capacityProgress;
    private View expandLayout;

    private ImageView collapseIcon;
    private AppCompatCheckBox internalBox;
    private AppCompatCheckBox externalBox;
    private HoriGradualProgress externalProgress;
    private HoriGradualProgress internalProgress;
    private TextView externalRecordTimeText;
    private TextView internalRecordTimeText;
    private TextView selectExternalText;
    private TextView selectInternalText;
    private View selectInternalContainer;
    private View selectExternalContainer;
    /**
     * Set before the background check starts and cleared in the main-thread callback, so calls
     * made while a check is pending return at once.
     */
    private boolean refreshing;

    /**
     * The context must be an Activity, and in fact a MainActivity, because of the casts in the
     * lifecycle checks; beginTransition also casts rootView to ViewGroup. Only the collapsed views
     * are bound here.
     */
    public StorageSwitchPanel(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        bindViews();
    }

    public View getExpandLayout() {
        return expandLayout;
    }

    private void bindViews() {
        storeIcon = (ImageView) rootView.findViewById(R.id.switch_store_iv);

        capacityLayout = rootView.findViewById(R.id.capacity_rl);
        capacityText = (TextView) rootView.findViewById(R.id.capacity_tv);
        availableRecordTimeText = (TextView) rootView.findViewById(R.id.avaliable_record_time_tv);
        capacityProgress = (HoriGradualProgress) rootView.findViewById(R.id.progressView_horizontal);

        storeIcon.setOnClickListener(this);
    }

    /**
     * 首次使用时填充展开的存储器选择布局
     */
    public void inflateExpandLayout() {
        // A ViewStub can be inflated only once, so this null check makes repeat calls do nothing.
        if (expandLayout == null) {

            ViewStub expandStub = rootView.findViewById(R.id.stub_main_expand_switch_storage_layout);
            expandLayout = expandStub.inflate().findViewById(R.id.expand_switch_storage_layout);

            collapseIcon = (ImageView) expandLayout.findViewById(R.id.collapse_iv);
            internalBox = (AppCompatCheckBox) expandLayout.findViewById(R.id.select_internal_box);
            externalBox = (AppCompatCheckBox) expandLayout.findViewById(R.id.select_external_box);

            internalProgress = (HoriGradualProgress) expandLayout.findViewById(R.id.internal_progressView_horizontal);
            externalProgress = (HoriGradualProgress) expandLayout.findViewById(R.id.external_progressView_horizontal);

            externalRecordTimeText = (TextView) expandLayout.findViewById(R.id.avaliable_record_time_external_tv);
            internalRecordTimeText = (TextView) expandLayout.findViewById(R.id.avaliable_record_time_internal_tv);

            selectExternalText = (TextView) expandLayout.findViewById(R.id.select_external_tv);
            selectInternalText = (TextView) expandLayout.findViewById(R.id.select_internal_tv);

            selectInternalContainer = expandLayout.findViewById(R.id.select_internal_container);
            selectExternalContainer = expandLayout.findViewById(R.id.select_external_container);

            collapseIcon.setOnClickListener(this);
            externalBox.setOnCheckedChangeListener(this);
            internalBox.setOnCheckedChangeListener(this);

            selectInternalContainer.setOnClickListener(this);
            selectExternalContainer.setOnClickListener(this);

            // The expanded layout starts hidden; updateLayoutVisibility is what shows it.
            expandLayout.setVisibility(View.GONE);
        }
    }

    public boolean isExpandLayoutShowing() {
        // Returns false before the expanded layout has been inflated.
        return expandLayout != null && expandLayout.getVisibility() == View.VISIBLE;
    }

    public void setStoreIconVisible(boolean visible) {
        storeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateCapacityText(float total, float left, String humanTotal, String humanLeft, String avaliable) {
        // Skips all view updates once the activity is finishing or the capacity view is absent.
        if (isActivityFinishing() || capacityText == null) return;

        beginTransition();
        capacityText.setText(context.getString(R.string.capacity_left_total, humanTotal, humanLeft));
        availableRecordTimeText.setText(avaliable);

        // The text turns red only when the passed string equals the no_enough_space resource text,
        // compared by content, so callers must pass that exact resource string.
        if (context.getString(R.string.no_enough_space).equals(avaliable)) {
            availableRecordTimeText.setTextColor(Color.RED);
        } else {
            availableRecordTimeText.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
    }

    public void updateExternalProgress(float total, float left, String humanTotal, String humanLeft) {
        // Calls made before the expanded layout exists are dropped, because this text view is
        // still null then.
        if (isActivityFinishing() || externalRecordTimeText == null) return;

        externalProgress.setMaxRange(total);
        // The bar shows used space. For example, total 64 and left 16 give a maximum of 64 and a
        // progress of 48.
        externalProgress.setProgress(total - left);
        externalRecordTimeText.setText(context.getString(R.string.capacity_left_total, humanTotal, humanLeft));
    }

    public void updateInternalProgress(float total, float left, String humanTotal, String humanLeft) {
        if (isActivityFinishing() || internalRecordTimeText == null) return;

        internalProgress.setMaxRange(total);
        internalProgress.setProgress(total - left);
        internalRecordTimeText.setText(context.getString(R.string.capacity_left_total, humanTotal, humanLeft));
    }

    /**
     * A null context counts as finishing; any other context is cast to Activity.
     */
    private boolean isActivityFinishing() {
        if (context == null) return true;
        return ((Activity) context).isFinishing();
    }

    private boolean isSettingLocked() {
        // Returns the settings flag from getFirst(); when it is true, the switch icon shows a
        // toast instead of expanding.
        return ScreenRecorderApp.getInstance().getSettings().getFirst();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collapse_iv:
                //触发收起
                updateLayoutVisibility(false, true);
                break;
            case R.id.switch_store_iv:
                if (isSettingLocked()) {
                    ToastUtils.showToastById(R.string.modify_settings_tips);
                } else {
                    updateLayoutVisibility(true, true);
                    Analytics.trackEvent("VideoListPage", "ChangeSavePath");
                }
                break;
            case R.id.select_internal_container:
                // The container's own checkbox is not pressed here, so onCheckedChanged only
                // restyles the rows and returns early; the save path has to be reset directly on
                // the next line.
                if(!internalBox.isChecked()) {
                    internalBox.setChecked(true);
                    resetSavePath();
                }
                break;
            case R.id.select_external_container:
                // As with the internal row, the programmatic check only restyles, so the path
                // dialog is opened here.
                if(!externalBox.isChecked()) {
                    externalBox.setChecked(true);
                    showExternalPathDialog();;
                }
                break;
        }
    }

    /**
     * The flag controls enabled state. The store icon is only faded to 0.3 alpha and keeps its
     * click listener, while the checkboxes and containers are faded or disabled when they have
     * been inflated.
     */
    public void setSwitchEnabled(boolean visible) {
        if (visible) {
            storeIcon.setAlpha(1f);
            if (internalBox != null) {
                internalBox.setAlpha(1f);
                internalBox.setEnabled(true);
            }
            if (externalBox != null) {
                externalBox.setAlpha(1f);
                externalBox.setEnabled(true);
            }
            if (selectInternalContainer != null) {
                selectInternalContainer.setEnabled(true);
            }
            if (selectExternalContainer != null) {
                selectExternalContainer.setEnabled(true);
            }
        } else {
            storeIcon.setAlpha(0.3f);
            if (internalBox != null) {
                internalBox.setAlpha(0.3f);
                internalBox.setEnabled(false);
            }
            if (externalBox != null) {
                externalBox.setAlpha(0.3f);
                externalBox.setEnabled(false);
            }
            if (selectInternalContainer != null) {
                selectInternalContainer.setEnabled(false);
            }
            if (selectExternalContainer != null) {
                selectExternalContainer.setEnabled(false);
            }
        }
    }

    /**
     * 存储器的状态变了，要刷新下
     */
    public void refreshStorageState() {
        // Stops a second refresh from starting while one is still waiting for its main-thread
        // callback.
        if(refreshing) return;
        refreshing = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                //非UI操作，需要转移到子线程
                final boolean granted = ExternalStorageUtils.hasExternalStorage(context);
                //主线程回调
                ScreenRecorderApp.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the liveness check, so a later refresh can still run even
                        // if this one exits early.
                        refreshing = false;
                        if (!isActivityAlive()) return;

                        // The expanded layout is inflated only when external storage is present;
                        // without it, externalBox stays null and the next line stops the sync.
                        if (granted && expandLayout == null) {
                            inflateExpandLayout();
                        }
                        if (externalBox == null) return;

                        // A null custom directory means internal storage. For example,
                        // getCustomDir() returning null checks the internal box, and a non-null
                        // path checks the external one. Neither box is pressed, so
                        // onCheckedChanged only restyles the rows.
                        boolean allowInternalRecord = StorageUtils.getCustomDir() == null;
                        if (allowInternalRecord && !internalBox.isChecked()) {
                            internalBox.setChecked(true);
                        } else if (!allowInternalRecord && !externalBox.isChecked()) {
                            externalBox.setChecked(true);
                        }
                    }
                });
            }
        }.start();
    }

    private boolean isActivityAlive() {
        if (context == null) return false;
        // Casts to MainActivity, so this context must be that activity.
        return !((MainActivity) context).isFinishing();
    }

    private void resetSavePath() {
        //清除掉旧路径的设置
        StorageUtils.setCustomDir(null);
        EventBus.getDefault().post(new SavePathChangedEvent());
    }

    private void showExternalPathDialog() {
        // Opens the dialog preselected with the current storage path. On dismiss, if external
        // storage is gone or no custom directory was saved, it falls back to the internal box.
        // That programmatic check restyles the rows without resetting the path.
        ExternalStorageUtils.showStoragePathDialog(context, getSelectedStoragePath()).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //有外置卡才能找到外置卡存储
                String path = StorageUtils.getCustomDir();
                boolean granted = ExternalStorageUtils.hasExternalStorage(context);
                if (!granted || TextUtils.isEmpty(path)) {
                    internalBox.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // If external storage has disappeared, the panel collapses without animation and the
        // checkbox change is otherwise ignored.
        if(!ExternalStorageUtils.hasExternalStorage(context)) {
            updateLayoutVisibility(false, false);
            return;
        }
        switch (buttonView.getId()) {
            case R.id.select_internal_box:
                if (isChecked) {
                    beginTransition();

                    // Unchecking the other box calls this method again with isChecked false, which
                    // does nothing.
                    externalBox.setChecked(false);
                    // Disabling the checked box stops the user from unchecking it, so one of the
                    // two always stays selected.
                    internalBox.setEnabled(false);
                    externalBox.setEnabled(true);

                    selectExternalText.setTextColor(context.getResources().getColor(R.color.color_999999));
                    externalRecordTimeText.setTextColor(context.getResources().getColor(R.color.color_999999));

                    selectInternalText.setTextColor(context.getResources().getColor(R.color.color_333333));
                    internalRecordTimeText.setTextColor(context.getResources().getColor(R.color.color_333333));

                    storeIcon.setImageResource(R.drawable.ic_main_store_internal);
                    // isPressed separates a direct tap from programmatic setChecked calls made
                    // during refresh, expand, container clicks or dialog dismissal; those calls
                    // only restyle the rows.
                    if(!buttonView.isPressed()) return;

                    resetSavePath();
                }
                break;
            case R.id.select_external_box:
                if (isChecked) {
                    beginTransition();

                    internalBox.setChecked(false);
                    internalBox.setEnabled(true);
                    externalBox.setEnabled(false);

                    selectExternalText.setTextColor(context.getResources().getColor(R.color.color_333333));
                    externalRecordTimeText.setTextColor(context.getResources().getColor(R.color.color_333333));

                    selectInternalText.setTextColor(context.getResources().getColor(R.color.color_999999));
                    internalRecordTimeText.setTextColor(context.getResources().getColor(R.color.color_999999));

                    storeIcon.setImageResource(R.drawable.ic_main_store_sd);
                    if(!buttonView.isPressed()) return;

                    showExternalPathDialog();
                }
                break;
        }
    }

    /**
     * The non-animated branch shows the capacity row but hides both the icon and the expanded
     * layout; it is used when external storage goes away. Both branches still call
     * beginTransition.
     */
    public void updateLayoutVisibility(boolean isExpand, boolean animated) {
        beginTransition();
        if (!animated) {
            capacityLayout.setVisibility(View.VISIBLE);
            storeIcon.setVisibility(View.GONE);
            if (expandLayout != null) {
                expandLayout.setVisibility(View.GONE);
            }
            return;
        }
        if (isExpand) {
            storeIcon.setVisibility(View.GONE);
            capacityLayout.setVisibility(View.GONE);
            if (expandLayout != null) {
                expandLayout.setVisibility(View.VISIBLE);
                // When the panel expands, the boxes are synced with the saved directory, and
                // unpressed setChecked calls only restyle the rows.
                if (StorageUtils.getCustomDir() == null) {
                    externalBox.setChecked(false);
                    internalBox.setChecked(true);
                } else {
                    externalBox.setChecked(true);
                    internalBox.setChecked(false);
                }
            }
        } else {
            capacityLayout.setVisibility(View.VISIBLE);
            storeIcon.setVisibility(View.VISIBLE);
            if (expandLayout != null) {
                expandLayout.setVisibility(View.GONE);
            }
        }
    }

    //通过保存的路径获取已选中的存储器路径
    private String getSelectedStoragePath() {
        //没外置卡，就不存在选中哪个卡
        String selectedStoragePath = "";
        //可用的存储路径
        ArrayList<String> SDCardInfo = ExternalStorageUtils.getStorageRoots(context);
        //优先获取已经设置好的路径
        if (SDCardInfo.size() > 1) {
            selectedStoragePath = StorageUtils.getCustomDir();
            // TextUtils.isEmpty treats both null and "" as unset, so either one falls back to the
            // last root.
            if (TextUtils.isEmpty(selectedStoragePath)) {
                //默认取最后一个路径
                selectedStoragePath = SDCardInfo.get(SDCardInfo.size() - 1);
            }
        }
        return selectedStoragePath;
    }

    private void beginTransition() {
        // Without a root view there is nothing to animate; the later cast also requires it to be a
        // ViewGroup.
        if(rootView == null) return;
        
        Transition transition = TransitionInflater.from(context).inflateTransition(R.transition.main_switch_storage);
        // Exceptions from starting the transition are printed and swallowed, so the view changes
        // that follow still apply, just without animation.
        try {
            TransitionManager.beginDelayedTransition((ViewGroup) rootView, transition);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
