// Replacement for FloatWindow's IFloatWindow over WindowManager: one overlay view (TYPE_APPLICATION_OVERLAY) that is shown, hidden and dragged.
package com.yhao.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class IFloatWindow {
    private final View view;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final ViewStateListener listener;
    private boolean added;
    private boolean showing;

    IFloatWindow(FloatWindow.B b) {
        view = b.view;
        listener = b.listener;
        windowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = b.width;
        params.height = b.height;
        params.x = b.x;
        params.y = b.y;
        if (b.moveType != FloatWindow.MOVE_TYPE_INACTIVE) {
            enableDrag();
        }
    }

    public void show() {
        if (!added) {
            // No overlay permission is asked for first, unlike FloatWindow, which asks the user;
            // without it WindowManager throws here.
            windowManager.addView(view, params);
            added = true;
        }
        view.setVisibility(View.VISIBLE);
        showing = true;
        if (listener != null) {
            listener.onShow();
        }
    }

    public void hide() {
        view.setVisibility(View.GONE);
        showing = false;
        if (listener != null) {
            listener.onHide();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /** While the app is in the background a window that isn't shown on the desktop is out of sight. */
    void onAppVisible(boolean visible) {
        if (!added) {
            return;
        }
        if (showing) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (!visible && listener != null) {
            listener.onBackToDesktop();
        }
    }

    void dismiss() {
        if (added) {
            windowManager.removeView(view);
            added = false;
        }
        showing = false;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /** A drag past the touch slop moves the window with the finger; a tap still reaches the view's click listener. */
    @SuppressLint("ClickableViewAccessibility")
    private void enableDrag() {
        final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            int startX, startY;
            boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        dragging |= Math.abs(dx) > slop || Math.abs(dy) > slop;
                        if (dragging) {
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            windowManager.updateViewLayout(view, params);
                            if (listener != null) {
                                listener.onPositionUpdate(params.x, params.y);
                            }
                        }
                        return dragging;
                    // A drag stops where the finger leaves; FloatWindow's slide and back move
                    // types animate the window on from there, so onMoveAnimStart and onMoveAnimEnd
                    // are never called here.
                    default:
                        return dragging;
                }
            }
        });
    }
}
