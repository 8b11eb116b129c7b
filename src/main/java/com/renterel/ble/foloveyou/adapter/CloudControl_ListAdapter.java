package com.renterel.ble.foloveyou.adapter;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.netease.nim.uikit.common.util.RateUtils;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.NewsBean;
import com.renterel.ble.foloveyou.constant.AppConfig;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.ui.view.RoundImageView;
import com.renterel.ble.foloveyou.ui.view.SnakeView;
import com.renterel.ble.foloveyou.util.BaseTimer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Rows of shared vibration recordings. Each row downloads its file and draws up to 60 values on a
 * SnakeView. A row marked as playing replays every value to the device by broadcast, one every 200
 * ms.
 */
public class CloudControl_ListAdapter extends BaseQuickAdapter<NewsBean.ShareBean, BaseViewHolder> implements LoadMoreModule {
    /**
     * The cursor and the timer are shared by the whole adapter, so only one playback runs at a
     * time. Binding a playing row resets the cursor to 0, and binding any other row kills the
     * timer unless the row it plays is still listed and marked as playing.
     */
    private int mindex = 0;
    private BaseTimer mBaseTimer = new BaseTimer();
    /** The row whose values the timer is playing. */
    private NewsBean.ShareBean mPlaying;
    /** The last file name given, so that no two downloads share a file. */
    private static long lastDate;
    public CloudControl_ListAdapter() {
        super(R.layout.item_cloud_control_list);
    }
    @Override
    protected void convert(BaseViewHolder holder, NewsBean.ShareBean bean) {
        RoundImageView riv_news_head = holder.getView(R.id.riv_news_head);
        ImageView iv_news_play = holder.getView(R.id.iv_news_play);
        String url = bean.getUrl();
        ImageView iv_news_download =  holder.getView(R.id.iv_news_download);
        SnakeView dc_news_dynamicLine = holder.getView(R.id.dc_news_DynamicLine);
        // Each bind clears the line and marks it, so only the latest bind's download draws on it,
        // even when the row view is reused for another row.
        Object bind = new Object();
        dc_news_dynamicLine.clear();
        dc_news_dynamicLine.setTag(bind);
        // The file is fetched again on every bind and saved under a name of its own. Download
        // errors are ignored and the line stays empty.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(AppConfig.getShareVibTempFolderPath(), getDate() + ".txt") {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(File response, int id) {
                if (dc_news_dynamicLine.getTag() != bind) return;
                List<Integer> vList= getvListFromFile(response.getAbsolutePath());
                // Only the first 60 values are drawn as the preview. For example, a file of 150
                // lines shows values 0 to 59.
                List<Integer>  mvList = subList(vList);
                for (Integer integer : mvList) {
                    try {
                        dc_news_dynamicLine.addValue(integer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        holder.setText(R.id.tv_news_name,bean.getShare_desc())
                .setText(R.id.tv_news_user_name,bean.getUid())
                .setText(R.id.tv_news_time,bean.getShark_time())
                .setText(R.id.tv_news_zan,bean.getLike_num());

        riv_news_head.setImageResource(R.drawable.ico_mycontrol);
        // A row that is already downloaded shows the other icon and is not clickable.
        if (bean.isDownload()){
            iv_news_download.setImageResource(R.drawable.ico_cloud_download_no);
            iv_news_download.setClickable(false);
        }else{
            iv_news_download.setImageResource(R.drawable.ico_cloud_download);
            iv_news_download.setClickable(true);
        }
        if (bean.isPlay()){
            iv_news_play.setImageResource(R.drawable.ico_playmusic_pause);
            // The cursor is reset before the download, so playback starts at the first value.
            mindex = 0;
            OkHttpUtils.get().url(url).build().execute(new FileCallBack(AppConfig.getShareVibTempFolderPath(), getDate() + ".txt") {
                @Override
                public void onError(Call call, Exception e, int id) {

                }
                @Override
                public void onResponse(File response, int id) {
                    List<Integer>  integers = getvListFromFile(response.getAbsolutePath());
                    mPlaying = bean;
                    // One value per tick, so a file of 100 values plays for about 20 seconds.
                    mBaseTimer.startInterval(200, new BaseTimer.TimerCallBack() {
                        @Override
                        public void callback() {
                            if (mindex < integers.size()) {
                                int data = integers.get(mindex);
                                mindex++;
                                try {
                                    // Drawn only while the line still shows this row.
                                    if (dc_news_dynamicLine.getTag() == bind) dc_news_dynamicLine.addValue(data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Values are sent only while BluetoothService reports
                                // STATE_CONNECTED. Otherwise the line still draws, but nothing
                                // reaches the device.
                                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                                    try {
                                        // RateUtils turns the value into the command string sent
                                        // in the "STR" extra.
                                        String share_rate = RateUtils.getRateForLine(data);
                                        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                        intent.putExtra("STR", share_rate);
                                        getContext().sendBroadcast(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else{
                                // After the last value, the row is no longer playing: the icon
                                // returns to play, the timer stops and "Vibrate:0;" is sent to stop
                                // the device.
                                bean.setPlay(false);
                                iv_news_play.setImageResource(R.drawable.ico_cloud_play);
                                mBaseTimer.killTimer();
                                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                                    try {
                                        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                        intent.putExtra("STR", "Vibrate:0;");
                                        getContext().sendBroadcast(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }else{
            // A row that is not playing stops the shared timer and sends the stop command. This
            // also ends playback that was started from another row, unless that row is still listed
            // and marked as playing, as when the list scrolls.
            iv_news_play.setImageResource(R.drawable.ico_cloud_play);
            if (mPlaying != null && mPlaying.isPlay() && getData().contains(mPlaying)) return;
            mBaseTimer.killTimer();
            if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                try {
                    Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                    intent.putExtra("STR", "Vibrate:0;");
                    getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 结束当前震动
     */
    public void stopRate() {
        // Stops the timer and, if connected, sends "Vibrate:0;". The beans' play flags are not
        // changed here.
        mBaseTimer.killTimer();
        if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
            try {
                Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                intent.putExtra("STR", "Vibrate:0;");
                getContext().sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private String getDate() {
        // Millisecond timestamp used as a file name, moved past the last one given when two
        // downloads start in the same millisecond.
        lastDate = Math.max(lastDate + 1, System.currentTimeMillis());
        return String.valueOf(lastDate);
    }
    private List<Integer> subList(List<Integer> sourceList) {
        List<Integer> targetList = new ArrayList<>();

        // A list of 60 or fewer values is returned as the same instance. A longer one is copied
        // into a new list of its first 60 values.
        if (sourceList.size() <= 60) {
            return sourceList;
        } else {
            for (int i = 0; i < 60; i++) {
                targetList.add(sourceList.get(i));
            }
        }
        return targetList;
    }
    /**
     * 获取震动数据
     */
    private List<Integer> getvListFromFile(String path) {
        // Reads one integer per line. A missing file gives an empty list. A line that is not an
        // integer stops the reading, and the values read so far are kept.
        List<Integer> vList = new ArrayList<>();
        File file = new File(path);
        if (!file.exists()) {
            return vList;
        }
        try (FileInputStream inputStream = new FileInputStream(file)) {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = br.readLine()) != null) {
                vList.add(Integer.parseInt(line));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vList;
    }
    @Override
    public long getItemId(int position) {
        // The item id is the position, so ids do not follow an item when the list changes.
        return position;
    }
}
