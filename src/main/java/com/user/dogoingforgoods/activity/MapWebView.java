/*
 * Shows the route-query web page for one order in a WebView with JavaScript, DOM storage and
 * built-in zoom enabled. The page URL is ConstantUtil.URL_MAP_QUERY followed by
 * "Page/PathQuery.html", with the "OrderId" extra as the orderId parameter.
 */
package com.user.dogoingforgoods.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.constant.ConstantUtil;

/**
 * 路径查询web页
 * 
 */
@SuppressLint("NewApi")
public class MapWebView	extends Activity {

    private WebView shopmap;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        shopmap = ((WebView) (findViewById(R.id.webview)));
        // 启用支持HTML5的JAVASCRIPT脚本执行
        shopmap.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = shopmap.getSettings();
        shopmap.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                
            }
        });
        webSettings.setAllowFileAccess(true);
        // 启用支持HTML5的JAVASCRIPT脚本执行
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);// 启用内置缩放控件
        // 允许脚本自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        // Without an "OrderId" extra, getStringExtra returns null and string concatenation puts
        // the text "null" into the query.
        shopmap.loadUrl(ConstantUtil.URL_MAP_QUERY + "Page/PathQuery.html?orderId=" + getIntent().getStringExtra("OrderId"));
    }
}
