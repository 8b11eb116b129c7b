// Replacement for CardStackView's SwipeableMethod: AutomaticAndManual lets both CardStackView.swipe() and a finger swipe a card.
package com.yuyakaido.android.cardstackview;

public enum SwipeableMethod {
    AutomaticAndManual
}
