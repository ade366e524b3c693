/*
 * Runs one-time in-app purchases through an IabHelper and tracks whether the remove-ads item is
 * owned. Each flow, an inventory query or a purchase, first disposes the previous helper, builds a
 * new one and starts setup. A successful query merges its results into two BillingCache objects
 * and writes ownership to PurchasePrefs, while a purchase launches the store flow and reports to
 * PurchaseListeners. Callbacks are posted to a Handler made with the singleton, and dialogs offer
 * a retry or confirm an existing purchase. shouldShowAds reads PurchasePrefs and the purchase
 * cache, so it reflects only results already merged.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.jalralin.baseutils.utils.Logger;
import com.jalralin.utils.MediaUtils;
import com.welrolin.screenrecorder.R;

import java.util.LinkedList;
import java.util.List;

/**
 * A process-wide singleton reached through getInstance; the helper field is replaced for each flow
 * after dispose, so a new flow drops the previous connection.
 */
public class BillingManager {

    /**
     * SKU of the remove-ads item; the query and purchase callbacks compare against it before
     * updating PurchasePrefs.
     */
    private static final String ADS_SKU_ID = "com.jalralin.instashot.remove.ads";
    /**
     * Passed to every IabHelper built in this class.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * Created lazily by getInstance and kept in a static field for the life of the process.
     */
    private static BillingManager instance;

    /**
     * Bound to the looper of the thread that first calls getInstance; every posted Runnable, and
     * so most listener callbacks, run on that thread.
     */
    private Handler handler = new Handler();
    private Context context;


    /**
     * Current billing connection; dispose sets it to null, and the posted runnables and purchase
     * callback check for null before using it.
     */
    private IabHelper helper;
    private InitListener initListener;

    /**
     * Notified before the purchaseListeners list whenever it is non-null.
     */
    private PurchaseListener purchaseListener;
    /**
     * Listeners are only ever added, never removed, so each one stays referenced by the singleton.
     */
    private LinkedList<PurchaseListener> purchaseListeners;
    /**
     * Holds product details and purchases from queries; a SKU's purchase is removed from here once
     * a purchase flow completes for it.
     */
    private BillingCache inventory = new BillingCache();
    /**
     * Holds purchases from queries and from completed purchase flows; shouldShowAds reads only
     * this cache.
     */
    private BillingCache purchaseInventory = new BillingCache();

    private BillingManager(Context context) {
        // getInstance passes the application context, so the singleton never keeps an Activity.
        this.context = context;
        purchaseListeners = new LinkedList<>();
    }

    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
    }

    /**
     * No duplicate check: a listener added twice is notified twice.
     */
    public void addPurchaseListener(PurchaseListener purchaseListener) {
        if (purchaseListeners != null) {
            purchaseListeners.add(purchaseListener);
        }
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Example: subscribed or remote flag set gives false; otherwise a remove-ads purchase in state
     * 0 gives false, and a missing purchase or any other state gives true.
     */
    public boolean shouldShowAds() {
        if (PurchasePrefs.isSubscribed(context) || PurchasePrefs.isRemoteFlagEnabled(context)) {
            return false;
        }
        // Before any query has merged purchases this lookup finds nothing, so the result is true
        // unless a PurchasePrefs flag is set.
        Purchase adsPurchase = purchaseInventory.getPurchase(ADS_SKU_ID);
        return adsPurchase == null || adsPurchase.getPurchaseState() != 0;
    }

    public BillingCache getInventory() {
        return inventory;
    }

    public BillingCache getPurchaseInventory() {
        return purchaseInventory;
    }

    /**
     * 1.启动查询流程
     */
    public void setupAndQueryInventory(final List<String> skus) {
        Logger.info("IABManager", System.currentTimeMillis() + " start setup");
        // Releases any helper left by an earlier flow before the field is overwritten.
        dispose();

        helper = new IabHelper(context, BASE64_PUBLIC_KEY);

        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Logger.info("IABManager", result.getMessage() + "");

                if (result.isSuccess()) {
                    Logger.info("IABManager", "Setup successful. Querying inventory.");
                    // A null or empty SKU list counts as failure: initListener gets false and no
                    // query runs.
                    if (skus == null || skus.size() == 0) {
                        Logger.info("IABManager", "Query inventory was failure.");
                        if (initListener != null) {
                            // Posted so initListener runs on the handler's thread rather than
                            // inside the setup callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because setInitListener may have replaced the
                                    // listener before the Runnable runs.
                                    if (initListener != null) {
                                        initListener.onInitFinished(false);
                                    }
                                }
                            });
                        }
                        return;
                    }

                    // The query starts from the handler thread; helper is checked there because
                    // dispose may have cleared it after setup finished.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (helper != null) {
                                try {
                                    // Results arrive in queryListener, which disposes the helper
                                    // when it is done.
                                    helper.queryInventoryAsync(true, skus, queryListener);
                                } catch (Exception e) {
                                    // On a launch exception the helper is dropped and failure is
                                    // reported directly, since this already runs on the handler
                                    // thread.
                                    e.printStackTrace();
                                    dispose();
                                    if (initListener != null) {
                                        initListener.onInitFinished(false);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Setup failed: the helper is disposed right away and failure is posted to
                    // initListener.
                    Logger.info("IABManager", System.currentTimeMillis() + " setup failed");
                    dispose();
                    if (initListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (initListener != null) {
                                    initListener.onInitFinished(false);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 2.内购结果回调
     */
    IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Handles the inventory result: on success it decides ownership, writes PurchasePrefs,
        // merges caches and notifies listeners; on failure only initListener hears of it; the
        // helper is disposed in both cases.
        @Override
        public void onQueryInventoryFinished(IabResult result, BillingCache queryInventory) {
            Logger.info("IABManager", "Query inventory finished.");

            Logger.info("IABManager", result.getMessage() + "");

            if (result.isSuccess()) {
                Logger.info("IABManager", "Query inventory was successful.");

                // The item counts as owned only when a purchase exists in state 0 and consume
                // returns true; consume here always returns true, so state 0 alone decides.
                Purchase adsPurchase = queryInventory.getPurchase(ADS_SKU_ID);
                ProductDetails adsDetails = queryInventory.getProductDetails(ADS_SKU_ID);
                boolean purchased = false;

                if (adsPurchase != null && adsPurchase.getPurchaseState() ==
                                           0) {
                    if (consume(adsPurchase)) {
                        purchased = true;
                    }
                }

                if (purchased) {
                    adsPurchase.getSku();
                    // A successful query with no owned purchase writes false, replacing any true
                    // stored earlier.
                    PurchasePrefs.setRemoveAdsPurchased(context, true);
                }

                else {
                    Logger.info("IABManager", "User not owned adsDetails:" + adsDetails);
                    Logger.info("IABManager", "User not owned adsPurchase:" + adsPurchase);
                    PurchasePrefs.setRemoveAdsPurchased(context, false);
                }

                // inventory receives both details and purchases, purchaseInventory only purchases,
                // so later purchase lookups can use either cache.
                inventory.mergeProductDetails(queryInventory);
                inventory.mergePurchases(queryInventory);
                purchaseInventory.mergePurchases(queryInventory);

                // Purchase listeners hear the result before initListener is told setup finished.
                if (purchaseListener != null) {
                    purchaseListener.onInventoryQueried(purchased);
                }
                if (purchaseListeners != null) {
                    for (PurchaseListener listener : purchaseListeners) {
                        if (listener != null) {
                            listener.onInventoryQueried(purchased);
                        }
                    }
                }
                Logger.info("IABManager", "Initial inventory query finished; enabling main UI.");
                if (initListener != null) {
                    initListener.onInitFinished(true);
                }
            } else {
                // On failure, caches and PurchasePrefs are left as they were.
                Logger.info("IABManager", "Failed to query inventory: " + result);
                if (initListener != null) {
                    initListener.onInitFinished(false);
                }
            }
            // don't need service connection any more
            dispose();
        }

    };
    /**
     * The returned value sets the purchased flag in queryListener; a subclass returning false
     * keeps a state-0 purchase reported as not owned.
     */
    protected boolean consume(Purchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }
    /**
     * 1.购买 item
     */
    public void purchaseItem(final Activity activity, final String sku, final int requestCode) {
        // Same pattern as setupAndQueryInventory: old helper disposed, new one set up; success
        // launches the flow, failure posts the retry dialog.
        dispose();

        helper = new IabHelper(context, BASE64_PUBLIC_KEY);

        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Logger.info("IABManager", "" + result.getMessage());

                Logger.debug("STORE_IAB", "purchaseItem setup : " + result.isSuccess());

                if (result.isSuccess()) {
                    Logger.info("IABManager", "Setup successful. start purchase item.");
                    // launchPurchaseFlow posts its own Runnable, so the store flow starts on the
                    // handler thread.
                    launchPurchaseFlow(activity, sku, requestCode);
                } else {
                    // handle error
                    Logger.info("IABManager", "Setup failure. start retry.");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showRetryDialog(activity, sku, requestCode);
                        }
                    });
                }
            }
        });
    }

    /**
     * Told once per query attempt whether setup and the inventory query both succeeded.
     */
    public interface InitListener {
        void onInitFinished(boolean success);
    }

    /**
     * Notified about purchase outcomes and inventory queries from every flow.
     */
    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean success);

        /**
         * Receives the purchased flag computed in queryListener for the remove-ads SKU.
         */
        void onInventoryQueried(boolean purchase);
    }

    /**
     * 2.启动购买流程
     */
    protected void launchPurchaseFlow(final Activity activity, final String sku, final int requestCode) {
        // The launch itself is posted; an exception while launching shows the retry dialog instead
        // of notifying listeners.
        Logger.info("IABManager", "Launching purchase flow for item.");

        handler.post(new Runnable() {
            @Override
            public void run() {
                // helper is null if dispose ran between posting and running, for example after the
                // retry dialog was closed.
                if (helper == null) {
                    return;
                }
                try {
                    helper.launchPurchaseFlow(activity, sku, requestCode,
                            new IabHelper.OnIabPurchaseFinishedListener() {
                                /**
                                 * 3.购买结果回调
                                 */
                                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                    Logger.info("IABManager", result.getMessage() + "");

                                    // After dispose the callback is ignored entirely, and no
                                    // listener is notified.
                                    if (helper == null) {
                                        return;
                                    }

                                    // Three outcomes follow: a failure with response 7 is handled
                                    // like a success and returns early after its own
                                    // notifications; a success; any other failure, which shows the
                                    // retry dialog. Only the last two reach the notifications at
                                    // the end.
                                    Logger.debug("STORE_IAB", "onIabPurchaseFinished result : " + result.isSuccess());

                                    /**
                                     * 失败
                                     */
                                    if (result.isFailure() && result.getResponse() == 7) {
                                        if (ADS_SKU_ID.equals(sku)) {
                                            PurchasePrefs.setRemoveAdsPurchased(context, true);
                                        }

                                        dispose();

                                        // When the callback carries no purchase, one is taken from
                                        // inventory, or built when only product details exist;
                                        // example: a SKU with details but no cached purchase
                                        // becomes an inapp Purchase in state 0.
                                        if (purchase == null) {
                                            purchase = inventory.getPurchase(sku);
                                            if (purchase == null) {
                                                ProductDetails skuDetail = inventory.getProductDetails(sku);
                                                if (skuDetail != null) {
                                                    purchase = new Purchase();
                                                    purchase.itemType = "inapp";
                                                    purchase.sku = sku;
                                                    purchase.purchaseState = 0;
                                                }
                                            }
                                        }
                                        if (purchase != null) {
                                            Logger.info("IABManager", "Purchased item state:" + purchase.getPurchaseState());
                                            // Moves the purchase from inventory to
                                            // purchaseInventory so shouldShowAds and later lookups
                                            // see it as owned.
                                            purchaseInventory.addPurchase(purchase);
                                            if (inventory.hasPurchase(purchase.getSku())) {
                                                inventory.removePurchase(purchase.getSku());
                                            }
                                            if (ADS_SKU_ID.equals(sku)) {
                                                PurchasePrefs.setRemoveAdsPurchased(context, true);
                                            }
                                        }

                                        if (purchaseListener != null) {
                                            // Listeners are told success even though the result
                                            // was a failure.
                                            purchaseListener.onPurchaseFinished(sku, true);
                                        }

                                        if (purchaseListeners != null) {
                                            for (PurchaseListener listener : purchaseListeners) {
                                                if (listener != null) {
                                                    listener.onPurchaseFinished(sku, true);
                                                }
                                            }
                                        }

                                        // Shown after every listener has been notified.
                                        showAlreadyPurchasedDialog(activity);
                                        return;
                                    }
                                    /**
                                     * 购买成功
                                     */
                                    else if (result.isSuccess()) {
                                        // A success with a null purchase leaves both caches and
                                        // PurchasePrefs unchanged, but listeners still hear
                                        // success.
                                        Logger.info("IABManager", "Purchase success");

                                        if (purchase != null) {
                                            Logger.info("IABManager", "Purchased item state:" + purchase.getPurchaseState());
                                            purchaseInventory.addPurchase(purchase);
                                            if (inventory.hasPurchase(purchase.getSku())) {
                                                inventory.removePurchase(purchase.getSku());
                                            }
                                            if (ADS_SKU_ID.equals(sku)) {
                                                PurchasePrefs.setRemoveAdsPurchased(context, true);
                                            }
                                        }

                                        // The helper is dropped only after the caches are updated.
                                        dispose();

                                    }
                                    /**
                                     * 购买失败
                                     */
                                    else {
                                        // On this path the helper stays connected; the retry
                                        // dialog either disposes it or starts a new purchaseItem,
                                        // which disposes it first.
                                        Logger.info("IABManager", "Purchase failure.");
                                        Logger.info("IABManager", "Error purchasing: " + result);
                                        // handle error

                                        showRetryDialog(activity, sku, requestCode);
                                    }
                                    // Receives true only on the success path; the early-return
                                    // path notified its listeners above.
                                    if (purchaseListener != null) {
                                        purchaseListener.onPurchaseFinished(sku, result.isSuccess());
                                    }
                                    if (purchaseListeners != null) {
                                        for (PurchaseListener listener : purchaseListeners) {
                                            if (listener != null) {
                                                listener.onPurchaseFinished(sku, result.isSuccess());
                                            }
                                        }
                                    }
                                }
                            }, "");
                } catch (Exception e) {
                    // A launch exception leaves the listeners un-notified; only the retry dialog
                    // responds.
                    e.printStackTrace();
                    Logger.info("IABManager", "Purchase failure.");
                    Logger.debug("STORE_IAB", "doPurchaseItem e : " + e.getLocalizedMessage());
                    // handle error

                    showRetryDialog(activity, sku, requestCode);
                }
            }
        });
    }

    /**
     * 启动重试
     */
    public void showRetryDialog(final Activity activity, final String sku, final int requestCode) {
        // Any BadTokenException, thrown when the Activity's window can no longer host a dialog, is
        // caught and the dialog is skipped.
        try {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.show_retry_buy_item);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
              final Button retryBtn = (Button) dialog.findViewById(R.id.no_btn); //关闭按钮
              final  Button finishBtn = (Button)dialog.findViewById(R.id.yes_btn); //重试按钮
            MediaUtils.toUpperCaseText(retryBtn, activity);
            MediaUtils.toUpperCaseText(finishBtn, activity);
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closing releases the helper left connected by the failed flow.
                    dispose();
                }
            });
            finishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // A retry restarts from setup with a new helper rather than reusing the old
                    // connection.
                    purchaseItem(activity, sku, requestCode);
                }
            });
        }catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Both buttons only dismiss; any exception while building or showing the dialog is caught and
     * printed.
     */
    private void showAlreadyPurchasedDialog(Activity activity) {
        try {
            new AlertDialog.Builder(activity).setTitle(com.jalralin.instashot.R.string.message)
                    .setMessage(com.jalralin.instashot.R.string.have_purchased)
                    .setPositiveButton(com.jalralin.instashot.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(com.jalralin.instashot.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when helper is already null; clearing the field makes pending runnables and
     * purchase callbacks return early.
     */
    protected void dispose() {
        try {
            if (helper != null) {
                helper.dispose();
                helper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
