/*
 * Drives the subscription screen. It shows price and discount texts, reflects whether the user is
 * already subscribed, and opens SubscribeProFragment when a subscription appears while the screen
 * is in use. Prices come from preference values in micros, or from fixed fallback texts when those
 * are missing. The subscription state at first entry is kept in previousBuySubsPro and carried,
 * with two request flags, through saved instance state. The resume check therefore compares
 * against the state at first entry, not the state after recreation.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.utils.MediaUtils;
import com.jalralin.utils.ToastUtils;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class SubscribeProPresenter extends BasePresenter<SubscribeProView> implements BillingClient.PurchasesUpdatedListener {
    private boolean gaSendNeeded = false;
    private boolean firebaseRestoreNeeded = false;
    private boolean previousBuySubsPro = false;

    private RestoreResultRunnable restoreTask;
    // Re-checked on resume in case the subscription state changed
    private Runnable pendingProCheck = () -> scheduleProDialog();

    public SubscribeProPresenter(@NonNull SubscribeProView view) {
        super(view);
    }

    private void scheduleProDialog() {
        // Opens the fragment only on a change from not subscribed at entry to subscribed now, so a
        // user already subscribed on entry never triggers it. The opening is posted to the main
        // handler.
        if (!previousBuySubsPro) {
            if (PurchasePrefs.isSubscribed(appContext)) {
                mainHandler.post(() -> showSubscribeDialog());
            }
        }
    }

    private void showSubscribeDialog() {
        view.dismissLoading();
        view.startFragment(SubscribeProFragment.class);
    }

    @Override
    public void onCreate(Intent intent, Bundle extras, Bundle savedInstanceState) {
        super.onCreate(intent, extras, savedInstanceState);

        // Only a fresh start records the entry state and tracks the EnterPro event. After
        // recreation, previousBuySubsPro comes from onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            previousBuySubsPro = PurchasePrefs.isSubscribed(appContext);

            Analytics3.trackEvent("EnterPro");
        }

        if (PurchasePrefs.isSubscribed(appContext)) {
            view.setProEnabled(false);
            view.setPriceVisible(true);
            view.setSubscribed(true);
        }

        // Any missing piece selects the fixed fallback texts: an empty currency code, or a yearly
        // or monthly price of zero or less.
        if (TextUtils.isEmpty(com.jalralin.instashot.data.AppPreferences.getPriceCurrencyCode(appContext)) ||
                com.jalralin.instashot.data.AppPreferences.getYearlyPriceMicros(appContext) <= 0
                || com.jalralin.instashot.data.AppPreferences.getMonthlyPriceMicros(appContext) <= 0) {
            String tagOff = getDiscountText();
            String price = getDefaultPrice();

            view.setDiscountText(tagOff);
            view.setPriceText(price);
        } else {
            showDiscount(com.jalralin.instashot.data.AppPreferences.getPriceCurrencyCode(appContext),
                    com.jalralin.instashot.data.AppPreferences.getYearlyPriceMicros(appContext),
                    com.jalralin.instashot.data.AppPreferences.getMonthlyPriceMicros(appContext));
        }
    }

    private String getDiscountText() {
        int code = getCountryCode(appContext);

        // Language ids 34 and 35 get the 折 form and all others the percent form, giving the fixed
        // fallbacks "3折" or "72% off".
        if (code == 34 || code == 35) {
            return String.format("%d%s", 3, "折");
        }

        return String.format("%d%s %s", 72, "%", "off");
    }

    private int getCountryCode(Context context) {
        int localeId = com.jalralin.instashot.data.AppPreferences.getSelectedLanguage(context);
        // A negative id means no language was selected, so the id is taken from the default
        // locale.
        if (localeId < 0) {
            localeId = MediaUtils.getLocaleId(context, Locale.getDefault());
        }
        return localeId;
    }

    private String getDefaultPrice() {
        return "US$0.83";
    }

    @Override
    public String getTag() {
        return "SubscribeProPresenter";
    }

    /**
     * Turns yearly micros into a monthly price with two, one or no decimals, depending on the
     * float's text. 11,990,000 micros gives 0.9991667, shown with two decimals as 1.00. 18,000,000
     * gives 1.5, shown as 1.5. 12,000,000 gives 1.0, whose decimal part "0" yields the whole
     * number 1.
     */
    private String formatMonthlyPrice(Currency currency, long microsP) {
        float pricePerMonth = microsP / 1000000f / 12f;
        String tempPrice = String.format(Locale.ENGLISH, "%s", pricePerMonth);
        try {
            int i = tempPrice.indexOf(".");
            String decimal = tempPrice.substring(i + 1);
            if (decimal.length() >= 2) {
                // The two- and one-decimal formats use the default locale, so the decimal
                // separator may be a comma.
                return String.format("%s%.2f", currency.getSymbol(), pricePerMonth);
            } else if (!TextUtils.equals(decimal, "0")) {
                return String.format("%s%.1f", currency.getSymbol(), pricePerMonth);
            } else {
                int whole = (int) pricePerMonth;
                return String.format("%s%d", currency.getSymbol(), whole);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return String.format("%s%.2f", currency.getSymbol(), pricePerMonth);
    }

    private void showDiscount(String countryCode, long microsY, long microsM) {
        // countryCode must be an ISO 4217 currency code, because Currency.getInstance throws
        // IllegalArgumentException otherwise.
        Currency symbol = Currency.getInstance(countryCode);

        // Expresses the yearly price as a percentage of twelve monthly payments. Yearly 9,990,000
        // and monthly 2,990,000 micros give 9.99 / 35.88 ≈ 27.84%, shown as ceil(2.784) = 3 with 折
        // in the China case and as round(72.16) = 72 with "% off" otherwise.
        float beforePriceM = microsM * 12;
        float discountP = microsY / beforePriceM;
        discountP = discountP * 100;

        boolean isChina = TextUtils.equals(countryCode, "CNY") || com.jalralin.instashot.data.AppPreferences.isChinaRegion(appContext);
        if (isChina) {
            view.setDiscountText(String.format("%d%s", (int) Math.ceil(discountP / 10), "折"));
        } else {
            view.setDiscountText(String.format("%d%s %s", Math.round(100 - discountP), "%", "off"));
        }

        // Passes a View visibility constant, not a resource id, to setBannerResId: hidden for
        // subscribers, visible otherwise.
        int visibilityResId = PurchasePrefs.isSubscribed(appContext) ? View.GONE : View.VISIBLE;
        view.setBannerResId(visibilityResId);
        // The shown price is the yearly price spread over twelve months.
        view.setPriceText(formatMonthlyPrice(symbol, microsY));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the subscription check on every resume.
        if (pendingProCheck != null) {
            pendingProCheck.run();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onRestoreInstanceState.
        outState.putBoolean("mGASendNeeded", gaSendNeeded);
        outState.putBoolean("mFirebaseRestoreNeeded", firebaseRestoreNeeded);
        outState.putBoolean("mPreviousBuySubsPro", previousBuySubsPro);
    }

    @Override
    public void onRestoreInstanceState(Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);

        // Keys absent from the bundle default to false.
        gaSendNeeded = saveInstanceState.getBoolean("mGASendNeeded", false);
        firebaseRestoreNeeded = saveInstanceState.getBoolean("mFirebaseRestoreNeeded", false);
        previousBuySubsPro = saveInstanceState.getBoolean("mPreviousBuySubsPro", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void restorePurchase() {
        // Without a network only a toast is shown and no flag changes.
        if (!com.cc.promote.utils.NetworkUtils.isNetworkAvailable(appContext)) {
            ToastUtils.showToastRes(appContext, R.string.no_network, Toast.LENGTH_SHORT);
        } else {
            // Marks a pending restore and keeps a RestoreResultRunnable in restoreTask.
            firebaseRestoreNeeded = true;
            restoreTask = new RestoreResultRunnable();
        }
    }

    public void purchaseSubscription(Activity activity, String sku) {
        if (!com.cc.promote.utils.NetworkUtils.isNetworkAvailable(appContext)) {
            ToastUtils.showToastRes(appContext, R.string.no_network, Toast.LENGTH_SHORT);
        } else {
            // Marks that a purchase was requested; nothing else happens here.
            gaSendNeeded = true;
        }
    }

    @Override public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) { }

    private class RestoreResultRunnable implements Runnable {
        @Override
        public void run() {
            // Reports success or the not-purchased message, depending on the stored subscription
            // flag at the moment it runs.
            if (PurchasePrefs.isSubscribed(appContext)) {
                // restore success
                ToastUtils.showToastRes(appContext, R.string.restore_success, Toast.LENGTH_SHORT);
            } else {
                // You haven't purchased any items
                ToastUtils.showToastRes(appContext, com.welrolin.screenrecorder.R.string.pro_restore_not_purchased, Toast.LENGTH_SHORT);
            }
        }
    }
}
