package com.cyretra.wallet;

import android.webkit.WebViewClient;

/**
 * The WebView's client on the native side; Ipc sends its webViewId with each message.
 */
public class RustWebViewClient extends WebViewClient {
    public final String webViewId;

    public RustWebViewClient(String webViewId) {
        this.webViewId = webViewId;
    }
}
