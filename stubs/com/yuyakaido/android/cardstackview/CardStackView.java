// Replacement for CardStackView over RecyclerView: the view of a CardStackLayoutManager.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * No rewind() here, unlike CardStackView, so onCardRewound is never called.
 */
public class CardStackView extends RecyclerView {

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Swipes the top card away as the manager's SwipeAnimationSetting says. */
    public void swipe() {
        ((CardStackLayoutManager) getLayoutManager()).swipe();
    }
}
