/*
 * selected can change after construction through setSelected. imageId is fixed by the constructor
 * and has no getter here.
 */
package com.renterel.ble.foloveyou.bean;

/**
 * 智能控制页顶部的模式图标及其是否选中
 */
public class SelectModeBean {
    private int imageId;
    private boolean selected;

    public SelectModeBean(int imageId, boolean selected) {
        this.imageId = imageId;
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
