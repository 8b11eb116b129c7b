/*
 * Holds the shared error text for a failed network request.
 */
package com.renterel.ble.foloveyou.constant;

/*
* 系统系常量
* */
public class Constants {
    public static  String NET_ERROR = "请求失败，请稍后重试";
}
