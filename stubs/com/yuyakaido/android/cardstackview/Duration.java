// Replacement for CardStackView's Duration: how long a swipe animation takes, in milliseconds.
package com.yuyakaido.android.cardstackview;

/**
 * Lacks Duration's Fast and Slow.
 */
public enum Duration {
    Normal(200);

    public final int duration;

    Duration(int duration) {
        this.duration = duration;
    }
}
