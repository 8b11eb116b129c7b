/*
 * Changes the account password. The button reads the old, new and repeated passwords, checks them
 * locally, and then posts them to the server's modify endpoint on a worker thread. The worker
 * reports back through handler messages: 1 for success, -2 for a server refusal (with its reason
 * left in desc) and -1 for any other failure. On success the handler writes the new password into
 * UploadFileService.me and the "UID" SharedPreferences, then closes the screen.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.util.Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;

import okhttp3.Response;

public class EditPwdActivity extends BaseActivity {

    EditText edit_change_new_ps;
    EditText edit_change_renew_ps;
    EditText edit_oldPassword;
    /**
     * Written by the worker thread just before it sends message -2, and read by the handler when
     * it shows that message.
     */
    String desc;

    @Override
    protected void initView() {
        setTitle(getString(R.string.changePassword));
        setLeftImgClickListener();
        edit_change_new_ps = findViewById(R.id.edit_change_new_ps);
        edit_change_renew_ps = findViewById(R.id.edit_change_renew_ps);
        edit_oldPassword = findViewById(R.id.edit_oldPassword);
        findViewById(R.id.btn_change_ps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });
    }

    @Override
    protected void initData() {

    }
    /**
     * Checks run in this order: empty new password, empty repeat, empty old password, mismatch,
     * then length. All inputs are trimmed first, so "  abcdef " counts as 6 characters and passes
     * the 6–32 inclusive range, while "abc" (3) or a 33-character string is rejected.
     */
    public void onViewClicked() {

        final String password = edit_change_new_ps.getText().toString().trim();
        String renewPassword = edit_change_renew_ps.getText().toString().trim();
        final String oldPassword = edit_oldPassword.getText().toString().trim();
        if (password.equals("")) {
            Toast.makeText(EditPwdActivity.this, getString(R.string.password_not_null_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        if (renewPassword.equals("")) {
            Toast.makeText(EditPwdActivity.this, getString(R.string.password_not_null_toast), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(oldPassword)) {
            Toast.makeText(EditPwdActivity.this, getString(R.string.password_length_illegal), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(renewPassword)) {
            Toast.makeText(EditPwdActivity.this, getString(R.string.password_not_same_toast), Toast.LENGTH_SHORT).show();
            return;
        }

        if (password.length() > 32 || password.length() < 6) {
            Toast.makeText(EditPwdActivity.this, getString(R.string.password_length_illegal), Toast.LENGTH_SHORT).show();
            return;
        }
        // execute() below is a blocking network call, and Android throws
        // NetworkOnMainThreadException for such calls on the UI thread, so the request runs here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The user id goes in the query string after Utils.encode. Both passwords go
                    // as POST form fields n_password and o_password.
                    String url = ServerConfig.BASE + "/mobile_app/modify.php?" +
                            "uid=" +
                            Utils.encode(UploadFileService.me.getuserUid());
                    Response response = OkHttpUtils.post().url(url)
                            .addParams("n_password", password)
                            .addParams("o_password", oldPassword).build().execute();
                    String jsonString = response.body().string();
                    // An empty body is treated like any other failure (-1).
                    if (jsonString.length() > 0) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // A "ret" of "1" means success, and "0" means refused with a reason in
                        // "desc". Any other value is -1, and a missing "ret" throws a
                        // JSONException that the catch also turns into -1.
                        String strRet = jsonObject.getString("ret");
                        if (strRet.equals("1")) {
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else if (strRet.equals("0")) {
                            desc = jsonObject.getString("desc");
                            Message msg = new Message();
                            msg.what = -2;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = -1;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = -1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * Runs on the UI thread, so it may show Toasts and read views; the worker thread only sends
     * codes here.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Takes the new password from the field again, not from the value the
                        // worker sent.
                        String newPwd = edit_change_new_ps.getText().toString().trim();
                        UploadFileService.me.setuserPassword(newPwd);
                        // Rewrites every stored login field, not just PASS, from the in-memory
                        // user. commit() writes synchronously, so the prefs are saved before
                        // finish().
                        SharedPreferences prefs = getSharedPreferences("UID", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("UID", UploadFileService.me.getuserUid());
                        editor.putString("PASS", newPwd);
                        editor.putString("EMAIL", UploadFileService.me.getuserEmail());
                        editor.putInt("IDNO", UploadFileService.me.getuserIdNo());
                        editor.putInt("NUM", UploadFileService.me.getuserNum());
                        editor.commit();
                        Toast.makeText(EditPwdActivity.this, getString(R.string.str_xgcg), Toast.LENGTH_LONG).show();
                        finish();
                    } catch (Exception e) {

                    }
                    break;
                case -1:
                    Toast.makeText(EditPwdActivity.this, getString(R.string.str_xgsbtag), Toast.LENGTH_LONG).show();
                    break;
                case -2:
                    // Adds the server's reason from desc after the localized failure text.
                    Toast.makeText(EditPwdActivity.this, getString(R.string.str_xgsb) + desc, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_editpwd;
    }

}
