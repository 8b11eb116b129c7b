/*
 * Binds Mp3Info rows with title, artist and a duration formatted by MediaUtil.formatTime, then
 * loads album art through Glide from Android MediaStore content URIs.
 */
package com.renterel.ble.foloveyou.adapter;

import android.content.ContentUris;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.Mp3Info;
import com.renterel.ble.foloveyou.ui.view.RoundImageView;
import com.renterel.ble.foloveyou.util.MediaUtil;

/*播放列表详情的音乐列表适配器*/
public class PlayListDetail_MusicListAdapter extends BaseQuickAdapter<Mp3Info, BaseViewHolder> {
    public PlayListDetail_MusicListAdapter() {
        super(R.layout.item_playlist_musiclist);
    }
    @Override
    protected void convert(@NonNull BaseViewHolder helper, Mp3Info item) {
        RoundImageView mSongImage = helper.getView(R.id.ri_song_image);
        helper.setText(R.id.tv_song_name,item.getTitle())
                .setText(R.id.tv_song_author,item.getArtist())
                .setText(R.id.tv_song_time, MediaUtil.formatTime(item.getDuration()));


        Uri uri;
        long albumId = item.getAlbumId();
        long id = item.getId();
        if(albumId<0) {
            uri = Uri.parse("content://media/external/audio/media/" + id + "/albumart");
        }else {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            uri = ContentUris.withAppendedId(sArtworkUri, albumId);

        }
        if(uri!=null) {
            // The same music icon serves as placeholder and error image, so songs without art
            // still show the default picture.
            Glide.with(getContext()).load(uri)
                .centerCrop()
                .placeholder(R.drawable.ico_playlist_music)
                .error(R.drawable.ico_playlist_music)
                .into(mSongImage);

        }else{
            mSongImage.setImageResource(R.drawable.ico_playlist_music);
        }


    }
}
