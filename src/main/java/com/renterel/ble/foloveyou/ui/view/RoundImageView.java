/*
 * An image view that clips its canvas to a circle or rounded rectangle before the normal image
 * drawing, so what super.onDraw draws is cut to that shape while the view background, drawn before
 * onDraw, is not.
 */
package com.renterel.ble.foloveyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形或圆角图片：currMode 为 1 时裁成圆形，为 2 时裁成半径 currRound 像素的圆角矩形
 */
public class RoundImageView extends AppCompatImageView {
    /**
     * Any value other than 2 gives a circle; currMode and currRound are read only in onDraw, so a
     * change shows after the next redraw.
     */
    public int currMode = 1;
    public int currRound;
    private Path clipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        if (currMode == 2) {
            clipPath.addRoundRect(rect, currRound, currRound, Path.Direction.CW);
        } else {
            // The radius is half the shorter side, so a non-square view shows a centred circle
            // with the rest clipped away.
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        }
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
