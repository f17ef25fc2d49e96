/*
 * Loads a URL from the intent into a WebView with JavaScript enabled, and shows the share button
 * only when a title extra is present. Tapping share hands the title, URL, content and image to
 * ShareUtils in that order; back finishes the screen.
 */
package com.mitano.newseye.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mitano.newseye.R;
import com.mitano.newseye.util.ShareUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Shows the page at URL_KEY. When a "title" came with it, the share button shares that page with
 * the "image" and "content" that came along.
 */
@ContentView(R.layout.activity_web_base)
public class WebBaseActivity extends PluginBaseActivity {

    /**
     * Public, so callers can put the address under the same key this screen reads.
     */
    public static final String URL_KEY = "url";

    @ViewInject(R.id.wv_web)
    private WebView wv_web;
    @ViewInject(R.id.tv_web_title)
    private TextView tv_web_title;
    @ViewInject(R.id.tv_web_share)
    private TextView tv_web_share;

    private String url;
    private String title;
    private String image;
    private String content;
    private ShareUtils shareUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initData();
        initView();
    }

    private void initData() {
        url = getIntent().getStringExtra(URL_KEY);
        title = getIntent().getStringExtra("title");
        image = getIntent().getStringExtra("image");
        content = getIntent().getStringExtra("content");
        shareUtils = new ShareUtils(this);
    }

    private void initView() {
        // TextUtils.isEmpty treats null and "" alike, so a missing title hides the share button
        // and leaves the title view as laid out.
        if (TextUtils.isEmpty(title)) {
            tv_web_share.setVisibility(View.GONE);
        } else {
            tv_web_title.setText(title);
            tv_web_share.setVisibility(View.VISIBLE);
        }
        wv_web.getSettings().setJavaScriptEnabled(true);
        // Links followed on the page open here, not in a browser.
        wv_web.setWebViewClient(new WebViewClient());
        wv_web.loadUrl(url);
    }

    @OnClick({R.id.tv_web_back, R.id.tv_web_share})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_web_back:
                finish();
                break;
            case R.id.tv_web_share:
                // Reachable only when a title was given, because the button is hidden otherwise;
                // image and content can still be null.
                shareUtils.showShareCustonUi(title, url, content, image);
                break;
            default:
                break;
        }
    }
}
