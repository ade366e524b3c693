/*
 * Shows a dialog listing app entries and opens whichever one the user taps. showAppChooser checks
 * its input and builds the dialog. AppAdapter supplies each row view and also acts as the dialog's
 * click listener, passing the tapped entry to launchApp. launchApp builds a dedicated intent for
 * four specific package names when that app is enabled, and otherwise falls back to a plain
 * URL-view intent. Showing, cancelling and choosing each log an event through InAppAdEvents.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalralin.instashot.R;
import com.jalralin.utils.IntentUtils;
import com.jalralin.utils.MediaUtils;

import java.util.List;

public class AppChooserDialog {

    /**
     * Returns false without showing anything when the activity is null or the list is null or
     * empty. Returns true once the dialog has been shown.
     */
    public static boolean showAppChooser(Activity context, List<AppEntry> apps) {
        if (context != null && apps != null && apps.size() > 0) {
            showDialog(context, apps);
            return true;
        }

        return false;
    }

    private static void showDialog(final Activity context, final List<AppEntry> apps) {
        AppAdapter adapter = new AppAdapter(context, apps);

        // One adapter serves as both the list adapter and the click listener, so the index the
        // dialog reports on a tap is the same position used to look up the entry.
        new AlertDialog.Builder(context).setAdapter(adapter, adapter)
                .setTitle(R.string.contact_creator)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        InAppAdEvents.logInAppAdAction("XPlayerDlg/Cancel");
                    }
                }).show();
        InAppAdEvents.logInAppAdAction("XPlayerDlg/Show");
    }

    /**
     * Each of the four package-specific helpers is tried only when that app is enabled on the
     * device. If no helper applies, or the chosen helper returns null, the entry's data is opened
     * as a URL instead.
     */
    private static void launchApp(Context context, AppEntry app) {
        Intent intent = null;
        String packageName = app.packageName;
        String data = app.data;

        if (TextUtils.equals(packageName, "com.soundcloud.android")
                && MediaUtils.isAppEnabled(context, "com.soundcloud.android")) {
            intent = IntentUtils.soundcloudIntent(context.getPackageManager(), data);
        } else if (TextUtils.equals(packageName, "com.google.android.youtube")
                && MediaUtils.isAppEnabled(context, "com.google.android.youtube")) {
            intent = IntentUtils.youtubeIntent(context.getPackageManager(), data);
        } else if (TextUtils.equals(packageName, "com.facebook.katana")
                && MediaUtils.isAppEnabled(context, "com.facebook.katana")) {
            intent = IntentUtils.facebookIntent(context.getPackageManager(), data);
        } else if (TextUtils.equals(packageName, "com.instagram.android")
                && MediaUtils.isAppEnabled(context, "com.instagram.android")) {
            intent = IntentUtils.instagramIntent(context.getPackageManager(), data);
        }

        if (intent == null) intent = IntentUtils.viewUrlIntent(data);

        // A failure to start the activity, for example when no app can handle the intent, is
        // printed and swallowed, so a tap cannot crash the app.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the list it was given and reads from it on every call, so changes to that list show up
     * on the next redraw.
     */
    static class AppAdapter extends BaseAdapter implements DialogInterface.OnClickListener {

        private Context context;
        private List<AppEntry> apps;

        private AppAdapter(Context context, List<AppEntry> apps) {
            this.context = context;
            this.apps = apps;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows.
            return apps != null ? apps.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getApp(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, which keeps it aligned with the index passed to
            // onClick.
            return position;
        }

        public AppEntry getApp(int position) {
            return apps.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppItemHolder holder;
            // A row is inflated only when there is no view to reuse, and its holder is stored as
            // the tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(com.welrolin.screenrecorder.R.layout.app_intent_item, parent, false);
                holder = new AppItemHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (AppItemHolder) convertView.getTag();
            }

            AppEntry app = getApp(position);

            holder.appName.setText(app.title);
            holder.appIcon.setImageDrawable(app.icon);
            // Every bind hides the open button and sets a fixed title color, so a recycled row
            // never keeps another row's state.
            holder.openButton.setVisibility(View.GONE);
            holder.appName.setTextColor(0xff363636);

            return convertView;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            launchApp(context, apps.get(which));
            InAppAdEvents.logInAppAdAction("XPlayerDlg/Other");
        }
    }

    /**
     * Caches the three views of one row, looked up once when the row is inflated.
     */
    static class AppItemHolder {
        private final TextView appName;
        private final ImageView appIcon;
        private final View openButton;

        private AppItemHolder(View root) {
            appName = (TextView) root.findViewById(com.welrolin.screenrecorder.R.id.app_name);
            appIcon = (ImageView) root.findViewById(com.welrolin.screenrecorder.R.id.app_ic_launcher);
            openButton = root.findViewById(com.welrolin.screenrecorder.R.id.app_open_button);
        }
    }

}
