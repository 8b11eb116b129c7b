package com.renterel.ble.foloveyou.wangyi.vibration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.netease.nim.uikit.bean.AskControl;
import com.netease.nim.uikit.bean.iMessage;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.service.UploadFileService;

import org.greenrobot.eventbus.EventBus;

/**
 * Chat action that asks the peer for real-time control. It sends the request only when the peer is
 * online and no control link is active; otherwise it shows a toast.
 */
public class RealTimeControlAction extends BaseAction {
    public RealTimeControlAction() {
        super(R.drawable.realtimeno, R.string.realTimeControl);

    }


    @Override
    public void onClick(View view) {
        //判断他的在线状体
        if(P2PMessageActivity.isOnline) {
            //对方在线
            if(P2PMessageActivity.isConnectToControl){
                //已经启动了控制连接，提示已经处于控制状态
                Toast.makeText(getActivity(),getActivity().getString(R.string.haveControl),Toast.LENGTH_SHORT).show();
            }else{
                // Any exception silently stops the remaining steps. Steps already done, such as
                // the flag and the event post, stay in effect.
                try {
                    // The mode flag is set before the event post and the broadcast go out. The
                    // synchronous action writes "2" here instead.
                    P2PMessageActivity.isTongbu="1"; //发出连接请求，同步
                    EventBus.getDefault().post(new AskControl("star__",UploadFileService.me.getuserUid()));
                    iMessage msg=new iMessage();
                    msg.setCmd("ask_control");
                    msg.setUid(UploadFileService.me.getuserUid());
                    msg.setTo_Uid(getAccount());
                    //发送新消息广播
                    Intent intent = new Intent();
                    intent.setAction("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                    Bundle bundle=new Bundle();
                    bundle.putParcelable("MSG",msg);
                    intent.putExtras(bundle);
                    getActivity().sendBroadcast(intent);
                }catch(Exception e){}//发送启动连接命令，告诉对方可即可连接
            }
        }else{
            //对方离线，就提示请对方打开Stoys功能
            Toast.makeText(getActivity(),getActivity().getString(R.string.pleaseControlEachOtherSToysFirst),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The no-argument click does nothing; only the View overload acts.
     */
    @Override
    public void onClick() {

    }
}
