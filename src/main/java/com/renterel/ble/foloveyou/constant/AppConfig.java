/*
 * Each getter resolves a subfolder of PATH through folder(), so callers can write into the
 * returned path straight away.
 */
package com.renterel.ble.foloveyou.constant;

import com.renterel.ble.foloveyou.MyApplication;

import java.io.File;

/**
 * 应用文件目录（MyApplication.PATH，即外部 files 目录）下的各文件夹；取路径时文件夹不存在就建好。
 * Only valid after MyApplication.onCreate has set PATH.
 */
public class AppConfig {

    /**
     * 头像、vib1/vib2、分享记录 vibShare.txt
     */
    public static String getHeadFolderPath() {
        return folder("head");
    }

    /**
     * 本地震动文件（_my.txt 自己录的，_his.txt 下载的）
     */
    public static String getVlistFolderPath() {
        return folder("vlist");
    }

    public static String getVlistFilePath(String fileName) {
        // A plain string join. getVlistFilePath("a_my.txt") gives the vlist folder path plus
        // "/a_my.txt", and the file itself is not created.
        return getVlistFolderPath() + "/" + fileName;
    }

    /**
     * 下载的分享震动原文件
     */
    public static String getShareVibFolderPath() {
        return folder("share");
    }

    /**
     * 云端列表预览、播放时临时下载的震动文件
     */
    public static String getShareVibTempFolderPath() {
        return folder("share_temp");
    }

    private static String folder(String name) {
        File dir = new File(MyApplication.getInstance().PATH, name);
        if (!dir.exists()) {
            // mkdirs also creates missing parents. The path is returned whether or not it
            // succeeded.
            dir.mkdirs();
        }
        // The absolute path has no trailing separator, which is why getVlistFilePath adds "/".
        return dir.getAbsolutePath();
    }
}
