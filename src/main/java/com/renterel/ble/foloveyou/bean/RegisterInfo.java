/*
 * ret has no setter and no constructor sets it, so code can only read it.
 */
package com.renterel.ble.foloveyou.bean;

/**
 * reg.php 的返回：ret 为 "1" 注册成功，"0" 账号已存在
 */
public class RegisterInfo {
    private String ret;

    public String getRet() {
        return ret;
    }
}
