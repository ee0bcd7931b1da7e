/*
 * Turns a push data map into a posted system notification and skips type 1 messages while
 * UserManager.isChatShow() is true. The title, text and content info come from the map keys
 * txtName, text and timeStamp, and tapping the notification opens MainActivity in a new task. On
 * Android O and later, a high-importance channel is also created and assigned to the builder
 * before posting.
 */
package jp.dortetec.pirago.commons.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.view.main.MainActivity

class NotificationHelper (c: Context) {

    private val mContext: Context = c
    private var mNotificationManager: NotificationManager? = null
    private var mBuilder: NotificationCompat.Builder? = null
    private val NOTIFICATION_CHANNEL_ID = "10001"

    fun sendNotification(messageBody: Map<String, String>) {
        // A non-numeric type makes toInt throw NumberFormatException out of this method; a missing
        // type skips the chat check.
        val type = messageBody["type"]?.toInt()
        if (type != null) {
            if (type == 1 && UserManager.isChatShow()) return
        }
        val title = messageBody["txtName"]
        val body = messageBody["text"]
        val timeStamper = messageBody["timeStamp"]

        val intent = Intent(mContext, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // built here.
        val pendingIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT)

        mBuilder = NotificationCompat.Builder(mContext, "channel_01")
        mBuilder!!.setSmallIcon(R.drawable.ic_stat_chat)
        mBuilder!!.setLargeIcon(BitmapFactory.decodeResource(mContext.resources,
                R.mipmap.ic_launcher_round))
        mBuilder!!.setContentTitle(title).setContentText(body)
                .setContentInfo(timeStamper).setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setVibrate(
                        longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                )
                .setContentIntent(pendingIntent)

        mNotificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            val importance = NotificationManager.IMPORTANCE_HIGH
            val NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME"
            // The platform keeps the sound, light and vibration settings of a channel id that
            // already exists, so these settings only take effect when the channel is first
            // created.
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance)
            notificationChannel.enableLights(true)
            notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 600, 700, 800, 900, 1000)
            // This channel id replaces the one passed to the builder, so on O and later the
            // notification goes to the channel created below.
            mBuilder!!.setChannelId(NOTIFICATION_CHANNEL_ID)
            mNotificationManager!!.createNotificationChannel(notificationChannel)
        }

        // The fixed id 0 makes each new notification replace any earlier one still shown.
        mNotificationManager!!.notify(0, mBuilder!!.build())
    }
}
