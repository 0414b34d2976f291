/*
 * Starts MainActivity under Robolectric and checks the screen it builds. The screen is a WebView
 * with JavaScript on, whose client is a RenderGuardClient wrapping the RustWebViewClient that the
 * ipc bridge also holds. Page messages are logged under that client's id, and callbacks reach the
 * delegate while null arguments are refused. When the renderer goes away, the code writes a log
 * line, tears down the WebView and starts a fresh task. The tests also cover log tag building and
 * the permission helper.
 */
package com.cyretra.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Matches the end of each logged line: a space, a UTC date and time as yyyy-mm-dd hh:mm:ss in
     * parentheses, then a newline.
     */
    private static final String STAMP = " \\(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d UTC\\)\n";

    /**
     * setup() takes the activity through create, start and resume, so onCreate has already put the
     * WebView in place.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * The WebView passed to setContentView is the first child of the content frame.
     */
    private final WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

    @Test
    public void startShowsGuardedWebViewWithIpc() {
        RenderGuardClient client = (RenderGuardClient) webView.getWebViewClient();
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The ipc bridge holds the very client that the guard delegates to.
        assertSame(client.delegate, ((Ipc) shadowOf(webView).getJavascriptInterface("ipc")).client);
        assertEquals("main", ((RustWebViewClient) client.delegate).webViewId);
    }

    @Test
    public void pageMessagesReachNativeCore() {
        Ipc ipc = (Ipc) shadowOf(webView).getJavascriptInterface("ipc");
        // The null message is dropped; only hello is logged, at INFO level, under the tag main,
        // which is the client's webViewId.
        ipc.postMessage(null);
        ipc.postMessage("hello");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("main");
        assertEquals(1, logs.size());
        assertEquals("hello", logs.get(0).msg);
        assertEquals(Log.INFO, logs.get(0).type);
    }

    @Test
    public void pageCallbacksReachDelegateAndRefuseNulls() {
        List<String> calls = new ArrayList<>();
        WebResourceResponse response = new WebResourceResponse("text/plain", "UTF-8", null);
        RenderGuardClient client = new RenderGuardClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                calls.add("started " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                calls.add("finished " + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                calls.add("error " + error.getErrorCode());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }
        }, activity);
        // A proxy WebResourceRequest on which every call returns null; that is enough here,
        // because the delegate never reads it.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> null);
        client.onPageStarted(webView, "a", null);
        client.onPageFinished(webView, "b");
        client.onReceivedError(webView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "lookup failed";
            }
        });
        // Return values come straight from the delegate: its response object and its true.
        assertSame(response, client.shouldInterceptRequest(webView, request));
        assertTrue(client.shouldOverrideUrlLoading(webView, request));
        assertEquals(List.of("started a", "finished b", "error -2"), calls);

        // Null arguments throw before anything is delegated, and the message names the parameter;
        // calls stays at 3, so the delegate was not reached.
        assertTrue(assertThrows(NullPointerException.class, () -> client.onPageFinished(webView, null))
                .getMessage().endsWith(": url"));
        assertTrue(assertThrows(NullPointerException.class, () -> client.shouldOverrideUrlLoading(null, request))
                .getMessage().endsWith(": view"));
        assertEquals(3, calls.size());
    }

    @Test
    public void lostRendererLogsAndRestarts() throws Exception {
        // A log file already in the files directory gets the new line appended after its existing
        // content.
        File earlier = new File(activity.getFilesDir(), "running-steps.txt");
        Files.writeString(earlier.toPath(), "earlier\n");
        renderProcessGone(true);

        String line = "the screen's WebView renderer crashed \\(renderer priority 2\\); the app restarted instead of closing" + STAMP;
        assertTrue(Files.readString(earlier.toPath()).matches("earlier\n" + line));
        // The same line is also written to a file of that name in the data directory.
        assertTrue(Files.readString(new File(activity.getDataDir(), "running-steps.txt").toPath()).matches(line));
        // The WebView is detached and destroyed, and MainActivity restarts in a new, cleared task
        // while this activity finishes.
        assertNull(webView.getParent());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reclaimedRendererStillLogsWhereItCan() throws Exception {
        // A directory in place of the files-directory log makes that write fail; the
        // data-directory line is still written, and only the exit is thrown.
        assertTrue(new File(activity.getFilesDir(), "running-steps.txt").mkdirs());
        renderProcessGone(false);
        assertTrue(Files.readString(new File(activity.getDataDir(), "running-steps.txt").toPath()).matches(
                "Android stopped the screen's WebView renderer to reclaim memory \\(renderer priority 2\\); the app restarted instead of closing" + STAMP));
    }

    @Test
    public void logTags() {
        // With no parts the tag is the bare prefix; each part is added after a slash.
        assertEquals("Tauri", Logger.Companion.buildTag());
        assertEquals("Tauri/a/b", Logger.Companion.buildTag("a", "b"));
    }

    @Test
    public void permissionCheck() {
        String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.POST_NOTIFICATIONS};
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        assertTrue(PermissionHelper.hasPermissions(activity, permissions));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertFalse(PermissionHelper.hasPermissions(activity, permissions));
        // An empty list counts as granted, even with a null context.
        assertTrue(PermissionHelper.hasPermissions(null, new String[0]));
    }

    /** Runs onRenderProcessGone with the process exit turned into a SecurityException. */
    private void renderProcessGone(boolean crashed) {
        // didCrash chooses the logged wording, crashed or stopped to reclaim memory; priority 2
        // appears in the line as given.
        RenderProcessGoneDetail detail = new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return crashed;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 2;
            }
        };
        // Allows every permission check but throws on checkExit, so when the client exits the
        // process the test gets a SecurityException and the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertThrows(SecurityException.class, () -> webView.getWebViewClient().onRenderProcessGone(webView, detail));
        } finally {
            // Removes the manager even when the assertion fails, so later tests run without it.
            System.setSecurityManager(null);
        }
    }
}
