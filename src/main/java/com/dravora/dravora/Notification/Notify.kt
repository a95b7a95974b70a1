/*
 * Builds and posts the app's notifications for blog posts, book items, general app messages,
 * pinned alerts, external links and a default message. Every post reuses one notification id,
 * NOTI_ID, so each new notification replaces whichever one this instance showed before. Most kinds
 * put a custom RemoteViews layout on the notification. Tapping them fires a broadcast to
 * Notificationreceiver_2, and dismissing them fires one to DeleteReceiver; the book and
 * app-message kinds open an activity instead. Blog and link posts show text first, then Picasso
 * loads the image into the shared notification field and re-posts it under the same id.
 */
package com.dravora.dravora.Notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.preference.PreferenceManager
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.RemoteViews

import com.squareup.picasso.Picasso
import com.dravora.dravora.ABC_Book
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Notification.Receiver.DeleteReceiver
import com.dravora.dravora.Notification.Receiver.Notificationreceiver_2
import com.dravora.dravora.R
import com.dravora.dravora.Dravora

/**
 * The constructor creates the channels right away, so on API 26+ they exist before any method
 * posts to them.
 */
class Notify(private val context:Context) {
    private val CHANNEL_ID_1="001"//Blog,Önemli bildirimler
    private val CHANNEL_ID_2="002"//Test,Hızlı konu tekrarı,Ders bildirimi
    private val CHANNEL_ID_3="003"//Dis link
    private val CHANNEL_ID_4="004"
    private val CHANNEL_ID_5="005"//diğer
    /**
     * Holds the most recently built notification. The image loaders read it after notify, so a
     * second post on this instance, made before an image arrives, changes which notification gets
     * that image.
     */
    private lateinit var notification : Notification
    /**
     * The pattern is in milliseconds, alternating off and on: no delay, 100 on, 200 off, 100 on.
     * It is a var because dis_link overwrites it, and every later post on this instance then uses
     * the new pattern.
     */
    var vibrate: LongArray = longArrayOf(0, 100, 200, 100)
    private lateinit var notificationManager : NotificationManagerCompat
    /**
     * Used as the notification id, as the PendingIntent request code and as an extra, so receivers
     * can cancel the matching notification.
     */
    var NOTI_ID=1
    init {
        notificationManager= NotificationManagerCompat.from(context)
        createNotificationChannels()
    }



    /**
     * Tapping the notification broadcasts the target id, system id, image name, link and title to
     * Notificationreceiver_2, tagged "blog". Dismissing it sends the system id to DeleteReceiver.
     */
    fun blog(_NOTI_SISTEM_ID:Int, _TARGET_ID:Int,_BASLIK: String,_INFO: String,_LINK:
    String,_IMG: String) {


        val delete_intent = delete_intent(_NOTI_SISTEM_ID)
        val default_intent = default_intent(true,"blog")
        default_intent.putExtra(Constants._ID,_TARGET_ID)
        default_intent.putExtra(Constants.NOTI_SISTEM_ID,_NOTI_SISTEM_ID)
        default_intent.putExtra(Constants._ICON, _IMG)
        default_intent.putExtra(Constants._LINK, _LINK)
        default_intent.putExtra(Constants._NAME,_BASLIK)


        // Both PendingIntents use NOTI_ID as request code, so each kind keeps its own extras.
        notification = NotificationCompat.Builder(context, CHANNEL_ID_1)
                .setSmallIcon(smallicon())
                .setVibrate(vibrate)
                .setPriority(onem(5))
                .setContentIntent(PendingIntent.getBroadcast(context, NOTI_ID, default_intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setDeleteIntent(PendingIntent.getBroadcast(context, NOTI_ID, delete_intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setColor(Color.WHITE)
                .build()

        // Replacing contentView after build() swaps the standard layout for the two-line custom
        // layout.
        notification.contentView = default_collapsedView(_BASLIK,_INFO)
        if (_IMG.isNotEmpty()){
            // The expanded view exists only when there is an image to fill it. Its second line is
            // always the default text of default_big_collapsedView, because only the title is
            // passed.
            notification.bigContentView = default_big_collapsedView(_BASLIK)
        }


        notificationManager.notify(NOTI_ID, notification)
        if (_IMG.isNotEmpty()){
            // Runs after notify, so the text appears at once. The image name is prefixed with
            // Constants.BLOG_IMAGES, and Picasso re-posts the notification when the bitmap loads.
            default_big_image_upload(Constants.BLOG_IMAGES+_IMG)
        }
    }
    /**
     * Opens ABC_Book directly with the item id, and auto-cancel removes the notification on tap.
     * There is no broadcast and no delete receiver.
     */
    fun kitap(_ID:Int, _BASLIK: String, _INFO: String) {

        val default_intent = Intent(context,ABC_Book::class.java)
        default_intent.putExtra(Constants._ID,_ID)



        notification = NotificationCompat.Builder(context, CHANNEL_ID_2)
                .setSmallIcon(smallicon())
                .setVibrate(vibrate).setAutoCancel(true)
                .setPriority(onem(5))
                .setContentIntent(PendingIntent.getActivity(context, NOTI_ID, default_intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setColor(Color.WHITE)
                .build()

        notification.contentView = default_collapsedView(_BASLIK,_INFO)
        notificationManager.notify(NOTI_ID, notification)
    }
    /**
     * Opens the Dravora activity on tap and auto-cancels. No extras are attached to the intent.
     */
    fun d_noti(_ID:Int, _BASLIK: String, _INFO: String) {

        val default_intent = Intent(context,Dravora::class.java)
        notification = NotificationCompat.Builder(context, CHANNEL_ID_2)
                .setSmallIcon(smallicon())
                .setVibrate(vibrate).setAutoCancel(true)
                .setPriority(onem(5))
                .setContentIntent(PendingIntent.getActivity(context, NOTI_ID, default_intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setColor(Color.WHITE)
                .build()
        notification.contentView = default_collapsedView(_BASLIK,_INFO)
        notificationManager.notify(NOTI_ID, notification)
    }
    /**
     * Uses the standard title and text instead of a custom layout. It sets no content intent, and
     * ongoing means the user cannot swipe it away.
     */
    fun very_important(_BASLIK: String, _INFO: String) {

        notification = NotificationCompat.Builder(context, CHANNEL_ID_1)
                .setSmallIcon(smallicon())
                .setContentTitle(_BASLIK)
                .setContentText(_INFO)
                .setOngoing(true)
                .setVibrate(vibrate)
                .setPriority(onem(5))
                .setColor(Color.WHITE)
                .build()

        notificationManager.notify(NOTI_ID, notification)
    }
    /**
     * Unlike blog, the image string goes to Picasso unprefixed, and it loads into the collapsed
     * view.
     */
    fun dis_link(_NOTI_SISTEM_ID:Int, _BASLIK: String, _INFO: String, _LINK: String, _IMG: String) {

        val delete_intent = delete_intent(_NOTI_SISTEM_ID)
        val default_intent = default_intent(true,"dis_link")
        default_intent.putExtra(Constants.NOTI_SISTEM_ID,_NOTI_SISTEM_ID)
        default_intent.putExtra(Constants._LINK, _LINK)


        notification = NotificationCompat.Builder(context, CHANNEL_ID_3)
                .setSmallIcon(R.drawable.d)
                .setPriority(onem(5))
                .setContentIntent(PendingIntent.getBroadcast(context, NOTI_ID, default_intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setDeleteIntent(PendingIntent.getBroadcast(context, NOTI_ID, delete_intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setColor(Color.WHITE)
                .build()

        notification.contentView = default_collapsedView(_BASLIK,_INFO)
        // Runs after build(), so the pattern is written straight onto the built notification.
        // Because it also overwrites the field, later posts vibrate 500 ms too.
        vibrate = longArrayOf(0, 500)
        notification.vibrate = vibrate
        notificationManager.notify(NOTI_ID, notification)
        if (_IMG.isNotEmpty()){
            default_image_upload(_IMG)
        }
    }
    /**
     * Fixes the system id at 1 for both the tap and delete broadcasts.
     */
    fun default_(_BASLIK: String, _INFO: String) {
        val delete_intent = delete_intent(1)
        val default_intent = default_intent(true,"default")
        default_intent.putExtra(Constants.NOTI_SISTEM_ID,1)


        notification = NotificationCompat.Builder(context, CHANNEL_ID_3)
                .setSmallIcon(R.drawable.the_inek)
                .setVibrate(vibrate)
                .setPriority(onem(5))
                .setContentIntent(PendingIntent.getBroadcast(context, NOTI_ID, default_intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setDeleteIntent(PendingIntent.getBroadcast(context, NOTI_ID, delete_intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setColor(Color.WHITE)
                .build()

        notification.contentView = default_collapsedView(_BASLIK,_INFO)

        notificationManager.notify(NOTI_ID, notification)
        // Records when the default notification was sent, in epoch milliseconds, under
        // Constants._DEFAULT_SEND_TIME. commit() writes synchronously on the calling thread.
        val mPrefs = PreferenceManager.getDefaultSharedPreferences(context).edit()
        mPrefs.putLong(Constants._DEFAULT_SEND_TIME,System.currentTimeMillis())
        mPrefs.commit()
    }



    /**
     * Scales the image to the full screen width and a fixed height of 196 px, cropping the
     * overflow. Picasso then sets it on image_background and re-posts the notification under
     * NOTI_ID.
     */
    private fun default_image_upload(img:String){
        val win = (context.getSystemService(Context.WINDOW_SERVICE)) as WindowManager
        val metrics = DisplayMetrics()
        win.defaultDisplay.getMetrics(metrics)
        Picasso.with(context)
                .load(img)
                .resize(metrics.widthPixels,196)
                .centerCrop()
                .into(notification.contentView, R.id.image_background, NOTI_ID, notification);

    }
    /**
     * The height is the screen height divided by 2.7 and truncated; for example, 1920 px gives 711
     * px. centerInside keeps the whole image within that box without cropping.
     */
    private fun default_big_image_upload(img:String){
        val win = (context.getSystemService(Context.WINDOW_SERVICE)) as WindowManager
        val metrics = DisplayMetrics()
        win.defaultDisplay.getMetrics(metrics)
        Picasso.with(context)
                .load(img)
                .resize(metrics.widthPixels,(metrics.heightPixels/2.7).toInt())
                .centerInside()
                .into(notification.bigContentView, R.id.image_background, NOTI_ID, notification);

    }
    private fun largeicon():Bitmap{
        return BitmapFactory.decodeResource(context.resources, R.drawable.inek)
    }
    /**
     * Carries both ids, so the delete receiver knows which system record was dismissed and which
     * posted id it belonged to.
     */
    fun delete_intent(_NOTI_SISTEM_ID:Int):Intent{
        val intent = Intent(context, DeleteReceiver::class.java)
        intent.putExtra(Constants.NOTI_SISTEM_ID,_NOTI_SISTEM_ID)
        intent.putExtra(Constants.NOTI_ID,NOTI_ID)
        return intent
    }
    /**
     * close goes under Constants.NOTI, and yer labels the caller ("blog", "dis_link" or "default")
     * so the single receiver can branch on it.
     */
    private fun default_intent(close:Boolean,yer:String):Intent{
        val intent = Intent(context, Notificationreceiver_2::class.java)
        intent.putExtra(Constants.NOTI, close)
        intent.putExtra(Constants.YER,yer)
        intent.putExtra(Constants.NOTI_ID,NOTI_ID)
        return intent
    }
    /**
     * Uses a fresh RemoteViews instance for each notification, so layouts are never shared between
     * posts.
     */
    private fun default_collapsedView(text1:String, text2:String):RemoteViews{
        val notificationLayout = RemoteViews(context.packageName, R.layout.notification_)
        notificationLayout.setTextViewText(R.id.text_1, text1)
        notificationLayout.setTextViewText(R.id.text_2, text2)
        return notificationLayout
    }
    /**
     * The text parameter is optional; when it is omitted, the second line shows the fixed default
     * string.
     */
    private fun default_big_collapsedView(title:String,text:String="Açık öğretim lisesi"):RemoteViews{
        val notificationLayout = RemoteViews(context.packageName, R.layout.notification_expanded)
        notificationLayout.setTextViewText(R.id.text_1, title)
        notificationLayout.setTextViewText(R.id.text_2, text)

        return notificationLayout
    }
    private fun smallicon():Int{
        return R.drawable.the_inek
    }
    /**
     * On API 26+ the channel's importance governs heads-up and sound, and the priority from onem
     * is ignored there. Channels 1–3 are high importance and channels 4–5 are low. Channels 2, 3
     * and 4 share the same visible name and description. Recreating an existing channel id only
     * updates its name and description, so a changed importance does not reach devices that
     * already have the channel.
     */
    private fun createNotificationChannels() {
        // Create the NotificationChannels, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val name = "Blog"
            val description = "Yeni haberler,Sınav tarihleri vs.."
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID_1, name, importance)
            channel.description = description


            val name2 = "Test,Ders,Hizli"
            val description2 = "Yeni eklenenlerin bildirimi gönderilir"
            val importance2 = NotificationManager.IMPORTANCE_HIGH
            val channel2 = NotificationChannel(CHANNEL_ID_2, name2, importance2)
            channel2.description = description2

            val name3 = "Test,Ders,Hizli"
            val description3 = "Yeni eklenenlerin bildirimi gönderilir"
            val importance3 = NotificationManager.IMPORTANCE_HIGH
            val channel3 = NotificationChannel(CHANNEL_ID_3, name3, importance3)
            channel3.description = description3

            val name4 = "Test,Ders,Hizli"
            val description4 = "Yeni eklenenlerin bildirimi gönderilir"
            val importance4 = NotificationManager.IMPORTANCE_LOW
            val channel4 = NotificationChannel(CHANNEL_ID_4, name4, importance4)
            channel4.description = description4

            val name5 = "Diğer"
            val description5 = "Diğer önemli bildirimler"
            val importance5 = NotificationManager.IMPORTANCE_LOW
            val channel5 = NotificationChannel(CHANNEL_ID_5, name5, importance5)
            channel5.description = description5


            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
            notificationManager.createNotificationChannel(channel2)
            notificationManager.createNotificationChannel(channel3)
            notificationManager.createNotificationChannel(channel4)
            notificationManager.createNotificationChannel(channel5)

        }
    }
    /**
     * Maps a 1–5 level to the legacy priority used below API 26. Any other value, including 3,
     * falls back to PRIORITY_DEFAULT. For example, onem(5) returns PRIORITY_MAX, which every
     * posting method here requests.
     */
    private fun onem(onem:Int):Int{
        when(onem){
            1 ->return Notification.PRIORITY_MIN
            2 ->return Notification.PRIORITY_LOW
            4 ->return Notification.PRIORITY_HIGH
            5 ->return Notification.PRIORITY_MAX

            else ->return Notification.PRIORITY_DEFAULT
        }
    }

}
