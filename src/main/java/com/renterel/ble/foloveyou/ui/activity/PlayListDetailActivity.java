/*
 * Shows the songs of one saved playlist and lets the user play them or delete entries. The song
 * list, title and date arrive as Intent extras when the screen opens. The list fills the adapter
 * in initData, so the adapter built in initView must already exist by then. Tapping a row or the
 * play-all button hands the adapter's current list to PlayMusicActivity with a start index. A long
 * press asks for confirmation, then removes the song from the LitePal table and from the adapter.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.PlayListDetail_MusicListAdapter;
import com.renterel.ble.foloveyou.bean.Mp3Info;
import com.renterel.ble.foloveyou.tool.CommToast;

import java.io.Serializable;
import java.util.List;

import org.litepal.LitePal;

public class PlayListDetailActivity extends BaseActivity {

    private Intent mIntent;
    /**
     * Song list received under the "musci_list" extra; shown only after initData passes it to the
     * adapter.
     */
    private List<Mp3Info> mp3Infos;
    PlayListDetail_MusicListAdapter adapter;

    TextView mTvTitles;
    RecyclerView recyclerview;
    TextView mTvDate;
    @Override
    protected void initView() {
        setTitle(getString(R.string.listDetails));
        setLeftImgClickListener();
        recyclerview = findViewById(R.id.recyclerview);
        mTvTitles = findViewById(R.id.tv_title);
        mTvDate = findViewById(R.id.tv_date);
        findViewById(R.id.iv_play_all).setOnClickListener(this);
        mIntent = getIntent();
        // The key must match the sender's spelling exactly; a different key yields null and an
        // empty list.
        mp3Infos = (List<Mp3Info>) mIntent.getSerializableExtra("musci_list");
        String rq = mIntent.getStringExtra("date");
        String lbmc = mIntent.getStringExtra("name");
        mTvTitles.setText(lbmc);
        mTvDate.setText(rq);
        //创建线性垂直方向的布局管理器
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));

        adapter = new PlayListDetail_MusicListAdapter();
        recyclerview.setAdapter(adapter);

        // Opens the player on the tapped song; "local" is -1 here, and "position" is the index of
        // the tapped row.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<Mp3Info> DataList = adapter.getData();
                Intent intent = new Intent(PlayListDetailActivity.this, PlayMusicActivity.class);
                intent.putExtra("local", -1);
                intent.putExtra("position", position);
                // The adapter's live list is sent, so rows deleted earlier on this screen are not
                // included.
                intent.putExtra("musci_list", (Serializable) DataList);
                startActivity(intent);
            }

        });

        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                new XPopup.Builder(PlayListDetailActivity.this)
                        .dismissOnTouchOutside(false)
                        .asConfirm("", getString(R.string.sureToDeleteThisFile),
                                getString(R.string.cancel), getString(R.string.ok),
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The LitePal row is deleted by the song's id before the
                                        // adapter entry is removed, since the position would point
                                        // to a different song after the removal.
                                        LitePal.delete(Mp3Info.class, ((Mp3Info)adapter.getData().get(position)).getId());
                                        adapter.remove(position);
                                        adapter.notifyDataSetChanged();
                                        CommToast.showToast(mContext,getString(R.string.successfullyDeleted));
                                    }
                                }, null, false)
                        .show();
                // Returning true consumes the long press, so a normal item click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        adapter.setNewData(mp3Infos);
    }

    @Override
    public void onClick(View view) {
        // Any other click is treated as the play-all button, because that is the only other view
        // this screen registers.
        if (view.getId()==R.id.public_title_left_img) {
            super.onClick(view);
        }else {
            List<Mp3Info> list = adapter.getData();
            // With an empty list nothing starts; otherwise playback begins at index 0.
            if (!list.isEmpty()) {
                Intent intent = new Intent(PlayListDetailActivity.this, PlayMusicActivity.class);
                intent.putExtra("local", -1);
                intent.putExtra("position", 0);
                intent.putExtra("musci_list", (Serializable) list);
                startActivity(intent);
            }
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlistdetail;
    }
}
