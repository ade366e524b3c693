/*
 * Shows a live stream's chat as three overlay windows over other apps: a comment list, a draggable
 * input bar, and a small transparent window whose layout changes reveal the soft keyboard. show()
 * inflates the views, adds the windows and starts a polling loop: fetchLiveComments asks the chat
 * API for the next page, appends author and text rows to the shared comments list, then reposts
 * message 1 on a main-looper Handler after the server's polling interval. sendComment posts typed
 * text the same way. The static instance and showing flag tie the lifecycle together; dismiss
 * removes the windows and drops the Handler, which ends polling. Keyboard changes, dragging and
 * rotation all rewrite the shared LayoutParams fields and push them with updateViewLayout.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;
import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.services.LiveScreenRecordService;
import com.welrolin.screenrecorder.live.youtube.ApiAsyncHelper2;
import com.welrolin.screenrecorder.live.youtube.activity.LoginToYouTubeActivity;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.ToastUtils;
import com.welrolin.screenrecorder.widget.GestureTouchListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播评论悬浮窗 — 展示直播实时评论与发送评论。
 *
 * 使用 WindowManager 实现悬浮，包含三套窗口：
 * - listLayout：评论列表区域
 * - inputLayout：输入栏（收起/展开/拖动）
 * - emptyView：透明层，用于检测键盘相关的布局变化以调整布局
 *
 * 通过 YouTube Data API LiveChatMessage 轮询获取评论、发送评论。
 * 支持拖动定位、展开/收起、字符计数、键盘避让等。
 */
public class LiveCommentOverlay
        implements OrientationMonitor.RotationCallback, View.OnClickListener {

    /** 滚动防抖延迟 */
    private static final long DEBOUNCE_DELAY = 100;
    /** 评论输入最大长度 */
    private static final int MAX_INPUT_LEN = 200;
    /** 评论显示/隐藏动画时长 */
    private static final int COMMENT_ANIM_DURATION = 500;
    /** 发生 OutOfMemoryError 时计入 trimmedCount 的批量阈值 */
    private static final int MEMORY_OPT_THRESHOLD = 100;
    /** 单例实例 */
    private static LiveCommentOverlay instance;
    /** 是否已显示 */
    private static boolean showing;

    /**
     * Adds, updates and removes all three overlay windows; each window is identified by its root
     * view.
     */
    private WindowManager windowManager;
    private View emptyView, containerView, expandView, collapseView,
            commentIconView, expandIconView, collapseIconView, sendLoadingView, inputContainer;
    /**
     * Root views of two separate overlay windows, so list and input bar are positioned
     * independently.
     */
    private ConstraintLayout listLayout, inputLayout;
    private ListView commentListView;
    private ImageView sendButton;
    /**
     * Shared mutable positions and flags for the three windows; drag, keyboard and rotation code
     * edit them in place and must call updateViewLayout for a change to take effect.
     */
    private WindowManager.LayoutParams listParams, inputParams, emptyParams;
    private Context context;
    private EditText inputEditText;
    private TextView totalCountText, inputCountText;
    private CommentListAdapter commentAdapter;
    private Handler handler;
    /**
     * Backing list of the adapter, created anew in createViews; each poll appends to it, so
     * notifyDataSetChanged must follow every addition.
     */
    private List<StreamEndpoint> comments;
    // ==================== 尺寸与状态 ====================
    private int sendButtonWidth, collapseIconWidth;
    /**
     * collapsedListY is the list window's distance above the bottom edge; keyboardGap is the gap
     * kept between list and input bar, for example 80dp − 37dp = 43dp.
     */
    private int edgeMargin, keyboardGap, collapsedListY;
    /**
     * screenShortSide is fixed at construction, while screenHeight follows the current orientation
     * and is refreshed on rotation; screenWidthDp actually holds the long side in dp.
     */
    private int screenShortSide, screenHeight, panelWidth, screenWidthDp;
    /**
     * maxListHeight caps the list window height when it is measured from its rows.
     */
    private int bubbleSize, sideWidth, listMarginTop, inputRowHeight, maxListHeight;
    private GestureTouchListener dragHelper;
    /** 拖拽起始状态（用于位移计算） */
    private int dragStartX, dragStartY, dragStartListY;
    private OrientationMonitor softInputMonitor;
    /**
     * True while the user is scrolling the list, which stops new polls from jumping to the newest
     * comment until message 3 clears it.
     */
    private boolean scrolledByUser;
    /**
     * keyboardThreshold is the minimum visible-height change treated as the keyboard opening or
     * closing; lastWindowHeight is the last accepted visible height, 0 until the first layout
     * pass; inputYOffset is the bar's y restored when the keyboard closes.
     */
    private int keyboardThreshold, maxTopOffset, inputYOffset, lastWindowHeight;
    private int visibleItemCount;
    private ValueAnimator animator;
    private InputMethodManager inputMethodManager;
    /**
     * Set from each response and floored at 1000 ms; it is also sent back as a request parameter
     * on the next poll.
     */
    private long pollingIntervalMillis;
    private int trimmedCount;
    /**
     * Guards the comment list and paging state while a poll response is applied.
     */
    private final Object lock = new Object();
    private long maxResults = 2000L;
    /**
     * Empty for the first request, then replaced by each response's token so the next poll
     * continues from where the last page ended.
     */
    private String nextPageToken = "";
    /**
     * Set on rotation so the next global layout pass is ignored instead of being read as a
     * keyboard change.
     */
    private boolean ignoreLayoutChange;

    /** 防抖：避免窗口快速抖动 */
    private long lastToggleTime;
    /**
     * Counts chat-ended callbacks; onFetchFailed acts only once it reaches 4.
     */
    private int failureCount;
    /** 状态栏高度（缓存避免重复计算） */
    private int statusBarHeight;

    /**
     * Computes every size once from the screen at construction, so later layout code reuses these
     * pixels even after rotation. Example with a 1080×2340 screen at density 3: panelWidth 810,
     * screenWidthDp 780, bubbleSize 99, collapsedListY 240.
     */
    private LiveCommentOverlay(Context context) {
        this.context = context;
        inputMethodManager = (InputMethodManager) ScreenRecorderApp
                .getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point screenSize = DisplayUtils.getScreenSize(context);
        // min and max make the sizes independent of the orientation at construction time.
        int displayWidth = Math.min(screenSize.x, screenSize.y);
        int displayHeight = Math.max(screenSize.x, screenSize.y);
        // Long side in dp despite the field name, e.g. 2340 / 3 = 780.
        screenWidthDp = (int) (displayHeight / context.getResources().getDisplayMetrics().density);
        screenShortSide = displayWidth;
        // Unlike the sizes above, this uses the current orientation's height.
        screenHeight = screenSize.y;

        panelWidth = displayWidth * 3 / 4;
        bubbleSize = DisplayUtils.dpToPx(context, 33.0F);
        sideWidth = DisplayUtils.dpToPx(context, 125.0F);
        listMarginTop = DisplayUtils.dpToPx(context, 65.0F);
        inputRowHeight = DisplayUtils.dpToPx(context, 37.0F);
        edgeMargin = DisplayUtils.dpToPx(context, 17.0F);
        collapsedListY = DisplayUtils.dpToPx(context, 80.0F);
        sendButtonWidth = DisplayUtils.dpToPx(context, 56.0F);
        collapseIconWidth = DisplayUtils.dpToPx(context, 27.0F);

        keyboardGap = collapsedListY - inputRowHeight;
        // Must run after screenWidthDp is set, because calculateKeyboardThreshold reads it.
        keyboardThreshold = getKeyboardThreshold();

        // List params go first because they set maxListHeight, which maxTopOffset below needs.
        initListLayoutParams(displayWidth, displayHeight);
        initInputLayoutParams(displayWidth, displayHeight);
        initEmptyLayoutParams(displayWidth, displayHeight);

        // Total height the list, the bar and a 10dp margin occupy; drag clamping keeps this much
        // room above the bar. Example at density 3 on 2340 px: 540 + 99 + 30 = 669.
        maxTopOffset = maxListHeight + inputParams.height
                + DisplayUtils.dpToPx(context, 10.0F);
        inputYOffset = inputRowHeight;
    }

    /** 获取实例，存在则复用 */
    public static LiveCommentOverlay getInstance(Context context) {
        // Lazily built; the context passed on the first call is kept until dismiss clears the
        // instance.
        if (instance == null) {
            instance = new LiveCommentOverlay(context);
        }
        return instance;
    }

    /** 检查悬浮窗权限并获取实例 */
    public static LiveCommentOverlay obtainIfPermitted(Context context) {
        // Without overlay permission this requests it and returns null, so callers must handle
        // null and try again later.
        if (!OverlayPermissionHelper.getInstance().hasOverlayPermission(context)) {
            OverlayPermissionHelper.getInstance().requestOverlayPermission(context);
            return null;
        }
        if (instance == null) {
            instance = new LiveCommentOverlay(context);
        }
        return instance;
    }

    /** 计算可视区域可展示的评论条数 */
    private void computeItemsPerScreen(int visibleHeight) {
        // Assumes each row is 15dp + 12dp high, 81 px at density 3.
        int itemHeight = DisplayUtils.dpToPx(context, 15)
                + DisplayUtils.dpToPx(context, 12.0F);
        // Integer division; with the initial 1 px list height this gives 0.
        visibleItemCount = visibleHeight / itemHeight;
    }

    // ==================== 初始化布局参数 ====================

    /** 初始化透明层参数（用于检测键盘引起的布局变化） */
    private void initEmptyLayoutParams(int shortSide, int refSide) {
        // Window type depends on the API level: the overlay type on O and later, the phone type on
        // M through N, the toast type below M; the other two param builders repeat this choice.
        emptyParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            emptyParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            emptyParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            emptyParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        emptyParams.format = PixelFormat.RGBA_8888;
        emptyParams.gravity = Gravity.START | Gravity.BOTTOM;
        // Not focusable, so it never takes key input; the focus listener in show() swaps this flag
        // while typing.
        emptyParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Same size and position as the collapsed input bar; only its visible display frame is
        // read.
        emptyParams.height = bubbleSize;
        emptyParams.width = bubbleSize;
        emptyParams.x = edgeMargin;
        emptyParams.y = inputRowHeight;
    }

    /** 初始化输入栏布局 */
    private void initInputLayoutParams(int shortSide, int refSide) {
        inputParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            inputParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            inputParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            inputParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        inputParams.format = PixelFormat.RGBA_8888;
        inputParams.gravity = Gravity.START | Gravity.BOTTOM;
        // FLAG_LAYOUT_NO_LIMITS lets the bar be placed partly outside the screen bounds while
        // dragging.
        inputParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // Collapsed width is half the panel; setExpanded and applyInputMode widen it.
        inputParams.width = panelWidth / 2;
        inputParams.height = bubbleSize;
        inputParams.x = edgeMargin;
        // With BOTTOM gravity, y is measured upward from the bottom edge, as for the other two
        // windows.
        inputParams.y = inputRowHeight;
    }

    /** 初始化列表布局参数 */
    private void initListLayoutParams(int shortSide, int refSide) {
        listParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            listParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            listParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            listParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        listParams.format = PixelFormat.RGBA_8888;
        listParams.gravity = Gravity.START | Gravity.BOTTOM;
        listParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        listParams.width = panelWidth;
        // Starts 1 px high; show() also hides the list until the user expands it.
        listParams.height = 1;
        listParams.x = 0;
        listParams.y = collapsedListY;
        // A third of the long side minus the list's bottom offset, e.g. 2340 / 3 − 240 = 540.
        maxListHeight = refSide / 3 - collapsedListY;
        computeItemsPerScreen(listParams.height);
    }

    /** 释放 Handler */
    private void releaseHandler() {
        if (handler != null) {
            // Drops pending poll (1) and scroll-reset (3) messages; nulling the field makes
            // fetchLiveComments and the poll callback stop rescheduling.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 轮询获取直播评论。
     * <p>
     * 使用 liveChatId + nextPageToken 分页拉取评论列表，
     * 获取成功后追加到列表，用户未手动滚动时滚动到最新一条。
     */
    private synchronized void fetchLiveComments() {
        // A null handler means the views were never created or the overlay was dismissed.
        if (handler == null) {
            return;
        }
        // Removes any queued poll so at most one is pending at a time.
        handler.removeMessages(1);
        if (!showing) {
            releaseHandler();
            return;
        }
        // 获取录屏配置中的直播间 ID
        BroadcastConfig config = ScreenRecorderApp.getInstance().getRecordConfig();
        // Returning here posts no next poll, so the loop ends until the handler is recreated.
        if (config == null) {
            return;
        }
        String liveChatId = config.getLiveChatId();
        if (TextUtils.isEmpty(liveChatId)) {
            return;
        }

        // The blocking request runs through ApiAsyncHelper2, which reports to errorHandler.
        ApiAsyncHelper2 helper = new ApiAsyncHelper2(ScreenRecorderApp.getInstance());
        ApiErrorHandler<LiveChatMessageListResponse> errorHandler =
                new ApiErrorHandler<LiveChatMessageListResponse>() {
                    @Override
                    public void onSuccess(LiveChatMessageListResponse response) {
                        super.onSuccess(response);
                        // Fallback delay used when no polling interval has been received yet.
                        long delay = 1000L;
                        synchronized (lock) {
                            if (response != null) {
                                // 更新分页 token 和轮询间隔
                                nextPageToken = response.getNextPageToken();
                                // Floors the server's interval at one second, so 500 ms becomes
                                // 1000 ms.
                                pollingIntervalMillis = Math.max(1000L,
                                        response.getPollingIntervalMillis().longValue());
                                List<LiveChatMessage> messages = response.getItems();
                                // totalCountText is null until createViews has run, so rows are
                                // not added before the views exist.
                                if (messages != null && !messages.isEmpty()
                                        && totalCountText != null) {
                                    int count = messages.size();
                                    try {
                                        for (int i = 0; i < count; i++) {
                                            LiveChatMessage msg = messages.get(i);
                                            // Items without text message details are skipped and
                                            // produce no row.
                                            if (msg.getSnippet().getTextMessageDetails() == null) {
                                                continue;
                                            }
                                            String author = msg.getAuthorDetails().getDisplayName();
                                            String text = msg.getSnippet().getTextMessageDetails().getMessageText();
                                            StreamEndpoint entry = new StreamEndpoint();
                                            // Each row reuses StreamEndpoint: author plus ": "
                                            // goes into the url field, the message text into
                                            // streamName.
                                            entry.setUrl(author + ": ");
                                            entry.setStreamName(text);
                                            comments.add(entry);
                                        }
                                        commentAdapter.notifyDataSetChanged();
                                        if (!scrolledByUser) {
                                            // Jumps to the last row only when the user is not
                                            // reading older comments.
                                            commentListView.setSelection(comments.size() - 1);
                                        }
                                        totalCountText.setText("" + comments.size());
                                        // −1 makes updateListHeight measure the rows to size the
                                        // window.
                                        updateListHeight(-1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } catch (OutOfMemoryError e) {
                                        if (count > MEMORY_OPT_THRESHOLD) {
                                            trimmedCount += comments.size() / 2;
                                        }
                                    }
                                }
                            }
                        }
                        // 延迟后继续轮询
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(1,
                                    pollingIntervalMillis > 0L ? pollingIntervalMillis : delay);
                        }
                    }

                    @Override
                    public void showError(String message) {
                        // Only reports the message to analytics; this override posts no new poll.
                        Analytics.trackEvent("YouTubeQueryComment", message);
                    }

                    @Override
                    public void onLiveChatEnded() {
                        // A chat-ended callback counts toward the stop threshold in onFetchFailed.
                        super.onLiveChatEnded();
                        onFetchFailed();
                    }
                };
        // 异步执行 API 调用
        helper.runAsync(() -> listChatMessages(liveChatId, errorHandler), errorHandler);
    }

    /** 获取评论列表（供 ApiAsyncHelper2 调用） */
    private LiveChatMessageListResponse listChatMessages(String chatId, ApiErrorHandler errorHandler) {
        // Reads nextPageToken and pollingIntervalMillis when the request is built, so the paging
        // state from the last response is used.
        return YouTubeLiveService.init(LoginToYouTubeActivity.credential)
                .listChatMessagesPage(chatId, nextPageToken, pollingIntervalMillis, maxResults, errorHandler);
    }

    /** 评论接口调用失败时的处理 */
    private synchronized void onFetchFailed() {
        // The first four calls only count; from the fifth on, recording is stopped and the overlay
        // dismissed, but only when the auto bitrate setting is on.
        if (failureCount < 4) {
            failureCount++;
            return;
        }
        // 累计失败 4 次后，自动停止录制
        if (ScreenRecorderApp.getInstance().isBitrateAuto()) {
            // Asks the recording service to stop through its action string before closing the
            // overlay.
            LiveScreenRecordService.sendAction(context,
                    "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
            dismiss();
        }
    }

    // ==================== 评论发送 ====================

    /**
     * 发送评论到直播间。
     * <p>
     * 校验输入 → 检查 liveChatId → 隐藏发送按钮 → 异步发送 → 回调恢复
     */
    private void sendComment() {
        // Trimmed, so whitespace-only input is rejected with a toast like empty input.
        String text = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToastById(R.string.comment_cannot_empty);
            return;
        }
        BroadcastConfig config = ScreenRecorderApp.getInstance().getRecordConfig();
        if (config == null) {
            return;
        }
        String liveChatId = config.getLiveChatId();
        if (TextUtils.isEmpty(liveChatId)) {
            return;
        }
        // 暂停自动滚动检测
        if (handler != null) {
            // Cancels a pending scroll reset because auto-scroll is turned back on immediately
            // below.
            handler.removeMessages(3);
        }
        scrolledByUser = false;
        commentListView.setSelection(commentListView.getBottom());
        // The send button stays hidden behind the loading view until the success callback restores
        // it.
        sendButton.setVisibility(View.INVISIBLE);
        sendLoadingView.setVisibility(View.VISIBLE);

        ApiAsyncHelper2 helper = new ApiAsyncHelper2(ScreenRecorderApp.getInstance());
        ApiErrorHandler<LiveChatMessage> errorHandler =
                new ApiErrorHandler<LiveChatMessage>() {
                    @Override
                    public void onSuccess(LiveChatMessage response) {
                        super.onSuccess(response);
                        // 此处需要null检测
                        if (sendButton == null) {
                            return;
                        }
                        // 恢复按钮、清空输入、关闭键盘
                        sendButton.setVisibility(View.VISIBLE);
                        sendLoadingView.setVisibility(View.INVISIBLE);
                        inputEditText.setText("");
                        inputMethodManager.toggleSoftInput(0, 2);
                    }

                    @Override
                    public void handleException(Exception e) {
                        super.handleException(e);
                    }

                    @Override
                    public void showError(String message) {
                        super.showError(message);
                        Analytics.trackEvent("YouTubeInsertComment", message);
                    }

                    @Override
                    public void onLiveChatEnded() {
                        super.onLiveChatEnded();
                        // A chat that has ended while sending counts toward the same stop
                        // threshold as polling.
                        onFetchFailed();
                    }
                };
        // The trimmed text and chat id are captured when the lambda is created, so later edits to
        // the field are not sent.
        helper.runAsync(() -> insertChatMessage(text, liveChatId, errorHandler), errorHandler);
    }

    /** 发送评论到 YouTube 直播间 */
    private static LiveChatMessage insertChatMessage(String text, String chatId,
            ApiErrorHandler errorHandler) {
        // Static; it depends only on the shared credential and its arguments.
        return YouTubeLiveService.init(LoginToYouTubeActivity.credential)
                .sendChatMessage(text, chatId, errorHandler);
    }

    // ==================== 显示/隐藏 ====================

    public boolean isShowing() {
        // Both checks are needed because dismiss nulls the instance and clears showing.
        return instance != null && showing;
    }

    /**
     * 显示悬浮窗。
     * <p>
     * 创建三套视图（空白层、列表、输入栏），
     * 设置拖动/评论监听器，并启动评论轮询。
     */
    public void show() {
        // Subscribes to recording-state events; the check avoids registering the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // When already showing, only the current params are reapplied; no views are created and
        // polling is not restarted.
        if (showing) {
            try {
                windowManager.updateViewLayout(emptyView, emptyParams);
                windowManager.updateViewLayout(listLayout, listParams);
                windowManager.updateViewLayout(inputLayout, inputParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        createViews();

        try {
            // Any exception here is caught below, and showing stays false if adding a window
            // fails.
            windowManager.addView(emptyView, emptyParams);
            windowManager.addView(listLayout, listParams);
            windowManager.addView(inputLayout, inputParams);
            listLayout.setVisibility(View.GONE);
            // Must be set before fetchLiveComments, which would otherwise release the handler at
            // once.
            showing = true;
            fetchLiveComments();

            // 输入框获得焦点时，切换悬浮窗标志（显示键盘）
            inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Replacing NOT_FOCUSABLE with NOT_TOUCH_MODAL makes all three windows
                        // focusable so the EditText can receive keyboard input, while touches
                        // outside them still go to the app below.
                        emptyParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                        inputParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                        listParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                        windowManager.updateViewLayout(emptyView, emptyParams);
                        windowManager.updateViewLayout(listLayout, listParams);
                        windowManager.updateViewLayout(inputLayout, inputParams);
                        // The keyboard is requested 100 ms later, after the flag updates have been
                        // sent.
                        inputEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DisplayUtils.setSoftInputVisible(inputEditText, true);
                            }
                        }, 100L);
                    } else {
                        // Losing focus restores NOT_FOCUSABLE so the overlay stops taking key
                        // events.
                        emptyParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                        inputParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                        listParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                        windowManager.updateViewLayout(emptyView, emptyParams);
                        windowManager.updateViewLayout(listLayout, listParams);
                        windowManager.updateViewLayout(inputLayout, inputParams);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 创建视图并初始化所有 UI 组件和监听器 */
    private void createViews() {
        // Views are inflated without a parent because each becomes the root of its own window.
        LayoutInflater inflater = LayoutInflater.from(context);
        listLayout = (ConstraintLayout) inflater.inflate(R.layout.live_comment_list_layout, null);
        inputLayout = (ConstraintLayout) inflater.inflate(R.layout.live_comment_input_layout, null);
        emptyView = inflater.inflate(R.layout.live_comment_empty_layout, null);
        commentListView = (ListView) listLayout.findViewById(R.id.comment_list);
        totalCountText = (TextView) inputLayout.findViewById(R.id.total_comment_count_tv);
        collapseView = inputLayout.findViewById(R.id.collapse_ll);
        expandView = inputLayout.findViewById(R.id.expand_ll);
        expandIconView = inputLayout.findViewById(R.id.comment_expand_iv);
        collapseIconView = inputLayout.findViewById(R.id.comment_collapse_iv);
        sendButton = (ImageView) inputLayout.findViewById(R.id.comment_send_iv);
        inputEditText = (EditText) inputLayout.findViewById(R.id.comment_input_et);
        inputCountText = (TextView) inputLayout.findViewById(R.id.input_count_tv);
        sendLoadingView = inputLayout.findViewById(R.id.send_loading);
        containerView = inputLayout.findViewById(com.jalralin.crop.R.id.container);
        inputContainer = inputLayout.findViewById(R.id.comment_input_container);
        commentIconView = inputLayout.findViewById(R.id.comment_iv);

        // Sets the edit field width for the collapsed layout before the first layout pass.
        updateInputWidth();

        collapseView.setOnClickListener(this);
        expandIconView.setOnClickListener(this);
        collapseIconView.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // A new list per creation, so the total count starts from zero each time the overlay is
        // shown.
        comments = new ArrayList<>();
        commentAdapter = new CommentListAdapter(context, comments);
        // visibleItemCount is still computed from the 1 px initial list height at this point.
        commentAdapter.setMaxWidth(visibleItemCount);
        commentListView.setAdapter(commentAdapter);

        // 透明层 layout 监听，检测键盘状态变化
        emptyView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes within 100 ms of the last accepted one are dropped.
                if (isDebounced()) {
                    return;
                }
                // Consumes the single pass flagged by onRotationChanged.
                if (ignoreLayoutChange) {
                    ignoreLayoutChange = false;
                    return;
                }
                Rect visibleRect = new Rect();
                emptyView.getWindowVisibleDisplayFrame(visibleRect);
                int visibleHeight = visibleRect.height();
                // The first measurement only sets the baseline; later passes are compared against
                // it.
                if (lastWindowHeight == 0) {
                    lastWindowHeight = visibleHeight;
                    return;
                }
                if (lastWindowHeight == visibleHeight) {
                    return;
                }
                // Visible height shrank by more than the threshold, so the keyboard opened.
                // Example: baseline 2200, now 1400, difference 800 > 200, keyboardHeight 800.
                if (lastWindowHeight - visibleHeight > keyboardThreshold) {
                    int keyboardHeight = lastWindowHeight - visibleHeight;
                    Point screen = DisplayUtils.getScreenSize(context);
                    // In portrait, everything not visible minus the status bar must be at least 10
                    // px, otherwise the pass is ignored and the baseline kept. Example: 2340 −
                    // 1400 = 940, minus 80 gives 860, so it proceeds.
                    if (screen.x < screen.y) {
                        int navHeight = screen.y - visibleHeight;
                        if (statusBarHeight <= 0) {
                            statusBarHeight = DisplayUtils.getStatusBarHeight(context);
                        }
                        boolean hasNavBar = navHeight - statusBarHeight >= 10;
                        if (!hasNavBar) {
                            return;
                        }
                    }
                    lastWindowHeight = visibleHeight;
                    if (ignoreLayoutChange) {
                        applyInputMode(0, true);
                        inputEditText.clearFocus();
                    } else {
                        applyInputMode(keyboardHeight, false);
                    }
                    ignoreLayoutChange = false;
                } else if (visibleHeight - lastWindowHeight > keyboardThreshold) {
                    lastWindowHeight = visibleHeight;
                    applyInputMode(0, true);
                    inputEditText.clearFocus();
                    ignoreLayoutChange = false;
                }
            }
        });

        // 列表滚动监听，检测用户是否手动滚动
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Null after dismiss, when no reset can be scheduled.
                if (handler == null) {
                    return;
                }
                // When scrolling stops, message 3 clears scrolledByUser after 3 seconds; any new
                // scroll cancels that and marks the user as scrolling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 3000L);
                } else {
                    handler.removeMessages(3);
                    scrolledByUser = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount,
                                 int totalCount) {
            }
        });

        // 输入框文字变化监听
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text longer than 200 characters is cut to 200 with the cursor at the end.
                // setText re-enters this method with length 200, but the red overflow label set
                // afterwards is the one that stays. Example: pasting to 230 characters shows a red
                // "200 / 200".
                int len = s.toString().length();
                if (len > MAX_INPUT_LEN) {
                    inputEditText.setText(s.toString().substring(0, MAX_INPUT_LEN));
                    inputEditText.setSelection(MAX_INPUT_LEN);
                    updateCountText(len, true);
                } else {
                    updateCountText(len, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Go action sends; returning false leaves the default editor handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    sendComment();
                }
                return false;
            }
        });

        // Bound to the main looper so polling and the scroll reset run on the UI thread, where the
        // views are touched.
        handler = new Handler(ScreenRecorderApp.getInstance().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleOverlayMessage(msg);
            }
        };

        // 初始化拖动手势监听器
        dragHelper = new GestureTouchListener(inputLayout) {
            @Override
            public void onDragStart(View v, float x, float y) {
                // Start positions are saved so each move applies the total offset from the drag
                // start.
                super.onDragStart(v, x, y);
                dragStartX = inputParams.x;
                dragStartY = inputParams.y;
                dragStartListY = listParams.y;
            }

            @Override
            public void onDragMove(View v, float dx, float dy) {
                super.onDragMove(v, dx, dy);
                // dy is subtracted because y grows upward from the bottom edge; the list moves
                // vertically with the bar.
                inputParams.x = dragStartX + (int) dx;
                inputParams.y = dragStartY - (int) dy;
                listParams.y = dragStartListY - (int) dy;

                // 限制在屏幕范围内
                int visibleHeight = screenHeight - inputParams.y;
                int overflow = maxTopOffset - visibleHeight;
                if (overflow > 0) {
                    inputParams.y -= overflow;
                    listParams.y -= overflow;
                } else if (inputParams.y < 0) {
                    inputParams.y = 0;
                    listParams.y = collapsedListY - inputRowHeight;
                }

                // Either branch sets inputParams.y to listParams.y − keyboardGap, keeping a fixed
                // gap under the list. Example: list 300, bar 240, delta 60 against gap 43, bar
                // becomes 257.
                int keyboardDelta = listParams.y - inputParams.y;
                if (keyboardDelta > keyboardGap) {
                    inputParams.y += keyboardDelta - keyboardGap;
                } else if (keyboardDelta < keyboardGap) {
                    inputParams.y += keyboardDelta - keyboardGap;
                }

                // Remembered so applyInputMode can restore this height when the keyboard closes.
                inputYOffset = inputParams.y;
                windowManager.updateViewLayout(inputLayout, inputParams);
                windowManager.updateViewLayout(listLayout, listParams);
            }

            @Override
            public void onDragEnd(View v, float x, float y) {
                super.onDragEnd(v, x, y);
                // 拖动结束后，动画吸到边缘
                animator = ValueAnimator.ofInt(inputParams.x, edgeMargin);
                animator.setDuration(COMMENT_ANIM_DURATION);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        inputParams.x = (Integer) animation.getAnimatedValue();
                        // Stops updating once the overlay is dismissed, since the window has been
                        // removed.
                        if (LiveCommentOverlay.showing) {
                            try {
                                windowManager.updateViewLayout(inputLayout, inputParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                if (!animator.isRunning()) {
                    animator.start();
                }
            }
        };

        // Drag only works while the collapsed view is visible; otherwise false lets the touch go
        // on to click handling.
        commentIconView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (collapseView.getVisibility() == View.VISIBLE) {
                    return dragHelper.onTouchEvent(event);
                }
                return false;
            }
        });

        // Rotation changes reach onRotationChanged through this monitor.
        softInputMonitor = new OrientationMonitor(context, this);
    }

    /** 更新字符计数文字（超出 200 字符时数字显示为红色） */
    private void updateCountText(int count, boolean isOverflow) {
        if (isOverflow) {
            // The span covers the first three characters, the leading "200".
            SpannableString spannable = new SpannableString("200 / 200");
            int colorRed = Color.parseColor("#FF2424");
            spannable.setSpan(new ForegroundColorSpan(colorRed), 0, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            inputCountText.setHighlightColor(Color.parseColor("#ffffffff"));
            inputCountText.setText(spannable);
        } else {
            inputCountText.setText(count + " / 200");
        }
    }

    /** 获取键盘高度阈值（用于判断键盘弹出/收起） */
    private int getKeyboardThreshold() {
        // Computed once and cached; the constructor's call fills the field.
        if (keyboardThreshold <= 0) {
            keyboardThreshold = calculateKeyboardThreshold();
        }
        return keyboardThreshold;
    }

    private int calculateKeyboardThreshold() {
        Point screen = DisplayUtils.getScreenSize(context);
        int longSide = Math.max(screen.x, screen.y);
        // Large screens by long-side dp get the smallest threshold, then very tall panels by
        // pixels, else 200. Example: 780dp gives 90.
        if (screenWidthDp >= 720) {
            return 90;
        } else if (longSide > 3000) {
            return 110;
        } else {
            return 200;
        }
    }

    /** Handler 消息分发 */
    private void handleOverlayMessage(Message msg) {
        // Message 1 continues polling; message 3 ends the user-scroll pause.
        if (msg.what == 1) {
            // 继续轮询评论
            fetchLiveComments();
        } else if (msg.what == 3) {
            // 滚动停止一段时间后恢复自动滚动
            scrolledByUser = false;
        }
    }

    /** 防抖判断：距上次触发不足 100ms 时忽略本次 */
    private boolean isDebounced() {
        // Only accepted calls refresh the timestamp, so a call at 50 ms is dropped and one at 120
        // ms passes.
        if (System.currentTimeMillis() - lastToggleTime <= DEBOUNCE_DELAY) {
            return true;
        }
        lastToggleTime = System.currentTimeMillis();
        return false;
    }

    /**
     * 根据键盘状态切换输入栏模式。
     * <p>
     * collapsed 为 true（键盘收起）时恢复悬浮输入栏样式；
     * 为 false（键盘弹出）时输入栏占满屏幕宽度并避让键盘。
     */
    private void applyInputMode(int keyboardHeight, boolean collapsed) {
        // Ignored before show() or after dismiss, when the views may not be in windows.
        if (!showing) {
            return;
        }
        int yOffset = 0;
        if (collapsed) {
            // 键盘收起 — 恢复悬浮样式
            inputParams.width = isCollapseVisible() ? panelWidth / 2 : panelWidth;
            inputParams.x = edgeMargin;
            commentIconView.setVisibility(View.VISIBLE);
            collapseIconView.setVisibility(View.VISIBLE);
            containerView.setBackground(null);
            inputContainer.setBackground(
                    context.getResources().getDrawable(R.drawable.bg_live_comment_input));
            sendButton.setColorFilter(
                    ContextCompat.getColor(context, R.color.color_white));
            ViewGroup.LayoutParams collapseParams = collapseIconView.getLayoutParams();
            collapseParams.width = collapseIconWidth;
            collapseIconView.setLayoutParams(collapseParams);
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)
                    inputEditText.getLayoutParams();
            // Edit field fills what the side area and send button leave, e.g. 810 − 375 − 168 =
            // 267 at density 3.
            rlParams.width = panelWidth - sideWidth - sendButtonWidth;
            rlParams.leftMargin = 0;
            inputEditText.setLayoutParams(rlParams);
            // The bar returns to the height saved by the last drag.
            yOffset = inputYOffset;
        } else {
            // 键盘弹出 — 输入栏占满宽度
            inputParams.width = screenShortSide;
            inputParams.x = 0;
            commentIconView.setVisibility(View.GONE);
            collapseIconView.setVisibility(View.INVISIBLE);
            containerView.setBackgroundColor(
                    context.getResources().getColor(R.color.color_white));
            inputContainer.setBackground(null);
            sendButton.setColorFilter(
                    ContextCompat.getColor(context, R.color.color_FD6F33));
            ViewGroup.LayoutParams collapseParams = collapseIconView.getLayoutParams();
            // Shrinks the collapse icon to 1 px so the edit field gets almost all the width.
            collapseParams.width = 1;
            collapseIconView.setLayoutParams(collapseParams);
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)
                    inputEditText.getLayoutParams();
            rlParams.width = screenShortSide;
            rlParams.leftMargin = edgeMargin;
            inputEditText.setLayoutParams(rlParams);
        }
        // 0 while the keyboard is up, until the check below lifts the bar.
        inputParams.y = yOffset;
        try {
            windowManager.updateViewLayout(inputLayout, inputParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the bar's screen position lands in the lower third or within 100 px of the top, it is
        // lifted by the keyboard height plus one row. Example: keyboard 800 px, row 111 px, y
        // becomes 911.
        if (!collapsed) {
            Point screen = DisplayUtils.getScreenSize(context);
            int[] location = new int[2];
            inputLayout.getLocationOnScreen(location);
            int effectiveY = location[1] + inputYOffset;
            if (effectiveY > screen.y * 2 / 3 || effectiveY < 100 && effectiveY > 0) {
                inputParams.y = keyboardHeight + inputRowHeight;
                try {
                    windowManager.updateViewLayout(inputLayout, inputParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void updateInputWidth() {
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)
                inputEditText.getLayoutParams();
        // Same width rule as the collapsed branch of applyInputMode.
        rlParams.width = panelWidth - sideWidth - sendButtonWidth;
        inputEditText.setLayoutParams(rlParams);
    }

    private void updateWindowWidth(int width) {
        // Width changes apply only while shown; the params still keep the value otherwise.
        if (showing) {
            inputParams.width = width;
            try {
                windowManager.updateViewLayout(inputLayout, inputParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 根据评论内容更新列表高度 */
    private void updateListHeight(int explicitHeight) {
        // Values below 1 mean measure from the rows; 1 or more is used as given.
        if (explicitHeight < 1) {
            if (commentAdapter == null) {
                return;
            }
            int itemCount = commentAdapter.getCount();
            int totalHeight = 0;
            for (int i = 0; i < itemCount; i++) {
                Pair<Integer, Integer> itemSize = commentAdapter.measureItem(i, commentListView);
                if (itemSize.first > 0 && itemSize.second > 0) {
                    // Each row's first value is divided by the window width to estimate wrapped
                    // lines, then multiplied by the second as line height. Example: 1500 / 810 + 1
                    // = 2 lines, times 40 = 80 px. The total stops at maxListHeight.
                    totalHeight += (itemSize.first / listParams.width + 1)
                            * itemSize.second;
                    if (totalHeight > maxListHeight) {
                        totalHeight = maxListHeight;
                        break;
                    }
                }
            }
            listParams.height = totalHeight;
        } else {
            listParams.height = explicitHeight;
        }
        // Params are kept even when hidden, so the next show() uses them.
        if (showing) {
            try {
                windowManager.updateViewLayout(listLayout, listParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ==================== 事件处理 ====================

    /** 录制状态变更时，录制结束则自动关闭悬浮窗 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingState(FlagSet flags) {
        // A false first flag from the recording-state event closes the overlay on the main thread.
        if (!flags.getFirst()) {
            dismiss();
        }
    }

    /** 关闭悬浮窗并取消事件订阅 */
    public void dismiss() {
        // Stopped first so no rotation callback touches views being removed.
        if (softInputMonitor != null) {
            softInputMonitor.stop();
        }
        if (showing) {
            try {
                // Each removal has its own try so one failure does not keep the other windows on
                // screen.
                windowManager.removeViewImmediate(listLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                windowManager.removeViewImmediate(inputLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                windowManager.removeViewImmediate(emptyView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Ends polling and scroll resets; pending callbacks see a null handler.
        releaseHandler();
        // Lets getInstance build a new overlay; clearing showing also stops the drag animator's
        // updates.
        instance = null;
        showing = false;
        EventBus.getDefault().unregister(this);
    }

    private boolean isCollapseVisible() {
        // Null until createViews runs, which counts as not collapsed.
        if (collapseView == null) {
            return false;
        } else {
            return collapseView.getVisibility() == View.VISIBLE;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the collapsed bar and the expand icon expand; the comment icon toggles based on the
        // expanded view.
        if (id == R.id.collapse_ll || id == R.id.comment_expand_iv) {
            setExpanded(true);
        } else if (id == R.id.comment_collapse_iv) {
            setExpanded(false);
        } else if (id == R.id.comment_iv) {
            setExpanded(expandView.getVisibility() != View.VISIBLE);
        } else if (id == R.id.comment_send_iv) {
            sendComment();
        }
    }

    /** 切换展开/收起状态 */
    private void setExpanded(boolean expanded) {
        if (expanded) {
            collapseView.setVisibility(View.GONE);
            expandView.setVisibility(View.VISIBLE);
            // The list is made visible before its height is measured and the bar widened.
            listLayout.setVisibility(View.VISIBLE);
            updateListHeight(-1);
            updateWindowWidth(panelWidth);
            // The jump to the bottom is delayed 100 ms so it runs after the new height is laid
            // out.
            commentListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (commentListView != null) {
                        commentListView.setSelection(commentListView.getBottom());
                    }
                }
            }, 100L);
        } else {
            collapseView.setVisibility(View.VISIBLE);
            expandView.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            // Collapsed list shrinks to 1 px and the bar to half width.
            updateListHeight(1);
            updateWindowWidth(panelWidth / 2);
        }
    }

    @Override
    public void onInitialRotation(int rotation) {
    }

    @Override
    public void onRotationChanged(int rotation) {
        // Refreshed so drag clamping uses the height of the new orientation.
        screenHeight = DisplayUtils.getScreenSize(context).y;
        // The next layout pass comes from rotation, not the keyboard, so it is skipped.
        ignoreLayoutChange = true;
        // The bar returns to the bottom edge, and the soft keyboard is toggled.
        inputYOffset = 0;
        inputMethodManager.toggleSoftInput(0, 2);
        if (showing) {
            try {
                listParams.x = 0;
                // List goes back to its default offset above the bottom, level with the bar at y
                // 0.
                listParams.y = collapsedListY - inputRowHeight;
                windowManager.updateViewLayout(listLayout, listParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Restores the floating style at y 0, taken from the reset inputYOffset.
            applyInputMode(0, true);
        }
    }
}
