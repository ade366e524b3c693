/*
 * Signs the user in to a Google account with YouTube scopes, then opens the live-streaming screen.
 * onCreate builds the OAuth2 credential and the Google sign-in client, then calls startLogin,
 * which checks Play Services, network and the selected account. Without an account, resolveAccount
 * restores the saved name or launches sign-in, and onActivityResult routes each request code back
 * into startLogin. With an account, startLogin creates the streaming service and runs LoginTask,
 * which calls createOrUpdateBroadcast off the main thread under a ten-second timer and turns
 * success or the captured exception into a result for StartYouTubeLiveScreenActivity. An EventBus
 * subscription ends the broadcast when a stop event arrives.
 */
package com.welrolin.screenrecorder.live.youtube.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.ExponentialBackOff;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.sdk.screen.StartYouTubeLiveScreenActivity;
import com.welrolin.screenrecorder.live.widget.QuotaLimitDialog;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;
import com.welrolin.videoglitch.application.AppActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import unnamed.Analytics;
import unnamed.BroadcastConfig;
import unnamed.StopLiveEvent;
import unnamed.YouTubeLiveService;

public class LoginToYouTubeActivity extends AppActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Both scopes build the OAuth2 credential in onCreate; the sign-in options request the same
     * two URLs separately as Scope objects.
     */
    public static final String[] SCOPES = {"https://www.googleapis.com/auth/youtube.force-ssl",
            "https://www.googleapis.com/auth/youtube"};
    /**
     * Static and public, so other classes can read it, but it is rebuilt on every onCreate and
     * holds the account that later calls run as.
     */
    public static GoogleAccountCredential credential;
    private YouTubeLiveService streamSession;

    private String tempText = "";
    private TextView resultText;
    private View loadingView;

    /**
     * Counts failed restores of the saved account name across calls to resolveAccount and is only
     * reset once the limit is hit: at 3, the next failure signs out and sets it back to 0.
     */
    private int retryCount;
    private LoginTask loginTask;

    private GoogleSignInClient signInClient;

    private String userName, email;
    private QuotaLimitDialog quotaDialog;
    private BroadcastConfig liveConfig;

    /**
     * Static with a weak reference so a pending task does not keep a closed activity alive.
     * onPreExecute starts the timer, doInBackground runs fetchData, and the outcome lands in
     * either onResult or onCancelled.
     */
    private static class LoginTask extends AsyncTask<Void, Void, List<String>> {
        private WeakReference<LoginToYouTubeActivity> activityRef;
        /**
         * Written on the background thread by fetchData and read on the main thread by onCancelled
         * to choose the failure path.
         */
        private Exception error = null;
        /**
         * Set by the timeout so onCancelled can tell that the screen has already been closed.
         */
        private boolean timedOut = false;

        @Override
        protected List<String> doInBackground(Void... params) {
            return fetchData(params);
        }

        @Override
        protected void onPostExecute(List<String> s) {
            onResult(s);
        }

        LoginTask(LoginToYouTubeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Returns null if the activity is already gone. On any exception it stores the error and
         * cancels itself, so AsyncTask calls onCancelled instead of onPostExecute.
         */
        protected List<String> fetchData(Void... params) {
            try {
                return activityRef.get() != null ?
                        activityRef.get().getStreamSession().createOrUpdateBroadcast(null) : null;
            } catch (Exception e) {
                error = e;
                cancel(true);
            }
            return null;
        }

        private CountDownTimer timeoutTimer;

        private void startTimeout() {
            // Runs for 10 000 ms with 1 000 ms ticks; only onFinish does anything.
            timeoutTimer = new CountDownTimer(10 * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // If the task already finished, the timer expiring is a no-op.
                    if (LoginTask.this.getStatus() == Status.RUNNING) {
                        timedOut = true;
                        // cancel(false) does not interrupt the running network call; onCancelled
                        // still fires later and returns early because timedOut is set.
                        LoginTask.this.cancel(false);
                        LoginToYouTubeActivity activity = activityRef.get();
                        if (activity != null) {
                            ToastUtils.showToastById(R.string.connect_youtube_failed_tip);
                            activity.finish();
                        }
                    }
                }
            };
            timeoutTimer.start();
        }

        @Override
        protected void onPreExecute() {
            startTimeout();
        }

        /**
         * Runs only when the task was not cancelled; the returned list is not read, only the fact
         * that no exception occurred.
         */
        protected void onResult(List<String> result) {
            if (timeoutTimer != null)
                timeoutTimer.cancel();

            // The timer is cancelled first so it cannot close the screen after the live screen has
            // opened.
            LoginToYouTubeActivity activity = activityRef.get();
            if (activity != null) {
                StartYouTubeLiveScreenActivity.start(activity,
                        "FromAnotherPage");
                activity.finish();
            }
        }

        @Override
        protected void onCancelled() {
            LoginToYouTubeActivity activity = activityRef.get();
            // onDestroy cancels the task, so a destroyed activity must not start dialogs or
            // screens here.
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            // The timeout has already closed the screen
            if (timedOut) {
                return;
            }

            if (timeoutTimer != null)
                timeoutTimer.cancel();

            // The result stays "Succeed" when the task was cancelled without a stored error.
            String loginResult = "Succeed";
            if (error != null) {
                // Play Services problem: shows the resolution dialog with request code 1002 and
                // keeps the screen open; a successful resolution restarts startLogin from
                // onActivityResult.
                if (error instanceof GooglePlayServicesAvailabilityIOException) {
                    Analytics.trackEvent("YouTubeLoginError", "GPSUnable");
                    activity.showErrorDialog(((GooglePlayServicesAvailabilityIOException) error).getConnectionStatusCode());
                    return;
                } else if (error instanceof UserRecoverableAuthIOException) {
                    Analytics.trackEvent("YouTubeLoginError", "UserAuth");
                    // Launches the consent screen with code 1001; RESULT_OK there retries
                    // startLogin, anything else closes the screen.
                    activity.startActivityForResult(((UserRecoverableAuthIOException) error).getIntent(),
                            1001);
                    return;
                } else if (error instanceof GoogleJsonResponseException) {
                    GoogleJsonError googleJsonError = ((GoogleJsonResponseException) error).getDetails();
                    // When the JSON details are null nothing is logged and loginResult stays
                    // "Succeed".
                    if (googleJsonError != null) {
                        String message = googleJsonError.getMessage();
                        // Each matched message maps to a login result string passed on to the live
                        // screen. "Invalid Credentials" is logged and closes the screen with a
                        // failure tip.
                        if (message.contains("The user is blocked from live streaming")) {
                            loginResult = "WaitVerifyForNewUser";
                            Analytics.trackEvent("YouTubeLive", "LoginApplying");
                        } else if (!message.contains("Invalid Credentials")) {
                            if (message.contains("The user is not enabled for live streaming")) {
                                loginResult = "NotEnableLive";
                                Analytics.trackEvent("YouTubeLive", "LoginNeverStream");
                            } else {
                                // Prefer the reason of the first error entry
                                List<GoogleJsonError.ErrorInfo> errorInfoList = googleJsonError.getErrors();
                                // The first entry's reason replaces the human-readable message for
                                // the checks below.
                                if (!errorInfoList.isEmpty()) {
                                    GoogleJsonError.ErrorInfo errorInfo = errorInfoList.get(0);
                                    if (errorInfo != null) {
                                        message = errorInfo.getReason();
                                    }
                                }

                                // Falls back to the top-level message when the reason is empty.
                                if (TextUtils.isEmpty(message))
                                    message = googleJsonError.getMessage();

                                if (!TextUtils.isEmpty(message)) {
                                    // For example a reason of "quotaExceeded" sets loginResult to
                                    // "QuotaExceeded"; any other reason leaves it at "Succeed".
                                    if (message.contains("quotaExceeded") || message.contains("userRequestsExceedRateLimit")) {
                                        Analytics.trackEvent("YouTubeLoginError", message);
                                        loginResult = "QuotaExceeded";
                                    }
                                }
                            }
                        } else {
                            Analytics.trackEvent("YouTubeLoginError", message);
                            ToastUtils.showToastById(R.string.connect_youtube_failed_tip);
                            activity.finish();
                            return;
                        }

                        // Logs whichever text was matched last, the reason when one was found, for
                        // every JSON case that did not return above.
                        Analytics.trackEvent("YouTubeLoginError", message);
                    }
                } else {
                    // Any other exception type is logged under a fixed label and closes the screen
                    // with the generic failure tip.
                    Analytics.trackEvent("YouTubeLoginError", "CusTips");
                    ToastUtils.showToastById(R.string.connect_youtube_failed_tip);
                    activity.finish();
                    return;
                }
            }

            // Only an unchanged "Succeed" counts as a login success for analytics; every other
            // mapped result is still handed to the live screen.
            if (loginResult.equals("Succeed"))
                Analytics.trackEvent("YouTubeLive", "LoginSuccess");

            StartYouTubeLiveScreenActivity.start(activity, loginResult,
                    "FromAnotherPage");
            activity.finish();
        }
    }

    /**
     * From a non-Activity context the intent needs FLAG_ACTIVITY_NEW_TASK and is started through
     * DisplayUtils; from an Activity it is started directly.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginToYouTubeActivity.class);
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (!(context instanceof Activity)) {
            DisplayUtils.startActivity(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Order matters: the credential and signInClient must exist before startLogin runs as the last
     * step. The EventBus check avoids registering twice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_to_you_tube);
        DisplayUtils.applyWindowSettings(this);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        resultText = (TextView) findViewById(R.id.result_tv);
        loadingView = findViewById(R.id.loading);
        // The new credential has no selected account, so the first startLogin normally goes to
        // resolveAccount.
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        resultText.setText(tempText);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/youtube"),
                        new Scope("https://www.googleapis.com/auth/youtube.force-ssl"))
                .requestProfile()
                .build();

        signInClient = GoogleSignIn.getClient(this, gso);

        startLogin();
    }

    /**
     * Fallback account picker, request code 1000, used when Google sign-in does not yield a usable
     * account.
     */
    private void chooseAccount() {
        startActivityForResult(credential.newChooseAccountIntent(), 1000);
    }

    /**
     * Clears the saved account, name and thumbnail once sign-out completes; revokeAccess starts
     * right away without waiting, and its completion restarts the login flow.
     */
    @SuppressWarnings("MissingPermission")
    private void signOut() {
        signInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        SharedPreferences.Editor prefEditor =
                                PrefsUtils.getPrefs(LoginToYouTubeActivity.this).edit();
                        prefEditor.putString("accountNameYouTube", null);
                        prefEditor.putString("userNameYouTube", "");
                        prefEditor.putString("profileThumbnailYouTube", "");
                        prefEditor.apply();
                    }
                });

        revokeAccess();
    }

    private void revokeAccess() {
        signInClient.revokeAccess().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        startLogin();
                    }
                });
    }

    /**
     * Central entry point, re-entered after every successful step. Checks run in order: Play
     * Services, where only a user-resolvable error shows a dialog and the screen stays open either
     * way; network, which closes with a toast; then account.
     */
    private void startLogin() {
        if (!isPlayServicesAvailable()) {
            showPlayServicesError();
            return;
        }

        if (!isNetworkConnected()) {
            ToastUtils.showToastById(R.string.no_network_connection);
            finish();
            return;
        }

        if (credential.getSelectedAccountName() == null) {
            resolveAccount();
        } else {
            // A fresh service is built from the current credential on each attempt, and the
            // previous task reference is replaced.
            streamSession = YouTubeLiveService.init(credential);
            loginTask = new LoginTask(this);
            loginTask.execute();
        }
    }

    /**
     * Annotated for request 1003, so EasyPermissions calls it again once that permission request
     * is granted.
     */
    @AfterPermissionGranted(1003)
    private void resolveAccount() {
        // Load previously selected account
        String accountName = PrefsUtils.getPrefs(this).getString("accountNameYouTube",
                null);
        if (accountName != null) {
            loadingView.setVisibility(View.VISIBLE);
            credential.setSelectedAccountName(accountName);
            // A null name after setting means the saved name did not resolve to an account, so the
            // saved value is cleared.
            if (credential.getSelectedAccountName() == null) {
                PrefsUtils.getPrefs(this).edit().putString("accountNameYouTube",
                        null).
                        apply();
                if (retryCount < 3) {
                    ++retryCount;
                } else {
                    signOut();
                    retryCount = 0;
                    return;
                }
            }
            // If the name resolved, this reaches the task; if not, the cleared preference sends
            // the next resolveAccount to the sign-in intent.
            startLogin();
        } else {
            // No saved account: shows the loading view and opens Google sign-in with request code
            // 999.
            loadingView.setVisibility(View.VISIBLE);
            Intent signInIntent = signInClient.getSignInIntent();
            startActivityForResult(signInIntent, 999);
        }
    }

    /**
     * Request codes: 999 Google sign-in, 1000 account picker, 1001 auth recovery, 1002 Play
     * Services resolution.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1002:
                if (resultCode != RESULT_OK) {
                    // The screen stays open showing this text instead of finishing.
                    resultText.setText("This app requires Google Play Services. Please install " +
                            "Google Play Services on your device and relaunch this app.");
                } else {
                    startLogin();
                }
                break;
            case 1000:
                // A picker result of RESULT_OK without an account name does nothing further; any
                // other result closes the screen.
                if (resultCode == RESULT_OK && data != null && data
                        .getExtras() != null) {
                    String accountName = data.getStringExtra(
                            AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences.Editor editor = PrefsUtils.getPrefs(this)
                                .edit();
                        editor.putString("accountNameYouTube", accountName);
                        editor.apply();
                        // The name is saved before startLogin so later launches skip the picker
                        // through resolveAccount.
                        credential.setSelectedAccountName(accountName);
                        startLogin();
                    }
                } else {
                    finish();
                }

                break;
            case 1001:
                if (resultCode == RESULT_OK) {
                    startLogin();
                } else {
                    finish();
                }
                break;
            case 999:
                if (resultCode == RESULT_OK && data != null) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        Account developerAccount = account.getAccount();
                        if (developerAccount != null) {
                            userName = account.getDisplayName();
                            email = account.getEmail();
                            String accountName = developerAccount.name;
                            if (accountName != null) {
                                // The email is stored under the account-name key, so later
                                // launches pass the email to setSelectedAccountName in
                                // resolveAccount.
                                PrefsUtils.getPrefs(this).edit().putString("userNameYouTube",
                                        userName).putString("accountNameYouTube", email).apply();
                                credential.setSelectedAccountName(accountName);
                                // When the name does not resolve, the Account object from sign-in
                                // is set directly.
                                if (credential.getSelectedAccountName() == null) {
                                    credential.setSelectedAccount(developerAccount);
                                }

                                startLogin();
                            }
                        } else {
                            chooseAccount();
                        }

                    } catch (ApiException e) {
                        e.printStackTrace();
                        // Sign-in failures reported as ApiException fall back to the account
                        // picker instead of closing.
                        chooseAccount();
                        // The ApiException status code indicates the detailed failure reason.
                        // Please refer to the GoogleSignInStatusCodes class reference for more information.
                    }
                } else {
                    ToastUtils.showToastById(R.string.connect_youtube_failed_tip);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Forwarding lets EasyPermissions call the callbacks below and re-run the method annotated
        // for the granted request.
        EasyPermissions.onRequestPermissionsResult(requestCode,
                permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    /**
     * Any denied permission closes the screen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        finish();
    }

    /**
     * Returns false when there is no active network or it is not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.
                CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Queries the status again; a non-resolvable error shows nothing.
     */
    private void showPlayServicesError() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showErrorDialog(connectionStatusCode);
        }
    }

    /**
     * Package-private so LoginTask can call it; the dialog reports back through onActivityResult
     * with code 1002.
     */
    void showErrorDialog(final int connectionStatusCode) {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            final Dialog dialog = apiAvailability.getErrorDialog(
                    LoginToYouTubeActivity.this,
                    connectionStatusCode,
                    1002);
            dialog.show();
    }

    public YouTubeLiveService getStreamSession() {
        return streamSession;
    }

    /**
     * With dismissOld true and no dialog yet, it returns without showing anything. Otherwise the
     * old dialog is dropped and a new one, where both buttons close the activity, is built, shown
     * and the loading view hidden.
     */
    private void showQuotaLimitDialog(boolean dismissOld) {
        if (dismissOld) {
            if (quotaDialog == null) {
                return;
            }

            if (quotaDialog.isShowing()) {
                // The listener is detached before dismissing so the old dialog's actions can no
                // longer finish the activity.
                quotaDialog.setOnActionListener(null);
                quotaDialog.dismiss();
                quotaDialog = null;
            } else {
                quotaDialog = null;
            }
        }

        if (quotaDialog == null) {
            quotaDialog = new QuotaLimitDialog(this);
            quotaDialog.setOnActionListener(new QuotaLimitDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    LoginToYouTubeActivity.this.finish();
                }

                @Override
                public void onCancel() {
                    LoginToYouTubeActivity.this.finish();
                }
            });
        }

        if (!quotaDialog.isShowing()) {
            quotaDialog.show();
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Recreates the quota dialog, when one exists, so it is rebuilt for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showQuotaLimitDialog(true);
    }

    /**
     * Delivered on the main thread; without a session or a recording config there is no broadcast
     * to end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopLiveEvent(StopLiveEvent event) {
        liveConfig = ScreenRecorderApp.getInstance().getRecordConfig();
        if (streamSession == null || liveConfig == null) {
            return;
        }

        // endBroadcast is a network call, so it runs on a new thread, and the session is cleared
        // and the screen closed from there afterwards.
        new Thread() {
            @Override
            public void run() {
                super.run();
                streamSession.endBroadcast(liveConfig.getBroadcastId());
                streamSession = null;
                finish();
            }
        }.start();
    }

    /**
     * Unregisters from EventBus and cancels the task with interrupt; its onCancelled then returns
     * early because the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (loginTask != null) {
            loginTask.cancel(true);
        }

        loginTask = null;
        streamSession = null;
    }
}
