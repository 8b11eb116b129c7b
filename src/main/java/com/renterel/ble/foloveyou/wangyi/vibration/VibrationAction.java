/*
 * Lets the user pick a saved vibration pattern file and send it in the chat. onClick lists the
 * pattern folder and shows the pattern names in a bottom list. send uploads the chosen file, then
 * builds a VibrationAttachment from the file name and the returned url and sends it to the current
 * session. Every failure ends in the send-failed toast.
 */
package com.renterel.ble.foloveyou.wangyi.vibration;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.constant.AppConfig;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.tool.CommToast;
import com.renterel.ble.foloveyou.util.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Chat action that sends one of the saved vibration patterns (user_name_hh:mm:ss_*.txt): the file
 * goes up through /chat_u.php and its url out in a VibrationAttachment.
 */
public class VibrationAction extends BaseAction {
    public VibrationAction() {
        super(R.drawable.ico_mycontrol, R.string.selectVibration);
    }

    @Override
    public void onClick() {
        // Only regular files are listed; listFiles gives null if the folder is missing or
        // unreadable.
        final File[] files = new File(AppConfig.getVlistFolderPath()).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            CommToast.showToast(getActivity(), getActivity().getString(R.string.noVibrationFile));
            return;
        }
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // The second underscore-separated part is the pattern name: "u_wave_00-01-30_2.txt"
            // gives "wave". A name with no underscore throws here.
            names[i] = Utils.getFileNameNoEx(files[i].getName()).split("_")[1];
        }
        new XPopup.Builder(getActivity()).asBottomList(getActivity().getString(R.string.selectVibration), names, null, names.length, new OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                // position indexes files directly, because names was built in the same order.
                send(files[position]);
            }
        }).show();
    }

    private void send(final File file) {
        // The file goes up as a multipart field named "upfile".
        OkHttpUtils.post().addFile("upfile", file.getName(), file).url(ServerConfig.BASE + "/chat_u.php").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                CommToast.showToast(getActivity(), getActivity().getString(R.string.sendFailed));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only ret "1" counts as a successful upload; a missing key throws and is
                    // caught below.
                    if (!json.getString("ret").equals("1")) {
                        CommToast.showToast(getActivity(), getActivity().getString(R.string.sendFailed));
                        return;
                    }
                    String[] split = Utils.getFileNameNoEx(file.getName()).split("_");
                    // The time part may use colons or dashes: "00-01-30" splits into 00, 01 and
                    // 30.
                    String[] time = split[2].split("[:-]");
                    VibrationAttachment attachment = new VibrationAttachment();
                    attachment.setName(split[1]);
                    // Duration in seconds: 0 * 3600 + 1 * 60 + 30 = 90 for "00-01-30".
                    attachment.setDuration(Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]));
                    attachment.setFileName(file.getName());
                    attachment.setUrl(json.getString("url"));
                    // Needs the signed-in user in UploadFileService.me; a null there throws and
                    // ends in the failure toast.
                    attachment.setUser(UploadFileService.me.getuserUid());
                    // The message goes to the same account and session type this action belongs
                    // to.
                    sendMessage(MessageBuilder.createCustomMessage(getAccount(), getSessionType(), attachment));
                } catch (Exception e) {
                    CommToast.showToast(getActivity(), getActivity().getString(R.string.sendFailed));
                }
            }
        });
    }
}
