/*
 * Small file helpers: the app's cache directory, copying content from a uri into a file, an
 * existence check and stripping a file extension.
 */
package com.renterel.ble.foloveyou.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * 应用内部的缓存目录
     */
    public static File getDiskCacheRootDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * 把 uri 指向的内容复制到 target；打不开或写失败时返回 false
     */
    public static boolean copyFileFromUri(ContentResolver resolver, Uri uri, File target) {
        // Both streams close on every path; the input opens first, so if the resolver throws, no
        // target file is created.
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            // Copying in 8 KB chunks keeps memory use flat however large the file is.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            // A uri that cannot be opened gives a null stream, which fails here too.
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isFileExist(String path) {
        // Any existing entry counts, a directory included.
        return new File(path).exists();
    }

    /**
     * 去掉扩展名："a_b.txt" 得 "a_b"；没有点时原样返回
     */
    public static String getFileNameNoEx(String filename) {
        // lastIndexOf keeps earlier dots: "a.b.c" gives "a.b", and ".txt" gives an empty string.
        int dot = filename.lastIndexOf('.');
        return dot > -1 ? filename.substring(0, dot) : filename;
    }
}
