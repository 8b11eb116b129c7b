package com.renterel.ble.foloveyou.constant;

/**
 * 功能描述：对常量信息简要说明
 */

public class CommonConfig {


    /**
     * 本地测试开关
     */
    public static final boolean LOCAL_TEST_ENABLE = false;
}
