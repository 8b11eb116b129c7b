/*
 * A RelativeLayout that paints growing, fading circles behind its children while its animator
 * runs. One endless 0-to-1 animation drives all three rings: each update stores the value and
 * redraws, and onDraw offsets the rings by a third of a cycle each. Stopping or detaching cancels
 * the animator, after which onDraw paints nothing.
 */
package com.renterel.ble.foloveyou.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 扫描时的波纹背景：三个圆从中心向外扩散并淡出，子控件画在上面。
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float progress;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw unless this flag is cleared; without it no ring would appear.
        setWillNotDraw(false);
        paint.setColor(Color.rgb(0xF0, 0x5A, 0x8C));
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void startRippleAnimation() {
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void stopRippleAnimation() {
        animator.cancel();
        // Resetting progress and redrawing clears the rings at once, since onDraw returns early
        // when the animator is not running.
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!animator.isRunning()) {
            return;
        }
        // Rings grow to half the shorter side, so at full size they touch the nearer edges.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // With progress 0.5 the three fractions are 0.5, 0.833 and 0.167, giving that share of
            // maxRadius and alphas 127, 42 and 212; the modulo sends a ring back to the centre
            // once it reaches full size.
            float fraction = (progress + (float) i / RIPPLE_COUNT) % 1f;
            paint.setAlpha((int) (255 * (1f - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops update callbacks once the view leaves the window.
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
