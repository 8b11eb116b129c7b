/*
 * mp3InfoList holds only the songs added to this object since it was created. Songs already stored
 * come from getAllMp3Info, which queries by the id LitePal assigns when the playlist is saved. A
 * playlist and its new songs become linked rows only after this object's own save().
 */
package com.renterel.ble.foloveyou.bean;

import org.litepal.LitePal;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表：名称唯一（重名时 save() 返回 false），歌曲是与之关联的 Mp3Info
 */
public class Music extends LitePalSupport {
    private long id;
    @Column(unique = true)
    private String name;
    private String date;
    /**
     * 歌曲数的显示文字，由列表页读出歌曲后设置
     */
    private String size;
    private List<Mp3Info> mp3InfoList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * 存下这首歌的一条新记录并加入本列表；保存本列表时它归入本列表
     */
    public void addMp3Info(Mp3Info mp3Info) {
        // clearSavedState makes LitePal treat the song as unsaved, so save() inserts a new row
        // instead of updating one already stored.
        mp3Info.clearSavedState();
        mp3Info.save();
        mp3InfoList.add(mp3Info);
    }

    /**
     * 从数据库读出本列表的全部歌曲
     */
    public List<Mp3Info> getAllMp3Info() {
        // music_id is the foreign-key column LitePal adds to Mp3Info's table for this one-to-many
        // link.
        return LitePal.where("music_id = ?", String.valueOf(id)).find(Mp3Info.class);
    }
}
