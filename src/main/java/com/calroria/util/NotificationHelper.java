/*
 * Posts status bar notifications for incoming chat messages and plays the vibration and ringtone
 * alert for them. notifyNewMessage builds a title from the message and posts a notification only
 * while ForegroundTracker reports the app not resumed; it then always calls alertForMessage. Each
 * sender gets its own notification id derived from its id string. The tap target comes from an
 * optional IntentFactory and falls back to the app's launch intent.
 */
package com.calroria.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.calroria.ForegroundTracker;
import com.calroria.model.IMMessage;
import com.calroria.ui.UiManager;

public class NotificationHelper {
    Ringtone ringtone = null;
    protected NotificationManager notificationManager = null;
    protected AudioManager audioManager;
    protected Vibrator vibrator;
    private Context context;
    /**
     * Time in milliseconds of the last alert that passed the duplicate and one-second checks;
     * alertForMessage uses it to throttle.
     */
    protected long lastAlertTime;
    protected String packageName;
    private IntentFactory intentFactory;


    public NotificationHelper(Context ctx) {
        context = ctx;
        notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 通知栏跳转页
        packageName = context.getApplicationInfo().packageName;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Maps a sender id to a notification id: the digits left after removing the letter, times ten,
     * plus 1 for "u", 2 for "c", 3 for "b", and nothing otherwise. Example: "u12" gives 121 and
     * "c12" gives 122, which keeps the two apart. Anything that does not parse as an integer falls
     * back to 500.
     */
    private int parseId(String id){
        int parsed = 500;
        try{
            if(id.contains("u")){
                parsed = Integer.parseInt(id.replace("u", "")) * 10 + 1;
            }else if(id.contains("c")){
                parsed = Integer.parseInt(id.replace("c", "")) * 10 + 2;
            }else if(id.contains("b")){
                parsed = Integer.parseInt(id.replace("b", "")) * 10 + 3;
            }else{
                parsed = Integer.parseInt(id.replace("b", "")) * 10;
            }
        }catch(NumberFormatException e){
            e.printStackTrace();
        }

        return parsed;
    }

    public void cancelAll(){
        if(notificationManager != null){
            notificationManager.cancelAll();
        }
    }
    /**
     * Posts a notification for the message to the notification bar.
     */
    public void showNotification(int notificationId, String title, String contentText, IMMessage message) {

        String appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        Intent intent;
        // The factory is used only when both it and the message are present. The notification id
        // is also the PendingIntent request code, so each sender keeps a distinct pending intent,
        // and FLAG_UPDATE_CURRENT refreshes its extras.
        if(intentFactory != null && message != null){
            intent = intentFactory.createIntent(message);
        }else{
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The app name is the visible title, while the message title serves as the ticker and the
        // body text.
        notification.setContentTitle(appName);
        notification.setTicker(title);
        notification.setContentText(contentText);
        notification.setContentIntent(pendingIntent);

        Notification notif = notification.getNotification();

        notificationManager.notify(notificationId, notif);
    }

    public void notifyNewMessage(IMMessage message) {
        // only post to the notification bar while the app is not in the foreground
        if (!ForegroundTracker.getInstance().isResumed()) {
            String title = "";
            try {
                // Any failure reading the push title leaves it empty. An empty title on a text
                // message falls back to the message text.
                title = message.getJsonObjectAttribute("em_apns_ext").optString("em_push_title", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (title.equals("") && message.getType() == IMMessage.IMType.TXT) {
                title = message.getMessageBody().getTextBody().getMessage();
            }
            showNotification(parseId(message.getFrom()), title, title, message);
        }
        alertForMessage(message);
    }


    public void setIntentFactory(IntentFactory factory){
        intentFactory = factory;
    }

    public void alertForMessage(IMMessage message) {
        if(message != null && MessageDigestUtils.isDuplicate(message)){
            return;
        }
        // Example: an alert at time 5000 blocks any other until 6000. The time is recorded before
        // the silent-mode check, so silenced messages also start the one-second window.
        long now = System.currentTimeMillis();
        if (now - lastAlertTime < 1000){
            return;
        }

        try{
            lastAlertTime = now;
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                return;
            }

            UiManager.NotificationPolicy policy = UiManager.getInstance().getNotificationPolicy();



            //自定义通知策略
            if(policy.shouldVibrate(message)){
                // 震动
                long[] pattern = new long[]{0, 180, 80, 120};
                // The pattern is 0 ms delay, 180 ms on, 80 ms off, 120 ms on; -1 plays it once
                // without repeating.
                vibrator.vibrate(pattern, -1);
            }

            if(policy.shouldPlayRingtone(message)){
                // The default notification ringtone is looked up once and cached. If none exists,
                // the method returns without sounding.
                if (ringtone == null) {
                    Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(context, notificationUri);
                    if (ringtone == null) {
                        return;
                    }
                }

                // A ringtone that is still playing is not restarted.
                if (!ringtone.isPlaying()) {
                    String vendor = Build.MANUFACTURER;
                    ringtone.play();
                    // on Samsung devices, stop the ringtone after 3s if it is still playing
                    if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                        Thread ctlThread = new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    if (ringtone.isPlaying()) {
                                        ringtone.stop();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                        ctlThread.start();
                    }
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface IntentFactory{
        Intent createIntent(IMMessage message);
    }


}
