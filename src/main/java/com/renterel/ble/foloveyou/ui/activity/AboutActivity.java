package com.renterel.ble.foloveyou.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renterel.ble.foloveyou.R;

/**
 * 网页页：标题取 "title"，有 "webUrl" 时在页内打开该网址
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        setTitle(getIntent().getStringExtra("title"));
        setLeftImgClickListener();
    }

    @Override
    protected void initData() {
        String webUrl = getIntent().getStringExtra("webUrl");
        if (webUrl != null) {
            WebView webView = findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(webUrl);
        }
    }
}
