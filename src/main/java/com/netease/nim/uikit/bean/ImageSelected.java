/*
 * Wraps a single Android Uri in a public field that the constructor sets.
 */
package com.netease.nim.uikit.bean;

import android.net.Uri;

public class ImageSelected {
    public Uri imgUri;

    public ImageSelected(Uri imgUri) {
        this.imgUri=imgUri;
    }
}
