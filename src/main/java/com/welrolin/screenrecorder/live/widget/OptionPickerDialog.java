/*
 * Presents a one-column list of recording options (resolution, bitrate, frame rate or orientation)
 * in a dialog and, when a row is tapped, writes that row's label into a caller-supplied TextView
 * and closes. The static helpers expose the option lists and read the saved resolution from
 * preferences. They choose between a standard and a 2K resolution table according to
 * ScreenRecorderApp.isLargeScreen(). The constructor builds the list once and keeps it in the
 * options field, which the selection callback later indexes by position.
 */
package com.welrolin.screenrecorder.live.widget;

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

public class OptionPickerDialog extends Dialog implements View.OnClickListener, OptionAdapter.OptionListener {

    /**
     * Labels and heights are parallel by index: a saved index selects the same slot in both
     * arrays, so reordering one without the other breaks the pairing.
     */
    public static final String[] resolutionLabels = new String[]{"1080P","720P","480P","360P","240P"};
    public static final int[] resolutionHeights = new int[]{1080, 720, 480, 360, 240};

    /**
     * The 2K table puts 1440 in front, which moves every other entry one slot later. That is why
     * large-screen defaults use index 2 for 720 where the standard table uses index 1.
     */
    public static final String[] resolutionLabels2K = new String[]{"1440P(2K)", "1080P", "720P","480P","360P","240P"};
    public static final int[] resolutionHeights2K = new int[]{1440, 1080, 720, 480, 360, 240};

    /**
     * The array is built on each call, so "Auto" comes from the current string resource. Index 0
     * is "Auto" in the bitrate, frame-rate and orientation lists alike.
     */
    public static String[] getBitrateOptions(){
        return new String[]{ScreenRecorderApp.getInstance().getString(R.string.auto), "16Mbps", "14Mbps", "12Mbps", "10Mbps", "8Mbps", "6Mbps", "4Mbps", "2Mbps", "1Mbps"};
    }

    public static String[] getFpsOptions(){
        return new String[]{ScreenRecorderApp.getInstance().getString(R.string.auto), "60FPS", "30FPS"};
    }

    public static String[] getOrientationOptions(){
        return new String[]{ScreenRecorderApp.getInstance().getString(R.string.auto), ScreenRecorderApp.getInstance().getString(R.string.landscape), ScreenRecorderApp.getInstance().getString(R.string.portrait)};
    }

    /**
     * Uses the same large-screen test as getResolutionHeights, so labels and heights always come
     * from matching tables.
     */
    public static String[] getResolutionLabels(){
        if (ScreenRecorderApp.getInstance().isLargeScreen()) {
            return resolutionLabels2K;
        }
        return resolutionLabels;
    }

    public static int[] getResolutionHeights(){
        if (ScreenRecorderApp.getInstance().isLargeScreen()) {
            return resolutionHeights2K;
        }
        return resolutionHeights;
    }

    public static int getSavedResolutionHeight(){
        int result = 720;
        boolean isLarge = ScreenRecorderApp.getInstance().isLargeScreen();
        // When getBitrate() returns 1 the index is read from "LiveRtmpResolution"; any other value
        // reads "LiveResolution".
        String key = ScreenRecorderApp.getInstance().getBitrate() == 1 ? "LiveRtmpResolution" : "LiveResolution";
        // The default index maps to 720 in either table: index 2 in the 2K table and index 1 in
        // the standard one.
        int index = PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt(key, isLarge ? 2 : 1);
        // An index outside the table throws and is caught here, so result keeps 720. For example,
        // a stored 5 on a standard screen is past its valid range of 0 to 4.
        try {
            if (isLarge) {
                result = resolutionHeights2K[index];
            } else {
                result = resolutionHeights[index];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    public static String getSavedResolutionLabel(){
        String defaultValue = "720P";
        try {
            // Uses the same key rule and defaults as getSavedResolutionHeight; an out-of-range
            // index leaves the "720P" fallback.
            String key = ScreenRecorderApp.getInstance().getBitrate() == 1 ? "LiveRtmpResolution" : "LiveResolution";
            if(ScreenRecorderApp.getInstance().isLargeScreen()){
                defaultValue = resolutionLabels2K[PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt(key,2)];
            }else{
                defaultValue = resolutionLabels[PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getInt(key,1)];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    private TextView titleView, resutView;
    private RecyclerView recyclerView;
    private View cancelView;
    private List<String> options;
    private OptionAdapter adapter;
    private int optionType;
    private int selectedIndex;

    public OptionPickerDialog(@NonNull Context context, String title, int optionType, TextView resultView, int selectedIndex) {
        // setContentView must run before the findViewById calls below, or those lookups find no
        // views.
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_record_para);
        this.titleView = findViewById(R.id.title_tv);
        this.resutView = resultView;
        this.recyclerView = findViewById(R.id.recycler_view);
        this.cancelView = findViewById(R.id.cancel_tv);
        this.optionType = optionType;
        this.selectedIndex = selectedIndex;
        // A span count of 1 makes the grid a single vertical column.
        this.recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        // buildOptions also stores the list in options, and onOptionSelected reads labels from
        // that same list.
        this.adapter = new OptionAdapter(context, buildOptions(), this.optionType, this.selectedIndex);
        this.adapter.setOptionListener(this);
        this.recyclerView.setAdapter(this.adapter);

        this.titleView.setText(title);
        this.cancelView.setOnClickListener(this);
    }

    // 0: resolution, 1: bitrate, 2: fps, 3: orientation
    private List<String> buildOptions(){
        // An optionType outside 0 to 3 leaves options null, and that null is what is passed to the
        // adapter.
        switch (optionType){
            case 0:
                // Arrays.asList wraps the shared static label array rather than a copy, so writing
                // to this list would change that array too.
                options = Arrays.asList(OptionPickerDialog.getResolutionLabels());
                break;
            case 1:
                options = Arrays.asList(OptionPickerDialog.getBitrateOptions());
                break;
            case 2:
                options = Arrays.asList(OptionPickerDialog.getFpsOptions());
                break;
            case 3:
                options = Arrays.asList(OptionPickerDialog.getOrientationOptions());
                break;
            default:
                break;
        }
        return options;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_tv:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onOptionSelected(int position) {
        // position indexes the list built at construction. Only the label text is written, and no
        // preference is saved here.
        if (resutView != null){
            resutView.setText(options.get(position));
        }
        dismiss();
    }
}
