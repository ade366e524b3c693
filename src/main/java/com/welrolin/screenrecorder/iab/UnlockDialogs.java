/*
 * Builds the dialogs used around unlocking and buying features: purchase retry, lucky unlock
 * notice, ad load or exit failure, an animated loading dialog and the pro purchase dialog. Each
 * dialog is shown immediately; the loading and purchase dialogs are also returned so callers can
 * dismiss them. The failure dialog maps the caller's placement to a pro-window analytics name and
 * to a ProDetailActivity type, and logs events under both names. Handlers that act on the activity
 * first check that it is not finishing.
 */
package com.welrolin.screenrecorder.iab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.ProDetailActivity;
import com.welrolin.screenrecorder.utils.MiscUtils;
import com.welrolin.screenrecorder.widget.NiceImageView;

import unnamed.Analytics;

public class UnlockDialogs {
    /**
     * Retry subscribes again with the same request code and product id, so the new result carries
     * the code the calling handler filters on.
     */
    public static void showRemoveAdFailed(@NonNull Activity activity, final int requestCode, final String productId) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.remove_ad_failed)
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    if (activity.isFinishing()) {
                        return;
                    }

                    dialog.dismiss();
                    BillingManager.getInstance().subscribe(activity, requestCode, productId);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The dialog can't be cancelled; OK and close both dismiss it, which fires the optional
     * dismiss listener.
     */
    public static void showLuckyUnlockDialog(@NonNull Context context, final UnlockAdController.DismissListener dismissListener) {
        final Dialog dialog = new AlertDialog.Builder(context)
                .setView(R.layout.dialog_unlock_lucky)
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (null != dismissListener) {
                            dismissListener.onDismissed();
                        }
                    }
                })
                .show();

        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    public static void showAdLoadFailed(@NonNull Activity activity, View.OnClickListener retryListener, String placement, int pro_type) {
        showUnlockFailedDialog(true, activity, retryListener, placement, pro_type);
    }

    public static void showAdExitFailed(@NonNull Activity activity, View.OnClickListener retryListener, String placement, int unitType) {
        showUnlockFailedDialog(false, activity, retryListener, placement, unitType);
    }

    private static void showUnlockFailedDialog(final boolean failedToLoad,
                                               @NonNull final Activity activity,
                                               View.OnClickListener retryListener,
                                               String originalPlacement,
                                               int unitType) {
        // Maps the placement to the name used for dialog events; for example, VideoListPage and
        // VideoEditPage both become ProWindowCompress. Names that are not listed pass through
        // unchanged.
        String placement = originalPlacement;

        if (originalPlacement.equals("VideoListPage")) {
            placement = "ProWindowCompress";
        } else if (originalPlacement.equals("VideoEditPage")) {
            placement = "ProWindowCompress";
        } else if (originalPlacement.equals("WatermarkWatchAd")) {
            placement = originalPlacement;
        } else if (originalPlacement.equals("EditPhoto")) {
            placement = "ProWindowAddText";
        } else if (originalPlacement.equals("LiveStream")) {
            placement = "ProWindowRTMP";
        }

        Analytics.trackEvent(placement, failedToLoad ? "AdFailedShow" : "AdExitShow");

        final String placementFinal = placement;
        final Dialog dialog = new AlertDialog.Builder(activity)
                .setView(R.layout.dialog_unlock_failed)
                .setCancelable(false)
                .show();

        // One handler serves all three buttons and tells them apart by view id. Each button logs
        // under the original and the mapped placement, then dismisses. If the activity is
        // finishing, nothing is logged or dismissed.
        View.OnClickListener dismissListener = v -> {
            if (activity.isFinishing()) {
                return;
            }

            if(v.getId() == R.id.btn_unlock_all){
                Analytics.trackEvent(originalPlacement, failedToLoad ? "LoadFailed/Buy" : "Exit/Buy");
                // Selects the ProDetailActivity page; placements that are not listed get 5, and
                // for example EditPhoto gives 6.
                int pro_type = 5;
                if (originalPlacement.equals("VideoListPage")) {
                    pro_type = 1;
                } else if (originalPlacement.equals("VideoEditPage")) {
                    pro_type = 2;
                } else if (originalPlacement.equals("WatermarkWatchAd")) {
                    pro_type = 4;
                } else if (originalPlacement.equals("EditPhoto")) {
                    pro_type = 6;
                } else if (originalPlacement.equals("LiveStream")) {
                    pro_type = 7;
                }

                ProDetailActivity.start(activity, pro_type);
                Analytics.trackEvent(placementFinal, failedToLoad ? "AdFailedJoinPro" : "AdExitJoinPro");
            } else if(v.getId() == R.id.btn_retry){
                // Without a retry listener the retry button only dismisses the dialog.
                if (null != retryListener) {
                    Analytics.trackEvent(originalPlacement, failedToLoad ? "LoadFailed/Retry" : "Retry/Retry");
                    retryListener.onClick(v);
                    Analytics.trackEvent(placementFinal, failedToLoad ? "AdFailedRetry" : "AdExitRetry");
                }
            } else if(v.getId() == R.id.close){
                Analytics.trackEvent(originalPlacement, failedToLoad ? "LoadFailed/Close" : "Retry/Close");
                Analytics.trackEvent(placementFinal, failedToLoad ? "AdFailedClose" : "AdExitClose");
            }
            dialog.dismiss();
        };

        ((TextView) dialog.findViewById(R.id.top)).setText(failedToLoad ? R.string.load_failed : R.string.unlock_failed);
        ((TextView) dialog.findViewById(R.id.middle)).setText(failedToLoad ? R.string.unlock_failed_to_load_desc : R.string.unlock_failed_tip);
        ((ImageView) dialog.findViewById(R.id.icon)).setImageResource(failedToLoad ? R.drawable.ic_watch_ad_failed_load : R.drawable.ic_watch_ad_failed);
        dialog.findViewById(R.id.btn_retry).setOnClickListener(dismissListener);
        dialog.findViewById(R.id.btn_unlock_all).setOnClickListener(dismissListener);
        dialog.findViewById(R.id.close).setOnClickListener(dismissListener);
    }

    /**
     * Back and outside touches can't cancel it, but the close button calls cancel explicitly, and
     * that still runs cancelListener.
     */
    public static Dialog showLoadingDialog(final String originalPlacement, Context context, DialogInterface.OnCancelListener cancelListener) {
        final Dialog dialog = new AlertDialog.Builder(context)
                .setView(R.layout.dialog_unlock_loading)
                .setCancelable(false)
                .setOnCancelListener(cancelListener)
                .show();
        View close = dialog.findViewById(R.id.close);
        close.setOnClickListener(v -> {
            Analytics.trackEvent(originalPlacement, "UnlockLoading/Close");
            dialog.cancel();
        });

        TextView top = dialog.findViewById(R.id.top);
        // The trailing ellipsis is stripped so the animated dots take its place.
        String base = context.getString(R.string.loading).replace("…", "").trim();
        top.setText(base);

        // A mutable holder lets the anonymous runnable carry the dot count from one run to the
        // next.
        final MiscUtils.Holder<Integer> dots = new MiscUtils.Holder<>(1);

        // Cycles the trailing dots (0-3) once per second while the dialog is showing
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String text = base;
                // Starting at 1, successive ticks show 1, 2, 3, 0, 1 dots, because the count wraps
                // modulo 4.
                for (int i = 0; i < dots.value; i++) {
                    text += ".";
                }

                dots.value = (dots.value + 1) % 4;

                top.setText(text);

                // Rescheduling stops once the dialog is no longer showing, which ends the
                // animation.
                if (dialog.isShowing()) {
                    top.postDelayed(this, 1000);
                }
            }
        };

        top.postDelayed(runnable, 1000);

        return dialog;
    }

    public static Dialog showPurchaseDialog(@NonNull Activity activity, final DialogInterface.OnCancelListener cancelListener, final View.OnClickListener clickListener) {
        // Type 0 is the video-compress variant.
        return showPurchaseDialogForType(activity, (byte) 0, cancelListener, clickListener);
    }

    @SuppressLint("StringFormatInvalid")
    public static Dialog showPurchaseDialogForType(@NonNull final Activity activity, final byte type, final DialogInterface.OnCancelListener cancelListener, final View.OnClickListener clickListener) {
        View viewLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_purchase, null);
        Dialog mResetSettingDialog = new AlertDialog.Builder(activity).create();

        // The layout goes onto the window after show so it replaces the AlertDialog's own content;
        // the empty BitmapDrawable clears the default background.
        mResetSettingDialog.show();
        mResetSettingDialog.setCancelable(true);
        Window window = mResetSettingDialog.getWindow();
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setContentView(viewLayout);

        NiceImageView imageView = viewLayout.findViewById(R.id.pro_banner);
        View cancelView = viewLayout.findViewById(R.id.close);
        TextView textView = viewLayout.findViewById(R.id.pro_info_tv);
        TextView purchasingInProTv = viewLayout.findViewById(R.id.join_in_pro_tv);
        View watchAdLayout = viewLayout.findViewById(R.id.watch_ad_ll);

        TextView proItemTitle = viewLayout.findViewById(R.id.pro_item_title);
        ImageView proItemIcon = viewLayout.findViewById(R.id.pro_item_icon);

        // The type picks the featured item: 0 is compress, 1 is add text and 2 is RTMP. Any other
        // value leaves the layout's defaults.
        switch (type) {
            case 0: {
                proItemTitle.setText(R.string.video_compress);
                proItemIcon.setImageResource(R.drawable.ic_pro_compress);
                break;
            }
            case 1: {
                proItemTitle.setText(R.string.add_text);
                proItemIcon.setImageResource(R.drawable.pro_item_text);
                break;
            }
            case 2: {
                proItemTitle.setText(R.string.rtmp);
                proItemIcon.setImageResource(R.drawable.rtmp_select_entry);
                break;
            }
        }

        textView.setText(activity.getString(R.string.purchase_pro_desc, activity.getString(R.string.app_name)));
        purchasingInProTv.setText(activity.getString(R.string.join_pro, activity.getString(R.string.app_name)));
        MiscUtils.setImageResourceSafe(imageView, R.drawable.purchase_pro_banner);

        final Dialog dialog = mResetSettingDialog;

        // Close, join pro and watch ad share this handler: it forwards the click to clickListener,
        // then dismisses. A dismiss is not a cancel, so cancelListener runs only when the dialog
        // is cancelled, for example with back.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isFinishing()) {
                    return;
                }

                if (null != clickListener) {
                    clickListener.onClick(v);
                }

                dialog.dismiss();
            }
        };

        mResetSettingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != cancelListener) {
                    cancelListener.onCancel(dialog);
                }
            }
        });

        cancelView.setOnClickListener(listener);
        purchasingInProTv.setOnClickListener(listener);
        watchAdLayout.setOnClickListener(listener);
        return mResetSettingDialog;
    }
}
