/*
 * Drives a purchase bottom sheet that is passed in already inflated. It looks up the plan rows,
 * price labels and buy button inside that sheet, fills the prices from the BillingManager
 * singleton and highlights one of three plans, numbered 1 for monthly, 2 for yearly and 3 for
 * permanent. Taps on a plan row go through onClick to selectPlan, which repaints all three rows
 * and the buy label and tells the PlanChangeListener when the plan changes; a tap on the buy
 * button is only forwarded to that listener. The ProOnSale feature flag, read once at setup,
 * decides whether the sale prices and tips are shown. The info text under the plans gets a
 * tappable terms phrase and arrow icon, both of which open IAPDetailActivity.
 */
package com.welrolin.screenrecorder.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.IAPDetailActivity;
import com.welrolin.screenrecorder.iab.BillingManager;
import com.welrolin.screenrecorder.utils.DisplayUtils;

import unnamed.Analytics;
import unnamed.AppConfig;

/**
 * Not a View itself: it only holds references to child views of sheetView and acts as the click
 * listener for the three plan rows and the buy button.
 */
public class PurchaseOptionsView implements View.OnClickListener {
    private TextView oneMonthTv;
    private TextView oneYearTv;
    private TextView permanentTv;
    private TextView oneMonthPriceTv;
    private TextView oneYearPriceTv;
    private TextView oneYearReferPriceTv;
    private TextView permanentPriceTv;
    private TextView permanentReferPriceTv;
    private TextView buyTv;
    private TextView recommendTip;
    private TextView onSaleTip;
    private TextView purchaseInfoTv;
    private TextView lifetimePurchaseDescTv;
    private View redPointView;

    private View oneMonthContainer;
    private View oneYearContainer;
    private View permanentPriceContainer;

    private View sheetView;
    private Context context;
    /**
     * Snapshot of the ProOnSale flag taken in initViews; the sheet is not updated if the flag
     * changes afterwards.
     */
    private boolean proOnSale;

    /**
     * Starts at 3 so the initial selectPlan(3) in initViews matches it and reports no change;
     * selectPlan then keeps it equal to the last index it was given, even an index outside 1 to 3,
     * which repaints nothing.
     */
    private int selectedPlan = 3;

    /**
     * Null until setPlanListener is called, and the constructor has already run selectPlan by
     * then, so a listener set later never hears about the initial plan.
     */
    private PlanChangeListener planListener;

    /**
     * initViews must run before bindClicks, because bindClicks dereferences the container and buy
     * views that initViews looks up.
     */
    public PurchaseOptionsView(Context context, View sheetView) {
        this.context = context;
        this.sheetView = sheetView;

        initViews();
        bindClicks();
    }

    public void setPlanListener(PlanChangeListener listener) {
        this.planListener = listener;
    }

    private void bindClicks() {
        oneMonthContainer.setOnClickListener(this);
        oneYearContainer.setOnClickListener(this);
        permanentPriceContainer.setOnClickListener(this);
        buyTv.setOnClickListener(this);
    }

    private GestureTouchListener dragHelper;
    /**
     * Top positions in sheetView's parent coordinates. restingTop is captured on the first drag
     * and then stays fixed, because onDragStart measures only while it is zero or negative.
     * expandedTop is the highest top a drag may end at, and dragStartTop is the top when the
     * current gesture began.
     */
    private int restingTop;
    private int expandedTop;
    private int dragStartTop;
    private int collapsedTopLimit;
    @SuppressLint("StringFormatInvalid")
    private void initViews() {
        proOnSale = AppConfig.isFeatureEnabled("ProOnSale");
        oneMonthContainer = sheetView.findViewById(R.id.one_month_container);
        oneYearContainer = sheetView.findViewById(R.id.one_year_container);
        permanentPriceContainer = sheetView.findViewById(R.id.permanent_price_container);

        oneMonthTv = sheetView.findViewById(R.id.one_month_tv);
        oneYearTv = sheetView.findViewById(R.id.one_year_tv);
        permanentTv = sheetView.findViewById(R.id.permanent_tv);
        oneMonthPriceTv = sheetView.findViewById(R.id.one_month_price_tv);
        oneYearPriceTv = sheetView.findViewById(R.id.one_year_price_tv);
        permanentPriceTv = sheetView.findViewById(R.id.permanent_price_tv);

        oneYearReferPriceTv = sheetView.findViewById(R.id.one_year_refer_price_tv);
        permanentReferPriceTv = sheetView.findViewById(R.id.permanent_refer_price_tv);


        recommendTip = sheetView.findViewById(R.id.recommend_tip);
        onSaleTip = sheetView.findViewById(R.id.on_sale_tip);

        redPointView = sheetView.findViewById(R.id.red_point_view);


        buyTv = sheetView.findViewById(R.id.buy_tv);
        purchaseInfoTv = sheetView.findViewById(R.id.purchase_info_tv);
        lifetimePurchaseDescTv = sheetView.findViewById(R.id.lifetime_purchase_desc_tv);

        oneMonthTv.setText("1 " + context.getString(R.string.month));
        oneYearTv.setText("1 " + context.getString(R.string.year));

        // The prices are whatever the BillingManager singleton holds when this object is built;
        // nothing in this class sets them again later.
        oneMonthPriceTv.setText(BillingManager.getInstance().getMonthlyPrice());
        oneYearPriceTv.setText(BillingManager.getInstance().getYearlyPrice());
        permanentPriceTv.setText(BillingManager.getInstance().getPermanentPrice());

        oneYearReferPriceTv.setText(BillingManager.getInstance().getYearlyReferPrice());
        oneYearReferPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        if (proOnSale) {
            permanentReferPriceTv.setText(BillingManager.getInstance().getPermanentReferPrice());
            permanentReferPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            lifetimePurchaseDescTv.setText(context.getString(R.string.lifetime_purchase_desc, BillingManager.getInstance().getPermanentReferPrice(), "2021.04.01"));
            permanentReferPriceTv.setVisibility(View.VISIBLE);
            onSaleTip.setVisibility(View.VISIBLE);
            lifetimePurchaseDescTv.setVisibility(View.VISIBLE);
            redPointView.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE rather than GONE keeps the reference price's space in the layout, so the
            // permanent row keeps its size whether or not the sale is on, while the other
            // sale-only views collapse completely.
            permanentReferPriceTv.setVisibility(View.INVISIBLE);
            onSaleTip.setVisibility(View.GONE);
            lifetimePurchaseDescTv.setVisibility(View.GONE);
            redPointView.setVisibility(View.GONE);
        }

        recommendTip.setText(context.getString(R.string.save_money, "65%"));

        // setupTermsLink appends to this text, so it must run after this setText; calling setText
        // again later would drop the appended link and arrow.
        purchaseInfoTv.setText(context.getString(R.string.pro_detail_info, BillingManager.getInstance().getYearlyPrice(), BillingManager.getInstance().getMonthlyPrice()));

        setupTermsLink();

        // The drag callbacks receive the vertical finger offset since touch-down as rawY, not an
        // absolute screen coordinate, and they ignore the x values.
        dragHelper = new GestureTouchListener(sheetView) {
            @Override
            public void onDragStart(View v, float rawX, float rawY) {
                super.onDragStart(v, rawX, rawY);

                // The first drag measures how far the sheet must rise for purchaseInfoTv's bottom
                // to fit above the sheet's bottom edge. Example: restingTop 800, an info bottom of
                // 1500 and a sheet bottom of 1400 give an overlap of 100 and an expandedTop of
                // 700. If the text already fits, expandedTop equals restingTop and the sheet
                // cannot end higher.
                if (restingTop <= 0) {
                    restingTop = sheetView.getTop();

                    int[] height = new int[2];
                    purchaseInfoTv.getLocationInWindow(height);
                    int bottom = height[1] + purchaseInfoTv.getHeight();
                    int overlap = bottom - sheetView.getBottom();
                    if (overlap > 0) {
                        expandedTop = restingTop - overlap;
                    } else {
                        expandedTop = restingTop;
                    }
                    collapsedTopLimit = Math.max(restingTop - expandedTop, DisplayUtils.dp2px(context, 40.0F));
                }
                // Recorded on every drag so each move is applied relative to where this gesture
                // started, not relative to restingTop.
                dragStartTop = sheetView.getTop();
            }

            @Override
            public void onDragMove(View v, float rawX, float rawY) {
                super.onDragMove(v, rawX, rawY);
                // Example: dragStartTop 800 and an offset of -150 move the top to 650. setTop
                // moves only the top edge, and the next layout pass of the parent can overwrite
                // it.
                int newTop = (int)(dragStartTop + rawY);
                sheetView.setTop(newTop);
            }

            @Override
            public void onDragEnd(View v, float rawX, float rawY) {
                super.onDragEnd(v, rawX, rawY);
                // On release the top is clamped into the range from expandedTop to restingTop.
                // Continuing the example, 650 is above an expandedTop of 700 and snaps to 700, and
                // a drag downward past 800 snaps back to 800; positions in between are kept.
                if (sheetView.getTop() > restingTop) {
                    sheetView.setTop(restingTop);
                } else if (sheetView.getTop() < expandedTop) {
                    sheetView.setTop(expandedTop);
                }
            }
        };
        // Turns raw touch events into drag calls. Nothing moves until the finger travels more than
        // the system touch slop; once past it, the gesture counts as a drag until release, even if
        // the finger comes back.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            private boolean moved;
            private float startRawY = 0f;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float rawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRawY = rawY;
                        // Every gesture starts a drag on down so onDragStart can record
                        // dragStartTop before any move arrives; the zero arguments are ignored.
                        dragHelper.onDragStart(sheetView, 0f, 0f);
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(rawY - startRawY) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                            moved = true;
                        }

                        if (moved) {
                            dragHelper.onDragMove(sheetView, 0f, rawY - startRawY);
                            // Moves are consumed only after the slop is crossed, which leaves
                            // small jitters to the view's normal handling.
                            return true;
                        } else {
                            return false;
                        }
                    case MotionEvent.ACTION_UP:
                        if (moved) {
                            // After a real drag the view is disabled for 100 ms so the release
                            // does not also register as a click on it; a tap without movement
                            // re-enables it at once.
                            v.setEnabled(false);
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    v.setEnabled(true);
                                }
                            }, 100);
                        } else {
                            v.setEnabled(true);
                        }
                        dragHelper.onDragEnd(sheetView, 0f, 0f);
                        break;
                    default:
                        break;
                }
                // Down and up events return false, so they still reach the view's own handling.
                return false;
            }
        };
        // Selects the permanent plan as the starting state; selectedPlan already holds 3, so no
        // change is reported.
        selectPlan(3);
    }

    /**
     * Every case sets all three backgrounds and text colors, so the previous selection never needs
     * clearing on its own. Only the yearly plan changes the buy label, to the free-trial text; the
     * other two share pro_continue. The listener is called before selectedPlan is updated and only
     * when the index differs, so tapping the selected row again repaints it but reports nothing.
     */
    private void selectPlan(int index) {
        switch (index) {
            case 1: // 1 month
                oneMonthContainer.setBackground(context.getResources().getDrawable(R.drawable.bg_purchase_item_select));
                oneYearContainer.setBackground(context.getResources().getDrawable(R.drawable.bg_purchase_item_default));
                permanentPriceContainer.setBackground(context.getResources().getDrawable(R.drawable.bg_purchase_item_default));

                oneMonthTv.setTextColor(context.getResources().getColor(R.color.color_white));
                oneYearTv.setTextColor(context.getResources().getColor(R.color.transparent_60_ffffff_color));
                permanentTv.setTextColor(context.getResources().getColor(R.color.transparent_60_ffffff_color));

                buyTv.setText(R.string.pro_continue);
                break;
            case 2: // 1 year
                oneMonthContainer.setBackground(context.getResources().getDrawable(R.drawable.bg_purchase_item_default));
                oneYearContainer.setBackground(context.getResources().getDrawable(R.drawable.bg_purchase_item_select));
                permanentPriceContainer.setBackground(context.getResources().getDrawable(R.drawable.bg_purchase_item_default));

                oneMonthTv.setTextColor(context.getResources().getColor(R.color.transparent_60_ffffff_color));
                oneYearTv.setTextColor(context.getResources().getColor(R.color.color_white));
                permanentTv.setTextColor(context.getResources().getColor(R.color.transparent_60_ffffff_color));

                buyTv.setText(context.getString(R.string.free_trial_day, "3"));
                break;
            case 3: // permanent
                oneMonthContainer.setBackground(context.getResources().getDrawable(R.drawable.bg_purchase_item_default));
                oneYearContainer.setBackground(context.getResources().getDrawable(R.drawable.bg_purchase_item_default));
                permanentPriceContainer.setBackground(context.getResources().getDrawable(R.drawable.bg_purchase_item_select));

                oneMonthTv.setTextColor(context.getResources().getColor(R.color.transparent_60_ffffff_color));
                oneYearTv.setTextColor(context.getResources().getColor(R.color.transparent_60_ffffff_color));
                permanentTv.setTextColor(context.getResources().getColor(R.color.color_white));

                buyTv.setText(R.string.pro_continue);
                break;
            default:
                break;
        }
        if (index != selectedPlan && planListener != null) {
            planListener.onPlanChanged(index);
        }
        selectedPlan = index;
    }

    @Override
    public void onClick(View v) {
        // A tap on a plan row first updates the selection and then reports the tap under that
        // plan's label. The buy button leaves the selection alone and only asks the listener to
        // start a purchase; it does nothing if no listener is set.
        switch (v.getId()) {
            case R.id.one_month_container:
                selectPlan(1);
                Analytics.trackClick("XRecorderPro", "Monthly");
                break;
            case R.id.one_year_container:
                selectPlan(2);
                Analytics.trackClick("XRecorderPro", "Yearly");
                break;
            case R.id.permanent_price_container:
                selectPlan(3);
                Analytics.trackClick("XRecorderPro", "JoinPro");
                break;
            case R.id.buy_tv:
                if (planListener != null) {
                    planListener.onBuyClicked();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the tail of purchaseInfoTv from two spaces, the pro_tip phrase as one clickable span
     * and the arrow icon from buildArrowSpan, in that order.
     */
    private void setupTermsLink() {
        purchaseInfoTv.append("  ");
        SpannableString termSs = new SpannableString(context.getString(R.string.pro_tip));
        ClickableSpan termSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint drawState) {
                super.updateDrawState(drawState);
                if (drawState == null) {
                    return;
                }
                // Overrides the theme link color applied by the super call and forces an
                // underline.
                drawState.setColor(Color.parseColor("#80FFFFFF"));
                drawState.setUnderlineText(true);
            }
            @Override
            public void onClick(@NonNull View view) {
                IAPDetailActivity.start(context);
            }
        };
        termSs.setSpan(termSpan, 0, termSs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        purchaseInfoTv.append(termSs);
        // LinkMovementMethod routes taps on the TextView to its ClickableSpans; without it the
        // spans would draw but never fire. A highlight color of 0 is fully transparent, so
        // pressing the link shows no selection box.
        purchaseInfoTv.setMovementMethod(LinkMovementMethod.getInstance());
        purchaseInfoTv.setHighlightColor(0);
        purchaseInfoTv.append(buildArrowSpan(context));
    }

    private SpannableString buildArrowSpan(Context context) {
        // The two spaces are placeholder characters: the image span draws the arrow in their
        // place, and the click span over the same range makes the arrow tappable.
        SpannableString ss = new SpannableString("  ");
        Drawable arrow = context.getResources().getDrawable(R.drawable.ic_pro_right_more);
        // The drawable is given bounds equal to its intrinsic size so the span has a size to
        // measure and draw it at.
        arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
        int start = 0;
        VerticalCenterImageSpan imageSpan = new VerticalCenterImageSpan(arrow);
        ss.setSpan(imageSpan, start, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                IAPDetailActivity.start(PurchaseOptionsView.this.context);
            }
        };
        // EXCLUSIVE_INCLUSIVE would let text inserted at the end of the range join the click span;
        // here it covers only the two placeholder characters.
        ss.setSpan(clickSpan, start, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        purchaseInfoTv.setHighlightColor(0);
        return ss;
    }

    /**
     * planIndex uses the same 1, 2, 3 numbering as selectPlan. onBuyClicked carries no plan, so a
     * receiver that needs it must keep the last value from onPlanChanged.
     */
    public interface PlanChangeListener {
        void onPlanChanged(int planIndex);
        void onBuyClicked();
    }
}
