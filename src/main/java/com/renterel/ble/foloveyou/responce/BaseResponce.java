/*
 * A plain holder with public fields. Status_Success holds the status value that means success.
 */
package com.renterel.ble.foloveyou.responce;

/*
* 接口返回的基类：status 为状态码（"401" 表示登录失效），result 为原始返回文本
* */
public class BaseResponce {
    public static final String Status_Success = "200";

    public String status;
    public String result;
}
