/*
 * Exposes a postMessage method to page JavaScript and forwards each non-null message, tagged with
 * the owning client's webViewId, to a native function from the library loaded when the class
 * initializes.
 */
package com.cyretra.wallet;

import android.webkit.JavascriptInterface;

import checks.NullChecks;

public final class Ipc {

    public final RustWebViewClient client;

    public Ipc(RustWebViewClient rustWebViewClient) {
        NullChecks.checkNotNullParameter("webViewClient", rustWebViewClient);
        this.client = rustWebViewClient;
    }

    @JavascriptInterface
    public final void postMessage(String message) {
        if (message != null) {
            ipc(this.client.webViewId, message);
        }
    }

    private final native void ipc(String webViewId, String message);

    static {
        System.loadLibrary("cyretra_wallet_gui_lib");
    }
}
