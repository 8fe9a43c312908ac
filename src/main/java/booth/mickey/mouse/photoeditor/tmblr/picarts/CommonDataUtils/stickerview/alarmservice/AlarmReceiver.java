/*
 * setAlarm arms a one-shot RTC_WAKEUP alarm whose broadcast comes back to this receiver, and
 * onReceive posts the notification and then calls setAlarm again, so the chain keeps going.
 * setAlarm and cancelAlarm build the same PendingIntent (request code 0, same component), so
 * cancelAlarm cancels what setAlarm armed. The notification id is fixed, so each reminder replaces
 * the one before.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.alarmservice;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import booth.mickey.mouse.photoeditor.tmblr.picarts.Activity.SplashActivity;
import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import booth.mickey.mouse.photoeditor.tmblr.picarts.R;

/**
 * Daily reminder: each alarm shows a notification that opens SplashActivity and schedules the next.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "reminder";
    private static final int NOTIFICATION_ID = 1;

    /**
     * FLAG_IMMUTABLE exists from API 23 and is required for apps targeting API 31 and later;
     * FLAG_UPDATE_CURRENT updates the existing PendingIntent instead of creating another.
     */
    private static int flags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    private PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), flags());
    }

    public void setAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The trigger time comes from AppUtils.getNextTriggerTime(1); set arms a single, inexact
        // alarm.
        am.set(AlarmManager.RTC_WAKEUP, AppUtils.getNextTriggerTime(1), alarmIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The counter is increased on every alarm, before the notification is built.
        AppUtils.incrementNotificationCount(context);
        String appName = context.getString(R.string.app_name);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and later show nothing without a channel; creating one that already exists
            // does nothing, so it is safe to run on every alarm.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, SplashActivity.class);
        // Lets SplashActivity tell a launch from the notification apart from a normal start.
        open.putExtra("notify_open", true);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP removes any
        // activities above an existing SplashActivity in that task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_image_default)
                .setContentTitle(appName)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags()));
        nm.notify(NOTIFICATION_ID, builder.build());
        // Re-armed on every receipt, because setAlarm schedules only one alarm at a time.
        setAlarm(context);
    }
}
