// Replacement for CardStackView's CardStackLayoutManager over RecyclerView: lays out the top cards as a stack; a swipe, by swipe() or by finger, takes the top card away and moves topPosition on.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private final CardStackListener listener;
    private int visibleCount = 3;
    private float scaleInterval = 0.95f;
    private float swipeThreshold = 0.3f;
    private float maxDegree = 20f;
    private List<Direction> directions = Direction.FREEDOM;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    private SwipeAnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();

    private int topPosition;
    private int appearedPosition = -1;
    private float dragX, dragY;
    private boolean animating;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
    }

    /** StackFrom.None is the only stacking there is here. */
    public void setStackFrom(StackFrom stackFrom) {
    }

    /**
     * No range check, unlike CardStackLayoutManager, which throws IllegalArgumentException for a
     * count below 1.
     */
    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    /** The offset between cards stacked from a side; StackFrom.None doesn't offset them. */
    public void setTranslationInterval(float translationInterval) {
    }

    /** Each card behind is scaled by this much more than the one before it. */
    public void setScaleInterval(float scaleInterval) {
        // Negative values are taken as they are; CardStackView's own setter throws
        // IllegalArgumentException for them.
        this.scaleInterval = scaleInterval;
    }

    /** The share of the width (or height) past which a dragged card is swiped when let go. */
    public void setSwipeThreshold(float swipeThreshold) {
        // Values outside 0 to 1 are taken; CardStackView's own setter throws
        // IllegalArgumentException for them.
        this.swipeThreshold = swipeThreshold;
    }

    /** The rotation of a card dragged a full width. */
    public void setMaxDegree(float maxDegree) {
        // Values outside -90 to 90 are taken; CardStackView's own setter throws
        // IllegalArgumentException for them.
        this.maxDegree = maxDegree;
    }

    /** The directions a dragged card may be swiped to. */
    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    /** SwipeableMethod.AutomaticAndManual, the only method there is here, lets both swipe() and the finger swipe. */
    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting swipeAnimationSetting) {
        this.swipeAnimationSetting = swipeAnimationSetting;
    }

    /** The adapter position of the card on top; it moves on once a swipe has ended. */
    public int getTopPosition() {
        return topPosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int end = Math.min(topPosition + visibleCount, state.getItemCount());
        for (int position = end - 1; position >= topPosition; position--) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            layoutDecoratedWithMargins(child, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            int depth = position - topPosition;
            float scale = (float) Math.pow(scaleInterval, depth);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(depth == 0 ? dragX : 0);
            child.setTranslationY(depth == 0 ? dragY : 0);
            child.setRotation(depth == 0 ? rotation() : 0);
        }
        View top = findViewByPosition(topPosition);
        if (top != null && appearedPosition != topPosition) {
            appearedPosition = topPosition;
            listener.onCardAppeared(top, topPosition);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontal && topPosition < getItemCount();
    }

    @Override
    public boolean canScrollVertically() {
        return canScrollVertical && topPosition < getItemCount();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return drag(-dx, 0) ? dx : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return drag(0, -dy) ? dy : 0;
    }

    /** When the finger lets go of a dragged card it is swiped past the threshold, else it goes back. */
    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_DRAGGING || animating || (dragX == 0 && dragY == 0)) {
            return;
        }
        View top = findViewByPosition(topPosition);
        Direction direction = direction();
        if (ratio() >= swipeThreshold && directions.contains(direction)) {
            swipe(top, direction, swipeAnimationSetting.duration, swipeAnimationSetting.interpolator);
        } else if (top != null) {
            animating = true;
            top.animate().translationX(0).translationY(0).rotation(0)
                    .setDuration(swipeAnimationSetting.duration)
                    .withEndAction(() -> {
                        animating = false;
                        dragX = 0;
                        dragY = 0;
                        listener.onCardCanceled();
                    });
        }
    }

    void swipe() {
        swipe(findViewByPosition(topPosition), swipeAnimationSetting.direction,
                swipeAnimationSetting.duration, swipeAnimationSetting.interpolator);
    }

    private void swipe(final View top, final Direction direction, int duration, Interpolator interpolator) {
        if (animating || topPosition >= getItemCount()) {
            return;
        }
        if (top == null) {
            endSwipe(null, direction);
            return;
        }
        animating = true;
        float toX = direction == Direction.Left ? -2f * getWidth()
                : direction == Direction.Right ? 2f * getWidth() : top.getTranslationX();
        float toY = direction == Direction.Top ? -2f * getHeight()
                : direction == Direction.Bottom ? 2f * getHeight() : top.getTranslationY();
        top.animate().translationX(toX).translationY(toY).rotation(maxDegree * toX / getWidth())
                .setDuration(duration).setInterpolator(interpolator)
                .withEndAction(() -> endSwipe(top, direction));
    }

    private void endSwipe(View top, Direction direction) {
        animating = false;
        dragX = 0;
        dragY = 0;
        if (top != null) {
            listener.onCardDisappeared(top, topPosition);
        }
        topPosition++;
        requestLayout();
        listener.onCardSwiped(direction);
    }

    private boolean drag(float dx, float dy) {
        View top = findViewByPosition(topPosition);
        if (animating || top == null) {
            return false;
        }
        dragX += dx;
        dragY += dy;
        top.setTranslationX(dragX);
        top.setTranslationY(dragY);
        top.setRotation(rotation());
        listener.onCardDragging(direction(), ratio());
        return true;
    }

    private float rotation() {
        return maxDegree * dragX / getWidth();
    }

    private Direction direction() {
        if (Math.abs(dragX) >= Math.abs(dragY)) {
            return dragX < 0 ? Direction.Left : Direction.Right;
        }
        return dragY < 0 ? Direction.Top : Direction.Bottom;
    }

    private float ratio() {
        return Math.min(1f, Math.max(Math.abs(dragX) / getWidth(), Math.abs(dragY) / getHeight()));
    }
}
