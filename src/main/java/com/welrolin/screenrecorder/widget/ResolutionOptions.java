/*
 * Shows a single-column list dialog for one recording setting, chosen by the type passed in (0
 * resolution, 1 quality, 2 frame rate, 3 orientation, 4 countdown delay), and holds the static
 * option tables for those settings. Picking a row writes the chosen label into the target
 * TextView, dismisses the dialog and posts a RecordTimeEvent on the default EventBus. The static
 * helpers pick the resolution table by the app's screen class and read the stored resolution index
 * from preferences, turning it into a pixel height or a label.
 */
package com.welrolin.screenrecorder.widget;

import org.greenrobot.eventbus.EventBus;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import java.util.Arrays;
import java.util.List;

import unnamed.RecordTimeEvent;
import unnamed.ParameterAdapter;

public class ResolutionOptions extends Dialog implements View.OnClickListener,
        ParameterAdapter.OnParamSelectedListener {
    private TextView titleTv;
    private View cancelTv;
    private RecyclerView recyclerView;
    private ParameterAdapter adapter;
    private List<String> options;
    private int type;

    /**
     * The label and value arrays are parallel: the same index names a height and gives it, so
     * 1080P at index 0 pairs with 1080.
     */
    public static final String[] resolutionLabels = new String[]{
            "1080P",
            "720P",
            "640P", "540P", "480P", "360P", "240P"};
    public static final int[] resolutionValues = new int[]{
            1080, 720, 640, 540, 480, 360, 240};

    /**
     * Used instead of the plain tables when the app reports a large screen. The same stored index
     * then points at a different height: index 0 is 1440 here but 1080 in the plain table.
     */
    public static final String[] resolutionLabelsPro = new String[]{
            "2K(1440P)",
            "超清(1080P)",
            "高清(720P)", "标清(540P)", "普清(480P)", "流畅(360P)"};
    public static final int[] resolutionValuesPro = new int[]{
            1440, 1080, 720, 540, 480, 360, 240};

    public static final String[] qualityLabels = new String[]{
            "Auto", "High", "Medium", "Low"};

    /**
     * Builds a new array on each call so that the first entry follows the app's current language;
     * the bitrate entries are fixed strings, and index 0 is the automatic choice.
     */
    public static String[] qualityOptions() {
        return new String[]{
                ScreenRecorderApp.getInstance().getString(R.string.auto),
                "16Mbps",
                "14Mbps",
                "12Mbps",
                "10Mbps",
                "8Mbps",
                "6Mbps",
                "4Mbps",
                "2Mbps",
                "1Mbps"};
    }

    public static final String[] fpsLabels = new String[]{
            "Auto",
            "60FPS",
            "50FPS",
            "40FPS",
            "30FPS",
            "25FPS",
            "20FPS",
            "15FPS"};

    /**
     * Holds the same entries as fpsLabels, except that the first one is localized on each call.
     */
    public static String[] fpsOptions() {
        return new String[]{
                ScreenRecorderApp.getInstance().getString(R.string.auto),
                "60FPS",
                "50FPS",
                "40FPS", "30FPS", "25FPS", "20FPS", "15FPS"};
    }

    public static final String[] orientationLabels = new String[]{
            "Auto", "Landscape", "Portrait"};

    public static String[] orientationOptions() {
        return new String[]{
                ScreenRecorderApp.getInstance().getString(R.string.auto),
                ScreenRecorderApp.getInstance().getString(R.string.landscape),
                ScreenRecorderApp.getInstance().getString(R.string.portrait)};
    }

    public static final String[] delayLabels = new String[]{
            "OFF", "3s", "5s", "10s"};

    public static String[] delayOptions() {
        return new String[]{
                ScreenRecorderApp.getInstance().getString(R.string.off),
                "3s", "5s", "10s"};
    }

    /**
     * Chooses the table on every call from isLargeScreen, the same test getResolutionValue uses.
     */
    public static String[] getResolutionLabels() {
        if (ScreenRecorderApp.getInstance().isLargeScreen()) {
            return resolutionLabelsPro;
        } else {
            return resolutionLabels;
        }
    }

    public static int[] getResolutionValues() {
        if (ScreenRecorderApp.getInstance().isLargeScreen()) {
            return resolutionValuesPro;
        } else {
            return resolutionValues;
        }
    }

    /**
     * The stored "Resolution" pref is an index into the array for the current screen class. The
     * default index 5 maps to 360 on both screen classes. An out-of-range stored index falls
     * back to 720.
     */
    public static int getResolutionValue() {
        boolean pro = ScreenRecorderApp.getInstance().isLargeScreen();
        int defaultIndex = 5;
        int index = PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).getInt("Resolution", defaultIndex);
        int res;
        try {
            res = pro ? resolutionValuesPro[index] : resolutionValues[index];
        } catch (Exception e) {
            e.printStackTrace();
            res = 720;
        }
        return res;
    }

    /**
     * Reads the same Resolution index as getResolutionValue, with the same default of 5. If that
     * index is outside the chosen label array, the exception is caught and the initial 360P label
     * is returned.
     */
    public static String getResolutionLabel() {
        String res = "360P";
        try {
            res = ScreenRecorderApp.getInstance().isLargeScreen()
                    ? resolutionLabelsPro[PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).getInt("Resolution", 5)]
                    : resolutionLabels[PrefsUtils.getPrefs(ScreenRecorderApp.getAppContext()).getInt("Resolution", 5)];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private TextView targetTextView;
    private TextView descTv;
    /**
     * descTv must be looked up before buildOptions runs inside the adapter's construction, because
     * the quality and fps cases write to it. A GridLayoutManager with span count 1 lays the rows
     * out in a single column.
     */
    public ResolutionOptions(@NonNull Context context, String title, int type, TextView target) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_record_para);
        titleTv = findViewById(R.id.title_tv);
        targetTextView = target;
        recyclerView = findViewById(R.id.recycler_view);
        cancelTv = findViewById(R.id.cancel_tv);
        descTv = findViewById(R.id.desc_tv);
        this.type = type;
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        adapter = new ParameterAdapter(context, buildOptions(), this.type);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        titleTv.setText(title);
        cancelTv.setOnClickListener(this);
    }

    /**
     * Stores the list in options as well as returning it, because onSelected later reads the
     * tapped label from this field. An unknown type leaves options unchanged, which is null on a
     * new dialog.
     */
    private List<String> buildOptions() {
        switch (type) {
            case 0: // resolution
                options =  Arrays.asList(ResolutionOptions.getResolutionLabels());
                break;
            case 1: // quality
                options = Arrays.asList(ResolutionOptions.qualityOptions());
                descTv.setVisibility(View.VISIBLE);
                descTv.setText(R.string.quality_tip);
                break;
            case 2: // fps
                options = Arrays.asList(ResolutionOptions.fpsOptions());
                descTv.setVisibility(View.VISIBLE);
                descTv.setText(R.string.fps_tip);
                break;
            case 3: // orientation
                options = Arrays.asList(ResolutionOptions.orientationOptions());
                break;
            case 4: // countdown delay
                options = Arrays.asList(ResolutionOptions.delayOptions());
                break;
            default:
                break;
        }
        return options;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                dismiss();
                break;
            default:
                    break;
        }
    }

    /**
     * Only asks the adapter to refresh; the options list itself is not rebuilt.
     */
    public void refreshAdapter() {
        adapter.refresh();
    }

    /**
     * position indexes the same list that was handed to the adapter, so options.get(position)
     * yields the tapped label. The dialog is dismissed before the event is posted, and the event
     * is posted even when no target TextView was given.
     */
    @Override
    public void onSelected(int position) {
        if (targetTextView != null) {
            targetTextView.setText(options.get(position));
        }
        dismiss();
        EventBus.getDefault().post(new RecordTimeEvent());
    }
}
