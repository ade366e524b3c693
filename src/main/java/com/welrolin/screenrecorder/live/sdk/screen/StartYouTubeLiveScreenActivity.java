/*
 * Runs the page where a signed-in user sets a title, a description and a privacy level, then
 * starts a YouTube live stream of the screen. The account header comes from saved preferences, or
 * from a channel lookup on a helper when the name or picture is missing. A start tap passes gates
 * on userState, the network, an already running stream and a one-time guide. StartLiveTask then
 * builds a BroadcastConfig from the form and asks YouTubeLiveService to start it, retrying with
 * another frame rate or resolution when YouTube rejects the current one. EventBus ProgressInfo
 * events toggle the loading overlay, and a failed task writes its error onto the page.
 */
package com.welrolin.screenrecorder.live.sdk.screen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.ChannelSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.activities.LiveSelectPlatformActivity;
import com.welrolin.screenrecorder.activities.QuickRecordGuideActivity;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.ApiAsyncHelper;
import com.welrolin.screenrecorder.live.services.LiveScreenRecordService;
import com.welrolin.screenrecorder.live.widget.NewUserGuideDialog;
import com.welrolin.screenrecorder.live.widget.NiceImageView;
import com.welrolin.screenrecorder.live.widget.OptionPickerDialog;
import com.welrolin.screenrecorder.live.widget.QuotaLimitDialog;
import com.welrolin.screenrecorder.live.youtube.activity.LiveHelpYouTubeActivity;
import com.welrolin.screenrecorder.live.youtube.activity.LoginToYouTubeActivity;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.screenrecorder.widget.ActivityStack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ProgressInfo;
import unnamed.NetworkUtils;
import unnamed.YouTubeLiveService;
import unnamed.BroadcastConfig;
import unnamed.LiveStartListener;
import unnamed.AppSettings;
import unnamed.Analytics;

public class StartYouTubeLiveScreenActivity extends LiveBaseActivity implements View.OnClickListener {

    private TextView connectResultTv;
    private TextView startTv;
    private TextView loadingTv;
    private TextView inputCountTv;
    private TextView accessDescriptionTv;
    private TextView accessTypeTv;

    private ScrollView scrollView;

    private EditText titleEt;
    private EditText descriptionEt;

    private TextView userNameTv;
    private TextView userGmailTv;
    private NiceImageView userProfileIv;

    private View settingsIv;
    private View helpIv;
    private View floatingBar;

    private View closeIv;

    private TextView helpTv;
    private TextView policyTv;
    private TextView termServiceTv;

    private View liveToCard;
    private View moreRl;

    private View currentSelectRl;
    private TextView currentAccessTypeTv;
    private TextView currentAccessDescriptionTv;

    private View accessPublicRl;
    private View publicMoreIv;
    private View accessPrivateRl;
    private View privateMoreIv;
    private View accessFreeRl;
    private View freeMoreIv;

    private ViewGroup accessContainer;
    private LinearLayout loadingContainer;
    private View helpInfoTv;

    /**
     * Task of the current start attempt. startLive sets it, handleCaptureDenied cancels and drops
     * it, and the task's own end callbacks null it through clearStartTask.
     */
    private AsyncTask<Void, Void, List<String>> startTask;


    /**
     * Built in onReadArguments from the app name. buildBroadcast sends these hints as the title
     * and description when the user left a field blank.
     */
    private String titleHint;
    private String descriptionHint;

    /**
     * Account values cached in preferences. userState comes from the "UserState" extra and is only
     * ever compared against three fixed strings.
     */
    private String userName;
    private String accountName;
    private String profileThumbnail;
    private String userState;

    /**
     * Form text kept only across a configuration change: saveInputs fills these before the layout
     * is replaced, and restoreViews writes them back.
     */
    private String titleText;
    private String descriptionText;
    /**
     * Privacy status passed to the broadcast. setAccessType keeps it as "public", "private" or
     * "unlisted", matching the selected row.
     */
    private String accessType = "public";
    /**
     * Whether the summary card or the option picker was showing, so restoreViews can bring back
     * the same one after the layout is rebuilt.
     */
    private boolean liveToCardShown = true;
    /**
     * View id of the last chosen privacy row. restoreViews replays it through setAccessType with
     * init true.
     */
    private int selectedAccessId = R.id.access_public_rl;

    /**
     * Last config from buildBroadcast. The retry logic in StartLiveTask reads and changes this
     * same object before starting again.
     */
    private BroadcastConfig liveBroadcast;
    /**
     * Updated only after a tap passes the userState gates, so blocked taps never open a new
     * debounce window.
     */
    private long lastClickTime;
    private NewUserGuideDialog userGuideDialog;

    private QuotaLimitDialog quotaLimitDialog;
    /**
     * Decides whether closing the quota dialog finishes the activity. Only the else branch in
     * showQuotaDialog ever changes it.
     */
    private boolean finishOnQuotaDismiss;

    /**
     * Also logs the LoginSuccess event. No userState extra is set here, so none of the three
     * userState checks match on this entry path.
     */
    public static void start(Context context, String fromPage) {
        Analytics.trackEvent("YouTubeLive", "LoginSuccess");
        Intent intent = new Intent(context, StartYouTubeLiveScreenActivity.class);
        intent.putExtra("FromPage", fromPage);
        // Starting an activity from a context that is not an Activity throws unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivitySafely(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Same launch as the other overload, but it carries userState, which onReadArguments reads to
     * pick the guide, quota or verify branch.
     */
    public static void start(Context context, String userState, String fromPage) {
        Intent intent = new Intent(context, StartYouTubeLiveScreenActivity.class);
        intent.putExtra("UserState", userState);
        intent.putExtra("FromPage", fromPage);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivitySafely(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.initStatusBar(this);
        DisplayUtils.setStatusBarColor(this, getResources().getColor(R.color.color_white));

        // Stretches the window to fill the screen in both directions.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // With userState set, one of three blocking messages is shown at once: the live-setup
        // guide, the quota dialog or the waiting-for-verification toast. The order here checks
        // quota before verification, while startLive checks verification first.
        if (isLiveNotEnabled()) {
            initLiveType();
            return;
        }
        if (isQuotaExceeded()) {
            showQuotaDialog(false);
            return;
        }

        if (isWaitVerifyForNewUser()) {
            ToastUtils.showToastById(R.string.live_function_wait_verify);
            return;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String fromPage = intent.getStringExtra("FromPage");
        if ("FromQuickGuidePage".equals(fromPage)) {
            startLive();
        }
    }

    /**
     * Builds the guide dialog only once and reuses it. Confirm opens the live setup page in an
     * external viewer, and the catch keeps a device with no handler for ACTION_VIEW from crashing.
     * The isShowing check stops repeated taps from calling show again on a visible dialog.
     */
    private void initLiveType() {
        if (userGuideDialog == null) {
            userGuideDialog = new NewUserGuideDialog(this);
            userGuideDialog.setOnActionListener(new NewUserGuideDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    try {
                        Uri uri = Uri.parse("https://www.youtube.com/live_dashboard_splash");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        if (!userGuideDialog.isShowing()) {
            userGuideDialog.show();
        }
    }

    /**
     * True only when both the app's automatic bitrate flag and the settings getFirst flag are set.
     * startLive treats this as a stream already running and refuses a second start.
     */
    private boolean isLiveStarted() {
        boolean settingsFlag = ScreenRecorderApp.getInstance().getSettings().getFirst();
        return ScreenRecorderApp.getInstance().isBitrateAuto() && settingsFlag;
    }

    /**
     * Runs the gates in order: live not enabled, waiting for verification, quota, no network,
     * already running, and no credential. The credential case returns without any message. When
     * every gate passes, a new StartLiveTask runs, and its reference is kept so
     * handleCaptureDenied can cancel it.
     */
    private void startLive() {
        if (isLiveNotEnabled()) {
            initLiveType();
            return;
        }

        if (isWaitVerifyForNewUser()) {
            ToastUtils.showToastById(R.string.live_function_wait_verify);
            return;
        }

        if (isQuotaExceeded()) {
            showQuotaDialog(false);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(ScreenRecorderApp.getAppContext())) {
            ToastUtils.showToastById(R.string.no_network_connection);
            return;
        }

        if (isLiveStarted()) {
            ToastUtils.showToastById(R.string.live_start_now);
            return;
        }

        GoogleAccountCredential credential = LoginToYouTubeActivity.credential;
        if (credential == null) {
            return;
        }
        startTask = new StartLiveTask(this);
        startTask.execute();
    }

    private void loadAccountInfo() {
        // Reads the cached name, account and picture first. Without a credential the method
        // returns early, so the name and email views keep whatever they showed before.
        SharedPreferences sharedPreferences = PrefsUtils.getPreferences(this);
        userName = sharedPreferences.getString("userNameYouTube", "");
        accountName = sharedPreferences.getString("accountNameYouTube", "");
        profileThumbnail = sharedPreferences.getString("profileThumbnailYouTube", "");
        GoogleAccountCredential credential = LoginToYouTubeActivity.credential;
        if (credential == null) {
            return;
        }
        credential.getSelectedAccount();

        // A missing name or picture triggers a network lookup: loadChannelList runs through
        // ApiAsyncHelper and its response goes to applyChannel. Otherwise the cached picture URL
        // is loaded as a bitmap directly.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(profileThumbnail)) {
            new ApiAsyncHelper(ScreenRecorderApp.getInstance()).execute(this::loadChannelList, this::applyChannel);
        } else {
            Glide.with(this).load(profileThumbnail).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideTransition) {
                    // The bitmap can arrive after the user left the page. Skipping it then avoids
                    // writing into a view of a finishing activity.
                    if (isFinishing()) {
                        return;
                    }
                    userProfileIv.setImageBitmap(bitmap);
                }
            });
        }
        // Set right away from the cache. They may be empty until applyChannel fills in the channel
        // title.
        userNameTv.setText(userName);
        userGmailTv.setText(accountName);
    }

    /**
     * Fetches the channel list with the shared credential. Only a UserRecoverableAuthIOException
     * causes an action: its consent intent opens with request 10011, and onActivityResult answers
     * that by reloading the account or finishing. Other errors are ignored here, and a null
     * response is handled by applyChannel.
     */
    private ChannelListResponse loadChannelList() {
        YouTubeLiveService youTubeLiveService = YouTubeLiveService.init(LoginToYouTubeActivity.credential);
        return youTubeLiveService.fetchChannel(new ApiAsyncHelper.ResultListener() {
            @Override
            public void onResult(boolean result) {

            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) throwable).getIntent(), 10011);
                }
            }
        });
    }

    /**
     * Uses only the first channel. The picture is the high thumbnail, or the default one when high
     * is absent. Nothing is saved unless both the title and the picture URL are non-empty. Only
     * the thumbnail URL and the channel id go to preferences; the title is kept in the userName
     * field.
     */
    private void applyChannel(ChannelListResponse response) {
        if (response == null) {
            return;
        }
        List<Channel> items = response.getItems();
        if (items == null || items.isEmpty()) {
            return;
        }

        Channel channel = items.get(0);
        String channelId = channel.getId();
        ChannelSnippet snippet = channel.getSnippet();
        userName = snippet.getTitle();
        ThumbnailDetails details = snippet.getThumbnails();
        String thumbnailUrl = "";
        if (details != null) {
            Thumbnail thumbnail = details.getHigh();
            if (thumbnail == null) {
                thumbnail = details.getDefault();
            }
            thumbnailUrl = thumbnail.getUrl();
        }

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(thumbnailUrl)) {
            return;
        }

        SharedPreferences.Editor editor = PrefsUtils.getPreferences(this).edit();
        editor.putString("profileThumbnailYouTube", thumbnailUrl);

        if (!TextUtils.isEmpty(channelId)) {
            editor.putString("ChannelIdYouTube", channelId);
        }
        editor.apply();

        profileThumbnail = thumbnailUrl;
        userNameTv.setText(userName);
        // Glide rejects loads for a destroyed activity. The isFinishing check and the catch keep a
        // late response from crashing the page.
        if (isFinishing()) {
            return;
        }
        try {
            Glide.with(this).load(thumbnailUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideTransition) {
                    if (isFinishing()) {
                        return;
                    }
                    userProfileIv.setImageBitmap(bitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These three checks compare userState with fixed strings. A null userState makes all three
     * false, so no gate blocks.
     */
    private boolean isQuotaExceeded() {
        return "QuotaExceeded".equals(userState);
    }

    private boolean isLiveNotEnabled() {
        return "NotEnableLive".equals(userState);
    }

    private boolean isWaitVerifyForNewUser() {
        return "WaitVerifyForNewUser".equals(userState);
    }

    @Override
    void setupViews() {
        // The isRegistered guard matters because EventBus throws when the same subscriber
        // registers twice. The subscription feeds onUpdateConnectState.
        if (!EventBus.getDefault().isRegistered(StartYouTubeLiveScreenActivity.this)) {
            EventBus.getDefault().register(StartYouTubeLiveScreenActivity.this);
        }
        loadAccountInfo();
    }

    @Override
    void onReadArguments(@Nullable Bundle savedInstanceState) {
        // Binds every view and listener. onConfigurationChanged calls this again after
        // setContentView, so each reference must be looked up anew in the new layout.
        settingsIv = findViewById(R.id.settings_iv);
        helpIv = findViewById(R.id.help_iv);
        closeIv = findViewById(R.id.close_iv);
        moreRl = findViewById(R.id.more_rl);
        connectResultTv = findViewById(R.id.connect_result_tv);
        startTv = findViewById(R.id.start_tv);
        userNameTv = findViewById(R.id.userName_tv);
        userGmailTv = findViewById(R.id.userGmail_tv);
        userProfileIv = findViewById(R.id.user_profile_iv);

        helpInfoTv = findViewById(R.id.help_info_tv);
        helpTv = findViewById(R.id.help_tv);
        policyTv = findViewById(R.id.policy_tv);
        termServiceTv = findViewById(R.id.term_service_tv);
        floatingBar = findViewById(R.id.floating_bar);
        inputCountTv = findViewById(R.id.input_count_tv);
        titleEt = findViewById(R.id.title_et);
        descriptionEt = findViewById(R.id.description_et);
        scrollView = findViewById(R.id.scrollView);
        liveToCard = findViewById(R.id.live_to_card);
        accessTypeTv = findViewById(R.id.access_type_tv);
        accessDescriptionTv = findViewById(R.id.access_description_tv);
        accessContainer = findViewById(R.id.youtube_live_access_container);

        // The privacy rows are looked up inside the access container rather than the whole window.
        currentSelectRl = accessContainer.findViewById(R.id.current_select_rl);
        currentAccessTypeTv = accessContainer.findViewById(R.id.current_access_type_tv);
        currentAccessDescriptionTv = accessContainer.findViewById(R.id.current_access_description_tv);
        accessPublicRl = accessContainer.findViewById(R.id.access_public_rl);
        publicMoreIv = accessContainer.findViewById(R.id.public_more_iv);
        accessPrivateRl = accessContainer.findViewById(R.id.access_private_rl);
        privateMoreIv = accessContainer.findViewById(R.id.private_more_iv);
        accessFreeRl = accessContainer.findViewById(R.id.access_free_rl);
        freeMoreIv = accessContainer.findViewById(R.id.free_more_iv);
        loadingContainer = findViewById(R.id.loading_container);
        loadingTv = loadingContainer.findViewById(R.id.loading_tv);

        settingsIv.setOnClickListener(this);
        helpIv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        moreRl.setOnClickListener(this);
        currentSelectRl.setOnClickListener(this);
        accessPublicRl.setOnClickListener(this);
        accessPrivateRl.setOnClickListener(this);
        accessFreeRl.setOnClickListener(this);
        startTv.setOnClickListener(this);
        helpInfoTv.setOnClickListener(this);
        helpTv.setOnClickListener(this);
        policyTv.setOnClickListener(this);
        termServiceTv.setOnClickListener(this);
        loadingContainer.setOnClickListener(this);
        // findViewById returns null when the current layout has no such id, so the floating bar is
        // optional.
        if (floatingBar != null) {
            floatingBar.setOnClickListener(this);
        }

        // Title is limited to 100 characters
        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: pasting 120 characters gives length 120. setText with the first 100
                // fires this watcher again, which shows a plain "100 / 100". The outer call then
                // resumes and calls setTitleCount(120, true), so the counter ends red at "100 /
                // 100".
                int length = s.toString().length();
                if (length > 100) {
                    titleEt.setText(s.toString().substring(0, 100));
                    titleEt.setSelection(100);
                    setTitleCount(length, true);
                } else {
                    setTitleCount(length, false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // userState is read here, from the launching intent.
        userState = getIntent().getStringExtra("UserState");

        // The description hint also embeds a store listing link. Both hints are only fallbacks for
        // empty fields.
        titleHint = getString(R.string.live_hint_title, getString(R.string.app_name));
        descriptionHint = getString(R.string.live_hint_description, getString(R.string.app_name), getString(R.string.app_name), "https://play.google.com/store/apps/details?id=screenrecorder");

        titleEt.setHint(titleHint);
        loadingTv.setText(getString(R.string.connect_to_platform, getString(R.string.youtube)));

        connectResultTv.setText("");

        SharedPreferences mPrefsUtils = PrefsUtils.getPreferences(this);
        // The help link shows until a stream has once reached onStreamReady, which stores
        // HaveYouTubeLivedSuccessBefore as true.
        boolean haveLivedSuccessBefore = mPrefsUtils.getBoolean("HaveYouTubeLivedSuccessBefore", false);
        if (haveLivedSuccessBefore) {
            helpInfoTv.setVisibility(View.GONE);
        } else {
            helpInfoTv.setVisibility(View.VISIBLE);
            setHelpUnderline();
        }

        setLinkUnderline();
    }

    /**
     * With toast true the count argument is ignored. The text is fixed at the limit, and the first
     * three characters are painted red.
     */
    private void setTitleCount(int count, boolean toast) {
        if (toast) {
            String titleStr = "100 / 100";
            SpannableString spannableString = new SpannableString(titleStr);
            ForegroundColorSpan redText = new ForegroundColorSpan(Color.parseColor("#FF2424"));
            // The span covers indices 0 to 3, the "100" before the slash.
            spannableString.setSpan(redText, 0, "100".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            inputCountTv.setHighlightColor(Color.parseColor("#ffffffff"));
            inputCountTv.setText(spannableString);
        } else {
            inputCountTv.setText(count + " / 100");
        }
    }

    private void setLinkUnderline() {
        // setFlags replaces every paint flag with the underline alone. That is why antialiasing is
        // switched back on right after each call.
        policyTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        policyTv.getPaint().setAntiAlias(true);

        termServiceTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termServiceTv.getPaint().setAntiAlias(true);
    }

    /**
     * Also called from StartLiveTask.onCancelled, so the help link appears after any failed start
     * even for users who had hidden it.
     */
    private void setHelpUnderline() {
        helpTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpTv.getPaint().setAntiAlias(true);
        helpTv.setVisibility(View.VISIBLE);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The activity handles this change itself instead of being recreated. saveInputs must run
        // before setContentView, because it reads the old EditTexts that the new layout replaces.
        // The quota dialog is then rebuilt against the new window.
        super.onConfigurationChanged(newConfig);
        saveInputs();
        setContentView(R.layout.activity_start_you_tube_live_screen);
        onReadArguments(null);
        restoreViews();

        showQuotaDialog(true);
    }

    private void showQuotaDialog(boolean orientationChanged) {
        // With orientationChanged true, any existing dialog is dropped. The code below then builds
        // and shows a fresh one. If no dialog was ever created, nothing is shown.
        if (orientationChanged) {
            if (quotaLimitDialog == null || isFinishing()) {
                return;
            }

            if (quotaLimitDialog.isShowing()) {
                quotaLimitDialog.setOnActionListener(null);
                quotaLimitDialog.dismiss();
                quotaLimitDialog = null;
            } else {
                quotaLimitDialog = null;
            }
        }

        if (isFinishing()) {
            return;
        }

        // A freshly built dialog leaves finishOnQuotaDismiss unchanged. Example: the first call
        // from onCreate creates the dialog with the flag false, so closing it keeps the page. A
        // later startLive call reuses that dialog, sets the flag true, and closing it then
        // finishes the activity.
        if (quotaLimitDialog == null) {
            quotaLimitDialog = new QuotaLimitDialog(this);
            quotaLimitDialog.setOnActionListener(new QuotaLimitDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    if (!finishOnQuotaDismiss) {
                        return;
                    }
                    finish();
                }

                @Override
                public void onCancel() {
                    if (!finishOnQuotaDismiss) {
                        return;
                    }
                    finish();
                }
            });
        } else {
            finishOnQuotaDismiss = !orientationChanged;
        }
        // Showing can fail when the window is going away, so the exception is caught instead of
        // crashing.
        try {
            if (!quotaLimitDialog.isShowing()) {
                quotaLimitDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveInputs() {
        titleText = titleEt.getText().toString();
        descriptionText = descriptionEt.getText().toString();
    }

    private void restoreViews() {
        // An empty picture URL means the account was never fully loaded, so the full load path
        // runs again. Otherwise Glide loads straight into the image view.
        if (TextUtils.isEmpty(profileThumbnail)) {
            loadAccountInfo();
        } else {
            Glide.with(this).load(profileThumbnail).into(userProfileIv);
            userNameTv.setText(userName);
            userGmailTv.setText(accountName);
        }

        if (TextUtils.isEmpty(titleText)) {
            titleEt.setHint(titleHint);
        } else {
            titleEt.setText(titleText);
        }

        if (TextUtils.isEmpty(descriptionText)) {
            // The description restores to the plain description string as a hint, not
            // descriptionHint. descriptionHint is still what buildBroadcast sends for an empty
            // field.
            descriptionEt.setHint(getString(R.string.description));
        } else {
            descriptionEt.setText(descriptionText);
        }

        // init true re-applies the selected row without forcing the summary card, which keeps the
        // card or picker state that was just restored.
        setLiveToCardVisible(liveToCardShown);
        setAccessType(selectedAccessId, true);

        // A showing guide dialog belongs to the old layout, so it is dismissed and rebuilt through
        // initLiveType. A hidden one is simply dropped so the next call builds a new one.
        if (userGuideDialog != null && userGuideDialog.isShowing()) {
            userGuideDialog.dismiss();
            userGuideDialog = null;
            initLiveType();
        } else {
            userGuideDialog = null;
        }
    }

    @Override
    Class getLiveTargetClass() {
        return StartYouTubeLiveScreenActivity.class;
    }

    /**
     * Delivered on the main thread, so it may change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateConnectState(ProgressInfo progressInfo) {
        updateConnectState(false, progressInfo);
    }

    private void updateConnectState(boolean start, ProgressInfo progressInfo) {
        // The start flag or a count of 1 shows the overlay; any other count hides it. The
        // short-circuit lets onPreExecute pass a null ProgressInfo with start true. Example:
        // ProgressInfo(3, false) takes the hide branch. The guideShown app flag mirrors the
        // overlay's visibility.
        if (start || progressInfo.getCount() == 1) {
            loadingContainer.setVisibility(View.VISIBLE);
            ScreenRecorderApp.getInstance().setGuideShown(true);
        } else {
            loadingContainer.setVisibility(View.GONE);
            ScreenRecorderApp.getInstance().setGuideShown(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackPageView("YouTubeLive");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.access_free_rl:
                setAccessType(R.id.access_free_rl, false);
                break;
            case R.id.access_private_rl:
                setAccessType(R.id.access_private_rl, false);
                break;
            case R.id.access_public_rl:
                setAccessType(R.id.access_public_rl, false);
                break;
            // Finishes this page, and reopens the platform picker only when it is still on the
            // activity stack.
            case R.id.close_iv: {
                finish();
                if (ActivityStack.getInstance().hasActivity(LiveSelectPlatformActivity.class)) {
                    LiveSelectPlatformActivity.startPlain(this);
                }

                break;
            }
            case R.id.current_select_rl:
                setLiveToCardVisible(true);
                break;
            case R.id.floating_bar:
                // Scrolls down by up to one view height. ScrollView clamps the target to its
                // scroll range.
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, scrollView.getHeight());
                }
                break;
            case R.id.help_info_tv:
            case R.id.help_iv:
            case R.id.help_tv: {
                LiveHelpYouTubeActivity.start(this);
                break;
            }
            case R.id.more_rl:
                setLiveToCardVisible(false);
                break;
            case R.id.policy_tv:
                LiveWebViewActivity.startWithTitle(this, "https://policies.google.com/privacy", getString(R.string.policy));
                break;
            case R.id.settings_iv: {
                LiveSettingsActivity.start(this, accountName);
                break;
            }
            case R.id.start_tv: {
                onStartClick();
                break;
            }

            case R.id.term_service_tv:
                LiveWebViewActivity.startWithTitle(this, "https://www.youtube.com/t/terms", getString(R.string.terms_service));
                break;

            default:
                break;
        }
    }

    /**
     * Example: a tap at 1000 ms passes and sets lastClickTime to 1000. A tap at 1400 is ignored
     * (400 ≤ 500) and leaves lastClickTime at 1000. A tap at 1501 passes (501). Gated taps return
     * before lastClickTime is updated.
     */
    private void onStartClick() {
        long clickTime = System.currentTimeMillis();
        // Ignore repeated taps within 500 ms
        if ((clickTime - lastClickTime) <= 500) {
            return;
        }

        if (isLiveNotEnabled()) {
            initLiveType();
            return;
        }

        if (isWaitVerifyForNewUser()) {
            ToastUtils.showToastById(R.string.live_function_wait_verify);
            return;
        }

        if (isQuotaExceeded()) {
            showQuotaDialog(false);
            return;
        }

        AppSettings settings = AppSettings.getInstance();
        settings.setStartClicked(true);

        lastClickTime = clickTime;

        // Clears an earlier error text and returns to the summary card before a new attempt.
        connectResultTv.setText("");
        setLiveToCardVisible(true);

        // The first time through, the floating view is recycled and the guide page opens instead.
        // onNewIntent resumes startLive when the guide comes back with FromQuickGuidePage.
        if (PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getBoolean("HaveShowQuickRecordGuide", false)) {
            startLive();
        } else {
            FloatingService.startAction(this, "ACTION_RECYCLE_FLOAT_VIEW");
            QuickRecordGuideActivity.start(this, 4);
        }
    }

    /**
     * Stores the id first, then updates both the summary card and the picker so they agree. The
     * ring drawables mark the chosen row. An unknown id still gets stored but changes neither the
     * texts nor accessType. A user pick (init false) closes the picker by showing the card again.
     */
    private void setAccessType(int accessTypeId, boolean init) {
        this.selectedAccessId = accessTypeId;
        if (accessTypeId == R.id.access_public_rl) {
            accessTypeTv.setText(R.string.access_to_public);
            accessDescriptionTv.setText(R.string.access_to_public_desc);

            currentAccessTypeTv.setText(R.string.access_to_public);
            currentAccessDescriptionTv.setText(R.string.access_to_public_desc);

            publicMoreIv.setBackgroundResource(R.drawable.shape_circle_ring_selected);
            privateMoreIv.setBackgroundResource(R.drawable.shape_circle_ring_unselected);
            freeMoreIv.setBackgroundResource(R.drawable.shape_circle_ring_unselected);

            accessType = "public";
        } else if (accessTypeId == R.id.access_private_rl) {
            accessTypeTv.setText(R.string.access_to_private);
            accessDescriptionTv.setText(R.string.access_to_private_desc);

            currentAccessTypeTv.setText(R.string.access_to_private);
            currentAccessDescriptionTv.setText(R.string.access_to_private_desc);

            publicMoreIv.setBackgroundResource(R.drawable.shape_circle_ring_unselected);
            privateMoreIv.setBackgroundResource(R.drawable.shape_circle_ring_selected);
            freeMoreIv.setBackgroundResource(R.drawable.shape_circle_ring_unselected);

            accessType = "private";
        } else if (accessTypeId == R.id.access_free_rl) {
            accessTypeTv.setText(R.string.access_to_free_link);
            accessDescriptionTv.setText(R.string.access_to_free_link_desc);

            currentAccessTypeTv.setText(R.string.access_to_free_link);
            currentAccessDescriptionTv.setText(R.string.access_to_free_link_desc);

            publicMoreIv.setBackgroundResource(R.drawable.shape_circle_ring_unselected);
            privateMoreIv.setBackgroundResource(R.drawable.shape_circle_ring_unselected);
            freeMoreIv.setBackgroundResource(R.drawable.shape_circle_ring_selected);

            accessType = "unlisted";
        }
        if (!init) {
            setLiveToCardVisible(true);
        }
    }

    /**
     * The card and the picker exclude each other. The card becomes INVISIBLE, keeping its layout
     * space, while the picker container is fully GONE. Nothing changes once the activity is
     * finishing.
     */
    private void setLiveToCardVisible(boolean show) {
        if (isFinishing()) {
            return;
        }
        liveToCardShown = show;
        if (show) {
            liveToCard.setVisibility(View.VISIBLE);
            accessContainer.setVisibility(View.GONE);
        } else {
            liveToCard.setVisibility(View.INVISIBLE);
            accessContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handleCaptureDenied() {
        super.handleCaptureDenied();
        // Both branches hide the overlay explicitly. AsyncTask.cancel on a task that already ended
        // does not call onCancelled.
        if (startTask != null) {
            startTask.cancel(true);
            startTask = null;
            updateConnectState(false, new ProgressInfo(3, false));
        } else {
            updateConnectState(false, new ProgressInfo(3, false));
        }
    }

    /**
     * Drops the reference without cancelling. It is called when the task ends, or when a retry
     * finds the activity finishing.
     */
    private void clearStartTask() {
        if (startTask != null) {
            startTask = null;
        }
    }

    /**
     * Lets the retry logic reach the same config object that doInBackground started with.
     */
    private BroadcastConfig getLiveBroadcast() {
        return liveBroadcast;
    }

    void showPlayServicesError(int code) {
        final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
        // Shows the Play services error dialog for the status code carried by
        // GooglePlayServicesAvailabilityIOException.
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, code, REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10011 comes from the consent screen in loadChannelList and 1001 from the one in
        // StartLiveTask.onCancelled. Success reloads the account or retries the start; any other
        // result closes the page.
        switch (requestCode) {
            case 10011:
                if (resultCode == RESULT_OK) {
                    loadAccountInfo();
                } else {
                    finish();
                }
                break;
            case 1001:
                if (resultCode == RESULT_OK) {
                    startLive();
                } else {
                    finish();
                }
                break;
        }
    }

    private void scrollToConnectResult() {
        if (isFinishing()) {
            return;
        }
        // Uses the text's on-screen Y coordinate as the scroll target.
        int[] position = new int[2];
        connectResultTv.getLocationOnScreen(position);
        scrollView.smoothScrollTo(0, position[1]);
    }

    /**
     * Static, and holding the activity only weakly, so a running start does not keep a closed page
     * in memory. started is set once the broadcast reports live. lastError collects the failure
     * that onCancelled turns into a message.
     */
    private static class StartLiveTask extends AsyncTask<Void, Void, List<String>> {

        private boolean started;
        private Exception lastError = null;
        private YouTubeLiveService youTubeClient;
        private WeakReference<StartYouTubeLiveScreenActivity> activityRef;

        StartLiveTask(StartYouTubeLiveScreenActivity activity) {
            activityRef = new WeakReference<>(activity);

            // The client is built on the caller's thread from the credential
            // LoginToYouTubeActivity shares.
            GoogleAccountCredential credential = LoginToYouTubeActivity.credential;
            youTubeClient = YouTubeLiveService.init(credential);
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            started = false;
            try {
                if (activityRef == null) {
                    return null;
                }
                StartYouTubeLiveScreenActivity activity = activityRef.get();
                if (activity == null) {
                    return null;
                }
                BroadcastConfig broadcastConfig = activity.buildBroadcast();
                return startBroadcast(broadcastConfig);
            } catch (Exception e) {
                lastError = e;
                cancel(true);
            }
            return null;
        }

        private List<String> startBroadcast(BroadcastConfig broadcastConfig) {
            // The listener carries the outcome. The returned empty list holds no data, and
            // onPostExecute only uses the fact that it finished.
            youTubeClient.startBroadcast(broadcastConfig, new LiveStartListener() {
                @Override
                public void onStreamReady() {
                    super.onStreamReady();
                    // Hands the permission check and capture start off through
                    // ScreenRecorderApp.post. The success flag that hides the help link is also
                    // stored here.
                    ScreenRecorderApp.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            requestRecordAudio(broadcastConfig.getStreamUrl());
                        }
                    });
                    PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).edit().putBoolean("HaveYouTubeLivedSuccessBefore", true).apply();
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    // A retry that took over returns true, so the error is neither recorded nor
                    // used to cancel the task.
                    if (tryRetryWithFallback(e)) {
                        return;
                    }
                    lastError = e;
                    StartLiveTask.this.cancel(true);
                }

                @Override
                public void onBroadcastLive(BroadcastConfig broadcast) {
                    super.onBroadcastLive(broadcast);
                    // Marks the broadcast as live, so onCancelled will not send the recording
                    // service a stop action. A non-empty broadcast id is saved for later use.
                    StartLiveTask.this.started = true;
                    if (activityRef == null || activityRef.get() == null) {
                        return;
                    }

                    if (broadcast != null) {
                        String broadcastId = broadcast.getBroadcastId();
                        if (!TextUtils.isEmpty(broadcastId)) {
                            Context context = activityRef.get();
                            PrefsUtils.getPreferences(context).edit().putString("BroadcastIdYouTube", broadcastId).apply();
                        }
                    }

                    Analytics.trackEvent("YouTubeLive", "StartSuccess");
                }
            });
            return new ArrayList<>();
        }

        /**
         * Returns the reason of the first error entry, or an empty string for any other exception
         * type or missing details.
         */
        private String getErrorReason(Exception e) {
            String reason = "";
            if (e instanceof GoogleJsonResponseException) {
                GoogleJsonError details = ((GoogleJsonResponseException) e).getDetails();
                if (details != null) {
                    List<GoogleJsonError.ErrorInfo> errors = details.getErrors();
                    if (!errors.isEmpty()) {
                        GoogleJsonError.ErrorInfo errorInfo = errors.get(0);
                        if (errorInfo != null) {
                            reason = errorInfo.getReason();
                        }
                    }
                }
            }
            return reason;
        }

        // Retries with the next frame rate or resolution option when YouTube rejects the current one
        private boolean tryRetryWithFallback(Exception e) {
            // Example with frame rate options A, B, C: frameRate A matches at i = 0, so B is
            // chosen; B matches at i = 1, so C is chosen. C, the last option, is never compared
            // because the loop stops at fpsCount - 2, so no fallback happens and false returns.
            // "variable" matches at i = 0 and moves to B.
            String reason = getErrorReason(e);
            BroadcastConfig broadcastConfig = null;
            if ("invalidFrameRate".equals(reason)) {
                if (activityRef != null) {
                    StartYouTubeLiveScreenActivity activity = activityRef.get();
                    if (activity != null) {
                        broadcastConfig = activity.getLiveBroadcast();
                        if (broadcastConfig != null) {
                            String frameRate = broadcastConfig.getFrameRate();
                            boolean canFallback = false;
                            int index = 0;
                            int fpsCount = OptionPickerDialog.getFpsOptions().length;
                            for (int i = 0; i < fpsCount - 1; i++) {
                                if (OptionPickerDialog.getFpsOptions()[i].equalsIgnoreCase(frameRate) || "variable".equals(frameRate)) {
                                    if (i + 1 < fpsCount) {
                                        index = i + 1;
                                        canFallback = true;
                                    }
                                    break;
                                }
                            }
                            if (canFallback) {
                                if (index == 0) {
                                    broadcastConfig.setFrameRate("variable");
                                    broadcastConfig.setResolution("variable");
                                } else {
                                    // The chosen option is stored lowercased. A "variable"
                                    // resolution is replaced with the saved resolution label, so a
                                    // fixed frame rate goes with a fixed size.
                                    broadcastConfig.setFrameRate(OptionPickerDialog.getFpsOptions()[index].toLowerCase(Locale.ENGLISH));
                                    if ("variable".equalsIgnoreCase(broadcastConfig.getResolution())) {
                                        broadcastConfig.setResolution(OptionPickerDialog.getSavedResolutionLabel().toLowerCase(Locale.ENGLISH));
                                    }
                                }
                                // The same config object is started again from inside the error
                                // callback. A finishing activity instead just drops its task
                                // reference.
                                if (activity.isFinishing()) {
                                    activity.clearStartTask();
                                } else {
                                    startBroadcast(broadcastConfig);
                                }
                                return true;
                            }
                        }
                    }
                }
                return false;
            } else if ("invalidResolution".equals(reason)) {
                if (activityRef != null) {
                    StartYouTubeLiveScreenActivity activity = activityRef.get();
                    if (activity != null) {
                        broadcastConfig = activity.getLiveBroadcast();
                        if (broadcastConfig != null) {
                            String resolution = broadcastConfig.getResolution();
                            boolean canFallback = false;
                            int index = 0;
                            int resCount = OptionPickerDialog.getResolutionHeights().length;
                            for (int i = 0; i < resCount - 1; i++) {
                                // Example with heights h0, h1, h2: "h0p" moves to "h1p" and "h1p"
                                // moves to "h2p". "h2p" is never matched. A "variable" resolution
                                // matches at i = 0.
                                if ((OptionPickerDialog.getResolutionHeights()[i] + "p").equalsIgnoreCase(resolution) || "variable".equals(resolution)) {
                                    if (i + 1 < resCount) {
                                        index = i + 1;
                                        canFallback = true;
                                    }
                                    break;
                                }
                            }
                            if (canFallback) {
                                // A "variable" resolution takes the saved height rather than the
                                // next entry. Both resolution branches change a "variable" frame
                                // rate to "30fps".
                                if ("variable".equalsIgnoreCase(resolution)) {
                                    String resolutionVal = OptionPickerDialog.getSavedResolutionHeight() + "p";
                                    broadcastConfig.setFrameRate("30fps");
                                    broadcastConfig.setResolution(resolutionVal);
                                } else {
                                    String resolutionVal = OptionPickerDialog.getResolutionHeights()[index] + "p";
                                    if ("variable".equals(broadcastConfig.getFrameRate())) {
                                        broadcastConfig.setFrameRate("30fps");
                                    }
                                    broadcastConfig.setResolution(resolutionVal);
                                }
                                if (activity.isFinishing()) {
                                    activity.clearStartTask();
                                } else {
                                    startBroadcast(broadcastConfig);
                                }
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
            return false;
        }

        /**
         * Stores the stream URL on the activity's pushAddress before capture. When checkPermission
         * passes, capture starts at once; otherwise permissions are requested first.
         */
        private void requestRecordAudio(String pushAddress) {
            if (activityRef == null) {
                return;
            }
            StartYouTubeLiveScreenActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.pushAddress = pushAddress;
            if (activity.checkPermission(2,
                    Manifest.permission.RECORD_AUDIO, "firstRequestPRecordAudio")) {
                activity.startCaptureFlow();
            } else {
                activity.requestRecordPermissions();
            }
        }

        @Override
        protected void onPreExecute() {
            if (activityRef == null) {
                return;
            }
            StartYouTubeLiveScreenActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Shows the loading overlay before the background work begins.
            activity.updateConnectState(true, null);
        }

        @Override
        protected void onPostExecute(List<String> output) {
            if (activityRef == null) {
                return;
            }

            StartYouTubeLiveScreenActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Only drops the task reference. The overlay stays until an EventBus progress event or
            // a cancel hides it.
            activity.clearStartTask();
        }

        @Override
        protected void onCancelled() {
            if (activityRef == null) {
                return;
            }
            StartYouTubeLiveScreenActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Hides the overlay and, unless the broadcast had gone live, stops the screen
            // recording service.
            activity.updateConnectState(false, new ProgressInfo(3, false));
            if (!started) {
                LiveScreenRecordService.sendAction(activity, "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            }

            String errorHandled = "";
            // Without lastError, as after handleCaptureDenied, only the overlay and service steps
            // above run. Play services and auth errors leave errorHandled empty, so the generic
            // failure tip is shown alongside their dialog or consent screen.
            if (lastError != null) {
                if (lastError instanceof GooglePlayServicesAvailabilityIOException) {
                    Analytics.trackEvent("YouTubeStartError", "GPSUnable");
                    activity.showPlayServicesError(((GooglePlayServicesAvailabilityIOException) lastError).getConnectionStatusCode());
                } else if (lastError instanceof UserRecoverableAuthIOException) {
                    Analytics.trackEvent("YouTubeStartError", "UserAuth");
                    activity.startActivityForResult(((UserRecoverableAuthIOException) lastError).getIntent(), 1001);
                } else if (lastError instanceof GoogleJsonResponseException) {
                    GoogleJsonError details = ((GoogleJsonResponseException) lastError).getDetails();
                    if (details != null) {
                        List<GoogleJsonError.ErrorInfo> errors = details.getErrors();
                        if (!errors.isEmpty()) {
                            GoogleJsonError.ErrorInfo errorInfo = errors.get(0);
                            if (errorInfo != null) {
                                errorHandled = errorInfo.getReason();
                            }
                        }
                        // Falls back to the error message when the first entry has no reason.
                        if (TextUtils.isEmpty(errorHandled)) {
                            errorHandled = details.getMessage();
                        }
                    }
                    Analytics.trackEvent("YouTubeStartError", errorHandled);
                } else {
                    Analytics.trackEvent("YouTubeStartError", "CusTips");
                }

                if (TextUtils.isEmpty(errorHandled)) {
                    activity.connectResultTv.setText(R.string.connect_youtube_failed_tip);
                } else {
                    activity.connectResultTv.setText(errorHandled);
                }
                activity.scrollToConnectResult();
                activity.startTv.setText(R.string.retry);
                activity.setHelpUnderline();
                Analytics.trackEvent("YouTubeLive", "StartError");
                if (!TextUtils.isEmpty(errorHandled)) {
                    // The check runs on the reason or on the message, whichever was kept. A quota
                    // reason opens the quota dialog on top of the error text.
                    if (errorHandled.contains("quotaExceeded") || errorHandled.contains("userRequestsExceedRateLimit")) {
                        activity.showQuotaDialog(false);
                    }
                }
            }

            activity.clearStartTask();
        }
    }

    /**
     * LiveFps 0 follows the device and sends "variable" for both values. 1 gives 60fps and any
     * other value 30fps, each with the saved resolution height. Example: LiveFps 2 with a saved
     * height of 720 gives "720p" and "30fps".
     */
    private BroadcastConfig buildBroadcast() {
        SharedPreferences mPrefsUtils = PrefsUtils.getPreferences(this);

        int FOLLOW_DEVICE = 0;
        int LOW_60FPS = 1;

        String frameRate;
        String resolution;
        int fpsType = mPrefsUtils.getInt("LiveFps", FOLLOW_DEVICE);
        if (fpsType != FOLLOW_DEVICE) {
            int fps = fpsType == LOW_60FPS ? 60 : 30;
            resolution = OptionPickerDialog.getSavedResolutionHeight() + "p";
            frameRate = fps + "fps";
        } else {
            resolution = "variable";
            frameRate = "variable";
        }

        long currentTimeMillis = System.currentTimeMillis();
        // The two times are now and 150,000 ms later. The "public" argument is overwritten below
        // by accessType.
        BroadcastConfig config = new BroadcastConfig(resolution, frameRate, currentTimeMillis, currentTimeMillis + 150 * 1000, "", "", "", "public", 2);
        boolean lOWLatency = mPrefsUtils.getBoolean("LowYouTubeLatency", true);
        config.setLowLatency(lOWLatency);

        // Blank or whitespace-only fields fall back to the hints built in onReadArguments.
        String titleText = titleEt.getText().toString().trim();
        if (TextUtils.isEmpty(titleText)) {
            titleText = titleHint;
        }
        config.setTitle(titleText);

        String descText = descriptionEt.getText().toString().trim();
        if (TextUtils.isEmpty(descText)) {
            descText = descriptionHint;
        }
        config.setDescription(descText);
        config.setPrivacyStatus(accessType);

        // Stored so the retry logic changes this same config before starting again.
        liveBroadcast = config;
        return liveBroadcast;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the guideShown flag that updateConnectState may have left true, so it does not
        // outlive the page. The EventBus registration made in setupViews is undone here.
        ScreenRecorderApp.getInstance().setGuideShown(false);
        EventBus.getDefault().unregister(StartYouTubeLiveScreenActivity.this);
    }

    @Override
    int getLayoutResId() {
        return R.layout.activity_start_you_tube_live_screen;
    }
}
