/*
 * Help screen that fetches a page of help text from the server with an asynchronous GET and puts
 * the returned string, as is, into a single TextView. If the request fails, the view keeps
 * whatever text the layout gave it.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.widget.TextView;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class InstructionsActivity extends BaseActivity {

    TextView btnHelpSm;

    @Override
    protected void initView() {
        setTitle(getString(R.string.instructionsForUse));
        setLeftImgClickListener();
        btnHelpSm = findViewById(R.id.btn_help_sm);
    }

    @Override
    protected void initData() {
        String url = ServerConfig.BASE + "/help/h.php";
        // The string callback runs once the request finishes, after initData has returned, so the
        // view is filled in later.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String helpText, int id) {
                try {
                    // The response body is shown as raw text, with no parsing.
                    btnHelpSm.setText(helpText);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_instructions;
    }
}
