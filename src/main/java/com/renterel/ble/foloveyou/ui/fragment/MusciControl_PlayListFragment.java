/*
 * Shows the playlists stored with LitePal, each with its song count, and lets the user create,
 * open and delete them. initDatas reloads every Music row and is triggered in three ways: 300 ms
 * after onResume, after a new playlist is saved, and when onEvent receives the string "ok". The
 * add icon opens a name prompt that saves a new playlist dated today. A tap opens
 * PlayListDetailActivity with the playlist's date, name and songs. A long press asks for
 * confirmation, then deletes the playlist from the database and from the adapter.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.MusicControl_PlayListAdapter;
import com.renterel.ble.foloveyou.bean.Mp3Info;
import com.renterel.ble.foloveyou.bean.Music;
import com.renterel.ble.foloveyou.tool.CommToast;
import com.renterel.ble.foloveyou.ui.activity.PlayListDetailActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 *描述:     列表
 */
public class MusciControl_PlayListFragment extends BaseFragment {
    RecyclerView mRecyclerview;
    MusicControl_PlayListAdapter adapter;
    private List<Music> mMusicList;
    /**
     * Bound to the looper of the thread that creates the fragment, and used only to delay the
     * reload in onResume.
     */
    private Handler mHandler = new Handler(Looper.myLooper());


   /**
     * Eventbus 订阅 在其它地方发布(post())此对象才会接收到消息(onEvent())
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String postString) {
        // Only the exact string "ok" triggers a reload. MusciControl_LocalFragment posts it after
        // adding a song.
        if (postString.equals("ok")) {
            initDatas();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_onlylist;
    }


    @Override
    protected void initView() {
        mRecyclerview = getActivity().findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new MusicControl_PlayListAdapter();
        mRecyclerview.setAdapter(adapter);
        mMusicList = new ArrayList<Music>();

        // This fragment is the listener for the add icon. onClick does not check the view id and
        // always opens the create prompt.
        getActivity().findViewById(R.id.iv_add).setOnClickListener(this);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<Music> musics = adapter.getData();
                // The cast to Serializable lets the song list travel in the Intent, so the runtime
                // list type must implement Serializable or the cast throws. The receiver must read
                // it under the key "musci_list".
                List<Mp3Info> alist = musics.get(position).getAllMp3Info();
                Intent intent = new Intent(getActivity(), PlayListDetailActivity.class);
                intent.putExtra("date", musics.get(position).getDate());
                intent.putExtra("name", musics.get(position).getName());
                intent.putExtra("musci_list", (Serializable) alist);
                startActivity(intent);

            }
        });
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // With outside touches disabled, only the cancel or OK buttons close the dialog.
                XPopup.Builder builder = new XPopup.Builder(getContext()).dismissOnTouchOutside(false);

                ConfirmPopupView popupView = builder.asConfirm("", getString(R.string.sureToDeleteThisFile), getString(R.string.cancel), getString(R.string.ok)
                        , new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                List<Music> musics = adapter.getData();
                                // The row is deleted by id from the database first, then removed
                                // from the adapter at the same position.
                                LitePal.delete(Music.class, musics.get(position).getId());
                                adapter.remove(position);
                                adapter.notifyDataSetChanged();
                                CommToast.showToast(mContext, getString(R.string.successfullyDeleted));

                            }
                        },
                        null, false);
                popupView.show();
                // Returning true consumes the long press, so the item click does not follow it.
                return true;

            }
        });
    }

    @Override
    protected void initData() {
    }
    private void initDatas() {
        // Clearing first makes each reload replace the list rather than add to it.
        mMusicList.clear();
        mMusicList.addAll(LitePal.findAll(Music.class));
        // Each playlist's song count is stored as text through setSize. For example, a playlist
        // holding 3 songs gets "3".
        for (int i = 0; i < mMusicList.size(); i++) {
            List<Mp3Info> alist = mMusicList.get(i).getAllMp3Info();
            mMusicList.get(i).setSize("" + alist.size());
        }
        adapter.setNewData(mMusicList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {


        XPopup.Builder builder = new XPopup.Builder(getContext());
        builder.autoOpenSoftInput(true)
                .moveUpToKeyboard(true)
                .asInputConfirm(getString(R.string.createPlaylist), null, null, getString(R.string.enterPlaylistName),
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                // An empty or null name shows a toast and nothing is saved.
                                if (TextUtils.isEmpty(text)) {
                                    CommToast.showToast(mContext, getString(R.string.nameIsRequired));
                                    return;
                                } else {
                                    Music save_music = new Music();
                                    save_music.setName(text);
                                    save_music.setDate(getDate());
                                    // A failed save is reported with the already-exists message; a
                                    // successful one reloads the list at once.
                                    boolean success = save_music.save();
                                    if (success) {
                                        CommToast.showToast(mContext, getString(R.string.createdSuccessfully));
                                        initDatas();

                                    } else {

                                        CommToast.showToast(mContext, getString(R.string.creationFailureAlreadyExists));
                                    }
                                }
                            }
                        })
                .show();


    }

    /**
     * Formats the current day as yyyy-MM-dd in the GMT+08 zone. If formatting throws, the current
     * epoch milliseconds as text are returned instead.
     */
    private String getDate() {
        String date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            date = format.format(new Date(System.currentTimeMillis()));
        } catch (Exception ex) {
            date = String.valueOf(System.currentTimeMillis());
        }
        return date;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload runs 300 ms after every resume, so changes made while another screen was in
        // front appear on return.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDatas();
            }
        }, 300);

    }
}
