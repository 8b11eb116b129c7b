/*
 * Extends the scrolling graph with a fixed cycle of four colours: each setPaintColor call advances
 * to the next, wrapping after the last, and only points added afterwards use it.
 */
package com.renterel.ble.foloveyou.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 分段变色的滚动曲线：setPaintColor 换下一种颜色，之后加入的点用新颜色画
 */
public class SnakeView22 extends SnakeView {
    private static final int[] PAINT_COLORS = {Color.parseColor("#FF1F6D"), Color.parseColor("#1F8BFF"), Color.parseColor("#2DBE60"), Color.parseColor("#FFA61F")};
    private int colorIndex = 0;

    public SnakeView22(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaintColor() {
        colorIndex = (colorIndex + 1) % PAINT_COLORS.length;
        paintColor = PAINT_COLORS[colorIndex];
    }
}
