/*
 * Lists local songs from Mp3Info items, showing title, artist, formatted duration and album cover.
 * BaseQuickAdapter calls convert for each bound item. convert builds a MediaStore content URI for
 * the cover and has Glide load it into the round image, showing the music icon while loading and
 * if loading fails.
 */
package com.renterel.ble.foloveyou.adapter;

import android.content.ContentUris;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.Mp3Info;
import com.renterel.ble.foloveyou.ui.view.RoundImageView;
import com.renterel.ble.foloveyou.util.MediaUtil;

/**
 * description: 音乐控制页面本地音乐列表适配器
 */
public class MusicControl_LocalMusicAdapter extends BaseQuickAdapter<Mp3Info,BaseViewHolder> {

    public MusicControl_LocalMusicAdapter(){
        super(R.layout.item_music_control_local);
    }
    @Override
    protected void convert(BaseViewHolder helper, final Mp3Info item) {
        // The round cover view is looked up before the text is set because Glide needs it as the
        // load target below.
        final RoundImageView imageView = helper.getView(R.id.ri_song_image);
        helper.setText(R.id.tv_song_name,item.getTitle())
                .setText(R.id.tv_song_author,item.getArtist())
                .setText(R.id.tv_song_time, MediaUtil.formatTime(item.getDuration()));
        // 用Glide加载相应的专辑封面
        long albumId = item.getAlbumId();
        long trackId = item.getId();
        Uri uri;
        if(albumId < 0){
            String albumArt = "content://media/external/audio/media/"+trackId+"/albumart";
            uri = Uri.parse(albumArt);
        }else {
            uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        }
        if (uri != null) {
            // centerCrop fills the round view without distortion. The same icon serves as
            // placeholder and as error image, so a missing cover looks like a cover still loading.
            Glide.with(getContext()).load(uri)
                    .centerCrop()
                    .placeholder(R.drawable.ico_playlist_music)
                    .error(R.drawable.ico_playlist_music)
                    .into(imageView);

        } else {
            imageView.setImageResource(R.drawable.ico_playlist_music);
        }

    }

}
