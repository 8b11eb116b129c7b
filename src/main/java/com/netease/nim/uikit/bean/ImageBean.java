/*
 * Pairs an Android ImageView with a type string, both stored by the constructor.
 */
package com.netease.nim.uikit.bean;

import android.widget.ImageView;

public class ImageBean {
    public ImageView imageView;
    public String type;
    public ImageBean(ImageView imageView,String type) {
        this.imageView=imageView;
        this.type=type;
    }
}
