/*
 * Pairs a file name with its local path. MyShockAdapter splits getFiles on underscores, so the
 * name must have three underscore-separated parts.
 */
package com.renterel.ble.foloveyou.bean;

public class FileBean22 {
    private String files;//文件名
    private String localPath;//本地路径

    public FileBean22 (String files,String localPath) {
        this.files = files;
        this.localPath=localPath;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String file) {
        this.files = file;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String path) {
        this.localPath = path;
    }


}
