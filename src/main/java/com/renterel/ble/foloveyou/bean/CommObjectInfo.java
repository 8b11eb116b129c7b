/*
 * Fields are public with no accessors. value is an Object, so readers cast it back to whatever
 * type was stored.
 */
package com.renterel.ble.foloveyou.bean;

/**
 * 通用键值对：key 是显示的文字，value 是附带的数据（菜单里是图标的资源 id）
 */
public class CommObjectInfo {
    public String key;
    public Object value;

    public CommObjectInfo(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
