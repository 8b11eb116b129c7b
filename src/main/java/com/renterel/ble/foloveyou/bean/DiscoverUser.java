/*
 * Both values are set once in the constructor and only read back through the getters.
 */
package com.renterel.ble.foloveyou.bean;

/**
 * 交友卡片上的用户：uid 和照片地址
 */
public class DiscoverUser {
    private String userId;
    private String imageUrl;

    public DiscoverUser(String userId, String imageUrl) {
        this.userId = userId;
        this.imageUrl = imageUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
