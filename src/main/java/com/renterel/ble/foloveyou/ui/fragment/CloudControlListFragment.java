/*
 * Shows a paged list of vibration patterns shared on the server and lets the user play one, send
 * its sharer a friend request, or save it to local storage. initView first reads the names of
 * files already in the vlist folder into fileList, then sets up the adapter, child clicks,
 * load-more and pull-to-refresh; initData asks for the first page. Each initDatas response either
 * replaces the adapter data (when page is 0) or appends to it, then marks as downloaded any item
 * whose uid, description and shark time match a local file, and advances page by PAGESIZE. A
 * download saves the file into the share folder, parses it into integers, and writes them again
 * under a name that the local scan recognises.
 */
package com.renterel.ble.foloveyou.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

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

public class CloudControlListFragment extends BaseFragment {
    /**
     * Sent as len and also used as the step for page; a response shorter than this ends load-more.
     */
    private static int PAGESIZE = 12;
    /**
     * An item offset sent as b, not a page number: it goes 0, 12, 24 with the default size. While
     * it is 0, the next response replaces the list instead of appending to it.
     */
    private int page=0;
    RecyclerView rvHottest;
    SwipeRefreshLayout refreshLayoutHottest;
    CloudControl_ListAdapter adapter;
    /**
     * Holds the three leading name parts of each local vlist file, rebuilt by setSDCardData and
     * matched against the list in onResponse.
     */
    private List<CloudBean> fileList = new ArrayList<>();
    private boolean isTheChoice=false;
    @Override
    protected void initView() {
        rvHottest = getActivity().findViewById(R.id.rv_hottest);
        refreshLayoutHottest = getActivity().findViewById(R.id.refreshLayout_hottest);
        // The local files are read before the first request, so the matching on the first
        // response has data, and again on each refresh. Downloads in between mark their item
        // directly.
        setSDCardData();
        rvHottest.setItemViewCacheSize(20);
        rvHottest.setDrawingCacheEnabled(true);
        rvHottest.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rvHottest.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new CloudControl_ListAdapter();
        // Only these three view ids are routed to the child click listener set in
        // initializeTheClickEvent.
        adapter.addChildClickViewIds(R.id.iv_news_download,R.id.iv_news_play,R.id.ll_addFriend);
        adapter.setHasStableIds(true);
        rvHottest.setAdapter(adapter);
        initializeTheClickEvent();
        refreshLayoutHottest.setColorSchemeResources(R.color.colorAccent);
        // Load-more is wired here, but refresh() then disables it, so it cannot fire until the
        // onAfter of the first request turns it on again.
        initLoadMore();
        refresh();

    }



    /**
     * Each local name is split on "_", and its first three parts become uid, description and shark
     * time. For example, "u1_hello_300_his.txt" gives ("u1","hello","300"), and the trailing
     * "his.txt" is ignored.
     */
    private void setSDCardData() {
        fileList.clear();
        List<String> fileName_List = getSDCardVibrateFiles();
        if(!fileName_List.isEmpty()){
            for(String s : fileName_List){
                String parts[] = s.split("_");
                fileList.add(new CloudBean(parts[0],parts[1],parts[2]));
            }
        }

    }

    /**
     * Sends no request itself. It turns load-more off and installs the pull listener, and that
     * listener fetches the data.
     */
    private void refresh() {
        adapter.getLoadMoreModule().setEnableLoadMore(false);
        refreshLayoutHottest.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the offset makes the next response replace the list rather than append
                // to it, so the local files are read again to mark the new items.
                page = 0;
                setSDCardData();
                initDatas();
            }
        });
    }


    /**
     * 设置加载更多的监听事件
     */
    private void initLoadMore() {
        // Calls initDatas with the current offset, so the response falls into the append branch
        // whenever page is not 0.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                initDatas();
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        //不满一屏时不触发加载更多
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    @Override
    protected void initData() {
        // page is still 0 here, so this first response fills the list instead of appending to it.
        initDatas();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_onlylist1;
    }

    private void initializeTheClickEvent() {
        // Position i indexes the adapter's data list, and each item is cast to NewsBean.ShareBean.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                switch (view.getId()) {

                    case R.id.ll_addFriend:
                        new XPopup.Builder(getActivity()).dismissOnTouchOutside(false).asConfirm("",getString(R.string.whetherToAddEachOtherAsAFriend),getString(R.string.cancel),getString(R.string.ok),new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Any exception in the block shows the sendFailed toast, including
                                // a failed cast, a null UploadFileService.me or a null activity.
                                try {
                                    //发送广播给底层
                                    NewsBean.ShareBean s = (NewsBean.ShareBean)baseQuickAdapter.getData().get(i);
                                    iMessage iMsg = new iMessage();
                                    iMsg.setCmd("add_friend");
                                    iMsg.setUid(UploadFileService.me.getuserUid());
                                    iMsg.setTo_Uid(s.getUid());
                                    iMsg.setMessage("");
                                    // The request goes out as a broadcast with the iMessage as a
                                    // Parcelable under "MSG", so the success toast only means the
                                    // broadcast was sent.
                                    Intent msgIntent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("MSG", iMsg);
                                    msgIntent.putExtras(bundle);
                                    getActivity().sendBroadcast(msgIntent);
                                    CommToast.showToast(mContext,getString(R.string.sendTheApplicationSuccessfully));
                                }catch (Exception e){
                                    CommToast.showToast(mContext,getString(R.string.sendFailed));
                                }
                            }
                        }, null,false).show();
                        break;
                    // Tapping the playing item stops it. Tapping any other item clears every play
                    // flag before setting its own, so at most one item is ever flagged as playing.
                    case R.id.iv_news_play:
                        List<NewsBean.ShareBean> list = baseQuickAdapter.getData();
                        if(list.get(i).isPlay()){
                            list.get(i).setPlay(false);
                            Log.d("TAG","停止");
                        }else{
                            for (int j=0;j<list.size();j++){
                                if(list.get(j).isPlay())
                                    list.get(j).setPlay(false);
                            }
                            list.get(i).setPlay(true);
                        }
                        baseQuickAdapter.notifyDataSetChanged();
                        break;
                    case R.id.iv_news_download:
                        final NewsBean.ShareBean shareBean = (NewsBean.ShareBean)baseQuickAdapter.getData().get(i);
                        String downloadUrl = shareBean.getUrl();
                        String shareFolderPath = AppConfig.getShareVibFolderPath();
                        // The name is built from server fields, for example
                        // uid_desc_sharktime_sharetime_NULL.txt, and the file is saved in the
                        // share folder.
                        String shareFileName = shareBean.getUid()+"_"+shareBean.getShare_desc()+"_"+shareBean.getShark_time()+"_"+shareBean.getShare_time()+"_NULL"+".txt";
                        // Because the name comes from server data, a description holding a
                        // separator or ".." could resolve outside the share folder; such names are
                        // rejected before any request is made.
                        if(!isInsideFolder(new File(shareFolderPath), new File(shareFolderPath, shareFileName))){
                            Toast.makeText(getActivity(), getString(R.string.downloadFailed), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        OkHttpUtils
                                .get()
                                .url(downloadUrl)
                                .build()
                                .execute(new FileCallBack(shareFolderPath, shareFileName)
                                {
                                    @Override
                                    public void onError(okhttp3.Call call, Exception e, int id) {
                                        Toast.makeText(getActivity(), getString(R.string.downloadFailed), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(File response, int id)
                                    {

                                        // An empty result, from a missing file or a first line
                                        // that is not an integer, counts as a failed download.
                                        String path = response.getAbsolutePath();
                                        List<Integer> vlist  = getvListFromFile(path);
                                        if(vlist.size()>0){
                                            // On success, only this item is marked and redrawn.
                                            // fileList is not rescanned until the next refresh.
                                            boolean status = downloadFile(shareBean.getShare_desc(),shareBean.getUid(),shareBean.getShark_time(),vlist);
                                            if(status){
                                                shareBean.setDownload(true);
                                                adapter.notifyDataSetChanged();
                                                Toast.makeText(getActivity(), getString(R.string.downloadSuccessful), Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(getActivity(), getString(R.string.downloadFailed), Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            Toast.makeText(getActivity(), getString(R.string.downloadFailed), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        break;
                }
            }
        });

    }

    /**
     * 根据路径，获取v_list
     * @param path
     * @return v_list
     */
    private List<Integer> getvListFromFile(String path) {
        List<Integer> vlist = new ArrayList<>();
        File file = new File(path);
        if(!file.exists())
            return vlist;
        try (FileInputStream fis = new FileInputStream(file)) {
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String str;
            while((str=br.readLine())!=null)
            {
                vlist.add(Integer.parseInt(str));
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return vlist;
    }

    private void initDatas() {
        // The uid comes from the UploadFileService.me singleton when it exists, otherwise from the
        // "UID" preferences file. It can still be null if neither has it.
        String uid = "";
        if(UploadFileService.me!=null){
            uid = UploadFileService.me.getuserUid();
        }else{
            SharedPreferences sp = getActivity().getSharedPreferences("UID",
                    Context.MODE_PRIVATE);
            uid =  sp.getString("UID", null);
        }

        // For example, with page at 24 the query carries b=24&len=12, so the server returns items
        // from offset 24 on, sorted new.
        OkHttpUtils
                .get()
                .url(ServerConfig.BASE + "/mobile_app/get_share_list.php"+"?uid="+Utils.encode(uid)+"&sort=new"+"&b="+Utils.encode(String.valueOf(page))+"&len="+Utils.encode(String.valueOf(PAGESIZE))).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        // page is not advanced on error, so a retry of load-more asks again for
                        // the same offset.
                        Toast.makeText(mContext,mContext.getString(R.string.requestFailed), Toast.LENGTH_SHORT).show();
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        NewsBean newsBean = GsonUtil.GsonToBean(response,NewsBean.class);
                        // A body that fails to parse returns here without advancing page or
                        // changing the load-more state.
                        if(newsBean==null){
                            Log.e("CloudControlListFragment","发现newsbean为空");
                           return;
                        }

                        // Every local file is compared with every item on all three fields, so one
                        // local file can mark several items, and the check costs files × items.
                        if(page==0){
                            adapter.setNewData(newsBean.getShare());
                            if(!fileList.isEmpty()){
                                List<NewsBean.ShareBean> list = adapter.getData();
                                for(int i=0;i<fileList.size();i++){
                                    for(int j=0;j<list.size();j++){
                                        if(fileList.get(i).getUid().equals(list.get(j).getUid())&&fileList.get(i).getShare_desc().equals(list.get(j).getShare_desc())&&fileList.get(i).getShark_time().equals(list.get(j).getShark_time())){
                                            list.get(j).setDownload(true);
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }

                        }else{
                            // The match runs over the whole adapter list again after the append,
                            // not just over the new page.
                            adapter.addData(newsBean.getShare());
                            if(!fileList.isEmpty()){
                                List<NewsBean.ShareBean> list = adapter.getData();
                                for(int i=0;i<fileList.size();i++){
                                    for(int j=0;j<list.size();j++){
                                        if(fileList.get(i).getUid().equals(list.get(j).getUid())&&fileList.get(i).getShare_desc().equals(list.get(j).getShare_desc())&&fileList.get(i).getShark_time().equals(list.get(j).getShark_time())){
                                            list.get(j).setDownload(true);
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }

                        }
                        // For example, with a size of 12, a reply of 7 items calls loadMoreEnd and
                        // load-more stops firing. Exactly 12 calls loadMoreComplete, so one more
                        // request follows, and it may come back short or empty.
                        if(newsBean.getShare().size()<PAGESIZE){
                            adapter.getLoadMoreModule().loadMoreEnd();//设置该属性，当某一页数据返回数据size不足时，自动调用加载更多结束
                        }else{
                            adapter.getLoadMoreModule().loadMoreComplete();//否则加载结束
                        }

                        // page advances only after a parsed response, keeping it equal to the
                        // number of items requested so far.
                        page+=PAGESIZE;
                    }
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Stops the pull spinner and turns load-more back on, which refresh()
                        // disabled at setup. The try guards against these calls throwing after the
                        // view is gone.
                        try{
                            refreshLayoutHottest.setRefreshing(false);
                            adapter.getLoadMoreModule().setEnableLoadMore(true);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
    }
    /**
     * 将振动文件写进文件中
     */
    private boolean downloadFile(String shareDesc,String shareUid,String shareSharkTime,List<Integer> vlist){
        boolean flag = false;
        // This name uses the same three fields in the same order that setSDCardData splits back
        // out for the downloaded check.
        File target = new File(AppConfig.getVlistFilePath(shareUid+"_"+shareDesc+"_"+shareSharkTime+"_his.txt"));
        // The three fields come from the server, so the target must resolve inside the vlist
        // folder, or nothing is written.
        if(!isInsideFolder(new File(AppConfig.getVlistFolderPath()), target)){
            return false;
        }
        try{
            String filename = AppConfig.getVlistFilePath(shareUid+"_"+shareDesc+"_"+shareSharkTime+"_his.txt");
            File file = new File(filename);
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }//如果路径不存在，需要首先创建文件路径，如果文件存在，需要删除文件
            // Deleting first means the file holds only this list, even when the same pattern is
            // downloaded again.
            if(file.exists()){
                file.delete();
            }
            int size = vlist.size();
            try (BufferedWriter fol = new BufferedWriter(
                        new FileWriter(file))) {
                for(int i=0;i<size;i++){
                    fol.write(String.valueOf(vlist.get(i))+"\r\n");
                }
                flag = true;
            } catch (IOException e) {
                e.printStackTrace();
            }


        }catch (Exception e){
            e.printStackTrace();
            String filename = AppConfig.getVlistFilePath(shareUid+"_"+shareDesc+"_"+shareSharkTime+"_his.txt");
            File file = new File(filename);
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }//如果路径不存在，需要首先创建文件路径，如果文件存在，需要删除文件
            if(file.exists()){
                file.delete();
            }
            int size = vlist.size();
            try (BufferedWriter fol = new BufferedWriter(
                        new FileWriter(file))) {
                for(int i=0;i<size;i++){
                    fol.write(String.valueOf(vlist.get(i))+"\r\n");
                }
                flag = true;
            } catch (IOException ei) {
                ei.printStackTrace();
            }
        }

        return flag;
    }
    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. The separator is added so
     * that a sibling such as /x/share2 does not pass for /x/share. For example, folder /x/share
     * with name "../a.txt" resolves to /x/a.txt and fails. The folder itself, and any IOException,
     * also give false.
     */
    private static boolean isInsideFolder(File folder, File file){
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only names of entries that are not directories are returned. A missing folder makes
     * listFiles return null, which gives an empty list.
     */
    private List<String> getSDCardVibrateFiles(){
        String path = AppConfig.getVlistFolderPath();
        List<String> file_list = new ArrayList<String>();
        File f = new File(path);
        File[] files = f.listFiles();
        if(files!=null&&files.length>0) {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory())
                    file_list.add(files[i].getName());
            }
        }
        return file_list;
    }

    /**
     * 得到系统时间戳
     * @return
     */
    private String getDate(){
        long time = System.currentTimeMillis();
        return String.valueOf(time);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try{
            if(!getUserVisibleHint()){
                for (NewsBean.ShareBean s : adapter.getData()){
                    s.setPlay(false);
                }
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();

        }
    }

    @Override
    public void onDestroyView() {
        adapter.stopRate();
        super.onDestroyView();
    }
}
