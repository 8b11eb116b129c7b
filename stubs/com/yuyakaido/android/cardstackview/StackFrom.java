// Replacement for CardStackView's StackFrom: None stacks the cards behind the top one without offset, only scaled down.
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None
}
