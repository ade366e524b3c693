/*
 * Draws the items held by an ItemManager and turns touch input into selecting, moving, rotating
 * and scaling the selected item. onDraw paints the items, then the handle icons of the selected
 * item, then a dashed rotation guide. Drawing the handles also stores their hit rectangles, which
 * onTouch tests on the next ACTION_DOWN, so handle hit areas always match the last frame drawn.
 * onTouch offers each event to the watermark helper first, then to the tap detector, its own
 * per-action switch and the scale/rotation detector, in that order. Fields such as gestureState,
 * touchMode and lastTouchPoint carry state from one event of a gesture to the next, and results go
 * out to listeners through ItemEventDispatcher.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.GeometryUtils;
import com.jalralin.baseutils.utils.ImageUtils;
import com.jalralin.baseutils.utils.Logger;
import com.jalralin.graphicproc.GraphicsConfigFacade;
import com.jalralin.graphicproc.R;
import com.jalralin.graphicproc.gestures.ItemGestureDetector;
import com.jalralin.graphicproc.gestures.ItemGestureDetectorFactory;
import com.jalralin.graphicproc.gestures.OnItemGestureListener;
import com.jalralin.graphicproc.gestures.RotationGestureDetector;

import unnamed.AttachRotateController;
import unnamed.DashLineDrawer;
import unnamed.ItemAdjustDragHelper;
import unnamed.ItemSwapHelper;
import unnamed.BorderItemUtils;
import unnamed.ItemSnapHelper;
import unnamed.WaterMarkTouchHelper;
import unnamed.ItemScaleAnimationRunnable;

public class ItemView extends View implements View.OnTouchListener, OnItemGestureListener, ItemSwapHelper.SwapCallback {
    /**
     * When true, onTouch hands events to View.onTouchEvent (after the watermark helper has had its
     * chance) and skips all item handling.
     */
    public boolean locked;
    private Bitmap deleteIcon;
    private Bitmap editIcon;
    private Bitmap mirrorIcon;
    private Bitmap rotateIcon;
    /**
     * Hit rectangles for the handle icons; each draw method empties its rectangle and sets it
     * again only when it draws the icon, so the rectangle of an undrawn handle never matches a
     * touch.
     */
    private RectF deleteRect = new RectF();
    private RectF editRect = new RectF();
    private RectF mirrorRect = new RectF();
    private RectF rotateRect = new RectF();
    /**
     * Finger-to-center distance seen on the previous move during handle rotation; 0 means there is
     * none yet, so the first move only records a distance and does not scale.
     */
    private float scaleFactor = 1;
    /**
     * Finger angle around the item center on the previous event; the wrap handling in handleMove,
     * which compares against 300 and 360, treats it as degrees.
     */
    private float lastRotateAngle = 0;
    private boolean rotating = false;
    private ItemManager itemManager;
    private ItemAdjustDragHelper drawHelper;
    private WaterMarkTouchHelper dragHelper;
    private GestureDetectorCompat gestureDetector;
    /**
     * Cleared while a second pointer is down and restored 500 ms after a pointer lifts, by
     * enableDrawTask; onDrag ignores grid image drags while it is false.
     */
    private boolean allowDraw = false;
    private int downX;
    private int downY;
    private boolean freeze = false;
    private boolean moving = false;
    private ItemSwapHelper multiTouchHelper;
    private BaseItem pressedItem;
    private BaseItem tappedItem;
    private boolean lockSelection = false;
    private long lastUpTime = 0;
    private long lastDownTime = 0;
    private PointF lastTouchPoint = new PointF(-1, -1);
    private BaseItem forcedRenderItem;
    private boolean longPressed = false;
    /**
     * Bit flags for the current gesture: STATE_UP is set on up and STATE_MOVE once the finger
     * travels more than 20 px from the down point, so a value equal to STATE_UP alone means a
     * plain tap.
     */
    private int gestureState = 0;
    private boolean showEditButton = false;
    private boolean drawWatermark = true;
    private ItemGestureDetector scaleDetector;
    private ItemEventDispatcher eventListener = new ItemEventDispatcher();
    /**
     * Time in microseconds; items that are not active at this time are skipped by drawing,
     * selection and handle drawing.
     */
    private long currentTimestampUs;
    private static final int STATE_ALLOW_DRAW = 0x0;
    private static final int STATE_MOVE = 2;
    private static final int STATE_UP = 1;
    /**
     * Mirrors the attach rotate controller's attached state while rotating, enabling the dashed
     * guide; cleared on ACTION_UP.
     */
    private boolean showRotateArea = false;
    private AttachRotateController attachRotateController;

    public ItemView(Context context) {
        super(context);
        attachRotateController = new AttachRotateController();
        init(context);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachRotateController = new AttachRotateController();
        init(context);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachRotateController = new AttachRotateController();
        init(context);
    }

    /**
     * Chooses a hardware layer when the config allows it and a software layer otherwise, then
     * builds the helpers and decodes the four handle icons. The dp values are converted to pixels
     * so the snap and dash sizes scale with screen density.
     */
    private void init(Context context) {
        setOnTouchListener(this);
        if (GraphicsConfigFacade.isHwAccelerateSupported(context)) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        itemManager = ItemManager.getInstance(context.getApplicationContext());
        scaleDetector = ItemGestureDetectorFactory.create(context, this, new ScaleListener());
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
        // Has to run after scaleDetector is created, because it feeds that detector an event.
        cancelGesture();
        dragHelper = WaterMarkTouchHelper.create(context.getApplicationContext(), this);
        drawHelper = ItemAdjustDragHelper.create(context.getApplicationContext());
        multiTouchHelper = ItemSwapHelper.create(context.getApplicationContext(), this, this);
        deleteIcon = ImageUtils.decodeResourceDefault(getResources(), R.drawable.handle_delete);
        rotateIcon = ImageUtils.decodeResourceDefault(getResources(), R.drawable.handle_rotate);
        editIcon = ImageUtils.decodeResourceDefault(getResources(), R.drawable.handle_edit);
        mirrorIcon = ImageUtils.decodeResourceDefault(getResources(), R.drawable.handle_mirror);
        pointHelper = new ItemSnapHelper(DimensionUtils.dpToPx(context, 5.0F), DimensionUtils.dpToPx(context, 10.0F));
        dashLineDrawer = DashLineDrawer.create(context, DimensionUtils.dpToPx(context, GraphicsConfigFacade.getDashLineWidth(context)), ContextCompat.getColor(context, R.color.dash_line));
    }

    /**
     * Feeds the scale/rotation detector a synthetic ACTION_UP at (0, 0) with zero timestamps so
     * that it starts without an unfinished gesture.
     */
    private void cancelGesture() {
        long eventTime = 0L;
        long downTime = eventTime;
        int action = MotionEvent.ACTION_UP;
        float x = 0;
        float y = 0;
        int metaState = 0;
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, metaState);
        scaleDetector.onTouchEvent(event);
    }

    /**
     * This item is drawn even when it is disabled or a doodle, and it counts as selectable
     * whatever the current timestamp.
     */
    public void setForcedRenderItem(BaseItem item) {
        forcedRenderItem = item;
    }

    public void addItemListener(GraphicItemListener listener) {
        eventListener.addListener(listener);
    }

    public void removeItemListener(GraphicItemListener listener) {
        eventListener.removeListener(listener);
    }

    public void setOnAttachStatusChangedListener(BoolPairListener listener) {
        eventListener.setListener(listener);
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    /**
     * The order fixes the stacking: items first, handles over them, and the dashed guide on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        BaseItem selectedItem = itemManager.getSelectedItem();
        drawItems(canvas, selectedItem);

        drawHandles(canvas, selectedItem);
        drawDashLine(canvas, selectedItem);
    }

    private DashLineDrawer dashLineDrawer;

    /**
     * For a grid container the guide belongs to its selected grid image, and it is drawn only when
     * that image's position mode is 1. Its length is 0.4 of the shorter mapped side; for example,
     * a 200 x 100 item gives 40.
     */
    private void drawDashLine(Canvas canvas, BaseItem selectedItem) {
        if (showRotateArea && selectedItem != null) {
            if (selectedItem instanceof GridContainerItem) {
                GridImageItem gridImageItem = ((GridContainerItem) selectedItem).getSelectedItem();
                if (gridImageItem == null || gridImageItem.getPositionMode() != 1) {
                    return;
                } else {
                    selectedItem = gridImageItem;
                }
            }
            float centerX = selectedItem.getMappedCenterX();
            float centerY = selectedItem.getMappedCenterY();
            float length = Math.min(selectedItem.getMappedHeight(), selectedItem.getMappedWidth()) * 0.4F;
            dashLineDrawer.draw(canvas, centerX, centerY, length);
        }
    }

    /**
     * Items are painted in list order, so later items cover earlier ones. Hidden items, blocked
     * watermark items and border items that are not selectable at the current time are skipped,
     * and every drawn item also gets its border whenever the grid has more than one cell.
     */
    private void drawItems(Canvas canvas, BaseItem selectedItem) {
        for (BaseItem item : itemManager.getItems()) {
            if (isItemHidden(item) || isWatermarkBlocked(item)
                    || item instanceof BorderItem && !isSelectable(item)) {
                continue;
            }
            item.draw(canvas);
            if (itemManager.getGridSize() > 1) {
                item.drawBorder(canvas);
            }

        }
    }

    /**
     * drawHelper draws for any selection, including none; the border and handles follow only when
     * the icons decoded, the item is selectable and it is an adjustable overlay.
     */
    private void drawHandles(Canvas canvas, BaseItem item) {
        drawHelper.draw(canvas, item);
        if (!canDrawHandles(item)) {
            return;
        }
        item.drawBorder(canvas);
        drawDeleteHandle(canvas, item);
        drawEditHandle(canvas, item);
        drawRotateHandle(canvas, item);
    }

    /**
     * The rotate icon is centered on the mapped corner stored at mappedPoints[4] and [5], and its
     * hit rectangle is exactly the icon's bounds.
     */
    private void drawRotateHandle(Canvas canvas, BaseItem item) {
        rotateRect.setEmpty();
        if (ItemUtils.isOverlayItem(item)) {
            canvas.drawBitmap(rotateIcon, item.mappedPoints[4] - rotateIcon.getWidth() / 2,
                    item.mappedPoints[5] - rotateIcon.getHeight() / 2, null);
            rotateRect.set(item.mappedPoints[4] - rotateIcon.getWidth() / 2,
                    item.mappedPoints[5] - rotateIcon.getHeight() / 2,
                    item.mappedPoints[4] - rotateIcon.getWidth() / 2 + rotateIcon.getWidth(),
                    item.mappedPoints[5] - rotateIcon.getHeight() / 2 + rotateIcon.getHeight());
        }
    }

    /**
     * The edit icon is centered on the mapped corner at mappedPoints[2] and [3], and it appears
     * only for border items while showEditButton is set.
     */
    private void drawEditHandle(Canvas canvas, BaseItem item) {
        editRect.setEmpty();
        if (ItemUtils.isBorder(item) && showEditButton) {
            float left = item.mappedPoints[2] - editIcon.getWidth() / 2.f;
            float top = item.mappedPoints[3] - editIcon.getHeight() / 2.0f;
            canvas.drawBitmap(editIcon, left, top, null);
            editRect.set(left, top, left + editIcon.getWidth(), top + editIcon.getHeight());
        }
    }

    /**
     * The delete icon is centered on the mapped corner at mappedPoints[0] and [1].
     */
    private void drawDeleteHandle(Canvas canvas, BaseItem item) {
        deleteRect.setEmpty();
        if (ItemUtils.isOverlayAdjustable(item)) {
            float left = item.mappedPoints[0] - deleteIcon.getWidth() / 2.f;
            float top = item.mappedPoints[1] - deleteIcon.getHeight() / 2.0f;
            canvas.drawBitmap(deleteIcon, left, top, null);
            deleteRect.set(left, top, left + deleteIcon.getWidth(), top + deleteIcon.getHeight());
        }
    }

    /**
     * If any icon failed to decode, no handles are drawn at all, so no handle rect gets set.
     */
    private boolean hasHandleBitmaps() {
        return deleteIcon != null && rotateIcon != null && editIcon != null && mirrorIcon != null;
    }

    private boolean isItemHidden(BaseItem item) {
        if (item == forcedRenderItem) {
            return false;
        }
        return !item.isEnabled() || ItemUtils.isDoodle(item);
    }

    private boolean isWatermarkBlocked(BaseItem item) {
        return !drawWatermark && ItemUtils.isFrontItem(item);
    }

    /**
     * A null item is never selectable.
     */
    private boolean isSelectable(BaseItem item) {
        return item != null && (item.isActiveAt(currentTimestampUs) || item == forcedRenderItem);
    }

    private boolean canDrawHandles(BaseItem item) {
        if (!hasHandleBitmaps()) {
            return false;
        }
        if (!isSelectable(item)) {
            return false;
        }
        return ItemUtils.isOverlayAdjustable(item);
    }

    /**
     * Scaling needs a selected item, no freeze and an existing detector; any one missing disables
     * it.
     */
    private boolean canScale(BaseItem selectedItem) {
        if (selectedItem == null) {
            return false;
        } else if (isFreeze()) {
            return false;
        } else if (scaleDetector == null) {
            return false;
        }
        return true;
    }

    /**
     * Set current time for selecting overlay item.
     *
     * @param currentTimestampUs Timestamp in microsecond.
     */
    public void setCurrentTimestampUs(long currentTimestampUs) {
        this.currentTimestampUs = currentTimestampUs;
        // Border items are refreshed against the new time at once, so what gets drawn and selected
        // follows the timestamp.
        BorderItemUtils.updateBorderItems(itemManager.getItems(), this.currentTimestampUs);
    }

    public long getCurrentTimestampUs() {
        return currentTimestampUs;
    }

    /**
     * The angle is negated and passed through the attach rotate controller, which may adjust it,
     * before the item's rotation is set and its geometry turned about its mapped center.
     */
    private void rotateSelected(float angle) {
        BaseItem item = itemManager.getSelectedItem();
        if (item == null) {
            return;
        }
        angle = attachRotateController.adjustAngle(item, -angle);
        showRotateArea = attachRotateController.isAttached();
        item.setRotation(angle);
        item.rotateAround(angle, item.getMappedCenterX(), item.getMappedCenterY());
    }

    /**
     * The offset is adjusted against the cell and item bounds, which can snap it to an attach
     * point.
     */
    private void moveGridImage(GridImageItem item, float dx, float dy) {
        PointF point = pointHelper.getSnappedOffset(getContext(), dx, dy, item.getBoundsRect(), item.getPathInfo().getShapeBounds());
        item.translate(point.x, point.y);
    }

    /**
     * The offset is checked against the item bounds and its layout bounds, in the same way as for
     * grid images.
     */
    private void moveBorderItem(BorderItem item, float dx, float dy) {
        PointF point = pointHelper.getSnappedOffset(getContext(), dx, dy, item.getBoundsRect(), item.getLayoutBounds());
        item.translate(point.x, point.y);
    }

    /**
     * Flags are dispatched only for a border selection, or for a grid container holding exactly
     * one item; any other selection dispatches nothing.
     */
    public void notifyEditState(boolean mode, boolean rotate) {
        BaseItem selectedItem = itemManager.getSelectedItem();
        if (ItemUtils.isBorder(selectedItem)) {
            eventListener.dispatchFlags(mode, rotate);
        } else if (ItemUtils.isGridContainer(selectedItem)) {
            GridContainerItem item = (GridContainerItem) selectedItem;
            if (item.getItemCount() == 1) {
                eventListener.dispatchFlags(mode, rotate);
            }
        }
    }

    /**
     * A selected index of -1 means no selection; the null manager check guards calls made before
     * init has run.
     */
    private boolean hasSelectedItem() {
        return itemManager != null && itemManager.getSelectedIndex() != -1 && itemManager.getSelectedItem() != null;
    }

    /**
     * TOUCH_SINGLE is set when ACTION_DOWN lands on an item; handleMove only translates in that
     * mode.
     */
    private int touchMode;
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SINGLE = 1;  // One finger touch
    /**
     * Set once a move carries two pointers, and cleared on ACTION_UP; while set, handle rotation
     * and one-finger translation are both skipped.
     */
    private boolean twoFingerMode;
    private ItemSnapHelper pointHelper;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The watermark helper gets the first claim on every event, but only while watermarks are
        // being drawn.
        if (drawWatermark && dragHelper.handleTouch(event, eventListener)) {
            return true;
        }

        if (locked) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The tap detector sees each event before the switch, so double taps are still detected
        // when a branch below returns early.
        gestureDetector.onTouchEvent(event);
        int maskedAction = MotionEventCompat.getActionMasked(event);
        boolean result = false;
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                multiTouchHelper.startLongPress(event);
                allowDraw = true;
                moving = false;
                gestureState |= STATE_ALLOW_DRAW;
                // Handles of the selected item are tested in order (rotate, delete, mirror, edit,
                // then drawHelper), and the first hit ends the down handling.
                if (hasSelectedItem()) {
                    final BaseItem selectedItem = itemManager.getSelectedItem();
                    if (isSelectable(selectedItem)) {
                        if (rotateRect.contains(event.getX(), event.getY())) {
                            rotating = true;
                            // A zero scaleFactor tells handleMove to record the first distance
                            // without scaling.
                            scaleFactor = 0;
                            lastRotateAngle = GeometryUtils.getAngle(new PointF(event.getX(), event.getY()), selectedItem.getMappedCenter());
                            return true;
                        }
                        if (deleteRect.contains(event.getX(), event.getY())) {
                            multiTouchHelper.cancelLongPress();
                            eventListener.dispatchItem(selectedItem);
                            return false;
                        }
                        if (mirrorRect.contains(event.getX(), event.getY())) {
                            eventListener.dispatchItemFlipped(this, selectedItem);
                            return false;
                        }

                        if (editRect.contains(event.getX(), event.getY())) {
                            // Pressing the edit handle sets moving; later moves are then ignored
                            // and ACTION_UP reports a double tap for the selected item.
                            moving = true;
                            return true;
                        }

                        if (drawHelper.onTouchDown(event)) {
                            return true;
                        }
                    }
                }
                // The selection and grid cell are captured before selectItemAt changes them, so
                // they can be compared afterwards.
                pressedItem = itemManager.getSelectedItem();
                GridImageItem gridImageItem = itemManager.getGridImageItem();
                if (!lockSelection) {
                    if (selectItemAt(event.getX(), event.getY())) {
                        touchMode = TOUCH_SINGLE;
                        tappedItem = itemManager.getSelectedItem();
                        GridImageItem gridImageItem2 = itemManager.getGridImageItem();
                        // A second down within 200 ms of the previous one, on an item that
                        // contains the previous point, cancels the pending longPressTask and
                        // reports a double tap. For example, downs at 1000 ms and 1150 ms are 150
                        // apart. If instead the same item and cell are pressed again 200 ms or
                        // more after the last down, longPressed is set and reported on up.
                        if (System.currentTimeMillis() - lastDownTime < 200 && tappedItem.containsPoint(lastTouchPoint.x, lastTouchPoint.y)) {
                            removeCallbacks(longPressTask);
                            eventListener.dispatchItemDoubleTap(this, tappedItem);
                        } else if (pressedItem == tappedItem && gridImageItem == gridImageItem2 && System.currentTimeMillis() - lastDownTime >= 200) {
                            longPressed = true;
                        }

                        // lastUpTime is set to the down time here, so the move branch ignores
                        // moves for the first 200 ms after a down that selected an item.
                        lastUpTime = System.currentTimeMillis();
                        lastDownTime = System.currentTimeMillis();
                        lastTouchPoint.set(event.getX(), event.getY());
                    } else {
                        // Touching empty space clears the tapped item, cancels the long press and
                        // reports that nothing is selected.
                        tappedItem = null;
                        multiTouchHelper.cancelLongPress();
                        eventListener.dispatchItemSelected(this, null);
                        touchMode = TOUCH_NONE;
                    }
                } else {
                    // While the selection is locked it does not change, and single-touch mode is
                    // entered only when the press lands inside the item that is already selected.
                    if (pressedItem != null && pressedItem.containsPoint(event.getX(), event.getY())) {
                        lastTouchPoint.set(event.getX(), event.getY());
                        touchMode = TOUCH_SINGLE;
                    } else {
                        touchMode = TOUCH_NONE;
                    }
                }
                // Under lockSelection this reports whatever tappedItem holds from an earlier down.
                eventListener.dispatchItemSelected(this, tappedItem);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer stops grid image drags; when a pointer lifts, they come back
                // after 500 ms through enableDrawTask.
                allowDraw = false;
                multiTouchHelper.onSecondPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                allowDraw = false;
                postDelayed(enableDrawTask, 500);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawHelper.onTouchMove(event)) {
                    multiTouchHelper.cancelLongPress();
                    invalidate();
                    return true;
                }

                // Moves are skipped while the edit handle is held, and also when the position has
                // not changed since the last point, which would give a zero offset.
                if (moving || (lastTouchPoint.x == event.getX() && lastTouchPoint.y == event.getY())) {
                    return true;
                }
                if (hasSelectedItem()) {
                    // The selected item only follows the finger once 200 ms have passed since
                    // lastUpTime.
                    if (System.currentTimeMillis() - lastUpTime > 200) {
                        longPressed = false;
                        final BaseItem selectedItem = itemManager.getSelectedItem();
                        if (MotionEventCompat.getPointerCount(event) == 2) {
                            twoFingerMode = true;
                        }
                        handleMove(event, selectedItem);
                    }
                    result = true;
                }
                // A 20 px slop decides whether the gesture moved. For example, a down at (100,
                // 100) and a move to (125, 105) give a dx of 25, so STATE_MOVE is set and the long
                // press is cancelled.
                if (Math.abs(downX - x) > 20 || Math.abs(downY - y) > 20) {
                    gestureState |= STATE_MOVE;
                    multiTouchHelper.cancelLongPress();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The adjust helper and then the swap helper may finish the gesture first; the
                // swap path clears gestureState before returning.
                if (drawHelper.onTouchUp(event)) {
                    multiTouchHelper.cancelLongPress();
                    return true;
                }
                if (multiTouchHelper.finishSwap(event)) {
                    gestureState = 0;
                    return true;
                }

                rotating = false;
                // Zeroing lastUpTime lets the next gesture that selects nothing move at once.
                lastUpTime = 0;

                gestureState |= STATE_UP;
                // A long press is reported now. A plain tap instead posts longPressTask after 200
                // ms, and a double-tap down inside that window removes it.
                if (longPressed) {
                    eventListener.dispatchItemLongPress(v, itemManager.getSelectedItem());
                } else if (isClickState()) {
                    removeCallbacks(longPressTask);
                    postDelayed(longPressTask, 200);
                }
                longPressed = false;
                multiTouchHelper.resetGridState();

                // An edit-handle gesture ends here and skips the reset below, so moving stays true
                // until the next ACTION_DOWN.
                if (moving) {
                    eventListener.dispatchItemDoubleTap(this, itemManager.getSelectedItem());
                    return true;
                }
                showRotateArea = false;
                pointHelper.reset();
                notifyEditState(true, true);
                // True only for an untouched tap.
                if (gestureState == STATE_UP) {
                    BaseItem selectedItem = itemManager.getSelectedItem();
                    // Only an untouched tap moves the selected item to the top of the drawing
                    // order.
                    itemManager.moveItemToFront(selectedItem);
                }
                gestureState = 0;
                twoFingerMode = false;
                // This replaces any result set earlier for this up event.
                result = applyZoomReset(v, false);
                invalidate();
                break;
        }
        // When scaling is allowed and no handle rotation is running, the detector gets the event
        // in both of these calls.
        result = dispatchScaleEvent(event, result);
        result = updateGestureResult(event, result);
        // Any selection makes onTouch return true, so the rest of the event stream keeps arriving.
        if (itemManager.getSelectedItem() != null) {
            result = true;
        }
        return result;
    }

    private boolean isClickState() {
        return gestureState == STATE_UP;
    }


    /**
     * The scale/rotation detector is not fed during handle rotation, so the two rotations do not
     * stack.
     */
    private boolean updateGestureResult(MotionEvent event, boolean result) {
        if (!rotating) {
            if (scaleDetector != null && scaleDetector.onTouchEvent(event)) {
                result = true;
            }
        }
        return result;
    }

    private boolean dispatchScaleEvent(MotionEvent event, boolean result) {
        if (canScale(itemManager.getSelectedItem())) {
            scaleDetector.onTouchEvent(event);
            result = true;
        }
        return result;
    }

    /**
     * The relative X scale of the selected grid image, or 1 when no grid image is selected.
     */
    private float getImageScale(Context context) {
        ImageItem imageItem = itemManager.getGridImageItem();
        if (imageItem == null) {
            return 1.0f;
        }
        return imageItem.getRelativeScaleX();
    }

    /**
     * When a grid container's image has shrunk below 0.1, an animation is posted that scales it
     * from its current value back to 0.1 about the center of the cell's bounds.
     */
    private boolean applyZoomReset(View v, boolean result) {
        if (itemManager.getSelectedItem() != null && itemManager.getSelectedItem() instanceof GridContainerItem &&
                getImageScale(getContext()) < 0.1f) {
            RectF rectF = ((GridContainerItem) itemManager.getSelectedItem()).getSelectedItem().getBoundsRect();
            if (rectF != null) {
                v.post(new ItemScaleAnimationRunnable(this, getImageScale(getContext()), 0.1f, rectF.centerX(), rectF.centerY()));
                result = true;
            }
        }
        return result;
    }

    private void handleMove(MotionEvent event, final BaseItem selectedItem) {
        // Grid containers move through onDrag instead; frozen items may move only if they are
        // borders, and translucent images never move here.
        if (selectedItem instanceof GridContainerItem || (isFreeze() && !ItemUtils.isBorder(selectedItem))) {
            return;
        }
        if (selectedItem instanceof TranslucentImageItem) {
            return;
        }
        PointF point = selectedItem.getMappedCenter();
        // Handle rotation. The angle step wraps: a previous angle of 350 and a current one of 10
        // give dr = 340, which is over 300 and becomes -20. Scaling uses the distance ratio, so
        // 100 then 120 scales by 1.2; shrinking is allowed only while both mapped sides are at
        // least 10.
        if (rotating && !twoFingerMode) {
            float angle1 = GeometryUtils.getAngle(new PointF(event.getX(), event.getY()), point);
            float dr = lastRotateAngle - angle1;
            if (Math.abs(dr) > 300) {
                dr = -dr / Math.abs(dr) * (360 - Math.abs(dr));
            }
            rotateSelected(dr);

            lastRotateAngle = angle1;
            float newScale = GeometryUtils.distance(event.getX(), event.getY(), point.x, point.y);
            if (scaleFactor != 0) {
                if (newScale / scaleFactor > 1) {
                    selectedItem.scaleAround(newScale / scaleFactor, point.x, point.y);
                } else {
                    if (selectedItem.getMappedWidth() >= 10 && selectedItem.getMappedHeight() >= 10) {
                        selectedItem.scaleAround(newScale / scaleFactor, point.x, point.y);
                    }
                }
            }
            scaleFactor = newScale;
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }


        // The offset since the last point is applied, and the point is advanced so each move adds
        // only its own step.
        if (touchMode == TOUCH_SINGLE && !twoFingerMode && lastTouchPoint != null) {
            float dx = event.getX() - lastTouchPoint.x;
            float dy = event.getY() - lastTouchPoint.y;
            lastTouchPoint.set(event.getX(), event.getY());
            // Only a BorderItem selection is moved here; other selected types are left in place.
            if (selectedItem instanceof BorderItem) {
                moveBorderItem(((BorderItem) selectedItem), dx, dy);
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * The current selection is cleared first, so a miss leaves nothing selected. Items are scanned
     * from the last index down, so the topmost drawn item wins. Border and image items must also
     * be active at the current time, enabled and visible, and watermark items are never picked.
     */
    private boolean selectItemAt(float x, float y) {
        if (hasSelectedItem()) {
            BaseItem item = itemManager.getSelectedItem();
            item.setSelected(false);
            itemManager.setSelectedIndex(-1);
        }

        for (int i = itemManager.getItemCount() - 1; i >= 0; i--) {
            final BaseItem item = itemManager.getItemAt(i);
            if (item instanceof BorderItem || item instanceof ImageItem) {
                if (item.isActiveAt(currentTimestampUs) && item.isEnabled() && item.isVisible()) {
                    if (item.containsPoint(x, y)) {
                        if ((item instanceof WatermarkItem)) {
                            continue;
                        }
                        itemManager.selectItem(item);
                        return true;
                    }
                }
            } else {
                if (item.containsPoint(x, y) && !(item instanceof WatermarkItem)) {
                    itemManager.selectItem(item);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onScale(MotionEvent event, float ds, float focusX, float focusY) {
        if (hasSelectedItem()) {
            BaseItem item = itemManager.getSelectedItem();
            if (item instanceof GridContainerItem) {
                GridImageItem gridImageItem = ((GridContainerItem) item).getSelectedItem();
                if (!freeze && gridImageItem != null && (getImageScale(getContext()) < Math.max(5.0F, 5.0F) || ds < 1.0F)) {
                    gridImageItem.setScale((double) (gridImageItem.getRelativeScaleX() * ds));
                    gridImageItem.scaleAround(ds, gridImageItem.getMappedCenterX(), gridImageItem.getMappedCenterY());
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            } else if (item instanceof BorderItem && (item.getRelativeScaleX() < Math.max(5.0F, 5.0F) || ds < 1.0F)) {
                item.setScale((double) (item.getRelativeScaleX() * ds));
                item.scaleAround(ds, item.getMappedCenterX(), item.getMappedCenterY());
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }


    /**
     * Re-reports the tapped item as selected; it is posted 200 ms after a plain tap and removed
     * when a double tap arrives.
     */
    private Runnable longPressTask = () -> eventListener.dispatchItemSelected(this, tappedItem);

    private Runnable enableDrawTask = () -> {
        allowDraw = true;
        ViewCompat.postInvalidateOnAnimation(this);
    };

    @Override
    public void onDrag(MotionEvent event, float distanceX, float distanceY) {
        final BaseItem selectedItem = itemManager.getSelectedItem();
        if (ItemUtils.isSpecialItem(selectedItem)) {
            multiTouchHelper.onMove(event, distanceX, distanceY);
            return;
        } else if (!ItemUtils.isGridContainer(selectedItem)) {
            return;
        }

        if (isFreeze() || !allowDraw) {
            return;
        }

        GridImageItem item = itemManager.getGridImageItem();
        if (item == null) {
            return;
        }
        moveGridImage(item, distanceX, distanceY);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void onFling(MotionEvent event, float ds, float focusX, float focusY, float amount) {

    }

    /**
     * Handles two-finger rotation. A grid image is rotated unless no image is selected or its
     * position mode is 7, and a border item is rotated about its mapped center. The attach
     * controller may adjust the angle and decides whether the guide shows; any other selection
     * still returns true.
     */
    private class ScaleListener extends RotationGestureDetector.SimpleOnRotationGestureListener {
        @Override
        public boolean onRotate(RotationGestureDetector detector) {
            float angle = detector.getRotationDelta();
            BaseItem baseItem = itemManager.getSelectedItem();
            if (baseItem instanceof GridContainerItem) {
                GridImageItem gridImageItem = ((GridContainerItem) baseItem).getSelectedItem();
                if (gridImageItem == null || gridImageItem.getPositionMode() == 7) {
                    return false;
                } else {
                    angle = getAttachRotateController().adjustAngle(gridImageItem, angle);
                    showRotateArea = getAttachRotateController().isAttached();
                    gridImageItem.rotateAround(angle, gridImageItem.getMappedCenterX(), gridImageItem.getMappedCenterY());
                    invalidate();
                }
            } else if (baseItem instanceof BorderItem) {
                angle = getAttachRotateController().adjustAngle(baseItem, angle);
                showRotateArea = getAttachRotateController().isAttached();
                baseItem.rotateAround(angle, baseItem.getMappedCenterX(), baseItem.getMappedCenterY());
                invalidate();
            }
            return true;
        }

        @Override
        public void onRotateEnd(RotationGestureDetector detector) {
            super.onRotateEnd(detector);
        }
    }

    /**
     * onDown returns true so the detector keeps getting the gesture; double taps are reported here
     * only under lockSelection, because onTouch reports them otherwise.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (lockSelection) {
                eventListener.dispatchItemDoubleTap(ItemView.this, tappedItem);
            }
            return true;
        }
    }

    public void setLockSelection(boolean lock) {
        this.lockSelection = lock;
    }


    public void setLock(boolean locked) {
        this.locked = locked;
    }

    public void setEnabledDrawWatermark(boolean drawWatermark) {
        this.drawWatermark = drawWatermark;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setIsShowEditBtnEnabled(boolean enabled) {
        showEditButton = enabled;
    }


    public AttachRotateController getAttachRotateController() {
        return attachRotateController;
    }

    /**
     * Uses the rectangles from the last draw, so it answers for the handles as they were last
     * painted.
     */
    public boolean isTouchingHandle(float x, float y) {
        if (deleteRect.contains(x, y) || editRect.contains(x, y) || rotateRect.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The given item becomes the swap source; the adjust helper is switched off and the item is
     * reported to listeners.
     */
    public void setSwapImageItem(BaseItem imageItem) {
        if (multiTouchHelper != null) {
            multiTouchHelper.setSwapItem(imageItem);
        }
        if (drawHelper != null) {
            drawHelper.setEnabled(false);
        }
        eventListener.dispatchItem(imageItem);
    }

    @Override
    public void onActionChanged(int actionId) {
        eventListener.dispatchCode(actionId);
    }

    @Override
    public void onItemSelected(BaseItem item) {
        Logger.log("ItemView", "onLongPressedSwapItem");
        eventListener.dispatchItemDragged(ItemView.this, item, null);
    }

    @Override
    public void onItemReleased(BaseItem item) {
        if (drawHelper != null) {
            drawHelper.setEnabled(false);
        }
        // FLAG_IGNORE_GLOBAL_SETTING makes the vibration play even when the user has turned haptic
        // feedback off.
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        eventListener.dispatchItem(item);
    }

    @Override
    public void onItemSwapped(BaseItem from, BaseItem to) {
        // The adjust helper, switched off when a swap item was set or released, is switched back
        // on once the swap completes.
        if (drawHelper != null) {
            drawHelper.setEnabled(true);
        }
        eventListener.dispatchItemPair(from, to);
    }
}
