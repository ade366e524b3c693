/*
 * Builds and shows the app's modal dialogs: delete confirmation, general and report error
 * messages, an editable feedback form, a failed video save and low storage. Most of them get their
 * view from inflateView, drop the title and the default window background, show the dialog and
 * then find and wire its buttons. The report path runs from showErrorDialogOnUiThread or
 * showErrorDialogWithReport to showReportErrorDialog, whose report button opens
 * showEditableFeedbackDialog. An optional AbstractClickWrapper passed along that path receives
 * positive, negative, cancel and dismiss callbacks, and when present it takes over sending the
 * feedback.
 */
package com.jalralin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalralin.baseutils.utils.Analytics;
import com.jalralin.baseutils.utils.ErrorReporter;
import com.welrolin.screenrecorder.R;

import unnamed.ExceptionEvents;

public class DialogUtils {
    /**
     * Inflates the layout with no parent and retries once if that throws. If the second try also
     * throws, it shows FileCorruptedDialog and returns null, which is why each caller in this
     * class checks for null before building its dialog.
     */
    public static View inflateView(Context context, int resId) {
        View ret = null;
        try {
            ret = LayoutInflater.from(context).inflate(resId, null);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ret = LayoutInflater.from(context).inflate(resId, null);
            } catch (Exception e2) {
                e2.printStackTrace();
                new FileCorruptedDialog(context).show();
            }
        }
        return ret;
    }

    /**
     * 显示“确认删除文本”对话框
     * @param context Context
     */
    public static void showDeleteTextConfirmDialog(final Context context, final View.OnClickListener clickListener) {
        // Both buttons and a cancel all go to the same clickListener, and the listener tells them
        // apart by the view it receives: the no button, the yes button, or the dialog's layout on
        // cancel.
        View dlgView = inflateView(context,R.layout.show_delete_text_confirm_dlg);
        if (dlgView != null) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dlgView);

            Window window = dialog.getWindow();
            // A transparent window background leaves only the inflated layout visible, with no
            // default dialog frame around it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();

            LogUtils.log("TesterLog-Text", "显示确认删除Text对话框");

            Button dlgCancelButton = (Button)dialog.findViewById(R.id.btn_no);
            Button dlgOKButton = (Button)dialog.findViewById(R.id.btn_yes);

            dlgCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    LogUtils.log("TesterLog-Text", "点击取消按钮");
                    if (clickListener != null)
                        clickListener.onClick(v);
                }
            });
            dlgOKButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    LogUtils.log("TesterLog-Text", "点击确认按钮");
                    if (clickListener != null)
                        clickListener.onClick(v);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // The back key or a touch outside cancels the dialog without pressing a
                    // button, so the listener is passed the layout view instead of a button.
                    if (clickListener != null) {
                        View dlgLayout = dialog.findViewById(R.id.show_delete_text_layout);
                        clickListener.onClick(dlgLayout);
                    }
                }
            });
        }
    }

    /**
     * Posts the work to the UI thread so it can be called from any thread, and does nothing when
     * the activity is null or already finishing. It shows the report dialog with no wrapper, or
     * the general dialog, and records which kind was shown.
     */
    public static void showErrorDialogOnUiThread(final Activity activity, final boolean useReport, final String msg, final int errorCode) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (useReport) {
                        showReportErrorDialog(activity, msg, errorCode, null);
                        Analytics.trackEvent(activity, "ErrorDialog", "report", "");
                    } else {
                        showGeneralErrorDialog(activity, msg, errorCode);
                        Analytics.trackEvent(activity, "ErrorDialog", "general", "");
                    }
                    // Both kinds of dialog then record the error code's name, the message and the
                    // device model.
                    String errorCodeName = MediaUtils.getErrorCodeName(errorCode);
                    Analytics.trackErrorInfo(activity, errorCodeName, msg, Build.MODEL);
                }
            });
        }
    }

    /**
     * Shows the message with a single OK button whose only action is to dismiss the dialog.
     */
    public static void showGeneralErrorDialog(Activity activity, String msg, int errorCode) {
        View dlgView = inflateView(activity,R.layout.show_general_err_dlg);
        if (dlgView != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dlgView);

            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            Button dlgOkButton = (Button) dialog.findViewById(R.id.btn_yes);
            TextView errDesTv = (TextView) dialog.findViewById(R.id.err_description_tv);
            errDesTv.setText(msg);
            MediaUtils.toUpperCaseText(dlgOkButton, activity);

            dlgOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows the message with report and cancel buttons. Once the dialog is visible it sends an
     * error report tagged with the code through ErrorReporter, and it forwards each user action to
     * the wrapper when one is given.
     */
    public static void showReportErrorDialog(final Activity activity, String msg, final int errorCode, final AbstractClickWrapper clickWrapper) {
        View dlgView = inflateView(activity,R.layout.show_report_err_dlg);
        if (dlgView != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dlgView);

            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // This is the only show() here guarded by a catch. If it throws, the exception is
            // logged and the method returns before reporting anything or wiring any buttons.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionEvents.logReportException(e);
                return;
            }

            LogUtils.log("TesterLog-Other", "显示Report错误对话框");

            // The message carries the code in both decimal and hex: errorCode 255 gives
            // "ReportErrorEmailFilter 255 0xFF", and -1 gives "-1 0xFFFFFFFF" because %X prints an
            // int's two's complement.
            Exception e = new Exception("ReportErrorEmailFilter " + errorCode +
                    " 0x" + String.format("%X", errorCode));
            ErrorReporter.reportError(activity, e, false, null, false);

            Button dlgReportButton = (Button) dialog.findViewById(R.id.btn_report);
            Button dlgCancelButton = (Button) dialog.findViewById(R.id.btn_no);
            TextView errDesTv = (TextView) dialog.findViewById(R.id.err_description_tv);
            errDesTv.setText(msg);
            MediaUtils.toUpperCaseText(dlgReportButton, activity);

            // Report dismisses this dialog and opens the feedback form with the same wrapper. The
            // wrapper's onDismiss therefore fires once for this dialog and again when the form
            // closes.
            dlgReportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.log("TesterLog-Other", "点击确认发送Report");

                    Analytics.trackEvent(activity, "ErrorDialog", "report", "confirm/" + errorCode);
                    dialog.dismiss();
                    String subject = "XRecroder Feedback";
                    showEditableFeedbackDialog(activity, subject, clickWrapper);
                }
            });
            dlgCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.log("TesterLog-Other", "点击取消发送Report");
                    Analytics.trackEvent(activity, "ErrorDialog", "report", "cancel");
                    dialog.dismiss();
                    if (clickWrapper != null)
                        clickWrapper.onNegativeClick();
                }
            });
            // A cancel also dismisses the dialog, so the wrapper gets onCancel followed by the
            // onDismiss below.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (clickWrapper != null)
                        clickWrapper.onCancel();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (clickWrapper != null)
                        clickWrapper.onDismiss();
                }
            });
        }
    }

    /**
     * Shows a free-text feedback form with Not Now and Submit buttons, and opens the keyboard on
     * the text field. Submit is enabled only while the field holds text. On submit, the text goes
     * to the wrapper if there is one, otherwise it is emailed directly.
     */
    public static void showEditableFeedbackDialog(final Activity activity, final String subject, final AbstractClickWrapper clickWrapper) {
        View dlgView = inflateView(activity, R.layout.show_editable_feedback_dlg);
        if (dlgView != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dlgView);

            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            LogUtils.log("TesterLog-Other", "显示发送错误信息Report对话框");

            final TextView notNowButton = (TextView) dialog.findViewById(R.id.not_now_btn);
            final TextView submitButton = (TextView) dialog.findViewById(R.id.submit_btn);
            final EditText suggestFeadBackEditText = (EditText) dialog.findViewById(R.id.suggest_feedback_et);
            MediaUtils.toUpperCaseText(notNowButton, activity);
            MediaUtils.toUpperCaseText(submitButton, activity);

            // An empty field starts Submit disabled and dimmed. The mask keeps colorAccent's RGB
            // and forces its alpha byte to 0x4C, so 0xFF3D5AFE becomes 0x4C3D5AFE.
            if (null != submitButton && suggestFeadBackEditText.getText().length() == 0) {
                submitButton.setClickable(false);
                submitButton.setEnabled(false);
                submitButton.setTextColor(activity.getResources().getColor(com.jalralin.instashot.R.color.colorAccent) & 0x4CFFFFFF);
            }
            // The typed text is opaque white, and the hint is white with alpha 0x42.
            suggestFeadBackEditText.setTextColor(0xFFFFFFFF);
            suggestFeadBackEditText.setHintTextColor(0x42FFFFFF);
            ((View)suggestFeadBackEditText.getParent()).setBackgroundResource(com.jalralin.instashot.R.drawable.bg_dialog_normal);
            final InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog window take
            // input focus. Together with SOFT_INPUT_STATE_VISIBLE, the focus request and the
            // toggle, this brings the keyboard up on the field.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            suggestFeadBackEditText.requestFocus();
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
            suggestFeadBackEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any non-empty content enables Submit in its normal color. Clearing the field
                    // returns it to the same disabled, dimmed state it started in.
                    String content = s.toString();
                    if(null != content){
                        if(content.length()>0){
                            submitButton.setClickable(true);
                            submitButton.setEnabled(true);
                            submitButton.setTextColor(activity.getResources().getColor(com.jalralin.instashot.R.color.custom_video_size_dialog_btn_text_color));
                        } else{
                            submitButton.setClickable(false);
                            submitButton.setEnabled(false);
                            submitButton.setTextColor(activity.getResources().getColor(com.jalralin.instashot.R.color.colorAccent) & 0x4CFFFFFF);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            notNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.log("TesterLog-Other", "点击Not Now取消发送Report按钮");
                    //隐藏软键盘
                    inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    dialog.dismiss();
                    if(clickWrapper != null){
                        clickWrapper.onNegativeClick();
                    }
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.log("TesterLog-Other", "点击提交发送错误Report对话框");
                    //隐藏软键盘
                    inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    dialog.dismiss();
                    // With a wrapper, the text and a subject prefixed by its length go into the
                    // wrapper's extras and onPositiveClick handles sending. For example, "crash"
                    // with subject "XRecroder Feedback" gives "(5)XRecroder Feedback".
                    if(clickWrapper != null){
                        String suggestionFeedback = ""+suggestFeadBackEditText.getText().toString();
                        String mailSubject = "(" + suggestionFeedback.length() + ")" + subject;
                        clickWrapper.putExtra("Msg.Report", suggestionFeedback);
                        clickWrapper.putExtra("Msg.Subject", mailSubject);
                        clickWrapper.onPositiveClick();
                        return;
                    }
                    // Without a wrapper, the feedback is sent straight through
                    // MediaUtils.sendEmail with the same length-prefixed subject.
                    String suggestionFeedback = suggestFeadBackEditText.getText().toString();
                    if(null != suggestionFeedback){
                        String mailSubject = "(" + suggestionFeedback.length() + ")" + subject;
                        MediaUtils.sendEmail(activity, null, suggestionFeedback, mailSubject);
                    }
                }
            });

            // Cancel and dismiss are passed on the same way as in showReportErrorDialog, so a
            // cancel here also brings an onDismiss.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (clickWrapper != null)
                        clickWrapper.onCancel();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (clickWrapper != null)
                        clickWrapper.onDismiss();
                }
            });
        }
    }

    /**
     * Works like showErrorDialogOnUiThread, except that the wrapper goes to the report dialog so
     * its callbacks fire. The general dialog takes no wrapper.
     */
    public static void showErrorDialogWithReport(final Activity activity, final boolean useReport, final String msg, final int errorCode, final AbstractClickWrapper clickWrapper) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (useReport) {
                        showReportErrorDialog(activity, msg, errorCode, clickWrapper);
                        Analytics.trackEvent(activity, "ErrorDialog", "report", "");
                    } else {
                        showGeneralErrorDialog(activity, msg, errorCode);
                        Analytics.trackEvent(activity, "ErrorDialog", "general", "");
                    }
                    String errorCodeName = MediaUtils.getErrorCodeName(errorCode);
                    Analytics.trackErrorInfo(activity, errorCodeName, msg, Build.MODEL);
                }
            });
        }
    }

    /**
     * Shows the save-failure dialog, sends an error report and returns the dialog. Returns null
     * when the layout could not be inflated.
     */
    public static Dialog showSaveVideoFailedDialog(final Activity activity, int errorCode, final View.OnClickListener clickListener) {
        View dlgView = inflateView(activity, R.layout.show_save_video_failed_dlg);
        if (dlgView != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dlgView);

            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // The reported code is 4864 when errorCode is -1, and the negated errorCode otherwise.
            // For example, -7 is reported as "7 0x7", while 7 is reported as "-7 0xFFFFFFF9".
            int errCode = 4864;
            if (errorCode != -1)
                errCode = -errorCode;
            Exception e = new Exception("SaveVideoFailedEmailFilter " + errCode + " 0x" + String.format("%X", errCode));
            ErrorReporter.reportError(activity, e, false, null, false);

            View retryButton = dialog.findViewById(R.id.btn_retry);
            // Retry dismisses the dialog before the caller's listener runs.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (clickListener != null)
                        clickListener.onClick(v);
                }
            });
            View reportButton = dialog.findViewById(R.id.btn_report);
            // Report opens the feedback form without a wrapper, so a submit there emails directly.
            // This dialog is not dismissed and stays open beneath the form.
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String subject = "XRecroder Feedback";
                    showEditableFeedbackDialog(activity, subject, null);
                }
            });
            return dialog;
        }
        return null;
    }

    /**
     * Unlike the other dialogs, this one sets its layout by resource id rather than through
     * inflateView. The text joins the two hint strings with a blank line, and neededSpace fills
     * the second string's format placeholder.
     */
    public static void showNoEnoughSpaceDialog(Context context, long neededSpace) {
        String noEnoughSpaceHint = context.getString(com.jalralin.instashot.R.string.sd_card_space_not_enough_hint) + "\n\n" +
                String.format(context.getString(com.jalralin.instashot.R.string.sd_card_space_needed_hint), neededSpace);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_enough_space_dialog);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        TextView textView = (TextView) dialog.findViewById(R.id.no_enough_space_hint);
        textView.setText(noEnoughSpaceHint);
        Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
        MediaUtils.toUpperCaseText(okButton, context);

        // The OK button only dismisses the dialog; dismissDialog ignores the view it is given.
        okButton.setOnClickListener(view -> DialogUtils.dismissDialog(dialog, view));
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }
}
