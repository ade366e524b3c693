/*
 * Shows a five-star rating dialog, lets the user pick a star count, and then sends them to the
 * store or to a feedback dialog. show chooses a mirrored or plain layout from the RTL settings,
 * fills the view fields and wires one shared StarClickListener to all five stars. Each tap changes
 * selectedStars, and updateStars redraws the emoji, texts and action button from that count. When
 * the button is pressed, five stars goes through RateStore, and any lower count resets the
 * RateManager counter and opens FeedbackDialog. The RateCallback gets the show, cancel, dismiss,
 * review and error events along the way.
 */
package com.obrobex.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrobex.rate.dialog.BaseDialog;
import com.obrobex.rate.view.StarAnimator;
import com.obrobex.rate.view.StarCheckView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.RateCallback;
import unnamed.RateConfig;

public class RateDialog {
    /**
     * Number of checked stars, kept between 0 and 5 by StarClickListener; 0 means nothing is
     * chosen, and updateStars then keeps the action button disabled.
     */
    private int selectedStars = 0;

    /**
     * Built in show and dismissed by the action button before it branches to the store or feedback
     * path.
     */
    private Dialog dialog;
    private ImageView emojiView;

    private TextView tipText;
    private TextView actionButton;
    private LinearLayout buttonBg;

    /**
     * Views in layout id order rate_star_1 to rate_star_5. In the mirrored layout star1 stands for
     * five stars and star5 for one, so the tap handling and the list given to StarAnimator both
     * depend on which layout was inflated.
     */
    private StarCheckView star1, star2, star3, star4, star5;

    private TextView resultTitle, resultTip;

    /**
     * Built over the stars in ascending value order, so updateStars can pass selectedStars minus
     * one as a zero-based index.
     */
    private StarAnimator starAnimator;

    /**
     * Builds, shows and wires the dialog, and only returns early when the Indonesian skip applies,
     * in which case no callback event is sent. Any exception thrown while building or showing,
     * such as a missing view id or a failed cast, is sent to callback.onError. Exceptions raised
     * later inside the listeners or posted runnables are outside this try block.
     */
    void show(Context context, final RateConfig config, final RateCallback callback, boolean hasPreviousDialog) {
        try {
            if (config.skipForIndonesian && isIndonesian(context)) {
                return;
            }
            if (callback != null) {
                callback.logEvent("AppRate_new", "Show", "");
            }
            // create dialog
            BaseDialog.Builder builder = new BaseDialog.Builder(context);
            View contentView;
            // With RTL and no keepOrder, the mirrored layout reverses the stars. With RTL and
            // keepOrder, the normal layout is kept, and the hand and shining views are only
            // flipped horizontally by setting scaleX to -1.
            if (config.rtl && !config.keepOrder) {
                contentView = LayoutInflater.from(context).inflate(R.layout.lib_rate_dialog_rtl, null);
            } else {
                contentView = LayoutInflater.from(context).inflate(R.layout.lib_rate_dialog, null);
                if (config.rtl) {  // keep order
                    ImageView rateHand = contentView.findViewById(R.id.rate_hand);
                    rateHand.setScaleX(-1);
                    View shiningView = contentView.findViewById(R.id.lib_rate_shining_view);
                    shiningView.setScaleX(-1);
                }
            }
            emojiView = contentView.findViewById(R.id.rate_emoji);
            tipText = contentView.findViewById(R.id.rate_tip);
            buttonBg = contentView.findViewById(R.id.lib_rate_button_bg);
            actionButton = contentView.findViewById(R.id.lib_rate_button);
            resultTitle = (TextView) contentView.findViewById(R.id.rate_result_title);
            resultTip = (TextView) contentView.findViewById(R.id.rate_result_tip);

            // The dark theme changes only the background and the three message text colors; the
            // button and the stars keep their normal styling.
            if (config.darkTheme) {
                contentView.setBackgroundResource(R.drawable.lib_rate_dialog_bg_dark);
                tipText.setTextColor(ContextCompat.getColor(context, R.color.lib_rate_dialog_message_text_color_dark));
                resultTitle.setTextColor(ContextCompat.getColor(context, R.color.lib_rate_dialog_message_text_color_dark));
                resultTip.setTextColor(ContextCompat.getColor(context, R.color.lib_rate_dialog_message_text_color_dark));
            }

            // set default style to tip text
            emojiView.setImageResource(R.drawable.lib_rate_emoji_star_0);
            tipText.setText(config.tipTextRes);
            tipText.setVisibility(View.VISIBLE);
            resultTitle.setVisibility(View.INVISIBLE);
            resultTip.setVisibility(View.INVISIBLE);
            // reset button state
            actionButton.setEnabled(false);
            actionButton.setAlpha(0.5f);
            buttonBg.setAlpha(0.5f);
            // The button label is upper-cased with the default locale. updateStars later replaces
            // it with unchanged string resources once a star is picked.
            actionButton.setText(context.getString(config.buttonTextRes).toUpperCase());

            star1 = (StarCheckView) contentView.findViewById(R.id.rate_star_1);
            star2 = (StarCheckView) contentView.findViewById(R.id.rate_star_2);
            star3 = (StarCheckView) contentView.findViewById(R.id.rate_star_3);
            star4 = (StarCheckView) contentView.findViewById(R.id.rate_star_4);
            star5 = (StarCheckView) contentView.findViewById(R.id.rate_star_5);

            // A single listener serves all five stars and tells them apart by view id, so every
            // tap updates the one shared selectedStars field.
            StarClickListener starClickListener = new StarClickListener(config, callback);
            star1.setOnClickListener(starClickListener);
            star2.setOnClickListener(starClickListener);
            star3.setOnClickListener(starClickListener);
            star4.setOnClickListener(starClickListener);
            star5.setOnClickListener(starClickListener);

            builder.setView(contentView);

            dialog = builder.create();

            // Cancelling, for example with back or an outside touch, reports onCancel with the
            // same value 1 that onDismiss and attach receive, then logs a cancel event.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onCancel(1);
                        callback.logEvent("AppRate_new", "Show", "cancel");
                    }
                    dialog.dismiss();
                }
            });

            // The button is enabled only after updateStars handles a count from 1 to 5, so the
            // else branch sees 1 to 4. Since selectedStars cannot exceed 5, the test above it
            // passes only for exactly five stars.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (selectedStars > 4) {
                        // Five stars opens the store, then reports onReview and logs a review
                        // event.
                        RateStore.openStore(context, config);
                        RateCallback logCallback = callback;
                        if (logCallback != null) {
                            logCallback.onReview();
                            logCallback.logEvent("AppRate_new", "Like", "Review");
                        }

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        // Counts 1 to 4 reset the RateManager counter and pass the same context,
                        // config and callback to a new FeedbackDialog.
                        RateManager.getInstance().resetCounter();
                        FeedbackDialog rateDialog = new FeedbackDialog();
                        rateDialog.show(context, config, callback);
                    }

                }
            });

            // Registered before show so that every way the dialog closes, whether by cancel or by
            // the action button, reports onDismiss to the callback.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onDismiss(1);
                    }
                }
            });
            dialog.show();

            // landscape mode
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                final ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.scrollView);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The context is cast to Activity here, so show needs an Activity context
                        // when the device is in landscape. The isFinishing check skips the scroll
                        // if the activity is closing before the post runs.
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
            if (hasPreviousDialog) {
                // When another dialog came before this one, the new dialog is handed to
                // RateManager with the same value 1 used in the callbacks.
                RateManager.getInstance().attach(dialog, 1);
            }

            // Orders the stars from one star to five stars by value. In the mirrored layout that
            // is star5 down to star1, so index 0 is always the one-star view.
            List<StarCheckView> checkViewList = new ArrayList<>();
            if (config.rtl && !config.keepOrder) {
                checkViewList.add(star5);
                checkViewList.add(star4);
                checkViewList.add(star3);
                checkViewList.add(star2);
                checkViewList.add(star1);
            } else {
                checkViewList.add(star1);
                checkViewList.add(star2);
                checkViewList.add(star3);
                checkViewList.add(star4);
                checkViewList.add(star5);
            }
            starAnimator = new StarAnimator(checkViewList);

            // The star animation starts 1200 ms after show, posted on the content view so that it
            // runs on the UI thread once the dialog is on screen.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    starAnimator.start();
                }
            }, 1200);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Inner class that changes the outer selectedStars and star views and then calls updateStars.
     * Tapping the star that is the current top value removes one star, and only that view is
     * unchecked. Tapping any other star sets the count to that star's value and rechecks all five
     * views. For example, in the normal layout with 3 chosen, tapping star 3 gives 2 with star1
     * and star2 still checked, and tapping star 5 gives 5 with all checked. firstTime is true only
     * when the count moves up from 0.
     */
    private class StarClickListener implements View.OnClickListener {
        RateConfig config;
        RateCallback callback;

        public StarClickListener(RateConfig config, RateCallback callback) {
            this.config = config;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            boolean firstTime;
            // Mirrored layout: rate_star_N stands for 6 minus N stars, and the checked views are
            // starN through star5. For example, tapping rate_star_4 from 0 sets 2 and checks star4
            // and star5.
            if (config.rtl && !config.keepOrder) {
                if (id == R.id.rate_star_1) {
                    // At five stars, tapping the five-star view drops to 4 by unchecking star1
                    // alone, which leaves star2 to star5 checked, as a four-star pick would.
                    if (selectedStars == 5) {
                        selectedStars = 4;
                        star1.setCheck(false);
                        firstTime = false;
                    } else {
                        firstTime = selectedStars == 0;
                        selectedStars = 5;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }

                    updateStars(v.getContext(), config, firstTime, callback);

                } else if (id == R.id.rate_star_2) {
                    if (selectedStars == 4) {
                        selectedStars = 3;
                        star2.setCheck(false);
                        firstTime = false;
                    } else {
                        firstTime = selectedStars == 0;
                        selectedStars = 4;
                        star1.setCheck(false);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }

                    updateStars(v.getContext(), config, firstTime, callback);
                } else if (id == R.id.rate_star_3) {
                    if (selectedStars == 3) {
                        selectedStars = 2;
                        star3.setCheck(false);
                        firstTime = false;
                    } else {
                        firstTime = selectedStars == 0;
                        selectedStars = 3;
                        star1.setCheck(false);
                        star2.setCheck(false);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                    updateStars(v.getContext(), config, firstTime, callback);
                } else if (id == R.id.rate_star_4) {
                    if (selectedStars == 2) {
                        selectedStars = 1;
                        star4.setCheck(false);
                        firstTime = false;
                    } else {
                        firstTime = selectedStars == 0;
                        selectedStars = 2;
                        star1.setCheck(false);
                        star2.setCheck(false);
                        star3.setCheck(false);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                    updateStars(v.getContext(), config, firstTime, callback);
                } else if (id == R.id.rate_star_5) {
                    if (selectedStars == 1) {
                        selectedStars = 0;
                        star5.setCheck(false);
                        firstTime = false;
                    } else {
                        firstTime = selectedStars == 0;
                        selectedStars = 1;
                        star1.setCheck(false);
                        star2.setCheck(false);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(true);
                    }
                    updateStars(v.getContext(), config, firstTime, callback);
                }
            } else {
                // Normal layout: rate_star_N stands for N stars, and the checked views are star1
                // through starN.
                if (id == R.id.rate_star_1) {
                    if (selectedStars == 1) {
                        selectedStars = 0;
                        star1.setCheck(false);
                        firstTime = false;
                    } else {
                        firstTime = selectedStars == 0;
                        selectedStars = 1;
                        star1.setCheck(true);
                        star2.setCheck(false);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }

                    updateStars(v.getContext(), config, firstTime, callback);

                } else if (id == R.id.rate_star_2) {
                    if (selectedStars == 2) {
                        selectedStars = 1;
                        star2.setCheck(false);
                        firstTime = false;
                    } else {
                        firstTime = selectedStars == 0;
                        selectedStars = 2;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }

                    updateStars(v.getContext(), config, firstTime, callback);
                } else if (id == R.id.rate_star_3) {
                    if (selectedStars == 3) {
                        selectedStars = 2;
                        star3.setCheck(false);
                        firstTime = false;
                    } else {
                        firstTime = selectedStars == 0;
                        selectedStars = 3;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }
                    updateStars(v.getContext(), config, firstTime, callback);
                } else if (id == R.id.rate_star_4) {
                    if (selectedStars == 4) {
                        selectedStars = 3;
                        star4.setCheck(false);
                        firstTime = false;
                    } else {
                        firstTime = selectedStars == 0;
                        selectedStars = 4;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(false);
                    }
                    updateStars(v.getContext(), config, firstTime, callback);
                } else if (id == R.id.rate_star_5) {
                    // At five stars, tapping star5 steps down to four by unchecking star5 alone,
                    // which leaves star1 to star4 checked.
                    if (selectedStars == 5) {
                        selectedStars = 4;
                        star5.setCheck(false);
                        firstTime = false;
                    } else {
                        firstTime = selectedStars == 0;
                        selectedStars = 5;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                    updateStars(v.getContext(), config, firstTime, callback);
                }
            }
        }
    }

    /**
     * Maps selectedStars to the emoji drawable, title, tip and button label, and enables the
     * button for any count from 1 to 5. Counts 1 to 3 use the oh-no title with the leave-feedback
     * tip. Counts 4 and 5 use the like-you title with the thanks tip, and only 5 takes its button
     * label from config.submitTextRes. A value outside 0 to 5 matches no case and leaves the views
     * unchanged.
     */
    private void updateStars(Context context, RateConfig config, boolean firstTime, RateCallback callback) {
        // Zero-star defaults; case 0 uses only emojiRes from them, since it hides the result texts
        // instead of filling them.
        int emojiRes = R.drawable.lib_rate_emoji_star_0;
        int btnRes = R.string.lib_rate_btn_rate;
        int descRes = R.string.lib_rate_like_you;
        int tipRes = R.string.lib_rate_thanks_feedback;
        switch (selectedStars) {
            // Case 0 does not call selectStar, so it leaves the animator as it was and only
            // restores the opening layout.
            case 0:
                animateEmoji(emojiRes);
                tipText.setVisibility(View.VISIBLE);
                resultTitle.setVisibility(View.INVISIBLE);
                resultTip.setVisibility(View.INVISIBLE);
                // reset button state
                actionButton.setEnabled(false);
                actionButton.setAlpha(0.5f);
                buttonBg.setAlpha(0.5f);
                break;
            case 1:
                // The index is selectedStars minus one, so 1 star maps to index 0 of the list
                // built in show.
                starAnimator.selectStar(0);
                emojiRes = R.drawable.lib_rate_emoji_star_1;
                btnRes = R.string.lib_rate_btn_rate;
                descRes = R.string.lib_rate_oh_no;
                tipRes = R.string.lib_rate_leave_feedback;
                animateEmoji(emojiRes);
                tipText.setVisibility(View.INVISIBLE);
                resultTitle.setVisibility(View.VISIBLE);
                resultTip.setVisibility(View.VISIBLE);
                resultTitle.setText(descRes);
                resultTip.setText(tipRes);
                actionButton.setText(btnRes);
                actionButton.setEnabled(true);
                actionButton.setAlpha(1f);
                buttonBg.setAlpha(1f);
                if (config.trackSelection) {
                    int selected = selectedStars;
                }
                break;
            case 2:
                starAnimator.selectStar(1);
                emojiRes = R.drawable.lib_rate_emoji_star_2;
                btnRes = R.string.lib_rate_btn_rate;
                descRes = R.string.lib_rate_oh_no;
                tipRes = R.string.lib_rate_leave_feedback;
                animateEmoji(emojiRes);
                tipText.setVisibility(View.INVISIBLE);
                resultTitle.setVisibility(View.VISIBLE);
                resultTip.setVisibility(View.VISIBLE);
                resultTitle.setText(descRes);
                resultTip.setText(tipRes);
                actionButton.setText(btnRes);
                actionButton.setEnabled(true);
                actionButton.setAlpha(1f);
                buttonBg.setAlpha(1f);
                if (config.trackSelection) {
                    int selected = selectedStars;
                }
                break;
            case 3:
                starAnimator.selectStar(2);
                emojiRes = R.drawable.lib_rate_emoji_star_3;
                btnRes = R.string.lib_rate_btn_rate;
                descRes = R.string.lib_rate_oh_no;
                tipRes = R.string.lib_rate_leave_feedback;
                animateEmoji(emojiRes);
                tipText.setVisibility(View.INVISIBLE);
                resultTitle.setVisibility(View.VISIBLE);
                resultTip.setVisibility(View.VISIBLE);
                resultTitle.setText(descRes);
                resultTip.setText(tipRes);
                actionButton.setText(btnRes);
                actionButton.setEnabled(true);
                actionButton.setAlpha(1f);
                buttonBg.setAlpha(1f);
                if (config.trackSelection) {
                    int selected = selectedStars;
                }
                break;
            case 4:
                starAnimator.selectStar(3);
                emojiRes = R.drawable.lib_rate_emoji_star_4;
                btnRes = R.string.lib_rate_btn_rate;
                descRes = R.string.lib_rate_like_you;
                tipRes = R.string.lib_rate_thanks_feedback;
                animateEmoji(emojiRes);
                tipText.setVisibility(View.INVISIBLE);
                resultTitle.setVisibility(View.VISIBLE);
                resultTip.setVisibility(View.VISIBLE);
                resultTitle.setText(descRes);
                resultTip.setText(tipRes);
                actionButton.setText(btnRes);
                actionButton.setEnabled(true);
                actionButton.setAlpha(1f);
                buttonBg.setAlpha(1f);
                if (config.trackSelection) {
                    int selected = selectedStars;
                }
                break;
            case 5:
                starAnimator.selectStar(4);
                emojiRes = R.drawable.lib_rate_emoji_star_5;
                btnRes = config.submitTextRes;
                descRes = R.string.lib_rate_like_you;
                tipRes = R.string.lib_rate_thanks_feedback;
                animateEmoji(emojiRes);
                tipText.setVisibility(View.INVISIBLE);
                resultTitle.setVisibility(View.VISIBLE);
                resultTip.setVisibility(View.VISIBLE);
                resultTitle.setText(descRes);
                resultTip.setText(tipRes);
                actionButton.setText(btnRes);
                actionButton.setEnabled(true);
                actionButton.setAlpha(1f);
                buttonBg.setAlpha(1f);
                if (config.trackSelection) {
                    int selected = selectedStars;
                }
                break;
        }
    }

    /**
     * Swaps the emoji image in two steps of 120 ms each, about 240 ms in all. It first shrinks and
     * fades the view to 0.2, sets the new image when that ends, then grows it back to full size
     * and opacity. Returns at once if show has not yet set emojiView.
     */
    private void animateEmoji(final int drawableRes) {
        if (emojiView == null) {
            return;
        }
        emojiView.animate().scaleX(0.2f).scaleY(0.2f).alpha(0.2f).setDuration(120).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    emojiView.setImageResource(drawableRes);
                    // A ViewPropertyAnimator keeps its listener across animations, so the listener
                    // is cleared before the grow-back step; otherwise its end would call this
                    // listener again and start the shrink over.
                    emojiView.animate().setListener(null).scaleX(1f).scaleY(1f).alpha(1f).setDuration(120);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the default locale first and the resources configuration locale second, so a match in
     * either one makes show return without showing the dialog.
     */
    private boolean isIndonesian(final Context context) {
        Locale locale = Locale.getDefault();
        if (isIndonesianLocale(locale)) {
            return true;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return configuration != null && isIndonesianLocale(configuration.locale);
    }

    /**
     * Matches either the country code ID, ignoring case, or a lower-cased language starting with
     * in. Java's Locale can report Indonesian with the legacy code in instead of id, and this
     * prefix test matches that form. A null locale or any exception gives false.
     */
    private boolean isIndonesianLocale(Locale locale) {
        try {
            if (locale != null) {
                String country = locale.getCountry();
                String lang = locale.getLanguage();
                if (!TextUtils.isEmpty(country) && country.equalsIgnoreCase("ID")) {
                    return true;
                }
                return !TextUtils.isEmpty(lang) && lang.toLowerCase().startsWith("in");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
