/*
 * Reads a friend account and a request message, checks that neither is empty, and packs them into
 * an iMessage with cmd add_friend and the current user's uid. The message is not sent from here.
 * It is broadcast as a Parcelable under the key MSG, on a fixed new-message action, for whatever
 * receiver listens for that action. After the broadcast, a success toast appears and the screen
 * closes.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.nim.uikit.bean.iMessage;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.tool.CommToast;

public class AddNewFriendActivity extends BaseActivity {

    EditText etFriendsAccount;
    EditText etRequestContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_addnewfriend;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.requestToAddFriends));
        setLeftImgClickListener();

        etFriendsAccount = findViewById(R.id.et_friendsAccount);
        etRequestContent = findViewById(R.id.et_requestContent);
        // The send button is wired inline here, so taps on it never go through
        // BaseActivity.onClick.
        findViewById(R.id.tv_sends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });
    }

    @Override
    protected void initData() {

    }

    public void onViewClicked() {
        String friendsAccount = etFriendsAccount.getText().toString();
        String requestContent = etRequestContent.getText().toString();
        // The account is checked before the content, so if both are blank only the account error
        // is shown. TextUtils.isEmpty rejects null and "", but a string of only spaces passes.
        if(!TextUtils.isEmpty(friendsAccount)){
            if(!TextUtils.isEmpty(requestContent)){
                try {
                    iMessage m = new iMessage();
                    m.setCmd("add_friend");
                    // If the static UploadFileService.me is null here, the exception is caught
                    // below: no toast appears and the screen stays open.
                    m.setUid(UploadFileService.me.getuserUid());
                    m.setTo_Uid(friendsAccount);
                    m.setMessage(requestContent);

                    Intent intent = new Intent("com.xtkj.ble.dolp.ACTION_NEW_MSG");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("MSG",m);
                    intent.putExtras(bundle);
                    // sendBroadcast returns without waiting for any receiver, so the success toast
                    // only means the broadcast was issued, not that the request was delivered.
                    sendBroadcast(intent);

                    CommToast.showToast(mContext,getString(R.string.sendTheApplicationSuccessfully));

                    // The activity closes only on the path that reached this line; both validation
                    // failures keep it open so the user can correct the input.
                    finish();

                }catch (Exception e){

                }
            }else{
                //请输入内容
                CommToast.showToast(mContext,getString(R.string.theContentCanNotBeBlank));
            }
        }else{
            //帐号不能为空
            CommToast.showToast(mContext,getString(R.string.accountCannotBeEmpty));
        }
    }
}
