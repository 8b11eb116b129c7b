/*
 * Shows a chat message that carries a vibration pattern, and either plays that pattern on a
 * connected Bluetooth device or saves it locally. Tapping play stores the message's uuid under the
 * "uuids" key and downloads the pattern file. sendVibration then parses the file into integers,
 * and a shared static Timer broadcasts one value every 100 ms until the list ends. Every bind
 * compares the stored uuid with its own message, and notifyDataSetChanged after each tap rebinds
 * all rows. That rebind lets the playing row start its chronometer, and lets the row that stopped
 * cancel the timer and broadcast "Vibrate:0;". The static timer, task, timerUuid and playBase are
 * shared by all rows, so only one pattern plays at a time.
 */
package com.renterel.ble.foloveyou.wangyi.vibration;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.constant.AppConfig;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.tool.Log;
import com.renterel.ble.foloveyou.util.RateUtils;
import com.renterel.ble.foloveyou.util.SPUtils;
import com.renterel.ble.foloveyou.util.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 振动消息展示
 */

public class MsgViewHolderVibration extends MsgViewHolderBase {
    private TextView tv_namess, tv_totalTime;
    private Chronometer tv_currentPlayingTime;
    private ImageView iv_playFile;
    private TextView tv_whetherToSave;

    public MsgViewHolderVibration(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /**
     * Shared by every row, so that starting a playback, or binding the row that stopped, can
     * cancel the one already running; sendVibration replaces both, and cancelAllTimers cancels
     * both.
     */
    public static Timer timer;
    public static TimerTask task;
    /** The message whose values the timer sends. */
    private static String timerUuid;
    /** When the playing message was tapped: the base of the chronometer that shows it. */
    private static long playBase;
    /** The message list whose first row last cleared the playing message. */
    private static WeakReference<BaseMultiItemFetchLoadAdapter> clearedFor = new WeakReference<>(null);

    /**
     * Position of the next value to send from the parsed list; the timer thread advances it, and a
     * tap or a new download resets it to 0.
     */
    private int mindex = 0;

    /**
     * Comparing the held adapter by identity means a new message list starts with no playing uuid
     * stored, while the weak reference keeps this static field from holding the old list in
     * memory.
     */
    @Override
    public int getContentResId() {
        // Cleared once for each message list, so rows made while a message plays keep it.
        if (clearedFor.get() != adapter) {
            clearedFor = new WeakReference<>(adapter);
            SPUtils.putString(context, "uuids", "");
        }
        return R.layout.nim_message_item_snapchat22;
    }

    @Override
    public void inflateContentView() {
        iv_playFile = view.findViewById(R.id.iv_playFile);
        tv_namess = view.findViewById(R.id.tv_namess);

        tv_currentPlayingTime = view.findViewById(R.id.tv_currentPlayingTime);
        // The base is set to now, so the elapsed time is a few milliseconds and hour is 0; the
        // format becomes "00:%s", so under an hour the display reads like "00:02:05", the same
        // form formatDuration gives.
        tv_currentPlayingTime.setBase(SystemClock.elapsedRealtime());
        int hour = (int) ((SystemClock.elapsedRealtime() - tv_currentPlayingTime.getBase()) / 1000 / 60);
        tv_currentPlayingTime.setFormat("0" + hour + ":%s");

        tv_totalTime = view.findViewById(R.id.tv_totalTime);
        tv_whetherToSave = view.findViewById(R.id.tv_whetherToSave);
    }

    @Override
    public void bindContentView() {
        // The cast assumes this holder is only bound to messages whose attachment is a
        // VibrationAttachment.
        final VibrationAttachment attachment = (VibrationAttachment) message.getAttachment();
        iv_playFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap restarts both the send index and the chronometer base; bindContentView
                // later starts the playing row's chronometer from playBase.
                mindex = 0;
                playBase = SystemClock.elapsedRealtime();
                String playingUuid = SPUtils.getString(context, "uuids", "");
                String message_id = message.getUuid();
                // There are three cases. When nothing is playing, this uuid is stored and a
                // download starts. Tapping the playing message clears the uuid, which stops it on
                // the next bind. Tapping another message replaces the uuid and starts its
                // download, and the old row stops on rebind because it still matches timerUuid.
                if (TextUtils.isEmpty(playingUuid)) {
                    SPUtils.putString(context, "uuids", message_id);
                    sendVibration(attachment);
                } else {
                    if (message_id.equals(playingUuid)) {
                        SPUtils.putString(context, "uuids", "");
                    } else {
                        SPUtils.putString(context, "uuids", message_id);
                        sendVibration(attachment);
                    }
                }
                // Rebinding every row is what applies the change: icons and chronometers follow
                // the stored uuid, and the row matching timerUuid cancels the running timer once
                // it is no longer the playing message.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        });

        tv_whetherToSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path's base name without extension is split on underscores, so
                // "u1_desc_123.txt" gives ["u1","desc","123"]; at least three parts are needed for
                // the indexes used below.
                String strName = new File(attachment.getFileName()).getName();
                String name = Utils.getFileNameNoEx(strName);
                final String[] parts = name.split("_");
                String content = tv_whetherToSave.getText().toString();
                // The saved state is read back from the label text, which is set either by the
                // existence check during binding or by a successful save below.
                if (!content.equals(context.getString(R.string.saved))) {
                    //没有保存才保存
                    if (attachment.getUrl() == null) {
                        return;
                    }
                    //点击保存 文件
                    OkHttpUtils.get()//
                            .url(attachment.getUrl())//
                            .build()//
                            .execute(new FileCallBack(AppConfig.getShareVibFolderPath(),
                                    parts[0] + "_" + parts[1] + "_" + parts[2] + "_NULL_NULL.txt") {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Toast.makeText(context, context.getString(R.string.saveFailed), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(File file, int id) {
                                    // An empty list counts as a failed save; it comes from a
                                    // missing file or a first line that is not a number.
                                    List<Integer> vListFromFile = getvListFromFile(file.getAbsolutePath());
                                    if (vListFromFile.size() > 0) {
                                        // The argument order makes downloadFile build
                                        // parts[0]_parts[1]_parts[2]_his.txt, the same name the
                                        // binding code below checks for.
                                        boolean savestatus = downloadFile(parts[1], parts[0], parts[2], vListFromFile);
                                        if (!savestatus) {
                                            Toast.makeText(context, context.getString(R.string.saveFailed), Toast.LENGTH_SHORT).show();
                                        } else {
                                            tv_whetherToSave.setText(context.getString(R.string.saved));
                                            Toast.makeText(context, context.getString(R.string.savedSuccessfully), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.saveFailed), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });

        tv_namess.setText(attachment.getName());

        tv_totalTime.setText("/" + formatDuration(attachment.getDuration()));

        String fileName = attachment.getFileName();
        if (!TextUtils.isEmpty(fileName)) {
            boolean exists;
            // A name that already holds "_his" is looked up as given; otherwise the last four
            // characters are replaced, so "u1_desc_123.txt" is checked as "u1_desc_123_his.txt".
            if (fileName.contains("_his")) {
                exists = exists(AppConfig.getVlistFilePath(attachment.getFileName()));
            } else {
                //由用户传过来的名称 转换成保存到本地的名称
                exists = exists(AppConfig.getVlistFilePath(fileName.substring(0, fileName.length() - 4) + "_his.txt"));
            }
            if (exists) {
                tv_whetherToSave.setText(context.getString(R.string.saved));
            } else {
                tv_whetherToSave.setText(context.getString(R.string.unsaved));
            }
        }

        String playingUuid = SPUtils.getString(context, "uuids", "");
        String message_id = message.getUuid();
        // Only the row whose message uuid matches the stored one shows the pause icon and runs its
        // chronometer.
        if (message_id.equals(playingUuid)) {
            iv_playFile.setImageResource(R.drawable.ico_playmusic_pause);
            tv_currentPlayingTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // The chronometer text is compared with the duration text on every tick. With
                    // a 125 second pattern the duration text is "00:02:05", and when the
                    // chronometer reaches it the row clears the uuid and cancels the shared timer.
                    // It also broadcasts "Vibrate:0;" if the device is still connected.
                    String s = chronometer.getText().toString();
                    String duration = formatDuration(attachment.getDuration());
                    if (s.equals(duration)) {
                        //当前播放结束

                        SPUtils.putString(context, "uuids", "");
                        tv_currentPlayingTime.stop();
                        tv_currentPlayingTime.setText("00:00:00");
                        iv_playFile.setImageResource(R.drawable.ico_cloud_play);
                        try {
                            if (task != null) {
                                task.cancel();
                            }
                            if (timer != null) {
                                timer.cancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //如果还在连接状态发送蓝牙指令
                        if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                            try {
                                Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                intent.putExtra("STR", "Vibrate:0;");
                                context.sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });
            // Using the base from the tap, rather than now, keeps the elapsed time correct when
            // the row is rebound or scrolled back into view.
            tv_currentPlayingTime.setBase(playBase);
            tv_currentPlayingTime.start();

        } else {
            // Rows that are not playing show a reset clock and the play icon.
            if (tv_currentPlayingTime != null) {
                tv_currentPlayingTime.stop();
            }
            tv_currentPlayingTime.setText("00:00:00");
            iv_playFile.setImageResource(R.drawable.ico_cloud_play);

            // Only the message that the timer plays stops it; binding other messages, as when the
            // list scrolls, leaves the playback running.
            if (!message_id.equals(timerUuid)) return;
            try {
                if (task != null) {
                    task.cancel();
                }
                if (timer != null) {
                    timer.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //如果还在连接状态发送蓝牙指令
            if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                try {
                    Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                    intent.putExtra("STR", "Vibrate:0;");
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * 获取分钟
     *
     * @param seconds
     * @return 时长 00:00:00
     */
    private String formatDuration(int seconds) {
        // Splits seconds into hours, minutes and seconds, each padded to two digits. 125 gives
        // "00:02:05". 3725 gives 62 minutes, so hours 1, mm 2 and ss 3725 - 3600 - 120 = 5, which
        // reads "01:02:05". More than 99 hours returns an empty string.
        String time = "";
        int minutes = seconds / 60;
        if (minutes < 60) {
            //不足60分
            int ss = seconds % 60;
            time = (unitFormat(0) + ":" + unitFormat(minutes) + ":" + unitFormat(ss));
        } else {
            int hours = minutes / 60;
            if (hours > 99) {
                time = "";
            } else {
                //超过60分,计算分钟
                int mm = minutes % 60;
                //计算
                int ss = seconds - (hours * 3600) - (mm * 60);
                time = (unitFormat(hours) + ":" + unitFormat(mm) + ":" + unitFormat(ss));
            }
        }
        return time;
    }

    /**
     * Pads 0 to 9 with a leading zero; 10 and above, and negative values, are returned as plain
     * digits.
     */
    private String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * Takes seconds, not milliseconds, and formats them as a 24-hour time of day in the default
     * time zone.
     */
    public String getCurrentTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(time * 1000);
        return sdf.format(date);
    }

    /**
     * 将毫秒数转换为日期
     *
     * @param time
     * @return
     */
    private String getDate2String(long time, String format) {
        // Takes milliseconds and formats them with the given SimpleDateFormat pattern in the
        // default time zone.
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }


    /**
     * 获取sd卡中的震动文件列表
     *
     * @return
     */
    private List<String> getSDCardVibrateFiles(String path) {
        // Returns only plain file names and skips subdirectories; a missing path or a
        // non-directory yields an empty list, because listFiles then returns null.
        List<String> names = new ArrayList<>();
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    continue;
                }
                names.add(files[i].getName());
            }
        }
        return names;
    }


    /**
     * Reads one integer per line. A missing file returns an empty list. A line that is not a
     * number, including a blank one, ends reading and keeps the values read before it.
     */
    private List<Integer> getvListFromFile(String path) {
        List<Integer> intlist = new ArrayList<>();
        File fvlist = new File(path);
        if (!fvlist.exists()) {
            return intlist;
        }
        //load vlist from file
        try (FileInputStream instream = new FileInputStream(fvlist)) {
            BufferedReader buffreader = new BufferedReader(new InputStreamReader(
                    instream));
            String line = "";
            // 分行读取
            while ((line = buffreader.readLine()) != null) {
                intlist.add(Integer.parseInt(line));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intlist;
    }


    /**
     * Writes the values one per line, with CRLF endings, to uid_shareDesc_shareTime_his.txt under
     * the vlist path, creating its folder and replacing any old file. Returns true once the writer
     * is closed and false on an IOException.
     */
    private boolean downloadFile(String shareDesc, String uid, String shareTime, List<Integer> integers) {
        try {
            String fileName = uid + "_" + shareDesc + "_" + shareTime + "_his.txt";
            String path = AppConfig.getVlistFilePath(fileName);
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (file.exists()) {
                file.delete();
            }

            int size = integers.size();
            try {
                FileWriter fr = new FileWriter(file);
                BufferedWriter bufferedWriter = new BufferedWriter(fr);
                // 写入到缓冲区
                for (int i = 0; i < size; i++) {
                    bufferedWriter.write((integers.get(i)) + "\r\n");  //each value write by one line
                }
                // 写入文件
                bufferedWriter.close();

                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Any other exception from the first attempt runs the same steps once more, with the
            // same name and values.
            e.printStackTrace();
            String fileName = uid + "_" + shareDesc + "_" + shareTime + "_his.txt";
            String path = AppConfig.getVlistFilePath(fileName);
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (file.exists()) {
                file.delete();
            }

            int size = integers.size();
            try {
                FileWriter fr = new FileWriter(file);
                BufferedWriter bufferedWriter = new BufferedWriter(fr);
                // 写入到缓冲区
                for (int i = 0; i < size; i++) {
                    bufferedWriter.write((integers.get(i)) + "\r\n");  //each value write by one line
                }
                // 写入文件
                bufferedWriter.close();

                return true;
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
        return false;
    }

    /**
     * 获取当前时间字符串
     *
     * @return
     */
    private String getDate() {

        // The current time in milliseconds gives each temporary download its own file name.
        return String.valueOf(System.currentTimeMillis());

    }

    /**
     * Does nothing without a URL; the download runs asynchronously, and its callback decides
     * whether the pattern should still play.
     */
    private void sendVibration(VibrationAttachment attachment) {
        if (attachment.getUrl() == null) {
            return;
        }
        // Captured now so the callback checks the message that was tapped, not whatever message
        // this holder is bound to when the download returns.
        final String uuid = message.getUuid();
        OkHttpUtils.get()//
                .url(attachment.getUrl())//
                .build()//
                .execute(new FileCallBack(AppConfig.getShareVibTempFolderPath(), getDate() + ".txt") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        // A download that returns after its message stopped, or after another one
                        // was tapped, plays nothing.
                        if (!uuid.equals(SPUtils.getString(context, "uuids", ""))) return;
                        final List<Integer> vListFromFile = getvListFromFile(file.getAbsolutePath());
                        // An earlier playback still running ends here, so one timer sends at a time.
                        cancelAllTimers();
                        // Recorded so that binding this message's row after it stops knows to
                        // cancel the timer and send the stop command.
                        timerUuid = uuid;
                        mindex = 0;
                        timer = new Timer();
                        // Held locally so that when this list ends it cancels this timer, not a
                        // newer one stored in the static field.
                        final Timer ownTimer = timer;
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                // Each run sends the next value; the first runs at once and the
                                // rest follow every 100 ms, so 50 values take about 5 seconds. The
                                // run after the last value cancels the task and sends
                                // "Vibrate:0;".
                                if (mindex < vListFromFile.size()) {

                                    int s_value = vListFromFile.get(mindex);
                                    mindex++;
                                    Log.d("TAG", "发送震动：" + s_value);
                                    // Values are used up even while disconnected, so playback
                                    // keeps its timing and nothing is queued for later.
                                    if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                                        try {
                                            // RateUtils turns the stored value into the command
                                            // string that the broadcast carries.
                                            String command = RateUtils.getRateForLine(s_value);
                                            Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                            intent.putExtra("STR", command);
                                            context.sendBroadcast(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                } else {
                                    try {
                                        // Its own timer, not a newer one in the static fields.
                                        cancel();
                                        ownTimer.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //如果还在连接状态发送蓝牙指令
                                    if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                                        try {
                                            Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                            intent.putExtra("STR", "Vibrate:0;");
                                            context.sendBroadcast(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        };
                        timer.schedule(task, 0, 100);

                    }
                });
    }


    /**
     * Cancels whichever task and timer the static fields hold; when no playback has started, both
     * null checks skip.
     */
    public static void cancelAllTimers() {
        try {
            if (task != null) {
                task.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断文件是否存在
     *
     * @param strFile
     * @return
     */
    private boolean exists(String strFile) {
        // True if anything exists at the path, whether a file or a directory.
        File file = new File(strFile);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * No receipt is shown under these messages.
     */
    @Override
    protected boolean shouldDisplayReceipt() {

        return false;
    }

    /**
     * Bubble backgrounds for the left and right sides of the chat.
     */
    @Override
    protected int leftBackground() {
        return R.drawable.leftsss;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.rihtsss;
    }


}
