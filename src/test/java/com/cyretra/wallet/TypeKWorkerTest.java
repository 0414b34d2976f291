/*
 * Runs TypeKWorker once per step against a local NodeStub, set up through the cyretra_typek
 * preferences. Each step checks the worker's result, the snap_<account> snapshots it stores as
 * enabled|delay|pending count, and its notifications. Steps within a test build on each other: the
 * first run only records snapshots, and later runs alert on what has changed since.
 */
package com.cyretra.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.ListenableWorker.Result;
import androidx.work.testing.TestListenableWorkerBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.NodeStub;

@RunWith(RobolectricTestRunner.class)
public class TypeKWorkerTest {
    /**
     * 26 letters, so alerts shorten it to its first six and last four characters: abcdef...wxyz.
     */
    private static final String LONG = "abcdefghijklmnopqrstuvwxyz";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tests configure the worker through this file and read its snapshots back from it.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("cyretra_typek", Context.MODE_PRIVATE);
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private NodeStub node;

    @Before
    public void startNode() throws Exception {
        node = new NodeStub();
        // commit() writes synchronously, so the worker sees these values; snap_bob later shows
        // that the entry ' bob' after the comma is read as bob.
        prefs.edit().putString("accounts", LONG + ", bob").putString("node_url", node.url()).commit();
    }

    @After
    public void stopNode() {
        node.stop();
    }

    private Result run() throws Exception {
        // get() blocks until the work has finished, so each call is one complete run.
        return TestListenableWorkerBuilder.from(context, TypeKWorker.class).build().startWork().get();
    }

    private String alert(String account, String key) {
        // Tag and id 0 match TypeKWatcher's notify call, so this reads the newest alert for the
        // account.
        Notification notification = shadowOf(manager).getNotification(account, 0);
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void watchAlertsOnChanges() throws Exception {
        node.set(LONG, true, 3600);
        node.set("bob", false, 0);
        assertEquals(Result.success(), run());
        assertEquals("true|3600|0", prefs.getString("snap_" + LONG, null));
        assertEquals("false|0|0", prefs.getString("snap_bob", null));
        assertEquals(0, shadowOf(manager).size());

        // LONG turns off with two pending sends; bob turns on, and its 600 seconds are shown as 10
        // minutes.
        node.set(LONG, false, 60, "tx1", "tx2");
        node.set("bob", true, 600);
        assertEquals(Result.success(), run());
        assertEquals("Protected send pending", alert(LONG, Notification.EXTRA_TITLE));
        assertTrue(alert(LONG, Notification.EXTRA_BIG_TEXT).startsWith(
                "2 transfers are waiting in the Type K delay window on abcdef...wxyz. "));
        assertEquals("typek_pending", shadowOf(manager).getNotification(LONG, 0).getChannelId());
        assertEquals("Type K protection ON", alert("bob", Notification.EXTRA_TITLE));
        assertEquals("Type K is now active on bob with a 10 minutes delay.", alert("bob", Notification.EXTRA_BIG_TEXT));

        node.set(LONG, false, 60);
        node.set("bob", true, 5400);
        assertEquals(Result.success(), run());
        assertEquals("Protected send cleared", alert(LONG, Notification.EXTRA_TITLE));
        assertEquals("The Type K delay on bob changed from 10 minutes to 1 hour.", alert("bob", Notification.EXTRA_BIG_TEXT));
        // Two notifications: each newer alert replaced the older one under its account's tag.
        assertEquals(2, shadowOf(manager).size());
        assertEquals("false|60|0", prefs.getString("snap_" + LONG, null));
        assertEquals("true|5400|0", prefs.getString("snap_bob", null));
    }

    @Test
    public void unknownAccountIsSkippedAndUnreachableNodeRetries() throws Exception {
        node.set("bob", true, 60);
        assertEquals(Result.success(), run());
        // The node answers LONG with an unknown-account error; the run still succeeds and stores
        // no snapshot for it.
        assertNull(prefs.getString("snap_" + LONG, null));

        node.stop();
        node.set("bob", false, 0);
        // With the node down, the run asks for a retry and keeps bob's earlier snapshot.
        assertEquals(Result.retry(), run());
        assertEquals("true|60|0", prefs.getString("snap_bob", null));
    }

    @Test
    public void nothingToWatchSucceedsWithoutCalling() throws Exception {
        // The node is stopped, so success here shows no request was made: a blank account list or
        // a blank node URL ends the run early.
        node.stop();
        prefs.edit().putString("accounts", " ").commit();
        assertEquals(Result.success(), run());
        prefs.edit().putString("accounts", "bob").putString("node_url", " ").commit();
        assertEquals(Result.success(), run());
    }

    @Test
    public void formatDuration() {
        TypeKWorker.Companion durations = TypeKWorker.Companion;
        // 0 and -5 give no; other values are floored to their largest whole unit, singular for 1:
        // 3599 s is 59 minutes, 5400 s is 1 hour, 259199 s is 2 days.
        assertEquals("no", durations.formatDuration(0));
        assertEquals("no", durations.formatDuration(-5));
        assertEquals("1 minute", durations.formatDuration(60));
        assertEquals("59 minutes", durations.formatDuration(3599));
        assertEquals("1 hour", durations.formatDuration(5400));
        assertEquals("2 days", durations.formatDuration(3 * 86400 - 1));
    }
}
