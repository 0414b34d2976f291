/*
 * Wraps another WebViewClient and passes page, error, request-interception and URL-loading
 * callbacks straight to it after null checks on their arguments. Only a lost renderer process is
 * handled here. The event is described, stamped with the UTC time and appended to a log file in
 * two app directories. The dead WebView is then detached and destroyed, a fresh launch of the app
 * is started, and the current process exits. The activity field supplies the directories, the
 * package manager and the task finishing for that path.
 */
package com.cyretra.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import checks.NullChecks;
import collections.ListBuilder;
import streams.Closeables;
import streams.FileText;
import text.TextCharsets;

public final class RenderGuardClient extends WebViewClient {
    public final Activity activity;
    /**
     * Receives every forwarded callback; the constructor does not check it, so a null delegate
     * fails on the first forwarded call.
     */
    public final WebViewClient delegate;

    public RenderGuardClient(WebViewClient webViewClient, Activity activity) {
        this.delegate = webViewClient;
        this.activity = activity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        NullChecks.checkNotNullParameter("view", webView);
        NullChecks.checkNotNullParameter("url", url);
        this.delegate.onPageFinished(webView, url);
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        NullChecks.checkNotNullParameter("view", webView);
        NullChecks.checkNotNullParameter("url", url);
        this.delegate.onPageStarted(webView, url, bitmap);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        NullChecks.checkNotNullParameter("view", webView);
        NullChecks.checkNotNullParameter("request", webResourceRequest);
        NullChecks.checkNotNullParameter("error", webResourceError);
        this.delegate.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override // android.webkit.WebViewClient
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        String reason;
        NullChecks.checkNotNullParameter("view", webView);
        NullChecks.checkNotNullParameter("detail", renderProcessGoneDetail);
        // didCrash separates a renderer crash from the system stopping it for memory, and the
        // wording of the log line follows that split.
        if (renderProcessGoneDetail.didCrash()) {
            reason = "the screen's WebView renderer crashed";
        } else {
            reason = "Android stopped the screen's WebView renderer to reclaim memory";
        }
        StringBuilder builder = new StringBuilder(reason);
        builder.append(" (renderer priority ");
        // The numeric priority the system reported at exit is appended as is, inside the
        // parentheses.
        builder.append(renderProcessGoneDetail.rendererPriorityAtExit());
        builder.append("); the app restarted instead of closing");
        String line = builder.toString();
        NullChecks.checkNotNullParameter("activity", activity);
        NullChecks.checkNotNullParameter("line", line);
        // Locale.US and UTC make the stamp independent of device language and time zone settings.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder stampedBuilder = new StringBuilder(line);
        stampedBuilder.append(" (");
        stampedBuilder.append(simpleDateFormat.format(new Date()));
        stampedBuilder.append(" UTC)");
        String stamped = stampedBuilder.toString();
        // The same line goes to both the files directory and the data directory; if one write
        // fails, the loop moves on to the other.
        ArrayList<File> dirs = ListBuilder.of(new File[]{activity.getFilesDir(), activity.getDataDir()});
        // Append the line to the log in each directory; failures are ignored.
        for (int i = 0; i < dirs.size(); i++) {
            File dir = dirs.get(i);
            String text;
            Charset charset;
            FileOutputStream stream;
            try {
                File logFile = new File(dir, "running-steps.txt");
                text = stamped + "\n";
                charset = TextCharsets.charset;
                NullChecks.checkNotNullParameter("text", text);
                NullChecks.checkNotNullParameter("charset", charset);
                // Opened in append mode, so earlier entries in running-steps.txt are kept; if the
                // file cannot be opened, this directory is skipped.
                stream = new FileOutputStream(logFile, true);
            } catch (Throwable ignored) {
                continue;
            }
            try {
                FileText.write(stream, text, charset);
            } catch (Throwable error) {
                try {
                    // Closes the stream with the write error attached, then skips the normal close
                    // below.
                    Closeables.close(stream, error);
                } catch (Throwable ignored) {
                }
                continue;
            }
            try {
                stream.close();
            } catch (Throwable ignored) {
            }
        }
        // Detaches the WebView from its parent before destroying it; any failure is ignored so the
        // restart still happens.
        try {
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.destroy();
        } catch (Throwable ignored) {
        }
        try {
            Intent launchIntentForPackage = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            if (launchIntentForPackage != null) {
                // NEW_TASK with CLEAR_TASK starts the launch activity in a fresh task and clears
                // the old one; with no launch intent, nothing is started.
                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(launchIntentForPackage);
            }
        } catch (Throwable ignored) {
        }
        // Finishes this activity and those below it in its task, then ends the whole process with
        // status 0.
        activity.finishAffinity();
        Runtime.getRuntime().exit(0);
        // True tells WebView the renderer loss was handled, but Runtime.exit above never returns
        // normally.
        return true;
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        NullChecks.checkNotNullParameter("view", webView);
        NullChecks.checkNotNullParameter("request", webResourceRequest);
        return this.delegate.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        NullChecks.checkNotNullParameter("view", webView);
        NullChecks.checkNotNullParameter("request", webResourceRequest);
        return this.delegate.shouldOverrideUrlLoading(webView, webResourceRequest);
    }
}
