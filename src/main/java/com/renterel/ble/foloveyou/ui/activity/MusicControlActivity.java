/*
 * Shows music control as two tabs, "local" and "playlist", each backed by a fragment in a
 * ViewPager. A tab click and a page swipe both go through select, which shows the active tab's
 * underline and colours it in #FF1F6D and the other in black. After each resume, the right toolbar
 * icon is set from BluetoothService's connection state. The disconnect callback switches it back
 * to the disconnected image.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.FragmentViewPagerAdapter;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.ui.fragment.MusciControl_LocalFragment;
import com.renterel.ble.foloveyou.ui.fragment.MusciControl_PlayListFragment;

import java.util.ArrayList;
import java.util.List;

public class MusicControlActivity extends BaseActivity {
    TextView tvLocal, tvPlaylist;
    View view_line_local, view_line_playlist;
    ViewPager viewpager;
    /**
     * fragments and titleList are matched by index, so their add order decides which title each
     * page gets: index 0 is local and index 1 is playlist.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titleList = new ArrayList<>();
    private MusciControl_LocalFragment mLocalFragment;
    private MusciControl_PlayListFragment mPlayListFragment;
    private FragmentManager supportFragmentManager;
    private Handler handler = new Handler(Looper.myLooper());
    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_control;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.musicControl));
        setLeftImgClickListener();
        findViewById(R.id.ll_local).setOnClickListener(this);
        findViewById(R.id.ll_playlist).setOnClickListener(this);
        titleList.add(getString(R.string.thisLocality));
        titleList.add(getString(R.string.playlist));
        view_line_local = findViewById(R.id.view_line_local);
        view_line_playlist = findViewById(R.id.view_line_playlist);
        viewpager = findViewById(R.id.viewpager);
        tvLocal = findViewById(R.id.tv_local);
        tvPlaylist = findViewById(R.id.tv_playlist);
        mLocalFragment = new MusciControl_LocalFragment();
        mPlayListFragment = new MusciControl_PlayListFragment();
        fragments.add(mLocalFragment);
        fragments.add(mPlayListFragment);
        supportFragmentManager = getSupportFragmentManager();
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(supportFragmentManager, fragments, titleList);
        viewpager.setAdapter(adapter);
        // With only two pages, a limit of 5 keeps both fragments alive, so switching tabs does not
        // recreate either one.
        viewpager.setOffscreenPageLimit(5);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in step when the user swipes instead of tapping.
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is not called for the initial page, so page 0's styling is applied by hand
        // here.
        select(0);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ll_local) {
            select(0);
            // setCurrentItem also triggers onPageSelected, which calls select again with the same
            // index, so the result is unchanged.
            viewpager.setCurrentItem(0);
        } else if (id == R.id.ll_playlist) {
            select(1);
            viewpager.setCurrentItem(1);
        }
    }

    /**
     * Any index other than 0 styles the playlist tab, so with two pages the else branch means
     * index 1.
     */
    private void select(int index) {
        if (index == 0) {
            view_line_local.setVisibility(View.VISIBLE);
            view_line_playlist.setVisibility(View.INVISIBLE);
            view_line_local.setBackgroundColor(Color.parseColor("#FF1F6D"));
            tvLocal.setTextColor(Color.parseColor("#FF1F6D"));
            view_line_playlist.setBackgroundColor(Color.parseColor("#000000"));
            tvPlaylist.setTextColor(Color.parseColor("#000000"));
        } else {
            view_line_local.setVisibility(View.INVISIBLE);
            view_line_playlist.setVisibility(View.VISIBLE);
            view_line_local.setBackgroundColor(Color.parseColor("#000000"));
            tvLocal.setTextColor(Color.parseColor("#000000"));
            view_line_playlist.setBackgroundColor(Color.parseColor("#FF1F6D"));
            tvPlaylist.setTextColor(Color.parseColor("#FF1F6D"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the connection state 300 ms after resume rather than right away. It picks the
        // connection2 image when connected and connection1 for any other state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    setRightImgClickListener(R.drawable.connection2);
                }else {
                    setRightImgClickListener(R.drawable.connection1);
                }
            }
        },300);

    }

    @Override
    public void disconnectCallback() {
        super.disconnectCallback();
        // Resets the icon at once on disconnect, without waiting for the next resume.
        setRightImgClickListener(R.drawable.connection1);
    }
}
