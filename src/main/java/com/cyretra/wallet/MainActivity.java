package com.cyretra.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The launcher activity: a WebView whose page, served by the native core, talks back through ipc.
 */
public final class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        RustWebViewClient rustWebViewClient = new RustWebViewClient("main");
        webView.setWebViewClient(new RenderGuardClient(rustWebViewClient, this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Ipc(rustWebViewClient), "ipc");
        setContentView(webView);
    }
}
