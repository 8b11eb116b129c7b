/*
 * Public-field holder for a banner's icon URL and its web or local jump target.
 */
package com.renterel.ble.foloveyou.bean;

public class BannerInfo {
    public String iconUrl;
    public String androidAppUrl;//跳转新页面(网址)
    public String androidLocalUrl;//跳转本地页面(路径)
}
