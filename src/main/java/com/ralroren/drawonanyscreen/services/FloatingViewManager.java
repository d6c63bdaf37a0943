package com.ralroren.drawonanyscreen.services;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Puts the floating icon and the drawing panel into the WindowManager as overlay windows and takes
 * them out again. The icon can be dragged; a tap on it goes to its own click listener.
 */
public class FloatingViewManager {
    public static final int DISPLAY_MODE_SHOW_ALWAYS = 1;
    public static final int DISPLAY_MODE_HIDE_ALWAYS = 2;
    public static final int DISPLAY_MODE_HIDE_FULLSCREEN = 3;

    public static final int MOVE_DIRECTION_DEFAULT = 0;
    public static final int MOVE_DIRECTION_LEFT = 1;
    public static final int MOVE_DIRECTION_RIGHT = 2;
    public static final int MOVE_DIRECTION_NONE = 3;
    public static final int MOVE_DIRECTION_NEAREST = 4;
    public static final int MOVE_DIRECTION_THROWN = 5;

    private final Context context;
    private final FloatingViewListener listener;
    private final WindowManager windowManager;
    /**
     * The views that are in the WindowManager now.
     */
    private final ArrayList<View> addedViews = new ArrayList<>();
    private View iconView, drawView;
    private WindowManager.LayoutParams iconParams;
    private Options options;
    private boolean disabledrawtouch;
    private int displayMode = DISPLAY_MODE_SHOW_ALWAYS;
    private final Rect safeInsetRect = new Rect();
    private int fixedTrashIconId, actionTrashIconId;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.context = context;
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Only the fields the service sets. The icon starts at floatingViewX/Y (from the top left).
     */
    public static class Options {
        public float shape = 1.0f;
        public int overMargin = 0;
        public int moveDirection = MOVE_DIRECTION_DEFAULT;
        public boolean usePhysics = true;
        public int floatingViewX = 0;
        public int floatingViewY = 0;
        public boolean animateInitialMove = true;
    }

    /**
     * The display cutout's safe insets of the activity's display (empty where there is none).
     */
    public static Rect findCutoutSafeArea(Activity activity) {
        Rect rect = new Rect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DisplayCutout cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
            if (cutout != null) {
                rect.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
            }
        }
        return rect;
    }

    /**
     * Adds the panel, taking touches, and the icon above it at the options' start position.
     */
    public void addViewToWindow(View icon, View panel, Options options) {
        this.options = options;
        iconView = icon;
        iconParams = createParams(WindowManager.LayoutParams.WRAP_CONTENT);
        iconParams.x = options.floatingViewX;
        iconParams.y = options.floatingViewY;
        iconView.setOnTouchListener(new View.OnTouchListener() {
            final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            float downX, downY;
            int startX, startY;
            boolean moving;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = iconParams.x;
                        startY = iconParams.y;
                        moving = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - downX);
                        int dy = (int) (event.getRawY() - downY);
                        if (!moving && Math.hypot(dx, dy) < touchSlop) {
                            return true;
                        }
                        moving = true;
                        iconParams.x = startX + dx;
                        iconParams.y = startY + dy;
                        windowManager.updateViewLayout(iconView, iconParams);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!moving) {
                            v.performClick();
                            return true;
                        }
                        iconParams.x = dropX(iconParams.x);
                        windowManager.updateViewLayout(iconView, iconParams);
                        // There is no trash target, so a drop never finishes the floating view.
                        listener.onTouchFinished(false, iconParams.x, iconParams.y);
                        return true;
                }
                return false;
            }
        });
        adddrawviewtowindow(panel);
        showfloatingbutton();
    }

    /**
     * Where the icon settles after a drop: on a side of the screen (clear of the cutout) as the
     * move direction says, or where it was let go for NONE and THROWN.
     */
    private int dropX(int x) {
        int width = iconView.getWidth();
        int left = safeInsetRect.left;
        int right = context.getResources().getDisplayMetrics().widthPixels - safeInsetRect.right - width;
        switch (options.moveDirection) {
            case MOVE_DIRECTION_LEFT:
                return left;
            case MOVE_DIRECTION_RIGHT:
                return right;
            case MOVE_DIRECTION_DEFAULT:
            case MOVE_DIRECTION_NEAREST:
                return x - left < right - x ? left : right;
            default:
                return x;
        }
    }

    private WindowManager.LayoutParams createParams(int size) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    private void addToWindow(View view, WindowManager.LayoutParams params) {
        windowManager.addView(view, params);
        addedViews.add(view);
    }

    /**
     * Shows the icon, putting its window back if it was removed. DISPLAY_MODE_HIDE_ALWAYS keeps it
     * hidden.
     */
    public void showfloatingbutton() {
        if (!addedViews.contains(iconView)) {
            addToWindow(iconView, iconParams);
        }
        iconView.setVisibility(displayMode == DISPLAY_MODE_HIDE_ALWAYS ? View.GONE : View.VISIBLE);
    }

    public void hidefloatingbutton() {
        iconView.setVisibility(View.GONE);
    }

    /**
     * Puts the panel back if it is not there, taking touches or passing them through as the
     * disabled-touch flag says.
     */
    public void adddrawview(View view) {
        if (disabledrawtouch) {
            disabledrawview(view);
        } else {
            adddrawviewtowindow(view);
        }
    }

    /**
     * Adds the panel full screen, taking every touch.
     */
    public void adddrawviewtowindow(View view) {
        drawView = view;
        if (!addedViews.contains(view)) {
            addToWindow(view, createParams(WindowManager.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Adds the panel at the top left, only as big as what it still shows (the caller hides the
     * canvas and the sticker layer first), so its menu stays usable while every touch elsewhere
     * goes to the app below.
     */
    public void disabledrawview(View view) {
        drawView = view;
        if (!addedViews.contains(view)) {
            addToWindow(view, createParams(WindowManager.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Takes the panel out of the window; true when it was there.
     */
    public boolean removedrawview() {
        boolean wasAdded = addedViews.contains(drawView);
        removeview(drawView);
        return wasAdded;
    }

    public void removeview(View view) {
        if (addedViews.remove(view)) {
            windowManager.removeViewImmediate(view);
        }
    }

    public void removefloatingWindow() {
        removeview(iconView);
    }

    public void removeAllViewToWindow() {
        for (View view : new ArrayList<>(addedViews)) {
            removeview(view);
        }
    }

    public boolean getdisabledrawtouch() {
        return disabledrawtouch;
    }

    public void setdisabledrawtouch(boolean disabledrawtouch) {
        this.disabledrawtouch = disabledrawtouch;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setFixedTrashIconImage(int resId) {
        fixedTrashIconId = resId;
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashIconId = resId;
    }

    /**
     * A null rect throws here; the service's catch then keeps the empty inset.
     */
    public void setSafeInsetRect(Rect rect) {
        safeInsetRect.set(rect);
    }
}
