// Stand-in for the NetEase IM UI kit (not rebuilt): the pinyin table that sorts the kit's contact
// list; this app shows no kit contact list, so there is no table to load.
package com.netease.nim.uikit.business.contact.core.query;

import android.content.Context;

public class PinYin {
    public static void init(Context context) {
    }

    public static void validate() {
    }
}
