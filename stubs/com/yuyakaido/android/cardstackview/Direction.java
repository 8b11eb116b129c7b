// Replacement for CardStackView's Direction: where a card is swiped to.
package com.yuyakaido.android.cardstackview;

import java.util.Arrays;
import java.util.List;

/**
 * Lacks Direction's HORIZONTAL and VERTICAL lists.
 */
public enum Direction {
    Left, Right, Top, Bottom;

    /** Every direction. */
    public static final List<Direction> FREEDOM = Arrays.asList(Left, Right, Top, Bottom);
}
