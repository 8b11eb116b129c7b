/*
 * Wraps a single opt string in a public field that the constructor sets.
 */
package com.netease.nim.uikit.bean;

public class ShowImagePicker {
    public String opt;

    public ShowImagePicker(String opt) {
        this.opt = opt;
    }
}
