/*
 * Wraps a single uid string in a public field that the constructor sets.
 */
package com.netease.nim.uikit.bean;

public class StopControl {
    public String uid;

    public StopControl(String uid) {
        this.uid = uid;
    }
}
