package com.cyretra.wallet

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/**
 * Posts the Type K worker's alerts, one notification per account.
 */
object TypeKWatcher {

    fun showAlert(context: Context, account: String, title: String, message: String, channelId: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created at default importance the first time it is used.
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(
                NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = Notification.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(Notification.BigTextStyle().bigText(message))
            .build()
        // Tagged with the account, so a newer alert for it replaces the older one.
        manager.notify(account, 0, notification)
    }
}
