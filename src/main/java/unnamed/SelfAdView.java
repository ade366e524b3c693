/*
 * Builds a house-ad banner from a JSON array of app entries. pickAd drops entries whose package is
 * excluded or already installed and returns a random one of the rest. show inflates the layout and
 * fills in the title, description and button text. It decodes the icon on a worker thread, posts
 * it back through the handler, and adds the banner to the given container. Clicks forward the item
 * to the listener and record the click, and release clears and recycles the icon bitmap that the
 * worker and the view share.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.promote.utils.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.northpark.com.selfad.R;

public class SelfAdView {
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that constructs this view, and that thread must have a looper.
     */
    private final AdHandler handler = new AdHandler(this);
    private OnAdClickListener listener;
    private ImageView iconView;
    private Bitmap bitmap = null;

    private static class AdHandler extends Handler {
        /**
         * The weak reference lets a queued icon update skip its work once the owning view has been
         * collected.
         */
        private WeakReference<SelfAdView> ownerRef;

        public AdHandler(SelfAdView owner) {
            ownerRef = new WeakReference<>(owner);
        }

        public SelfAdView getOwner() {
            if (ownerRef != null)
                return ownerRef.get();
            return null;
        }
    }

    /**
     * A parse error stops the scan but keeps the items collected so far. Returns null when nothing
     * is left; otherwise it returns one item chosen uniformly at random, for example index 0 to 2
     * of three.
     */
    public AdItem pickAd(Context context, String jsonStr) {
        ArrayList<AdItem> listAd = new ArrayList<AdItem>();
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String packageName = jsonObject.optString("package", "");
                boolean isIgnore = AdConfigUtil.isExcluded(context, packageName, 1)
                        || PackageUtils.getInstance().isInstalled(context, packageName);
                if (!isIgnore) {
                    AdItem item = new AdItem();
                    item.packageName = packageName;
                    item.marketUrl = jsonObject.optString("market_url", "");
                    item.appName = jsonObject.optString("app_name", "");
                    item.description = jsonObject.optString("app_des", "");
                    item.iconPath = jsonObject.optString("app_icon", "");
                    item.action = jsonObject.optString("action", "");
                    item.coverPath = jsonObject.optString("app_cover", "");
                    listAd.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (listAd.size() > 0)
            return listAd.get(new Random().nextInt(listAd.size()));
        else
            return null;
    }

    public void setListener(OnAdClickListener listener) {
        this.listener = listener;
    }

    public void show(final Context context, String jsonStr, ViewGroup view) {
        // Nothing is shown for a missing container, empty JSON or no eligible item.
        if (view == null || jsonStr.equals(""))
            return;
        try {
            final AdItem adItem = pickAd(context, jsonStr);
            if (adItem == null)
                return;

            View netView = LayoutInflater.from(context).inflate(R.layout.selfad_layout, null);
            // Rounds the pixel height to the nearest integer: 50 dp at density 2.625 is 131.25 px,
            // and adding 0.5 before truncating gives 131.
            int height = (int) (getAdHeight(context) + 0.5f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            netView.setLayoutParams(params);

            iconView = (ImageView) netView.findViewById(R.id.icon);
            TextView moreView = (TextView) netView.findViewById(R.id.title);
            // An empty name or description hides its text view; non-empty ones are rendered as
            // HTML.
            if (adItem.appName.equals(""))
                moreView.setVisibility(View.GONE);
            else
                moreView.setText(Html.fromHtml(adItem.appName));
            moreView = (TextView) netView.findViewById(R.id.url);
            if (adItem.description.equals(""))
                moreView.setVisibility(View.GONE);
            else
                moreView.setText(Html.fromHtml(adItem.description));

            moreView = (TextView) netView.findViewById(R.id.btn_click);
            moreView.setText(adItem.action);
            // Decoding runs off the constructing thread. The result goes into the shared bitmap
            // field and is applied on the handler's thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        bitmap = BitmapFactory.decodeFile(adItem.iconPath);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (handler != null && handler.getOwner() != null) {
                                        // Rechecks the view and the bitmap because release may
                                        // have cleared or recycled them before this runnable ran.
                                        if (iconView != null && bitmap != null && !bitmap.isRecycled()) {
                                            try {
                                                iconView.setImageBitmap(bitmap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            view.addView(netView);
            netView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a listener the click is neither forwarded nor recorded; the 1 is the
                    // same flag that pickAd passes when checking exclusions.
                    if (listener != null) {
                        listener.onAdClick(adItem);
                        if (adItem != null)
                            RegionUtils.recordClick(context, adItem.packageName, 1);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // The bitmap is detached from the view before it is recycled, so the view never draws a
        // recycled bitmap.
        if (iconView != null) {
            iconView.setImageBitmap(null);
            iconView = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Large and xlarge screens get 90 dp and others 50 dp, converted to pixels; at density 3 that
     * is 270 or 150.
     */
    public float getAdHeight(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isSmail = true;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            isSmail = false;
        }
        if (!isSmail) {
            return 90.0f * context.getResources().getDisplayMetrics().density;
        }
        return 50.0f * context.getResources().getDisplayMetrics().density;
    }

    public interface OnAdClickListener {
        public void onAdClick(AdItem adItem);
    }
}
