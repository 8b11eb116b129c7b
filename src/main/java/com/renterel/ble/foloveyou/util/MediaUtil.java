/*
 * Reads music from the device's shared media store: a list of songs with their metadata, cover art
 * decoded from the album-art provider, and an mm:ss formatter for durations. getArtwork falls back
 * to a bundled drawable through getDefaultArtwork, and both decode through the same options, so a
 * small request is downsampled the same way.
 */
package com.renterel.ble.foloveyou.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.Mp3Info;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaUtil {

    /**
     * 本机的音乐，按标题排序
     */
    public static List<Mp3Info> getMp3Infos(Context context) {
        List<Mp3Info> mp3Infos = new ArrayList<>();
        // Only rows flagged as music are returned, sorted by title; the order of this projection
        // fixes the column indexes read below, so changing one means changing both.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor yields an empty list, never null.
        if (cursor == null) {
            return mp3Infos;
        }
        while (cursor.moveToNext()) {
            Mp3Info mp3Info = new Mp3Info();
            mp3Info.setId(cursor.getLong(0));
            mp3Info.setTitle(cursor.getString(1));
            mp3Info.setArtist(cursor.getString(2));
            mp3Info.setAlbumId(cursor.getLong(3));
            mp3Info.setDuration(cursor.getLong(4));
            mp3Info.setSize(cursor.getLong(5));
            // url holds the DATA column, the file's path in storage.
            mp3Info.setUrl(cursor.getString(6));
            mp3Infos.add(mp3Info);
        }
        cursor.close();
        return mp3Infos;
    }

    /**
     * 毫秒转 "mm:ss"，例如 225000 得 "03:45"
     */
    public static String formatTime(long time) {
        long seconds = time / 1000;
        // Minutes are not capped: 3725000 ms gives "62:05", with no hours field.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 专辑封面；albumId 小于 0 时按歌曲 id 取封面。找不到时 allowDefault 为 true 给默认封面，否则 null。
     */
    public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault, boolean small) {
        Uri uri;
        if (albumId < 0) {
            uri = Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
        } else {
            uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        }
        Bitmap bitmap = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            // A null descriptor also leaves bitmap null; an open one is closed right after
            // decoding.
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
            if (pfd != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options(small));
                pfd.close();
            }
        } catch (Exception e) {
            // No cover for this song.
        }
        if (bitmap == null && allowDefault) {
            return getDefaultArtwork(context, small);
        }
        return bitmap;
    }

    /**
     * 默认封面，small 时缩小一半
     */
    public static Bitmap getDefaultArtwork(Context context, boolean small) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_playlist_music, options(small));
    }

    private static BitmapFactory.Options options(boolean small) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize 2 halves width and height, a quarter of the pixels; 1 decodes at full size.
        opts.inSampleSize = small ? 2 : 1;
        return opts;
    }
}
