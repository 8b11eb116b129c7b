/*
 * Draws a scrolling line graph of the latest values, one segment per pair of neighbouring points.
 * values and colors are kept in step so each point carries the paint colour current when it
 * arrived; subclasses change that colour through the protected paintColor field. The vertical
 * scale only grows until clear resets it.
 */
package com.renterel.ble.foloveyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * 滚动曲线：addValue 把一个电平接到右端，超过 MAX_POINTS 个时最早的从左边移出；
 * 高度按已收到的最大值缩放，每段用加入该点时的颜色画
 */
public class SnakeView extends View {
    private static final int MAX_POINTS = 60;
    private LinkedList<Float> values = new LinkedList<>();
    private LinkedList<Integer> colors = new LinkedList<>();
    /**
     * Starts at 1 so an all-zero graph does not divide by zero, and only grows, so one spike
     * flattens later points until clear.
     */
    private float maxValue = 1;
    protected int paintColor = Color.parseColor("#FF1F6D");
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SnakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void addValue(float value) {
        // Negatives are stored as 0; maxValue compares the raw value, which cannot lower it below
        // 1.
        values.add(Math.max(0, value));
        colors.add(paintColor);
        if (values.size() > MAX_POINTS) {
            values.removeFirst();
            colors.removeFirst();
        }
        maxValue = Math.max(maxValue, value);
        invalidate();
    }

    public void clear() {
        values.clear();
        colors.clear();
        maxValue = 1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The step assumes a full buffer: 60 points on a 590 px view are 10 px apart, and fewer
        // points fill only the left part.
        float step = getWidth() / (float) (MAX_POINTS - 1);
        // A point equal to maxValue lands one stroke width below the top.
        float height = getHeight() - paint.getStrokeWidth();
        for (int i = 1; i < values.size(); i++) {
            // Segment i takes the colour of its right-hand point.
            paint.setColor(colors.get(i));
            canvas.drawLine((i - 1) * step, getHeight() - values.get(i - 1) / maxValue * height,
                    i * step, getHeight() - values.get(i) / maxValue * height, paint);
        }
    }
}
