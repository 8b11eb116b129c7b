/*
 * Holds two sets of BLE GATT UUID strings. Each set has a service, a read/write characteristic and
 * a notify characteristic. Within a set, the UUIDs differ only in the last digits of their first
 * group.
 */
package com.renterel.ble.foloveyou.constant;

/**
 * BLE 设备的服务与特征 UUID。
 */
public class SampleGattAttributes {
    public  static String YJ_BLE_Service ="6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public  static String YJ_BLE_READ_WRITE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public  static String YJ_BLE_NOTIFY = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

    public  static String YJ_BLE_Service_2 ="53300001-0023-4bd4-bbd5-a6920e4c5653";
    public  static String YJ_BLE_READ_WRITE_2 = "53300002-0023-4bd4-bbd5-a6920e4c5653";
    public  static String YJ_BLE_NOTIFY_2 = "53300003-0023-4bd4-bbd5-a6920e4c5653";

}
