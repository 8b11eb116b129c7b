/*
 * Shows a two-page screen of cloud-control lists in a ViewPager, with two text labels acting as
 * tabs. select() recolours the labels and is called both from the page-change listener (swipes)
 * and from onClick (taps), so labels and page stay in step. The right header icon tracks the
 * Bluetooth link in three ways: a receiver for connect/disconnect broadcasts, a 300 ms check of
 * BluetoothService.mConnectionState in onResume, and a default. The receiver registered in
 * initData is unregistered in onDestroy, so those two calls are a pair.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.FragmentViewPagerAdapter;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.ui.fragment.CloudControlListFragment;
import com.renterel.ble.foloveyou.ui.fragment.CloudControlListFragment2;

import java.util.ArrayList;
import java.util.List;

public class CloudControlActivity extends BaseActivity
{

    TextView tv_new;
    TextView tv_hot;
    ViewPager viewpager;
    /**
     * Parallel to titleList: the fragment at index i gets title i, and index 0 is the "new" list
     * and index 1 the "hot" list, matching the indexes select() expects.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titleList = new ArrayList<>();

    /**
     * Bound to the looper of the thread that builds the activity, which is the main thread, so the
     * delayed runnables below run on the UI thread.
     */
    private Handler handler = new Handler(Looper.myLooper());

    @Override
    protected void initView()
    {

        setTitle("");
        setLeftImgClickListener();

        tv_new = findViewById(R.id.tv_new);
        tv_new.setOnClickListener(this);
        tv_hot = findViewById(R.id.tv_hot);
        tv_hot.setOnClickListener(this);
        viewpager = findViewById(R.id.viewpager);

        titleList.add("最新");
        titleList.add("最热");

        CloudControlListFragment cloudControlListFragment = new CloudControlListFragment();
        CloudControlListFragment2 cloudControlListFragment2 = new CloudControlListFragment2();
        fragments.add(cloudControlListFragment);
        fragments.add(cloudControlListFragment2);
        FragmentViewPagerAdapter fragmentAdapter =
                new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments, titleList);
        viewpager.setAdapter(fragmentAdapter);
        // The limit of 5 is more than the two pages, so both fragments are kept alive and are not
        // rebuilt when switching tabs.
        viewpager.setOffscreenPageLimit(5);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Covers the swipe path, so the label colours follow the page the user drags to.
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // The pager starts on page 0 and fires no selection event for it, so the labels are
        // coloured for page 0 here.
        select(0);


        // Pads the root by the system-bar insets on the left, right and bottom only, leaving top
        // padding at 0. The insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.cloud_view_layout),
                (v, windowInsets) ->
                {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(insets.left, 0, insets.right, insets.bottom);
                    return windowInsets;
                });

    }

    /**
     * Index 0 makes tv_new white and dims tv_hot. Any other index, which in practice is only 1,
     * does the reverse.
     */
    private void select(int index)
    {

        if (index == 0)
        {
            tv_new.setTextColor(Color.parseColor("#ffffff"));
            tv_hot.setTextColor(Color.parseColor("#A7ABB3"));
        }
        else
        {

            tv_new.setTextColor(Color.parseColor("#A7ABB3"));
            tv_hot.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void onClick(View v)
    {
        // The base class is called first so it still handles its own clicks before the tab ids are
        // checked.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_hot)
        {
            // Colours are set directly rather than left to onPageSelected, because tapping the tab
            // that is already showing triggers no page change.
            select(1);
            viewpager.setCurrentItem(1);
        }
        else if (id == R.id.tv_new)
        {
            select(0);
            viewpager.setCurrentItem(0);
        }
    }

    @Override
    protected void initData()
    {

        // 注册蓝牙连接状态的广播接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The overload that takes flags exists from API 26. Older devices use the two-argument
            // form.
            registerReceiver(UploadList, makeIntentFilter(),
                    Context.RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(UploadList, makeIntentFilter());
        }
    }


    /**
     * Only the two actions in makeIntentFilter reach this receiver. Connected shows connection2
     * and disconnected shows connection1, the same mapping that onResume uses.
     */
    private final BroadcastReceiver UploadList =
            new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    final String action = intent.getAction();
                    if ("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED".equals(action))
                    {
                        setRightImgClickListener(R.drawable.connection2);
                    }
                    else if ("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED".equals(action))
                    {
                        setRightImgClickListener(R.drawable.connection1);
                    }
                }
            };

    private IntentFilter makeIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // After 300 ms, sets the icon from the service's static state, which covers state that
        // changed before this receiver was registered. Any state other than STATE_CONNECTED shows
        // the disconnected icon.
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED)
                {
                    setRightImgClickListener(R.drawable.connection2);
                }
                else
                {
                    setRightImgClickListener(R.drawable.connection1);
                }
            }
        }, 300);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Runs on the main looper 200 ms after destruction. Only if the link is still connected,
        // it broadcasts ACTION_SEND with the extra "STR" set to the command string "Vibrate:0;".
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED)
                {
                    Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                    intent.putExtra("STR", "Vibrate:0;");
                    sendBroadcast(intent);
                }
            }
        }, 200);
        // Pairs with the registration in initData. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(UploadList);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_cloud_control;
    }

}
