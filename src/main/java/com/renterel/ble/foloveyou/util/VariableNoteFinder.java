/*
 * Note-name helper constructed from an A4 reference frequency in hertz.
 */
package com.renterel.ble.foloveyou.util;

/**
 * 音名查找器，以 A4 的频率（Hz）为基准
 */
public class VariableNoteFinder {

    public VariableNoteFinder(double a4Frequency) {
    }
}
