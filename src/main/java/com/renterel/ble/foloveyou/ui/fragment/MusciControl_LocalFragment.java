/*
 * Lists audio files found on the device and lets the user play one or add it to a stored playlist.
 * initData asks for permission to read audio: media audio from Android 13, external storage before
 * that. On a grant, the song list is read through MediaUtil into the static mp3Infos and handed to
 * the adapter, so initView must already have built both. Tapping a row opens PlayMusicActivity
 * with the row index. Tapping a row's add icon lists the playlists stored in LitePal, rejects a
 * song already in the chosen one, saves it otherwise and posts "ok" on EventBus, which
 * MusciControl_PlayListFragment uses to reload its playlists.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.MusicControl_LocalMusicAdapter;
import com.renterel.ble.foloveyou.bean.Mp3Info;
import com.renterel.ble.foloveyou.bean.Music;
import com.renterel.ble.foloveyou.ui.activity.PlayMusicActivity;
import com.renterel.ble.foloveyou.util.MediaUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 *描述:     本地
 */
public class MusciControl_LocalFragment extends BaseFragment {
    RecyclerView recyclerview;
    MusicControl_LocalMusicAdapter adapter;
    RadioButton mRbSong, mRbSinger;
    RadioGroup mRgType;
    /**
     * Static, so it is shared by all instances. initView assigns a fresh list, and each later load
     * clears and refills that same list.
     */
    public static List<Mp3Info> mp3Infos;
    // 媒体展示相关的权限
    private static final String[] authBaseArr = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
    };
    /**
     * The only request code onRequestPermissionsResult acts on.
     */
    private static final int authBaseRequestCode = 0x16;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_control_local;
    }

    @Override
    protected void initView() {
        // Views are looked up through the activity, so these ids must be present in its view tree.
        recyclerview = getActivity().findViewById(R.id.rv_song);
        mRbSong = getActivity().findViewById(R.id.rb_song);
        mRbSinger = getActivity().findViewById(R.id.rb_singer);
        mRgType = getActivity().findViewById(R.id.rg_type);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new MusicControl_LocalMusicAdapter();
        recyclerview.setAdapter(adapter);
        // Registers the add icon inside each row so its taps go to the child-click listener set in
        // initevent instead of the row click.
        adapter.addChildClickViewIds(R.id.iv_add);
        // Created here so the permission callbacks started later from initData have a list to
        // clear.
        mp3Infos = new ArrayList<Mp3Info>();

        // Listeners are attached once, right after the adapter exists.
        initevent();
    }

    @Override
    protected void initData() {
        initNavi();
    }

    /**
     * Returns true only when every permission in authBaseArr is granted. It stops at the first one
     * that is not granted.
     */
    private boolean hasBasePhoneAuth() {
        PackageManager pm = getActivity().getPackageManager();
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, getActivity().getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void initNavi() {
        // RxPermissions bound to this fragment runs the system request and reports the outcome as
        // a Permission object.
        RxPermissions rxPermission = new RxPermissions(this);
        // From Android 13 (TIRAMISU) on, audio is requested as a media permission. Older versions
        // request storage instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // requestEachCombined emits one combined result. It is granted only if every requested
            // permission is granted, so only what listing the songs needs is asked.
            rxPermission.requestEachCombined(Manifest.permission.READ_MEDIA_AUDIO).subscribe(new Consumer<Permission>() {
                @Override
                public void accept(Permission permission) throws Exception {
                    if (permission.granted) {
                        // 将要申请的权限已经全部允许
                        // Users agree to all the permissions on your application
                        Log.w("MusicControl_LocalFragment", "2当前授权的权限：" + permission.name);
                        // Clearing before addAll makes a repeated grant replace the list instead
                        // of appending the same songs twice.
                        mp3Infos.clear();
                        mp3Infos.addAll(MediaUtil.getMp3Infos(getActivity()));
                        adapter.setNewData(mp3Infos);
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // 拒绝授权，再次请求授权
                        // Refuse authorization request again
                    } else {
                        // 拒绝授权，关闭，停止申请
                        // Reject, close and request permissions
                        Log.w("MusicControl_LocalFragment", "2当前授权的权限2：" + permission.name + ", granted:" +
                                permission.granted);
                    }
                }
            });
        } else {
            // Same load path as above, but gated on the storage permission used before Android 13.
            rxPermission.requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                // 将要申请的权限已经全部允许
                                // Users agree to all the permissions on your application
                                Log.w("MusicControl_LocalFragment", "2当前授权的权限：" + permission.name);
                                // Same clear-then-refill as the Android 13 branch, so both paths
                                // leave mp3Infos in the same state.
                                mp3Infos.clear();
                                mp3Infos.addAll(MediaUtil.getMp3Infos(getActivity()));
                                adapter.setNewData(mp3Infos);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                // 拒绝授权，再次请求授权
                                // Refuse authorization request again
                            } else {
                                // 拒绝授权，关闭，停止申请
                                // Reject, close and request permissions
                                Log.w("MusicControl_LocalFragment", "2当前授权的权限2：" + permission.name + ", " +
                                        "granted:" + permission.granted);
                            }
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Acts only on authBaseRequestCode and looks only at the first result. A granted first
        // entry reloads the songs the same way the Rx callbacks do.
        if (requestCode == authBaseRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mp3Infos.clear();
            mp3Infos.addAll(MediaUtil.getMp3Infos(getActivity()));
            adapter.setNewData(mp3Infos);
        }
    }

    private void initevent() {
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Playlists are read fresh on every tap, so ones created since the last tap appear
                // in the picker.
                List<Music> music = LitePal.findAll(Music.class);
                if (music.size() > 0) {
                    // Playlist names become the picker choices, in the order LitePal returns them.
                    String strings[] = new String[music.size()];
                    for (int i = 0; i < music.size(); i++) {
                        strings[i] = music.get(i).getName();
                    }
                    new XPopup.Builder(getContext()).asBottomList(getString(R.string.selectThePlaylistToJoin),
                            strings, null, strings.length, new OnSelectListener() {
                                @Override
                                public void onSelect(int item, String text) {
                                    // position is the tapped row captured from the outer click,
                                    // and the song is taken from the adapter's current data at
                                    // that index.
                                    List<Mp3Info> list = adapter.getData();
                                    Mp3Info mp3Info = list.get(position);
                                    List<Mp3Info> alist;
                                    // Only the playlist whose name equals the chosen text is
                                    // searched. A song counts as present only when both title and
                                    // size match. For example, a song with the same title but a
                                    // size of 4000 against 3500 is still added.
                                    for (int i = 0; i < music.size(); i++) {
                                        if (music.get(i).getName().equals(text)) {
                                            alist = music.get(i).getAllMp3Info();
                                            if (!alist.isEmpty()) {
                                                for (int j = 0; j < alist.size(); j++) {
                                                    Mp3Info s = alist.get(j);
                                                    if (s.getTitle().equals(mp3Info.getTitle()) && s.getSize() == mp3Info.getSize()) {
                                                        Toast.makeText(getContext(), getString(R.string.songAlreadyExistsInThePlaylist), Toast.LENGTH_SHORT).show();
                                                        // Leaves onSelect without saving anything.
                                                        return;
                                                    }
                                                }

                                            }

                                        }
                                    }
                                    // A new Music carrying only the chosen name and this song is
                                    // saved with saveOrUpdate on "name = ?". An existing row with
                                    // that name is therefore updated rather than a second one
                                    // being created.
                                    Music save_music = new Music();
                                    save_music.setName(text);
                                    save_music.addMp3Info(list.get(position));
                                    boolean success = save_music.saveOrUpdate("name = ?", text);
                                    if (success) {
                                        Toast.makeText(getContext(), getString(R.string.succeededInJoiningPlaylist), Toast.LENGTH_SHORT).show();

                                        // The string "ok" is exactly what
                                        // MusciControl_PlayListFragment.onEvent checks for before
                                        // reloading.
                                        EventBus.getDefault().post("ok");
                                    } else {
                                        Toast.makeText(getContext(), getString(R.string.failedToJoinPlaylist), Toast.LENGTH_SHORT).show();

                                    }
                                }
                            }).show();
                } else {
                    // With no playlists stored, no picker is shown and only this message appears.
                    Toast.makeText(getContext(), getString(R.string.youHavenTCreatedAPlaylist), Toast.LENGTH_SHORT).show();

                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), PlayMusicActivity.class);
                // Passes the flag "local" set to 1 and the tapped row index, which follows the
                // adapter's list order.
                intent.putExtra("local", 1);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }
}
