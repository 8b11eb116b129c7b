/*
 * A RoundImageView left at its default currMode of 1, which clips the picture to a circle.
 */
package com.renterel.ble.foloveyou.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片（播放页的专辑封面）
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
