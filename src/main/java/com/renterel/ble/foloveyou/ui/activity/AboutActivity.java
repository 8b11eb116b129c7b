/*
 * initView sets the title from the intent and initData loads the page, each falling back on its
 * own, so a caller may pass either extra without the other.
 */
package com.renterel.ble.foloveyou.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.constant.ServerConfig;

/**
 * 网页页：标题取 "title"，在页内打开 "webUrl"；没有时是使用说明页
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("title");
        setTitle(title != null ? title : getString(R.string.instructionsForUse));
        setLeftImgClickListener();
    }

    @Override
    protected void initData() {
        String webUrl = getIntent().getStringExtra("webUrl");
        WebView webView = findViewById(R.id.webview);
        // Setting a WebViewClient keeps link taps and redirects inside this WebView instead of
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webUrl != null ? webUrl : ServerConfig.BASE + "/help/h.php");
    }
}
