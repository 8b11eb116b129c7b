/*
 * Holds a file name, a play-state flag and the file's vibration data string. The flag can be
 * toggled with setPlay while the row is shown.
 */
package com.renterel.ble.foloveyou.bean;

public class FileBean {
    private String files;//文件名
    private boolean isPlay;//是否正在播放
    /**
     * Package-private rather than private, so classes in the bean package can read it directly.
     */
    String vibShare;//震动数据

    public FileBean (String files,boolean play,String vibshare) {
        this.files = files;
        isPlay = play;
        vibShare= vibshare;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String file) {
        this.files = file;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public String getVibShare() {
        return vibShare;
    }

    public void setVibShare(String vibshare) {
        this.vibShare = vibshare;
    }
}
