/*
 * Shows a full-screen overlay window for drawing on top of other apps, with a draggable tool
 * board, a colour and size panel, an eraser toggle, undo, a screenshot button and close. show()
 * inflates a fresh view tree, attaches it through WindowManager (retrying once with a different
 * window type if the first add throws), binds a BrushLayer from ToolManager as the active brush,
 * then restores the saved colour and size. Toolbar clicks change the shape, colour, size or eraser
 * state, and each change is applied to whatever BrushRegistry holds as the active brush. close()
 * clears the strokes, detaches the window, saves the colour index and size progress, and hands the
 * active brush back to ToolManager's selected tool.
 */
package com.welrolin.screenrecorder.widget;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.edit.AppUtils;
import com.welrolin.screenrecorder.edit.BrushRegistry;
import com.welrolin.screenrecorder.edit.ToolManager;
import com.welrolin.screenrecorder.edit.brush.BrushLayer;
import com.welrolin.screenrecorder.edit.brush.BrushListener;
import com.welrolin.screenrecorder.edit.brush.DoodleView;
import com.welrolin.screenrecorder.services.FloatingService;
import com.welrolin.screenrecorder.utils.DisplayUtils;
import com.welrolin.screenrecorder.utils.PrefsUtils;

import unnamed.Analytics;
import unnamed.BringViewToFrontEvent;
import unnamed.VisibilityEvent;

/**
 * @ usefor 屏幕画笔界面WindoView
 */

public class BrushWindowView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BrushListener {

    /**
     * Used for inflation, system services and preferences for the whole life of the object.
     */
    private Context context;
    private WindowManager windowManager;
    /**
     * One LayoutParams object is reused for every attach; only its type changes, when
     * updateWindowType runs again.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set only after addView succeeds, and cleared by close and showQuickRecordGuide; other
     * methods check it before removing the view.
     */
    private boolean viewAttached;
    /**
     * Flag set from outside; close posts the hide event only while it is true.
     */
    private boolean active;

    private FrameLayout rootView;
    private DoodleView doodleView;
    private View optionBoardLayout;
    private View shotButton;
    private View eraserButton;
    private ImageView eraserIcon;
    private View undoButton;
    private ImageView undoIcon;
    private View closeButton;
    private View colorButton;
    private View normalButton;
    private ImageView normalIcon;
    private View rectangleButton;
    private ImageView rectangleIcon;
    private View circleButton;
    private ImageView circleIcon;
    private View arrowButton;
    private ImageView arrowIcon;
    private View mosaicButton;
    private ImageView mosaicIcon;
    private RelativeLayout colorPickPanel;
    private CircleBrushSize brushSizePreview;
    private ColorCircle previousColorCircle;
    /**
     * The constructor of the view tree makes these both colorCircle3, matching the default
     * colorIndex of 2.
     */
    private ColorCircle selectedColorCircle;

    private ColorCircle colorCircle1;
    private ColorCircle colorCircle2;
    private ColorCircle colorCircle3;
    private ColorCircle colorCircle4;
    private ColorCircle colorCircle5;
    private ColorCircle colorCircle6;
    private ColorCircle colorCircle7;
    private ColorCircle colorCircle8;

    private View shadowView;
    private View doneIcon;
    private SeekBar sizeSeekBar;
    private View dragHandle;
    /**
     * Drag tracker on the handle; its start callback snapshots both views' margins, and each move
     * is applied relative to that snapshot.
     */
    private GestureTouchListener dragHelper;

    /**
     * Screen size in pixels, filled by relayout or lazily on the first drag.
     */
    private int screenWidth, screenHeight;
    /**
     * Measured view sizes. A board width of 0 tells moveDragHandle to measure again.
     */
    private int dragHandleWidth, dragHandleHeight, optionBoardWidth, optionBoardHeight;
    private int edgeMargin;
    /**
     * Amount, 7dp in pixels, that the handle is pushed past the board's right edge when the board
     * is clamped horizontally.
     */
    private int dragSnapMargin;
    private int dragHandleRightMargin, dragHandleBottomMargin;
    private int optionBoardRightMargin, optionBoardBottomMargin;
    /**
     * Index 0 to 7 of the chosen colour circle, saved under ColorCircleIndex on close.
     */
    private int colorIndex = 2;
    private boolean eraserOn = false;
    /**
     * Raw seek bar progress, not a pixel width; saved under PaintSizeProgress on close.
     */
    private int paintSize = 25;
    /**
     * Starts true and is set false after the first failed addView; no shown code sets it back, so
     * later attaches keep the fallback type.
     */
    private boolean useSystemOverlay = true;
    /**
     * Shape codes used in this class: 0 freehand, 2 arrow, 3 circle, 4 rectangle, 5 mosaic.
     */
    private int brushShape = 0;

    public BrushWindowView(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // The window type must be set before any addView; it depends on the SDK level and on
        // useSystemOverlay.
        updateWindowType();

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // With gravity START|TOP, MATCH_PARENT size and a 0,0 offset, the window covers the whole
        // screen, so the doodle view can draw anywhere.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.x = 0;
        layoutParams.y = 0;

        // Runs before initViews, so doodleView is still null; commitBrush still clears the current
        // tool, and invalidateDoodle skips the null view.
        dismissPendingBrush();
        // Computed once here; moveDragHandle uses it for both horizontal clamps.
        dragSnapMargin = DisplayUtils.dpToPx(this.context, 7f);
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Pairs with showQuickRecordGuide, which sets the app's audio-muted flag when it detaches this
     * window. The next construction clears that flag and clears any strokes still on the current
     * brush.
     */
    private void dismissPendingBrush() {
        if (ScreenRecorderApp.getInstance().isAudioMuted()) {
            ScreenRecorderApp.getInstance().setAudioMuted(false);
            commitBrush();
        }
    }

    /**
     * viewAttached is set only if addView returns without throwing. The bring-to-front event is
     * posted only in fallback mode, where the window uses the ordinary overlay or phone type.
     */
    private void addViewToWindow() {
        windowManager.addView(rootView, layoutParams);
        viewAttached = true;
        if (!useSystemOverlay) {
            EventBus.getDefault().post(new BringViewToFrontEvent());
        }
    }

    public void show() {
        // Inflates a new view tree on every call, so relayout gets freshly bound views. Listeners
        // and selection state start over each time.
        initViews();
        try {
            addViewToWindow();
        } catch (Exception e) {
            // If the first add throws, switch to the fallback window type, remove any partly
            // attached view, and add once more; a second failure is only printed.
            e.printStackTrace();
            useSystemOverlay = false;
            updateWindowType();
            try {
                windowManager.removeViewImmediate(rootView);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                addViewToWindow();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // The doodle layer and the key handling are set up only when the window is actually
        // attached.
        if (viewAttached) {
            initDoodleLayer();

            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back closes the window only while the colour panel is hidden; otherwise the
                    // event is not consumed here.
                    if (keyCode == KeyEvent.KEYCODE_BACK && colorPickPanel.getVisibility() == View.GONE) {
                        close();
                        return true;
                    }

                    return false;
                }
            });

            // Posted so focus is requested after the view is in the window; without focus the root
            // does not receive the Back key.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    rootView.setFocusable(true);
                    rootView.setFocusableInTouchMode(true);
                    rootView.requestFocus();
                    rootView.requestFocusFromTouch();
                }
            });
        }

        // Runs even when attaching failed, so widgets are initialised either way. When setProgress
        // changes the value, it reaches onProgressChanged and sets the brush width.
        restorePreferences();

        // Each show starts on freehand, which also turns the eraser off and stores shape 0 in
        // preferences.
        selectBrushShape(0, false);
    }

    /**
     * On O and later, useSystemOverlay picks between a fixed numeric type and
     * TYPE_APPLICATION_OVERLAY; on M up to N, between another fixed type and TYPE_PHONE. Below M,
     * TYPE_PHONE is used whatever the flag says.
     */
    private void updateWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setOreoWindowType();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setMarshmallowWindowType();
        } else {
            setDefaultWindowType();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setOreoWindowType() {
        int windowType = useSystemOverlay ? 2037 :
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.type = windowType;
    }

    private void setMarshmallowWindowType() {
        int windowType = useSystemOverlay ? 2001 :
                WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.type = windowType;
    }

    private void setDefaultWindowType() {
        try {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } catch (Exception e) {
            Analytics.logException(e);
            setMarshmallowWindowType();
        }
    }

    private void initViews() {
        // Inflated with a null parent because the root becomes the top view of its own window.
        rootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_float_brush, null);
        doodleView = (DoodleView) rootView.findViewById(R.id.doodleView);
        optionBoardLayout = rootView.findViewById(R.id.option_board_ll);
        shotButton = rootView.findViewById(R.id.shot_rl);
        eraserIcon = (ImageView) rootView.findViewById(R.id.eraser_iv);
        eraserButton = rootView.findViewById(R.id.eraser_rl);
        undoButton = rootView.findViewById(R.id.undo_rl);
        undoIcon = (ImageView) rootView.findViewById(R.id.undo_iv);
        colorButton = rootView.findViewById(R.id.color_rl);
        closeButton = rootView.findViewById(R.id.close_rl);
        normalButton = rootView.findViewById(R.id.normal_rl);
        normalIcon = (ImageView) rootView.findViewById(R.id.normal_iv);
        rectangleButton = rootView.findViewById(R.id.rectangle_rl);
        rectangleIcon = (ImageView) rootView.findViewById(R.id.rectangle_iv);
        circleButton = rootView.findViewById(R.id.circle_rl);
        circleIcon = (ImageView) rootView.findViewById(R.id.circle_iv);
        arrowButton = rootView.findViewById(R.id.arrow_rl);
        arrowIcon = (ImageView) rootView.findViewById(R.id.arrow_iv);
        mosaicButton = rootView.findViewById(R.id.mosaic_rl);
        mosaicIcon = (ImageView) rootView.findViewById(R.id.mosaic_iv);
        dragHandle = rootView.findViewById(R.id.drag_iv);

        colorPickPanel = (RelativeLayout) rootView.findViewById(R.id.color_pick);
        brushSizePreview = (CircleBrushSize) colorPickPanel.findViewById(R.id.brush_size);
        shadowView = colorPickPanel.findViewById(R.id.shadow_view);
        doneIcon = colorPickPanel.findViewById(R.id.done_iv);
        sizeSeekBar = (SeekBar) colorPickPanel.findViewById(R.id.progress);

        colorCircle1 = (ColorCircle) colorPickPanel.findViewById(R.id.color1);
        colorCircle2 = (ColorCircle) colorPickPanel.findViewById(R.id.color2);
        colorCircle3 = (ColorCircle) colorPickPanel.findViewById(R.id.color3);
        colorCircle4 = (ColorCircle) colorPickPanel.findViewById(R.id.color4);
        colorCircle5 = (ColorCircle) colorPickPanel.findViewById(R.id.color5);
        colorCircle6 = (ColorCircle) colorPickPanel.findViewById(R.id.color6);
        colorCircle7 = (ColorCircle) colorPickPanel.findViewById(R.id.color7);
        colorCircle8 = (ColorCircle) colorPickPanel.findViewById(R.id.color8);

        shotButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        rectangleButton.setOnClickListener(this);
        circleButton.setOnClickListener(this);
        arrowButton.setOnClickListener(this);
        mosaicButton.setOnClickListener(this);

        doneIcon.setOnClickListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);

        colorCircle1.setOnClickListener(this);
        colorCircle2.setOnClickListener(this);
        colorCircle3.setOnClickListener(this);
        colorCircle4.setOnClickListener(this);
        colorCircle5.setOnClickListener(this);
        colorCircle6.setOnClickListener(this);
        colorCircle7.setOnClickListener(this);
        colorCircle8.setOnClickListener(this);

        // Both the current and previous selection point at circle 3. Restoring index 2 afterwards
        // then hits the early return in selectColorCircle, and no colour is pushed to the brush at
        // that point.
        selectedColorCircle = colorCircle3;
        previousColorCircle = selectedColorCircle;
        shadowView.setVisibility(View.VISIBLE);

        // This view is registered as the brush listener, so onBrushFinished refreshes the undo
        // button after each stroke and shouldSkipDraw is asked before drawing.
        doodleView.setSupportChangeShapeBrush(true);
        doodleView.setOnHandleBrushListener(this);

        dragHelper = new GestureTouchListener(dragHandle) {
            @Override
            public void onDragStart(View v, float startX, float startY) {
                // Records the margins at the start of the drag, because onDragMove gives the total
                // offset since the start, not a step.
                super.onDragStart(v, startX, startY);
                FrameLayout.LayoutParams dragHandleLP = (FrameLayout.LayoutParams) dragHandle.getLayoutParams();
                dragHandleRightMargin = dragHandleLP.rightMargin;
                dragHandleBottomMargin = dragHandleLP.bottomMargin;

                FrameLayout.LayoutParams optionBoardLP = (FrameLayout.LayoutParams) optionBoardLayout.getLayoutParams();
                optionBoardRightMargin = optionBoardLP.rightMargin;
                optionBoardBottomMargin = optionBoardLP.bottomMargin;
            }

            @Override
            public void onDragMove(View v, float deltaX, float deltaY) {
                super.onDragMove(v, deltaX, deltaY);
                moveDragHandle(deltaX, deltaY);
            }
        };
        dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Touches the tracker does not handle return false, so the handle's normal touch
                // handling still runs.
                if (dragHelper.onTouchEvent(ev)) return true;
                return false;
            }
        });
    }

    private void moveDragHandle(float deltaX, float deltaY) {
        // Screen and view sizes are read lazily on the first move while the screen size or board
        // width is still 0. relayout resets the board width, so the new views are measured again.
        if (screenWidth == 0 || screenHeight == 0 || optionBoardWidth == 0) {
            Point point = DisplayUtils.getScreenSize(context);
            screenWidth = point.x;
            screenHeight = point.y;

            dragHandleWidth = dragHandle.getWidth();
            dragHandleHeight = dragHandle.getHeight();
            optionBoardWidth = optionBoardLayout.getWidth();
            optionBoardHeight = optionBoardLayout.getHeight();
            edgeMargin = DisplayUtils.dpToPx(context, 12f);
        }

        FrameLayout.LayoutParams dragHandleLP = (FrameLayout.LayoutParams) dragHandle.getLayoutParams();
        FrameLayout.LayoutParams optionBoardLP = (FrameLayout.LayoutParams) optionBoardLayout.getLayoutParams();

        // Both views move by the same amount; the right margin shrinks as the finger moves right.
        // Each clamp is checked only in the direction of travel.
        dragHandleLP.rightMargin = (int) (dragHandleRightMargin - deltaX);
        optionBoardLP.rightMargin = (int) (optionBoardRightMargin - deltaX);
        if (deltaX > 0) {//向右
            // Example: the board starts at rightMargin 40 and deltaX is 60, giving -20, so the
            // board is pinned at 0 and the handle at -dragSnapMargin.
            if (optionBoardLP.rightMargin < 0) {
                dragHandleLP.rightMargin = -dragSnapMargin;
                optionBoardLP.rightMargin = 0;
            }
        } else {//向左
            // Example: a 1080 px screen and a 300 px board cap the board's right margin at 780,
            // and the handle at 780 minus dragSnapMargin.
            if (optionBoardLP.rightMargin > screenWidth - optionBoardWidth) {
                dragHandleLP.rightMargin = screenWidth - optionBoardWidth - dragSnapMargin;
                optionBoardLP.rightMargin = screenWidth - optionBoardWidth;
            }
        }

        dragHandleLP.bottomMargin = (int) (dragHandleBottomMargin - deltaY);
        optionBoardLP.bottomMargin = (int) (optionBoardBottomMargin - deltaY);
        if (deltaY > 0) {//向下
            // At the bottom limit the handle's bottom margin equals the board height, which keeps
            // the handle sitting directly above the board.
            if (optionBoardLP.bottomMargin < 0) {
                dragHandleLP.bottomMargin = optionBoardHeight;
                optionBoardLP.bottomMargin = 0;
            }
        } else {//向上
            // Example: screen 2000, board 400, handle 100. The board's bottom margin caps at 1500
            // and the handle's at 1900, so the handle touches the top edge with the board just
            // under it.
            if (optionBoardLP.bottomMargin > screenHeight - optionBoardHeight - dragHandleHeight) {
                dragHandleLP.bottomMargin = screenHeight - dragHandleHeight;
                optionBoardLP.bottomMargin = screenHeight - optionBoardHeight - dragHandleHeight;
            }
        }

        // Setting the params again triggers a new layout pass, which moves the views.
        dragHandle.setLayoutParams(dragHandleLP);
        optionBoardLayout.setLayoutParams(optionBoardLP);
    }

    /**
     * Re-attaches after a screen size change. The screen size is refreshed, the board width is
     * zeroed so the next drag measures again, and show() builds a new view tree.
     */
    public void relayout() {
        if (viewAttached) {
            try {
                windowManager.removeViewImmediate(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Point point = DisplayUtils.getScreenSize(context);
        screenWidth = point.x;
        screenHeight = point.y;
        // Only the board width is cleared; the moveDragHandle check then reloads every measured
        // size.
        optionBoardWidth = 0;

        show();
    }

    /*
     * 恢复之前的画笔设置
     * */
    private void restorePreferences() {
        // The default 25 matches the initial paintSize field.
        sizeSeekBar.setProgress(PrefsUtils.getPreferences(context).getInt("PaintSizeProgress", 25));
        colorIndex = PrefsUtils.getPreferences(context).getInt("ColorCircleIndex", 2);
        // Saved indexes 0 to 7 map to circles 1 to 8, the same mapping onClick uses when storing
        // colorIndex.
        ColorCircle colorCircle = null;
        if (colorIndex == 0) {
            colorCircle = colorCircle1;
        }
        if (colorIndex == 1) {
            colorCircle = colorCircle2;
        }
        if (colorIndex == 2) {
            colorCircle = colorCircle3;
        }
        if (colorIndex == 3) {
            colorCircle = colorCircle4;
        }
        if (colorIndex == 4) {
            colorCircle = colorCircle5;
        }
        if (colorIndex == 5) {
            colorCircle = colorCircle6;
        }
        if (colorIndex == 6) {
            colorCircle = colorCircle7;
        }
        if (colorIndex == 7) {
            colorCircle = colorCircle8;
        }
        selectColorCircle(colorCircle);
    }

    /**
     * Reuses the tool already current in ToolManager, cast to BrushLayer. If there is none, it
     * creates one sized to the real screen, makes it current and loads its mosaic bitmap. Either
     * way it becomes the active brush and the previous tool.
     */
    private void initDoodleLayer() {
        doodleView.setCanDraw(true);

        Point point = DisplayUtils.getRealScreenSize(context);
        BrushLayer brushLayer = (BrushLayer) ToolManager.getInstance().getCurrentTool();
        if (brushLayer == null) {
            brushLayer = new BrushLayer();
            BrushRegistry.setActiveBrush(brushLayer);
            // Uses the real screen size, not the getScreenSize value used for dragging, so the
            // layer spans the full display.
            brushLayer.setWidth(point.x);
            brushLayer.setHeight(point.y);
            brushLayer.updateBounds();
            ToolManager.getInstance().setCurrentTool(brushLayer);
            brushLayer.loadMosaicBitmap();
        } else {
            BrushRegistry.setActiveBrush(brushLayer);
        }
        ToolManager.getInstance().setPreviousTool(brushLayer);
    }

    public void close() {
        // Clears the current brush's strokes before the window goes away.
        commitBrush();

        try {
            if (viewAttached) {
                windowManager.removeViewImmediate(rootView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 保存设置
        PrefsUtils.getPreferences(context).edit().putInt("ColorCircleIndex", colorIndex).apply();
        PrefsUtils.getPreferences(context).edit().putInt("PaintSizeProgress", paintSize).apply();

        boolean showBubble = true;
        // When OpenBrushView is set, the service is asked to show the floating brush view again,
        // and the hide event below is suppressed.
        if (PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getBoolean("OpenBrushView",
                false)) {
            FloatingService.startAction(context, "ACTION_SHOW_FLOAT_BRUSH_VIEW");
            showBubble = false;
        }

        // Clearing the current tool makes the next initDoodleLayer create a new BrushLayer. The
        // selected tool, if any, takes back the active-brush slot.
        ToolManager.getInstance().setCurrentTool(null);
        if (ToolManager.getInstance().getSelectedTool() != null) {
            BrushRegistry.setActiveBrush(ToolManager.getInstance().getSelectedTool());
        }
        viewAttached = false;
        // Unregisters this window from the app object; the hide event is sent only if the window
        // was marked active.
        ScreenRecorderApp.getInstance().setBrushWindow(null);

        if (getActive() && showBubble) {
            EventBus.getDefault().post(new VisibilityEvent(false));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_rl:
                colorPickPanel.setVisibility(View.VISIBLE);
                Analytics.trackEvent("Brush", "Color");
                break;
            case R.id.shot_rl:
                startScreenshot();
                break;
            case R.id.undo_rl:
                // The undo result is ignored here; updateUndoButton then reflects whatever canUndo
                // reports afterwards.
                undoLastStroke();
                updateUndoButton();
                break;
            case R.id.eraser_rl:
                // Turning the eraser on passes isPreviewOnly, which clears every shape icon and
                // returns before the preference write and before disableEraser. Turning it off
                // selects the stored shape again.
                if (!eraserOn) {
                    enableEraser();
                    selectBrushShape(brushShape, true);
                } else {
                    disableEraser();
                    // 恢复画笔
                    selectBrushShape(brushShape, false);
                }
                break;
            case R.id.close_rl:
                close();
                break;
            // Shape 1 is never chosen from these buttons. Any code other than 2 to 5 lights the
            // freehand icon.
            case R.id.normal_rl:
                selectBrushShape(0, false);
                break;
            case R.id.rectangle_rl:
                selectBrushShape(4, false);
                break;
            case R.id.circle_rl:
                selectBrushShape(3, false);
                break;
            case R.id.arrow_rl:
                selectBrushShape(2, false);
                break;
            case R.id.mosaic_rl:
                selectBrushShape(5, false);
                break;
            case R.id.done_iv:
                // Hiding the panel also lets the Back key close the window again.
                colorPickPanel.setVisibility(View.GONE);
                break;
            // Each colour button stores its index before selecting, so close saves the matching
            // circle.
            case R.id.color1:
                colorIndex = 0;
                selectColorCircle(colorCircle1);
                break;
            case R.id.color2:
                colorIndex = 1;
                selectColorCircle(colorCircle2);
                break;
            case R.id.color3:
                colorIndex = 2;
                selectColorCircle(colorCircle3);
                break;
            case R.id.color4:
                colorIndex = 3;
                selectColorCircle(colorCircle4);
                break;
            case R.id.color5:
                colorIndex = 4;
                selectColorCircle(colorCircle5);
                break;
            case R.id.color6:
                colorIndex = 5;
                selectColorCircle(colorCircle6);
                break;
            case R.id.color7:
                colorIndex = 6;
                selectColorCircle(colorCircle7);
                break;
            case R.id.color8:
                colorIndex = 7;
                selectColorCircle(colorCircle8);
                break;
        }
    }

    /**
     * Shared by the shape buttons and the eraser toggle. With isPreviewOnly it only clears the
     * icons; otherwise it stores the shape under CurrentBrushShape, highlights one icon and turns
     * the eraser off.
     */
    private void selectBrushShape(int shape, boolean isPreviewOnly) {
        // The shape is stored even in preview mode, so turning the eraser off later restores this
        // value.
        brushShape = shape;

        normalIcon.setSelected(false);
        rectangleIcon.setSelected(false);
        circleIcon.setSelected(false);
        arrowIcon.setSelected(false);
        mosaicIcon.setSelected(false);

        if (isPreviewOnly) {
            return;
        }


        PrefsUtils.getPreferences(context).edit().putInt("CurrentBrushShape", shape).apply();

        if (brushShape == 4) {
            rectangleIcon.setSelected(true);
        } else if (brushShape == 3) {
            circleIcon.setSelected(true);
        } else if (brushShape == 2) {
            arrowIcon.setSelected(true);
        } else if (brushShape == 5) {
            mosaicIcon.setSelected(true);
        } else {
            normalIcon.setSelected(true);
        }

        disableEraser();
    }

    /**
     * The capture is started through FloatingService; this class only sends the action and logs
     * the event.
     */
    private void startScreenshot() {
        FloatingService.startAction(context, "ACTION_START_SHOT_FROM_NOTIFICATION");
        Analytics.trackEvent("Brush", "ScreenShot");
    }

    /**
     * Does nothing once HaveShowQuickRecordGuide is set. Otherwise it detaches the window, sets
     * the flag that the next construction consumes in dismissPendingBrush, and unregisters from
     * the app.
     */
    public void showQuickRecordGuide() {
        if (PrefsUtils.getPreferences(ScreenRecorderApp.getAppContext()).getBoolean("HaveShowQuickRecordGuide", false)) {
            return;
        }

        try {
            if (viewAttached) {
                windowManager.removeViewImmediate(rootView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewAttached = false;
        ScreenRecorderApp.getInstance().setAudioMuted(true);
        ScreenRecorderApp.getInstance().setBrushWindow(null);
    }

    /**
     * return true if the undo is actually executed, otherwise false
     */
    public boolean undoLastStroke() {
        BrushLayer brushLayer = BrushRegistry.getActiveBrush();
        // Returns false when there is no active brush or undo returns -1. The view is repainted in
        // every case.
        boolean executed = brushLayer != null && brushLayer.undo() != -1;
        invalidateDoodle();
        return executed;
    }

    /**
     * The setters below all act on BrushRegistry's active brush, not on a field here. Each returns
     * false and changes nothing when no brush is registered.
     */
    public boolean setPaintColor(@ColorInt int color) {
        BrushLayer brushLayer = BrushRegistry.getActiveBrush();
        if (brushLayer != null) {
            brushLayer.setColor(color);
            return true;
        }
        return false;
    }

    public boolean setPaintSize(float size) {
        BrushLayer brushLayer = BrushRegistry.getActiveBrush();
        if (brushLayer != null) {
            brushLayer.setStrokeWidth(size);
            return true;
        }
        return false;
    }

    public boolean setEraserMode(boolean eraserMode) {
        BrushLayer brushLayer = BrushRegistry.getActiveBrush();
        if (brushLayer != null) {
            // Eraser mode is passed through as the layer's multiply setting.
            brushLayer.setMultiply(eraserMode);
            return true;
        }
        return false;
    }

    public void commitBrush() {
        // Reads ToolManager's current tool, not the registry's active brush, so it clears the
        // layer that initDoodleLayer made current.
        BrushLayer brushLayer = (BrushLayer) ToolManager.getInstance().getCurrentTool();
        if (brushLayer != null) {
            brushLayer.clear();
        }
        invalidateDoodle();
    }

    /**
     * Guarded because commitBrush can run from the constructor before any view is inflated.
     */
    private void invalidateDoodle() {
        if (doodleView != null) {
            doodleView.invalidate();
        }
    }

    /**
     * The null guard keeps it from running before initViews; the white tint marks the eraser as
     * off.
     */
    private void disableEraser() {
        if (eraserIcon == null) {
            return;
        }
        eraserOn = false;
        eraserIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_white));
        setEraserMode(false);
    }

    /**
     * The colour resource tint marks the eraser as on.
     */
    private void enableEraser() {
        if (eraserIcon == null) {
            return;
        }

        eraserOn = true;
        eraserIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_FF630F));
        setEraserMode(true);
    }

    private void selectColorCircle(ColorCircle circle) {
        // Choosing the circle that is already selected is a no-op, so the brush colour is not sent
        // again.
        if (selectedColorCircle == circle) {
            return;
        }
        previousColorCircle = selectedColorCircle;
        selectedColorCircle = circle;

        previousColorCircle.setIsSelected(false);
        selectedColorCircle.setIsSelected(true);
        // The size preview and the brush both take the circle's colour, so the preview shows the
        // stroke as it will be drawn.
        brushSizePreview.setInternalColor(selectedColorCircle.getColor());

        setPaintColor(selectedColorCircle.getColor());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (brushSizePreview == null) {
            return;
        }

        // The raw progress is kept for saving. The preview turns progress into a size, and that
        // size is converted from dp to pixels for the stroke width.
        paintSize = progress;
        brushSizePreview.setCurrentProgress(progress);

        setPaintSize(AppUtils.dpToPx(context, (int) brushSizePreview.getCurrentSize()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (brushSizePreview == null) {
            return;
        }

        // The size preview is visible only while the seek bar is being dragged.
        brushSizePreview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (brushSizePreview == null) {
            return;
        }
        brushSizePreview.setVisibility(View.GONE);
    }

    /**
     * remember to call me if you have undone commands
     */
    private void updateUndoButton() {
        // No active brush leaves the button in its last state. Otherwise the icon and background
        // switch between the enabled and disabled looks based on canUndo.
        BrushLayer brushLayer = BrushRegistry.getActiveBrush();
        if (brushLayer == null) {
            return;
        }

        if (brushLayer.canUndo()) {
            undoIcon.setImageResource(R.drawable.ic_brush_undo_enable);
            undoButton.setBackground(context.getResources().getDrawable(R.drawable.bg_common_btn_light2));
        } else {
            undoIcon.setImageResource(R.drawable.ic_brush_undo_unable);
            undoButton.setBackground(null);
        }
    }

    @Override
    public void onBrushFinished() {
        // Called by the doodle view when a stroke ends, so undo becomes available as soon as there
        // is something to undo.
        updateUndoButton();
    }

    @Override
    public boolean shouldSkipDraw() {
        // Always false, so this listener never blocks drawing.
        return false;
    }
}
