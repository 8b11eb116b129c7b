/*
 * Shows a paged list of shared vibration recordings fetched from the server with sort=hot, and
 * lets the user download, play or send a friend request for each row. On start and on each
 * pull-to-refresh the names of local files in the vlist folder are parsed into fileList, and every
 * server page is matched against that list by uid, description and shark time to mark rows already
 * downloaded. The field page is the offset sent as parameter b: at 0 the response replaces the
 * adapter data, and after each successful response it grows by PAGESIZE so later pages are
 * appended. A download is first saved into the share folder, then its integer lines are copied
 * into the vlist folder.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.netease.nim.uikit.bean.iMessage;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.adapter.CloudControl_ListAdapter;
import com.renterel.ble.foloveyou.bean.CloudBean;
import com.renterel.ble.foloveyou.bean.NewsBean;
import com.renterel.ble.foloveyou.constant.AppConfig;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.tool.CommToast;
import com.renterel.ble.foloveyou.tool.Log;
import com.renterel.ble.foloveyou.util.GsonUtil;
import com.renterel.ble.foloveyou.util.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CloudControlListFragment2 extends BaseFragment {
    /**
     * Used both as the len request parameter and as the step added to page; a response with fewer
     * items than this ends load-more.
     */
    private static int PAGESIZE = 12;   //每页显示的条数
    CloudControl_ListAdapter adapter;
    /**
     * Holds an item offset, not a page number: it goes 0, 12, 24 after successive successful
     * responses.
     */
    private int page = 0;   //当前的分页
    /**
     * Filled only from local file names and used only to set the download flag on server rows.
     */
    private List<CloudBean> fileList = new ArrayList<>();
    RecyclerView rvHottest;
    SwipeRefreshLayout refreshLayoutHottest;
    private boolean isTheChoice = false;
    private final String TAG = "CloudControlListFragment2";

    //获取XML布局文件
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_onlylist2;
    }


    @Override
    protected void initView() {
        // Activity.findViewById searches the activity's whole view hierarchy, not just this
        // fragment's layout.
        rvHottest = getActivity().findViewById(R.id.rv_hottest2);
        refreshLayoutHottest = getActivity().findViewById(R.id.refreshLayout_hottest2);
        // The local files are read before any request goes out, so the first response can already
        // flag downloaded rows.
        setSDCardData();    //获取已下载的文件

        rvHottest.setItemViewCacheSize(20);     //ItemCache==20个
        rvHottest.setDrawingCacheEnabled(true);

        //- 开启图片缓存到内存之中
        rvHottest.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        //创建线性布局器
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        //将布局器设置给RecyclerView
        rvHottest.setLayoutManager(mLayoutManager);
        //创建适配器
        adapter = new CloudControl_ListAdapter();
        // Only these three child ids reach the switch in initializeTheClickEvent; taps on other
        // child views are not delivered.
        adapter.addChildClickViewIds(R.id.iv_news_download, R.id.iv_news_play, R.id.ll_addFriend);
        adapter.setHasStableIds(true);
        //将适配器给recyclerView
        rvHottest.setAdapter(adapter);

        //=========== 初始化索引点击事件 =================
        initializeTheClickEvent();


        //1.设置刷新时动画的颜色，可以设置4个
        refreshLayoutHottest.setColorSchemeResources(R.color.colorAccent);

        //初始化加载更多
        initLoadMore();

        //初始化刷新
        refresh();
    }

    /**
     * Rebuilds fileList from the vlist folder: each name is split on "_" and the first three
     * pieces become uid, description and shark time. For example "42_walk_1500_his.txt" gives
     * "42", "walk", "1500". A name needs at least three such pieces or the indexing throws.
     */
    private void setSDCardData() {
        // Cleared first so repeated refreshes do not add the same file twice.
        fileList.clear();
        List<String> sdCardVibrateFiles = getSDCardVibrateFiles();
        if (!sdCardVibrateFiles.isEmpty()) {
            for (String file : sdCardVibrateFiles) {
                String[] split = file.split("_");
                fileList.add(new CloudBean(split[0],split[1],split[2]));
            }
        }
    }

    /**
     * 处理刷新
     */
    private void refresh() {
        // Load-more stays off until onAfter of a request turns it back on.
        adapter.getLoadMoreModule().setEnableLoadMore(false);   //关闭上拉加载
        // Only registers the pull listener; the first load comes from initData.
        refreshLayoutHottest.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An offset of 0 makes onResponse replace the list instead of appending to it, so
                // the local files are read again to mark the new items.
                page = 0;
                setSDCardData();
                initDatas();
            }
        });
    }


    /**
     * 初始化加载更多
     */
    private void initLoadMore() {
        // The next offset is already in page, advanced by the previous successful response.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                initDatas();
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        // With this false, load-more is not triggered while the list does not fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }


    @Override
    protected void initData() {
        // First request, sent with page still 0 so its result replaces the list.
        initDatas();
    }

    //==================== 处理点击事件 ======================
    private void initializeTheClickEvent() {
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_news_download:
                        NewsBean.ShareBean shareBean = (NewsBean.ShareBean) adapter.getData().get(position);
                        String tempUrl = shareBean.getUrl();
                        // The saved name joins uid, description, shark time and share time with a
                        // literal NULL part, e.g. uid 42, desc walk, shark 1500, share 1600 gives
                        // "42_walk_1500_1600_NULL.txt".
                        String fileName = shareBean.getUid() + "_" + shareBean.getShare_desc() + "_" + shareBean.getShark_time() + "_" + shareBean.getShare_time() + "_" + "NULL" + ".txt";
                        // A name whose parts contain separators or ".." that would land outside
                        // the share folder is refused with the failure toast before any request is
                        // made.
                        if (!isInsideFolder(AppConfig.getShareVibFolderPath(), new File(AppConfig.getShareVibFolderPath(), fileName))) {
                            Toast.makeText(getActivity(), getString(R.string.downloadFailed), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // FileCallBack writes the response body to that folder under fileName and
                        // hands the saved File to onResponse.
                        OkHttpUtils.get().url(tempUrl).build().execute(new FileCallBack(AppConfig.getShareVibFolderPath(), fileName) {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(getActivity(), getString(R.string.downloadFailed), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(File response, int id) {
                                // The saved file must hold one integer per line; reading stops at
                                // the first line that does not parse and keeps the values before
                                // it.
                                List<Integer> vListFromFile = getvListFromFile(response.getAbsolutePath());
                                // An empty result, including a missing file, is treated as a
                                // failed download.
                                if (vListFromFile.size() > 0) {
                                    // The values are copied into the vlist folder as _his.txt,
                                    // which is the name format setSDCardData and the download-flag
                                    // matching expect.
                                    boolean isSuccess = downloadFile(shareBean.getShare_desc(), shareBean.getUid(), shareBean.getShark_time(), vListFromFile);
                                    if (isSuccess) {
                                        // The flag is set on the row bean itself and the full
                                        // redraw shows it.
                                        shareBean.setDownload(true);
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(getActivity(), getString(R.string.downloadSuccessful), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.downloadFailed), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.downloadFailed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        break;
                    case R.id.iv_news_play:
                        //播放
                         Log.i("DevUser", "获取的空间：");
                        // Tapping a playing row stops it; tapping another row first clears every
                        // playing flag, so this handler leaves at most one row marked playing.
                        List<NewsBean.ShareBean> data = adapter.getData();
                        if (data.get(position).isPlay()) {
                            data.get(position).setPlay(false);
                            Log.d("TAG","停止");
                        } else {
                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).isPlay()) {
                                    data.get(i).setPlay(false);
                                }
                            }
                            data.get(position).setPlay(true);

                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.ll_addFriend:
                        // Outside taps do not close the dialog; the request is only built when OK
                        // is pressed.
                        new XPopup.Builder(getActivity())
                                .dismissOnTouchOutside(false)
                                .asConfirm("", getString(R.string.whetherToAddEachOtherAsAFriend),
                                        getString(R.string.cancel), getString(R.string.ok),
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                try {
                                                    // The row is read by position when the dialog is
                                                    // confirmed. Any exception here shows the failure
                                                    // toast instead.
                                                    NewsBean.ShareBean shareBean = (NewsBean.ShareBean) adapter.getData().get(position);
                                                    iMessage aMessage = new iMessage();
                                                    aMessage.setCmd("add_friend");
                                                    aMessage.setUid(UploadFileService.me.getuserUid());
                                                    aMessage.setTo_Uid(shareBean.getUid());
                                                    aMessage.setMessage("");
                                                    // The request is handed off as a broadcast carrying
                                                    // the iMessage under key "MSG"; the success toast
                                                    // means only that the broadcast was sent.
                                                    Intent bIntent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                                                    Bundle aBundle = new Bundle();
                                                    aBundle.putParcelable("MSG", aMessage);
                                                    bIntent.putExtras(aBundle);
                                                    getActivity().sendBroadcast(bIntent);
                                                    CommToast.showToast(mContext, getString(R.string.sendTheApplicationSuccessfully));
                                                } catch (Exception e) {
                                                    CommToast.showToast(mContext, getString(R.string.sendFailed));
                                                }
                                            }
                                        }, null, false)
                                .show();
                        break;
                }
            }
        });
    }

    //====================================================

    /**
     * 读取本地文件中的震动数据
     *
     * @param file
     * @return
     */

    private List<Integer> getvListFromFile(String file) {
        // Returns an empty list when the file does not exist; otherwise one parsed integer per
        // line, with any read or parse exception caught and the values read so far returned.
        List<Integer> vlist = new ArrayList<>();
        File vlistFile = new File(file);
        if (!vlistFile.exists()) {
            return vlist;
        }
        try (FileInputStream is = new FileInputStream(vlistFile)) {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String text = "";
            while (null != (text = br.readLine())) {
                vlist.add(Integer.parseInt(text));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vlist;
    }

    /**
     * Builds the share-list URL from the user uid, sort=hot, b=page and len=PAGESIZE. The uid
     * comes from UploadFileService.me when it is set, otherwise from the "UID" preference, whose
     * default here is null.
     */
    private void initDatas() {
        //获取用户的Uid
        String userUid;
        if (UploadFileService.me != null) {
            userUid = UploadFileService.me.getuserUid();
        } else {
            SharedPreferences mysp = getActivity().getSharedPreferences("UID", Context.MODE_PRIVATE);
            userUid = mysp.getString("UID", null);
        }
        String urlstr = ServerConfig.BASE + "/mobile_app/get_share_list.php?uid=" + Utils.encode(userUid) +
                "&sort=hot&b=" + Utils.encode(String.valueOf(page)) + "&len=" + Utils.encode(String.valueOf(PAGESIZE));
        Log.i("CloudControlListFragment2", "请求链接：" + urlstr);
        OkHttpUtils.get().url(urlstr).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // page is left unchanged on failure, so the next load-more asks for the same
                // offset again.
                Toast.makeText(mContext, mContext.getString(R.string.requestFailed), Toast.LENGTH_SHORT).show();
                adapter.getLoadMoreModule().loadMoreFail();

            }

            @Override
            public void onResponse(String body, int id) {
                Log.i("CloudControlListFragment2", "body=" + body);
                //解析JSON
                NewsBean newsBean = GsonUtil.GsonToBean(body, NewsBean.class);

                // Offset 0 comes from the first load or a pull-to-refresh and replaces the rows;
                // any other offset appends them.
                if (page == 0) {
                    adapter.setNewData(newsBean.getShare());
                    if (!fileList.isEmpty()) {
                        List<NewsBean.ShareBean> data = adapter.getData();
                        // Each local file is compared with every row on all three fields; matches
                        // only set the flag to true, and after an append the earlier rows are
                        // scanned again too.
                        for (int i = 0; i < fileList.size(); i++) {
                            for (int j = 0; j < data.size(); j++) {
                                if (fileList.get(i).getUid().equals(data.get(j).getUid()) &&
                                        fileList.get(i).getShare_desc().equals(data.get(j).getShare_desc()) &&
                                        fileList.get(i).getShark_time().equals(data.get(j).getShark_time())) {
                                    data.get(j).setDownload(true);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    adapter.addData(newsBean.getShare());
                    if (!fileList.isEmpty()) {
                        List<NewsBean.ShareBean> data = adapter.getData();
                        for (int i = 0; i < fileList.size(); i++) {
                            for (int j = 0; j < data.size(); j++) {
                                if (fileList.get(i).getUid().equals(data.get(j).getUid()) &&
                                        fileList.get(i).getShare_desc().equals(data.get(j).getShare_desc()) &&
                                        fileList.get(i).getShark_time().equals(data.get(j).getShark_time())) {
                                    data.get(j).setDownload(true);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                // A short page means there is no more data: 12 items leaves load-more open, 7 ends
                // it, and if the total is exactly 12 the second request returns 0 and ends it.
                if (newsBean.getShare().size() < PAGESIZE) {
                    adapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    adapter.getLoadMoreModule().loadMoreComplete();
                }
                // Advances by PAGESIZE whatever the item count, e.g. 0 to 12 after the first page.
                page += PAGESIZE;
            }

            @Override
            public void onAfter(int id) {
                // Runs after both success and error, so the refresh spinner always stops and
                // load-more is re-enabled.
                super.onAfter(id);
                try {
                    refreshLayoutHottest.setRefreshing(false);  //关闭刷新
                    adapter.getLoadMoreModule().setEnableLoadMore(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下载文件
     *
     * @param shareDesc
     * @param uid
     * @param sharkTime
     * @param vlistArray
     * @return
     */
    private boolean downloadFile(String shareDesc, String uid, String sharkTime, List<Integer> vlistArray) {
        // Writes the values to "<uid>_<shareDesc>_<sharkTime>_his.txt" in the vlist folder, one
        // per line ending in CRLF, e.g. [3, 5] becomes "3\r\n5\r\n". It returns true once every
        // value is written and false when the path check or the write fails.
        try {
            // 生成文件并保存数据
            int size = vlistArray.size();
            File vlistFile_his = new File(AppConfig.getVlistFilePath(uid + "_" + shareDesc + "_" + sharkTime + "_his.txt"));
            // Parts containing separators or ".." that would escape the vlist folder make the
            // method return false without writing.
            if (!isInsideFolder(AppConfig.getVlistFolderPath(), vlistFile_his)) {
                return false;
            }
            if (!vlistFile_his.getParentFile().exists()) {
                vlistFile_his.getParentFile().mkdirs();
            }
            if (vlistFile_his.exists()) {
                // Any earlier file with the same name is removed so the file holds only the new
                // values.
                vlistFile_his.delete();
            }
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(vlistFile_his))) {
                for (int i = 0; i < size; i++) {
                    buf.write(vlistArray.get(i) + "\r\n");
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // If the first attempt throws anything other than an IOException from the writer
            // block, the same steps run once more here; an IOException inside the writer block
            // goes to that inner catch and ends at return false.
            e.printStackTrace();
            // 生成文件并保存数据
            int size = vlistArray.size();
            File vlistFile_his = new File(AppConfig.getVlistFilePath(uid + "_" + shareDesc + "_" + sharkTime + "_his.txt"));
            if (!isInsideFolder(AppConfig.getVlistFolderPath(), vlistFile_his)) {
                return false;
            }
            if (!vlistFile_his.getParentFile().exists()) {
                vlistFile_his.getParentFile().mkdirs();
            }
            if (vlistFile_his.exists()) {
                vlistFile_his.delete();
            }
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(vlistFile_his))) {
                for (int i = 0; i < size; i++) {
                    buf.write(vlistArray.get(i) + "\r\n");
                }
                return true;
            } catch (IOException ee) {
                ee.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The target must start with
     * the base plus a separator, so the folder itself and a sibling such as "/a/bc" for base
     * "/a/b" do not count; an IOException also gives false.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取本地震动文件名称
     *
     * @return
     */
    private List<String> getSDCardVibrateFiles() {
        // Collects only plain file names directly inside the vlist folder; listFiles returns null
        // for a missing folder, which yields an empty list, and its order is not defined.
        String path = AppConfig.getVlistFolderPath();
        List<String> sdVList = new ArrayList<String>();
        //获取文件目录设备 ,可以进去获取文件
        File folder = new File(path);
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            //循环查询文件的名称
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                //目录不添加
                if (!file.isDirectory()) {
                    //循环添加文件
                    sdVList.add(file.getName());
                }
            }
        }
        return sdVList;
    }


    /**
     * 获取时间戳
     */
    private String getDate() {
        // Milliseconds since the epoch as a decimal string.
        return String.valueOf(System.currentTimeMillis());
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When hidden, every play flag is cleared; if this runs before initView has created the
        // adapter, the resulting exception is caught and ignored.
        if (!getUserVisibleHint()) {
            try {
                // 隐藏，停止所有播放
                List<NewsBean.ShareBean> data = adapter.getData();
                for (NewsBean.ShareBean shareBean : data) {
                    shareBean.setPlay(false);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onDestroyView() {
        // The adapter's stopRate runs before the base class tears down the views.
        adapter.stopRate();
        super.onDestroyView();
    }
}
