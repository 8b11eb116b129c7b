/*
 * Lists the recorded vibration files in a storage folder and plays one back, both as a scrolling
 * line and as a stream of command broadcasts. A horizontal strip offers nine fixed preset modes,
 * and each file can be shared to the server or deleted. onResume reloads the shared-name list and
 * starts MyTask, which scans the folder and hands its result to the list through handler message
 * 1. Starting playback reads the file's integers and schedules a Timer that posts one value every
 * 150 ms as message 2. Mode taps, file taps and onPause all share timer, task, mindex and vList,
 * and each one cancels the timer before changing that state.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.MyControlListAdapter;
import com.renterel.ble.foloveyou.adapter.MyControl_HeadListAdapter;
import com.renterel.ble.foloveyou.bean.FileBean;
import com.renterel.ble.foloveyou.bean.SelectModeBean;
import com.renterel.ble.foloveyou.constant.AppConfig;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.tool.CommToast;
import com.renterel.ble.foloveyou.ui.view.GridSpacingItemDecoration;
import com.renterel.ble.foloveyou.ui.view.SnakeView;
import com.renterel.ble.foloveyou.util.RateUtils;
import com.renterel.ble.foloveyou.util.Util;
import com.renterel.ble.foloveyou.util.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyControlListActivity extends BaseActivity {

    RecyclerView recyclerview;
    /**
     * Replaced as a whole by MyTask on a background thread, then given to the adapter on the main
     * thread when message 1 arrives.
     */
    private List<FileBean> fileInfos = new ArrayList<>();
    MyControlListAdapter adapter;
    /**
     * Samples of the file now playing, read by the timer thread at index mindex.
     */
    private List<Integer> vList=new ArrayList<>();
    SnakeView cvListDynamicLine;
    ImageView ivAdd;
    RecyclerView rvModeSelection;
    private MyControl_HeadListAdapter myControl_headListAdapter;
    /**
     * File names that were shared successfully. onPause serializes this list to vibShare.txt and
     * onResume reads it back; message 1 uses it to mark list rows as shared.
     */
    private List<String> vibShare=new ArrayList<>();
    /**
     * Holds one bean per imageId entry in the same order, so header position p selects mode p+1 in
     * getRate.
     */
    private List<SelectModeBean> selectList=new ArrayList<>();

    /**
     * A new Timer and task are made for each playback, because a cancelled Timer cannot schedule
     * again. Both stay null until the first play, which is why every cancel site checks for null.
     */
    private  Timer timer ;
    private TimerTask task ;
    /**
     * Next sample index. Playback sets it to 0 and the timer thread advances it.
     */
    private int mindex=-1;

    /**
     * Sent before and after state changes, and returned by getRate for any unmapped selection.
     */
    private final String STOP = "Vibrate:0;";
    /**
     * getRate maps selection n (1..9) to RATE_0n. For example, tapping the sixth header icon
     * (position 5) gives n = 6 and sends RATE_06, "Preset:2;".
     */
    private final String RATE_01 = "Preset:1;";
    private final String RATE_02 = "Preset:3;";
    private final String RATE_03 = "Preset:5;";
    private final String RATE_04 = "Preset:7;";
    private final String RATE_05 = "Preset:9;";
    private final String RATE_06 = "Preset:2;";
    private final String RATE_07 = "Preset:4;";
    private final String RATE_08 = "Preset:6;";
    private final String RATE_09 = "Preset:8;";
    /**
     * This order fixes both the order of the header icons and the preset each icon sends.
     */
    private int[] imageId=new int[]{
            R.drawable.ico_mycontrol_9,R.drawable.ico_mycontrol_2,R.drawable.ico_mycontrol_4,R.drawable.ico_mycontrol_6,R.drawable.ico_mycontrol_8
            ,R.drawable.ico_mycontrol_1,R.drawable.ico_mycontrol_3,R.drawable.ico_mycontrol_5,R.drawable.ico_mycontrol_7};
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mycontrol;
    }

    @Override
    protected void initView() {
        // The title comes from resources, and the left image button is wired through the base
        // class.
        setTitle(getString(R.string.myShock));
        setLeftImgClickListener();
        recyclerview = findViewById(R.id.recyclerview);
        cvListDynamicLine = findViewById(R.id.cv_list_DynamicLine);
        ivAdd = findViewById(R.id.iv_add);
        ivAdd.setOnClickListener(this);
        rvModeSelection = findViewById(R.id.rv_modeSelection);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerview.setLayoutManager(layoutManager);
        adapter = new MyControlListAdapter();
        // A single-row staggered grid laid out horizontally, so the mode strip scrolls sideways.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        rvModeSelection.setLayoutManager(staggeredGridLayoutManager);
        myControl_headListAdapter = new MyControl_HeadListAdapter();
        rvModeSelection.setAdapter(myControl_headListAdapter);
        // Every mode starts unselected, so no preset is active when the screen opens.
        for (int i=0;i<imageId.length;i++){
            selectList.add(new SelectModeBean(imageId[i],false));
        }
        myControl_headListAdapter.setNewData(selectList);
        // Only the play and share icons inside a row trigger onItemChildClick; taps elsewhere in
        // the row go to no child handler.
        adapter.addChildClickViewIds(R.id.iv_file_paly, R.id.iv_vibrate_share);
        recyclerview.setAdapter(adapter);
        // 10 dp is converted to pixels so the gap between rows is the same size on every screen
        // density.
        int spacingInPixels = Util.dip2px(mContext, 10);
        recyclerview.addItemDecoration(new GridSpacingItemDecoration(1, spacingInPixels, false));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        initevent();
    }

    private void initevent() {
        // Handles a tap on a mode icon: it updates the selection, stops any file playback, then
        // sends the preset after a delay.
        myControl_headListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // ps is the 1-based mode number. Tapping an icon that is already selected sets ps
                // to 0, and getRate turns 0 into STOP.
                int ps=position+1;
                List<SelectModeBean> data = adapter.getData();
                   // Works like a radio group: the tapped icon toggles and every other icon is
                   // cleared, so at most one mode is ever selected.
                   for(int i=0;i<data.size();i++){
                       if (i==position){
                           if(data.get(i).isSelected()){
                               data.get(i).setSelected(false);
                               ps=0;
                           }else {
                               data.get(i).setSelected(true);
                           }

                       }else {
                           data.get(i).setSelected(false);
                       }
                   }
                   adapter.notifyDataSetChanged();
                   // ivAdd is hidden only while a file plays, so this branch ends file playback
                   // before the mode starts.
                   if (ivAdd.getVisibility()==View.GONE){
                       if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                           Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                           intent.putExtra("STR", STOP);
                           sendBroadcast(intent);
                           com.renterel.ble.foloveyou.tool.Log.i("WangWei", "STOP vibrate 1");
                       }
                       // The timer must stop first; otherwise its ticks would keep sending line
                       // values over the new preset.
                       try {
                           if(task!=null) {
                               task.cancel();
                           }
                           if(timer!=null) {
                               timer.cancel();
                           }
                       } catch (Exception ex) {
                           ex.printStackTrace();
                       }
                       // Clears the play flag on every row so no row still shows as playing.
                       List<FileBean> files = MyControlListActivity.this.adapter.getData();
                       for (FileBean file : files) {
                           file.setPlay(false);
                       }
                       cvListDynamicLine.clear();
                       cvListDynamicLine.setVisibility(View.GONE);
                       ivAdd.setVisibility(View.VISIBLE);
                       MyControlListActivity.this.adapter.notifyDataSetChanged();
                       // STOP is broadcast both before and after the UI reset.
                       if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                           Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                           intent.putExtra("STR", STOP);
                           sendBroadcast(intent);
                           com.renterel.ble.foloveyou.tool.Log.i("WangWei", "STOP vibrate 2");
                       }
                   }
                // A copy of ps is made because the anonymous Runnable can only capture an
                // effectively final value.
                int finalPs = ps;
                // The preset goes out 300 ms after the stop broadcasts, and only if the device is
                // still connected at that moment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                            String rate = getRate(finalPs);
                            Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                            intent.putExtra("STR", rate);
                            sendBroadcast(intent);
                            com.renterel.ble.foloveyou.tool.Log.i("WangWei", "START vibrate 2, pos="+finalPs);
                            //AI DOU TOY
                            if(finalPs > 0 && Utils.isAiDou(BluetoothService.getmBleDevice())) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String rate = getRate(finalPs);
                                        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                        intent.putExtra("STR", rate);
                                        sendBroadcast(intent);
                                        com.renterel.ble.foloveyou.tool.Log.i("WangWei", "Start Vibrate again!!");
                                    }
                                }, 500);
                            }
                            // rate contains "vibrate:0;" only when getRate returned STOP, because
                            // the presets begin with "Preset". In that case the matching devices
                            // get one more STOP 800 ms later.
                            if (rate.toLowerCase().contains("vibrate:0;") && Utils.isAiDou(BluetoothService.getmBleDevice())) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                        intent.putExtra("STR", STOP);
                                        sendBroadcast(intent);
                                        com.renterel.ble.foloveyou.tool.Log.i("WangWei", "DELAY stop vibrate here.");
                                    }
                                }, 800);
                            }
                        }
                    }
                }, 300);
            }
        });
        // Handles the play and share icons inside a file row.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.iv_file_paly) {
                    // Cancelling first guarantees that at most one playback timer runs, whichever
                    // branch follows.
                    try {
                        if(task!=null) {
                            task.cancel();
                        }
                        if(timer!=null) {
                            timer.cancel();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    List<FileBean> files = adapter.getData();
                    // The row's isPlay flag decides the action: a playing row is stopped, and any
                    // other row starts playing.
                    if(files.get(position).isPlay()){ //STOP
                        if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                            Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                            intent.putExtra("STR", STOP);
                            sendBroadcast(intent);
                            com.renterel.ble.foloveyou.tool.Log.i("WangWei", "STOP vibrate 3");
                        }
                        // Only the tapped row's flag is cleared, since the start path allows just
                        // one row to be playing.
                        files.get(position).setPlay(false);
                        cvListDynamicLine.clear();
                        cvListDynamicLine.setVisibility(View.GONE);
                        ivAdd.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();

                        if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                            Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                            intent.putExtra("STR", STOP);
                            sendBroadcast(intent);
                            com.renterel.ble.foloveyou.tool.Log.i("WangWei", "STOP vibrate 4");
                        }
                    }else{ //START
                        // Starting a file deselects any active mode and sends STOP, so a preset
                        // and file playback never run together.
                        List<SelectModeBean> data = myControl_headListAdapter.getData();
                        for(SelectModeBean beans: data){
                           if (beans.isSelected()){
                               beans.setSelected(false);
                               myControl_headListAdapter.notifyDataSetChanged();
                               if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                                   Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                   intent.putExtra("STR", STOP);
                                   sendBroadcast(intent);
                                   com.renterel.ble.foloveyou.tool.Log.i("WangWei", "STOP vibrate 5");
                               }
                               if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                                   Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                                   intent.putExtra("STR", STOP);
                                   sendBroadcast(intent);
                                   com.renterel.ble.foloveyou.tool.Log.i("WangWei", "STOP vibrate 6");
                               }
                           }
                        }
                        // Hiding ivAdd marks the screen as playing, which the mode tap handler and
                        // the stop path rely on.
                        ivAdd.setVisibility(View.GONE);
                        // Exactly one row, the tapped one, ends up flagged as playing.
                        for (int i = 0; i < files.size(); i++) {
                            if (i == position) {
                                files.get(i).setPlay(true);
                            } else {
                                files.get(i).setPlay(false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        cvListDynamicLine.clear();
                        // Playback always restarts from the first sample, even if this file was
                        // paused partway through.
                        mindex=0;
                        vList.clear();
                        // vList is replaced with a new list, so the clear above only empties the
                        // old one. The timer reads this new list.
                        vList = getvListFromFile(files.get(position).getFiles());
                        // If the file is missing, empty or unreadable from its first line, no line
                        // is shown and no timer starts. The row still shows as playing and ivAdd
                        // stays hidden.
                        if (vList.size() > 0) {
                            cvListDynamicLine.setVisibility(View.VISIBLE);
                            // Waits 150 ms, then scrolls to the row and starts the timer.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerview.smoothScrollToPosition(position);
                                    timer = new Timer();
                                    task = new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Loop over the recorded values, one every tick
                                            if(mindex < vList.size()) {
                                                // The timer thread only picks the sample. Drawing it
                                                // and broadcasting it happen on the main thread
                                                // through message 2.
                                                int value = vList.get(mindex);
                                                mindex++;

                                                Message msg = new Message();
                                                msg.what = 2;
                                                msg.arg1 = value;
                                                handler.sendMessage(msg);
                                            } else {
                                                // Reaching the end costs one silent tick before the
                                                // sequence wraps. For example, with 4 samples the
                                                // ticks send v0 to v3, the fifth tick resets, and
                                                // the sixth sends v0 again, so the loop repeats
                                                // every 5 × 150 = 750 ms.
                                                mindex = 0;
                                            }

                                        }
                                    };
                                    // The first tick runs immediately, then every 150 ms.
                                    timer.schedule(task, 0, 150);
                                }
                            }, 150);

                        }
                    }
                } else if (view.getId() == R.id.iv_vibrate_share) {
                   // Sharing uploads the pattern file first, then registers the returned URL with
                   // the user's credentials.
                   List<FileBean> data = adapter.getData();
                    String fileNameNoEx = Utils.getFileNameNoEx(data.get(position).getFiles());
                    // The file name without its extension is split on "_". Parts 1 and 2 become
                    // share_desc and shark_time, so the name must have at least three
                    // underscore-separated parts.
                    String[] split = fileNameNoEx.split("_");
                    String vlistFilePath = AppConfig.getVlistFilePath(data.get(position).getFiles());
                    File file = new File(vlistFilePath);
                    // If the file no longer exists, nothing is sent and no message is shown.
                    if (file.exists()) {
                        String name = file.getName();
                        // A multipart upload under field "upfile". A successful reply is JSON
                        // whose "ret" is the string "1" and whose "url" names the stored copy.
                        OkHttpUtils.post().addFile("upfile", name, file).url(ServerConfig.BASE + "/chat_u.php").build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                CommToast.showToast(mContext,getString(R.string.sharingFailed));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String isZt = jsonObject.getString("ret");
                                    if (isZt.equals("1")) {
                                        String url = jsonObject.getString("url");
                                        // The uid and password come from the UploadFileService.me
                                        // instance and are sent as form parameters.
                                        String uid = UploadFileService.me.getuserUid();
                                        String password = UploadFileService.me.getuserPassword();
                                        String shareUrl = ServerConfig.BASE + "/mobile_app/share.php";
                                          OkHttpUtils.post().url(shareUrl)
                                                  .addParams("uid", uid)
                                                  .addParams("password", password)
                                                  .addParams("url", url)
                                                  .addParams("share_desc", split[1])
                                                  .addParams("shark_time", split[2])
                                                  .build().execute(new StringCallback() {
                                              @Override
                                              public void onError(Call call, Exception e, int id) {

                                              }
                                              @Override
                                              public void onResponse(String response, int id) {
                                                  try {
                                                      JSONObject jsonObject = new JSONObject(response);
                                                      String isZt = jsonObject.getString("ret");
                                                      // On success, the name is added to vibShare and set
                                                      // on the row so it shows as shared. onPause later
                                                      // persists the list.
                                                      if (isZt.equals("1")) {
                                                          CommToast.showToast(mContext, getString(R.string.successfulSharing));
                                                          vibShare.add(data.get(position).getFiles());
                                                          data.get(position).setVibShare(data.get(position).getFiles());
                                                          adapter.notifyDataSetChanged();
                                                      }else{
                                                          CommToast.showToast(mContext,getString(R.string.sharingFailed));
                                                      }
                                                  } catch (Exception ex) {
                                                      ex.printStackTrace();
                                                      CommToast.showToast(mContext,getString(R.string.sharingFailed));
                                                  }
                                              }
                                          });
                                        } else {
                                            if(isZt.equals("0")){
                                                String mag = jsonObject.getString("desc");
                                            }
                                            // Any "ret" other than "1", including "0", shows the
                                            // failure message.
                                            CommToast.showToast(mContext,getString(R.string.sharingFailed));
                                        }
                                    } catch(JSONException e){
                                        e.printStackTrace();
                                        CommToast.showToast(mContext, getString(R.string.sharingFailed));
                                    }
                            }
                        });
                    }
                }
            }
        });

        // A long press asks for confirmation. Tapping outside the dialog does not dismiss it, so
        // the user must choose cancel or OK.
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                new XPopup.Builder(MyControlListActivity.this)
                        .dismissOnTouchOutside(false)
                        .asConfirm("",getString(R.string.sureToDeleteThisFile), getString(R.string.cancel),getString(R.string.ok), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // position is captured when the long press happens. The file is
                                // deleted from disk, dropped from vibShare, and its row removed,
                                // in that order.
                                List<FileBean> data = adapter.getData();
                                delFile(data.get(position).getFiles());
                                if(vibShare.contains(data.get(position).getFiles())) {
                                    vibShare.remove(data.get(position).getFiles());
                                }
                                adapter.remove(position);
                                CommToast.showToast(mContext,getString(R.string.successfullyDeleted));
                            }
                        }, null, false).show();
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // From API 26 the receiver is registered with an explicit exported flag; older versions
        // use the two-argument call. This registration must stay paired with the unregister in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(UploadList, makeIntentFilter(),
                    Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(UploadList, makeIntentFilter());
        }
    }
    /**
     * Only the connect and disconnect actions are handled, and UploadList only swaps the
     * connection icon.
     */
    private IntentFilter makeIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Opens CreateControlActivity. A file created there appears on return, because onResume
        // rescans the folder.
        if(view.getId()==R.id.iv_add){
            StartActivity(CreateControlActivity.class);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新连接状态
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 300 ms after resuming, the right icon is set to match the current connection
                // state.
                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    setRightImgClickListener(R.drawable.connection2);
                } else {
                    setRightImgClickListener(R.drawable.connection1);
                }
            }
        },300);
        try {
            String path = AppConfig.getHeadFolderPath()
                    + "/vibShare.txt";
            File file = new File(path);
            // If the saved file exists, its deserialized list replaces vibShare. If reading fails
            // after the clear, vibShare stays empty.
            if (file.exists()) {
                vibShare.clear() ;
                try (FileInputStream fileInputStream = new FileInputStream(file) ;
                     ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
                    vibShare = (List<String>) objectInputStream.readObject() ;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The folder is rescanned on every resume. The new FileBeans all start with play off,
        // which resets any row left flagged as playing by onPause.
        new MyTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing stops playback and restores the idle UI, so a new playback can start cleanly
        // when the user returns.
        try {
            if(task!=null) {
                task.cancel();
            }
            if(timer!=null) {
                timer.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cvListDynamicLine.setVisibility(View.GONE);
        ivAdd.setVisibility(View.VISIBLE);

        // vibShare.txt is overwritten on every pause, even when the list is empty, so onResume
        // always sees the latest list.
        try {
            String path = AppConfig.getHeadFolderPath()
                    + "/vibShare.txt";
            File datFile = new File(path);
            FileOutputStream fileOutputStream = new FileOutputStream(datFile);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(vibShare);
            objectOutputStream.flush();
            objectOutputStream.close();
            fileOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //STOP SHOCK
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A STOP goes out 200 ms after pausing if the device is still connected, so the
                // toy does not keep running after the screen is left.
                if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                    Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                    intent.putExtra("STR", STOP);
                    sendBroadcast(intent);
                    com.renterel.ble.foloveyou.tool.Log.i("WangWei", "STOP vibrate 7");
                }
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initData.
        unregisterReceiver(UploadList);
    }

    /**
     * Bound to the looper of the thread that builds the activity. Message 1 means the file list
     * has loaded; message 2 carries one playback sample in arg1.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // If the folder has no files, only a message is shown and the adapter keeps
                    // whatever it showed before.
                    if (fileInfos.size() > 0) {
                        adapter.setNewData(fileInfos);
                        adapter.notifyDataSetChanged();
                        List<FileBean> data = adapter.getData();
                        // A row is marked as shared when some saved name contains the row's file
                        // name as a substring. For example, a saved "ab_x" marks a row named
                        // "b_x".
                        for(int i=0;i<vibShare.size();i++){
                            for(int j=0;j<data.size();j++){
                                if(vibShare.get(i).contains(data.get(j).getFiles())) {
                                    data.get(j).setVibShare(data.get(j).getFiles());
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        CommToast.showToast(mContext,getString(R.string.noVibrationFile));
                    }
                    break;
                case 2:
                    int value =msg.arg1;
                    Log.d("TAG","这里："+value);
                    try {
                        // Exceptions are caught so a drawing error does not stop the broadcast,
                        // and an error in the broadcast does not stop the timer.
                        cvListDynamicLine.addValue(value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED) {
                            // RateUtils turns the sample into a command string, which is broadcast
                            // only while the device is connected.
                            String rateForLine = RateUtils.getRateForLine(value);
                            Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_SEND");
                            intent.putExtra("STR", rateForLine);
                            sendBroadcast(intent);
                            com.renterel.ble.foloveyou.tool.Log.i("WangWei", "START vibrate 1");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Scans the pattern folder off the main thread.
     */
    public class MyTask extends AsyncTask<Void, Integer, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            // A new list: the adapter shows the old one until the main thread sets this one.
            List<FileBean> files = new ArrayList<>();
            // Only plain file names are returned; subfolders are skipped.
            List<String> fileNames = getSDCardVibrateFiles(AppConfig.getVlistFolderPath());
            for (String s : fileNames) {
                // Each file starts with play off.
                files.add(new FileBean(s, false, "mm."));
            }
            // This list is assigned on the worker thread and read by the handler only after
            // onPostExecute, so the handler always sees the finished list.
            fileInfos = files;
            return fileNames;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            // onPostExecute already runs on the main thread. The result is still routed through
            // message 1 so list updates share one code path.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    // 获取指定目录下所有文件
    private List<String> getSDCardVibrateFiles(String sPath) {
        // A missing folder makes listFiles return null, so the result is an empty list. The order
        // is whatever listFiles returns.
        List<String> result = new ArrayList<>();
        File file = new File(sPath);
        File[] files = file.listFiles();
        if (files != null && files.length>0) {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    result.add(files[i].getName());
                }
            }
        }

        return result;
    }

    /**
     * Reads one integer per line. A missing file gives an empty list. A line that does not parse
     * stops reading there but keeps the earlier values; for example, the lines "10", "20", "x",
     * "30" give [10, 20].
     */
    private List<Integer> getvListFromFile(String fileName) {
        List<Integer> list = new ArrayList<>();
        File file = new File(AppConfig.getVlistFilePath(fileName));
        if(!file.exists()) {
            return list;
        }

        try (InputStream instream = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(instream))) {
            String line = "";
            while ((line = reader.readLine()) != null) {
                // read the data into buffer one line by one line
                list.add(Integer.parseInt(line));
            }
            return list;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Removes the pattern file from disk if it exists. The result of delete is not checked.
     */
    private  void delFile(String fileName) {
        String vlistFilePath = AppConfig.getVlistFilePath(fileName);
        File file=new File(vlistFilePath);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Updates the right-hand connection icon when the device connects or disconnects.
     */
    private final BroadcastReceiver UploadList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.xtkj.ble.dolp.ACTION_GATT_CONNECTED".equals(action)) {
                setRightImgClickListener(R.drawable.connection2);
            }
            if ("com.xtkj.ble.dolp.ACTION_GATT_DISCONNECTED".equals(action)) {
                setRightImgClickListener(R.drawable.connection1);
            }
        }
    };

    /**
     * Selections 1 to 9 map to the preset strings. Zero, or any other value, falls through to
     * STOP.
     */
    private String getRate(int rateSelect) {
        String rate = STOP;
        switch (rateSelect) {
            case 1:
                rate = RATE_01;
                break;
            case 2:
                rate = RATE_02;
                break;
            case 3:
                rate = RATE_03;
                break;
            case 4:
                rate = RATE_04;
                break;
            case 5:
                rate = RATE_05;
                break;
            case 6:
                rate = RATE_06;
                break;
            case 7:
                rate = RATE_07;
                break;
            case 8:
                rate = RATE_08;
                break;
            case 9:
                rate = RATE_09;
                break;
        }
        return rate;
    }
}
