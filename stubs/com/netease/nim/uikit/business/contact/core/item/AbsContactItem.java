// Stand-in for the NetEase IM UI kit (not rebuilt): a row of the kit's contact list.
package com.netease.nim.uikit.business.contact.core.item;

public abstract class AbsContactItem {
    public abstract int getItemType();

    public abstract String belongsGroup();
}
