/*
 * Reads a comma-separated account list and a node URL from private preferences, asks the node for
 * each account's state over JSON-RPC, and raises an alert when that state differs from the
 * snapshot saved on the previous run. doWork drives the loop, fetchAccount performs the POST and
 * returns the response's "result" object or null, and formatDuration renders delays for alert
 * text. Snapshots share the same preferences under "snap_" keys, so the first successful poll of
 * an account only records a baseline.
 */
package com.cyretra.wallet

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Background worker that polls account states for Type K changes and pending transfers.
 */
class TypeKWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val ctx = applicationContext
        val prefs = ctx.getSharedPreferences("cyretra_typek", Context.MODE_PRIVATE)

        val accountsStr = prefs.getString("accounts", "") ?: ""
        // Blank entries are dropped, so "a, ,b" yields two accounts.
        val accounts = accountsStr.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val nodeUrl = prefs.getString("node_url", "") ?: ""

        // With nothing configured the run reports success, so no retry is scheduled.
        if (accounts.isEmpty() || nodeUrl.isBlank()) return@withContext Result.success()

        var success = true

        for (account in accounts) {
            // A thrown exception marks the run for retry; both an exception and a null result skip
            // the account and leave its stored snapshot untouched.
            val result = try {
                fetchAccount(nodeUrl, account)
            } catch (_: Exception) {
                success = false
                null
            } ?: continue

            val enabled = result.optBoolean("type_k_enabled", false)
            val delaySecs = result.optLong("type_k_delay_secs", 0)
            val pendingSends = result.optJSONArray("type_k_pending_sends")
            val pendingCount = pendingSends?.length() ?: 0

            // Encodes the three watched values joined by '|', for example "true|3600|1".
            val currentSnapshot = "$enabled|$delaySecs|$pendingCount"
            val prevSnapshot = prefs.getString("snap_$account", null)

            // A missing snapshot means the account has not been seen before, so no alert is shown
            // and only the baseline is saved below.
            if (prevSnapshot != null && prevSnapshot != currentSnapshot) {
                val prev = prevSnapshot.split("|")
                // Missing or unparsable fields fall back to false or 0.
                val wasEnabled = prev.getOrNull(0)?.toBoolean() ?: false
                val wasDelay = prev.getOrNull(1)?.toLongOrNull() ?: 0L
                val wasPending = prev.getOrNull(2)?.toIntOrNull() ?: 0

                // Addresses longer than 10 characters become the first 6, "..." and the last 4.
                val shortAddr = if (account.length > 10)
                    "${account.take(6)}...${account.takeLast(4)}"
                else account

                // At most one alert per account per run, checked in this order; if the pending
                // count rises and protection toggles together, only the pending alert is shown.
                if (pendingCount > wasPending) {
                    // New pending send(s) appeared — alert
                    val diff = pendingCount - wasPending
                    TypeKWatcher.showAlert(
                        ctx, account,
                        "Protected send pending",
                        "$diff ${if (diff == 1) "transfer is" else "transfers are"} waiting in the Type K delay window " +
                        "on $shortAddr. Open the wallet to cancel if you did not authorise this.",
                        "typek_pending"
                    )
                } else if (enabled != wasEnabled) {
                    TypeKWatcher.showAlert(ctx, account,
                        if (enabled) "Type K protection ON" else "Type K protection OFF",
                        if (enabled) "Type K is now active on $shortAddr with a ${formatDuration(delaySecs)} delay."
                        else "Type K protection was turned OFF on $shortAddr. Sends are immediate again.",
                        "info")
                } else if (delaySecs != wasDelay) {
                    TypeKWatcher.showAlert(ctx, account,
                        "Type K delay changed",
                        "The Type K delay on $shortAddr changed from ${formatDuration(wasDelay)} to ${formatDuration(delaySecs)}.",
                        "info")
                } else if (pendingCount < wasPending) {
                    TypeKWatcher.showAlert(ctx, account,
                        "Protected send cleared",
                        "A pending Type K transfer on $shortAddr is no longer waiting.",
                        "info")
                }
            }

            // Saved even when nothing changed, so the next run compares against this state.
            prefs.edit().putString("snap_$account", currentSnapshot).apply()
        }

        // Retry if any fetch threw, even when other accounts were processed.
        if (success) Result.success() else Result.retry()
    }

    companion object {
        private fun fetchAccount(nodeUrl: String, account: String): JSONObject? {
            val body = JSONObject().apply {
                put("jsonrpc", "2.0")
                put("id", 1)
                put("method", "cyretra_getAccount")
                put("params", JSONArray().put(account))
            }.toString()

            // The connection is released in the finally block on every path, including the early
            // null returns.
            val conn = URL(nodeUrl).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 15_000
            conn.readTimeout = 20_000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")

            return try {
                conn.outputStream.use { it.write(body.toByteArray()) }
                // A non-2xx status yields null, so the caller skips the account without requesting
                // a retry.
                if (conn.responseCode !in 200..299) return null
                val text = conn.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(text)
                // A JSON-RPC "error" member is treated like no result.
                if (json.has("error")) return null
                json.optJSONObject("result")
            } finally {
                conn.disconnect()
            }
        }

        fun formatDuration(secs: Long): String {
            if (secs <= 0) return "no"
            // Integer division truncates at each unit: 5400 seconds gives 90 minutes, then "1
            // hour", and 59 seconds gives "0 minutes".
            val mins = secs / 60
            if (mins < 60) return "$mins minute${if (mins == 1L) "" else "s"}"
            val hours = mins / 60
            if (hours < 24) return "$hours hour${if (hours == 1L) "" else "s"}"
            val days = hours / 24
            return "$days day${if (days == 1L) "" else "s"}"
        }
    }
}
