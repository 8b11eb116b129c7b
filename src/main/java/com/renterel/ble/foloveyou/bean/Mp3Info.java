/*
 * Filled through setters and persisted by LitePal, which maps the fields to columns. Serializable
 * lets a whole song travel in an Intent or Bundle. Music.addMp3Info stores a fresh row for each
 * playlist, so one song in two playlists is two rows. PlayerService plays the url of the entry at
 * its current index.
 */
package com.renterel.ble.foloveyou.bean;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * 一首本地歌曲。MediaUtil 从 MediaStore 读出；加入播放列表时作为 Music 的歌曲存入 LitePal。
 */
public class Mp3Info extends LitePalSupport implements Serializable {
    private long id;
    private String title;
    private String artist;
    private long albumId;
    private long duration;
    private long size;
    /**
     * PlayerService passes this straight to MediaPlayer.setDataSource, so it must be a path or URI
     * the player can open.
     */
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
