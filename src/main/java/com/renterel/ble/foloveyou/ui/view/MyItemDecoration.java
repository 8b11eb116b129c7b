/*
 * Gives every item the same margin on all four sides, half of the requested dp converted to
 * pixels, so outer edges get only that half.
 */
package com.renterel.ble.foloveyou.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.util.Util;

/**
 * 瀑布流间距：每个条目四周各留 dp 的一半，相邻条目之间合起来是 dp
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public MyItemDecoration(Context context, int dp) {
        // Integer halving drops an odd pixel: 15 px becomes 7 per side and 14 between neighbours.
        space = Util.dip2px(context, dp) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
