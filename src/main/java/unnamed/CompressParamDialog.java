/*
 * Lets the user pick one compression option from a single-column list: a resolution in mode 0, or
 * a quality level in any other mode. The constructor finds the current index and label from the
 * given resolution and bitrate, builds the item list and hands it to the adapter. updateSelection
 * shows the dialog and recomputes estimated sizes on a background thread, then refreshes the
 * adapter through the list's post. A tap stores the new resolution or bitrate, reports the new and
 * previous items to the listener, and closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class CompressParamDialog extends Dialog implements View.OnClickListener, CompressParamAdapter.OnItemSelectListener {
    private Context context;
    private TextView titleView;
    private RecyclerView recyclerView;
    private View cancelView;

    /**
     * Stays 0 when initSelection finds no matching value.
     */
    private int selectedIndex;
    private int mode;
    /**
     * Multiplies every estimate and stays 0 until setScale is called, so it should be set before
     * updateSelection.
     */
    private float scale;
    /**
     * Denominator of the size ratio and the limit above which a resolution is marked unsupported.
     */
    private int baseResolution;
    private int resolution;
    private int bitrate;
    /**
     * One bitrate per quality level, indexed like getQualityNames.
     */
    private int[] bitrates;
    /**
     * Upper cap applied to each computed estimate.
     */
    private long maxBitrate;

    private CompressParamAdapter adapter;
    private List<CompressParameter> items = new ArrayList<>();
    private OnSelectListener selectListener;
    private String selectedLabel;

    public interface OnSelectListener {
        void onSelected(CompressParameter item, CompressParameter previous, int mode, int position);
    }

    /**
     * Paired by index with RESOLUTION_VALUES; for example, index 2 gives "720P" and 720.
     */
    public static final String[] RESOLUTION_LABELS = {
            "1440P", "1080P", "720P", "640P", "540P", "480P", "360P", "240P"
    };



    public static final int [] RESOLUTION_VALUES = {
            1440, 1080, 720, 640, 540, 480, 360, 240
    };
    public static final String[] QUALITY_LABELS = {
            "High", "Medium", "Low"
    };

    /**
     * Localized names in high, medium, low order, matching the bitrates indexes.
     */
    public static String[] getQualityNames(){
        Context ctx = ScreenRecorderApp.getInstance();
        return new String[]{ctx.getString(R.string.high), ctx.getString(R.string.medium), ctx.getString(R.string.low)};
    }

    public static String[] getResolutionNames(){
        return RESOLUTION_LABELS;
    }

    public static int[] getResolutionValues(){
        return RESOLUTION_VALUES;
    }

    public CompressParamDialog(@NonNull Context context, int mode, int baseResolution, int resolution, int bitrate, int[] bitrates, long maxBitrate) {
        super(context, R.style.custom_compress_dialog);
        setContentView(R.layout.dialog_compress_para);
        this.context = context;
        titleView = findViewById(R.id.title_tv);
        recyclerView = findViewById(R.id.recycler_view);
        cancelView = findViewById(R.id.cancel_tv);
        this.mode = mode;
        this.baseResolution = baseResolution;
        this.resolution = resolution;
        this.bitrate = bitrate;
        this.bitrates = bitrates;
        this.maxBitrate = maxBitrate;

        // Runs before bindTitle because loadResolutionItems copies selectedLabel into every item's
        // tip.
        initSelection();
        bindTitle();

        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        adapter = new CompressParamAdapter(context, items, mode);
        adapter.setSelectedPosition(selectedIndex);
        adapter.setOnItemSelectListener(this);
        recyclerView.setAdapter(adapter);
        cancelView.setOnClickListener(this);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    private void bindTitle() {
        if (mode == 0) {
            titleView.setText(context.getString(R.string.resolution));
            loadResolutionItems();
        } else {
            titleView.setText(context.getString(R.string.quality));
            loadQualityItems();
        }
    }

    /**
     * Getting three names means bitrates needs at least three entries. Each item carries its
     * bitrate in the height slot and the current resolution in the width and label.
     */
    private List<CompressParameter> loadQualityItems(){
        items.clear();
        String[] names = getQualityNames();
        for (int i = 0; i < names.length; i++) {
            CompressParameter item = new CompressParameter();
            item.setTip(names[i]);
            item.setHeight(bitrates[i]);
            item.setLabel(resolutionLabel(resolution));
            item.setWidth(resolution);
            items.add(item);
        }
        return items;
    }

    /**
     * Linear lookup in the resolution table; a value outside it, such as 1000, yields null.
     */
    private String resolutionLabel(int value) {
        for (int i = 0; i < getResolutionValues().length; i++) {
            if (getResolutionValues()[i] == value) {
                return getResolutionNames()[i];
            }
        }
        return null;
    }

    private List<CompressParameter> loadResolutionItems(){
        items.clear();
        String[] names = getResolutionNames();
        for (int i = 0; i < names.length; i++) {
            CompressParameter item = new CompressParameter();
            item.setLabel(names[i]);
            item.setWidth(getResolutionValues()[i]);
            item.setHeight(bitrate);
            item.setTip(selectedLabel);
            // With baseResolution 720, the 1440 and 1080 entries are marked unsupported.
            item.setUnsupported(getResolutionValues()[i] > baseResolution);
            items.add(item);
        }
        return items;
    }

    /**
     * Shows the dialog first, then updates the axis not being chosen: bitrate in resolution mode,
     * resolution in quality mode. Only the size values are recomputed; the items are not rebuilt.
     */
    public void updateSelection(int mode, int resolution, int bitrate) {
        show();
        if (mode == 0) this.bitrate = bitrate;
        else this.resolution = resolution;
        computeBitrates();
    }

    private void computeBitrates() {
        // The count is captured before the thread starts, and the thread writes sizes into the
        // same items the adapter displays.
        final int count = items.size();
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mode == 0) {
                    for (int i = 0; i < count; i++) {
                        CompressParameter item = items.get(i);
                        // Item i corresponds to resolution value i, because the items were built
                        // in table order.
                        long size = estimateBitrate(getResolutionValues()[i], bitrate);
                        if (size > maxBitrate) {
                            size = maxBitrate;
                        }
                        item.setBitrate(size);
                        item.setSizeText(MiscUtils.formatFileSize(size));
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        CompressParameter item = items.get(i);
                        long size = estimateBitrate(resolution, bitrates[i]);
                        if (size > maxBitrate) {
                            size = maxBitrate;
                        }
                        item.setBitrate(size);
                        item.setSizeText(MiscUtils.formatFileSize(size));
                    }
                }
                recyclerView.post(new Runnable() {
                    @Override public void run() {
                        // The refresh is skipped once the activity is finishing.
                        if (adapter != null && isActivityAlive()) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * ratio = width / baseResolution, then value = bitrate × ratio² + 128, then scale × 1000 ×
     * value / 8. For example, width 720, base 1440, bitrate 8000 and scale 1 give 8000 × 0.25 +
     * 128 = 2128, so the result is 266000.
     */
    private long estimateBitrate(int width, int bitrate) {
        float ratio = (float) width / baseResolution;
        float mbps = bitrate * (ratio * ratio) + 128;
        float result = scale * 1000 * mbps / 8;
        return (long) result;
    }

    private boolean isActivityAlive() {
        if (context == null) return false;
        // Casts context to Activity, so the dialog must be created with an Activity context.
        return !((Activity) context).isFinishing();
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_tv) {
            dismiss();
        }
    }

    /**
     * In resolution mode it finds the index of the current resolution and the quality name of the
     * current bitrate; in quality mode it finds the index of the bitrate. With no match, the index
     * stays 0 and the label stays null.
     */
    private void initSelection() {
        if (mode == 0) {
            for (int i = 0, length = getResolutionValues().length; i < length; i++) {
                if (getResolutionValues()[i] == resolution) {
                    for (int j = 0, len = bitrates.length; j < len; j++) {
                        if (bitrates[j] == this.bitrate) {
                            selectedLabel = getQualityNames()[j]; break;
                        }
                    }
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            for (int i = 0, length = bitrates.length; i < length; i++) {
                if (bitrates[i] == bitrate) {
                    selectedLabel = getQualityNames()[i];
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    @Override public void onItemSelected(int selectedIndex) {
        // The previous item is read before the index changes, so the listener gets both the old
        // and the new choice.
        CompressParameter previous = items.get(this.selectedIndex);
        this.selectedIndex = selectedIndex;
        if (mode == 0) {
            this.resolution = RESOLUTION_VALUES[selectedIndex];
        } else {
            this.bitrate = bitrates[selectedIndex];
        }
        if (selectListener != null) {
            CompressParameter item = items.get(selectedIndex);
            selectListener.onSelected(item, previous, mode, selectedIndex);
        }
        // Closes the dialog after every selection, whether or not a listener is set.
        dismiss();
    }
}
