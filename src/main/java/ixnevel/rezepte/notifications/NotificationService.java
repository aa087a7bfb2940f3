/*
 * Posts the app's daily reminder notification and manages the alarm that triggers it.
 * updateSchedule sets an inexact daily alarm for 18:00 whose PendingIntent starts this service. On
 * Android O and newer the service is started as a foreground service, so onCreate calls
 * startForeground right away. The base class then runs handleIntent on a worker thread, which
 * ensures the channel exists, posts one notification that opens MainActivity and stops the
 * service. Static helpers read and write the shared preferences holding the notification,
 * vibration and opened-from-notification flags, and onDestroy releases the static wake lock if it
 * is held.
 */
package ixnevel.rezepte.notifications;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.Calendar;

import grill.rezepte.bbq.R;

import ixnevel.rezepte.MainActivity;
import ixnevel.rezepte.util.AppUtils;

/**
 * Service that creates notification for rs
 */
public class NotificationService extends IntentHandlingService {
    private static final String logTag = NotificationService.class.getName();
    /**
     * Channel id shared with AppUtils, which looks the channel up under the same id to read its
     * vibration and importance settings.
     */
    public static final String NOTIFICATION_CHANNEL_ID_01 = "my_rs_channel_id_01";


    /**
     * Process-wide and created lazily by acquireWakeLock, so every service instance sees the same
     * lock object.
     */
    static PowerManager.WakeLock wakeLock;

    /**
     * Creates the notification channel on Android O and newer
     */
    public static void createNotificationChannel(NotificationManager notificationManager, Context context) {

        // The id of the channel.
        String id = NotificationService.NOTIFICATION_CHANNEL_ID_01;

        // Channels exist only from API 26 (Android O), so on older devices this method does
        // nothing and notifications carry their own sound and vibration settings.
        if (AppUtils.supportsNotificationChannels()) {

            // The user-visible name of the channel.
            CharSequence name = context.getString(R.string.settings_notifications_title);
            // The user-visible description of the channel.
            String description = context.getString(R.string.settings_notifications_title) + " - "
                    + context.getString(R.string.settings_notifications_sum);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);

            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);

            // Wait one second, then vibrate for one second, the same pattern showNotification sets
            // on the builder.
            mChannel.setVibrationPattern(new long[]{1000, 1000});
            // The channel takes the vibration preference as it stands when the channel is built,
            // so a later change to the preference is not re-read by this line alone.
            mChannel.enableVibration(isVibrationEnabled(context));
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Schedules the daily alarm that starts this service (next 18:00, then every day) while the
     * notifications preference is on, and cancels it when off.
     */
    public static void updateSchedule(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        // Request code 0 with the same component intent and FLAG_UPDATE_CURRENT yields the
        // matching PendingIntent on every call, which is what lets the cancel branch remove an
        // alarm set by an earlier call.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android O a background alarm must use getForegroundService, and the started service
        // then has to call startForeground, which onCreate does.
        PendingIntent pendingIntent = AppUtils.supportsNotificationChannels()
                ? PendingIntent.getForegroundService(context, 0, intent, flags)
                : PendingIntent.getService(context, 0, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The preference defaults to on, so a missing value schedules the alarm.
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.settings_notifications_key), true)) {
            // Starts from now and moves to 18:00:00 today, e.g. at 19:30 the time has passed and
            // one day is added, giving 18:00 tomorrow, while at 17:00 it stays 18:00 today.
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, 18);
            next.set(Calendar.MINUTE, 0);
            next.set(Calendar.SECOND, 0);
            if (next.getTimeInMillis() <= System.currentTimeMillis()) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Inexact repeating lets the system shift delivery to batch alarms, and RTC_WAKEUP
            // wakes the device for it; after the first firing it repeats about once a day.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * True until markOpenedFromNotification stores the flag under the same key; if reading
     * preferences throws, it also reports true.
     */
    public static boolean isFirstOpenFromNotification(Context context) {
        String key = "already_opened_from_notification";
        boolean defaultVal = false;
        try {
            return !PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getBoolean(key, defaultVal);
        } catch (Exception ex) {
        }
        return true;
    }

    @SuppressLint("InvalidWakeLockTag")
    private static synchronized PowerManager.WakeLock acquireWakeLock(Context context) {

        if (null == wakeLock) {
            PowerManager pm = (PowerManager)
                    context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "rezeptes-sammlung-notification");
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;
    }

    /**
     * With no context there are no preferences to read, so vibration is reported as on; otherwise
     * a missing preference counts as off.
     */
    public static boolean isVibrationEnabled(Context context) {
        if (context == null)
            return true;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        boolean vibrationEnabled = prefs.getBoolean(
                context.getString(R.string.settings_notifications_vibration_key),
                false);
        return vibrationEnabled;
    }

    public static void markOpenedFromNotification(Context context) {
        try {
            // commit writes synchronously, and any failure is swallowed, leaving the flag unset.
            PreferenceManager
                    .getDefaultSharedPreferences(context).edit()
                    .putBoolean("already_opened_from_notification", true).commit();
        } catch (Exception ex) {

        }
    }

    /**
     * Posts the default notification in the notification bar. If the user
     * clicks the notification, control goes to the app's main Activity.
     */
    private void postDefaultNotification() {

        String title = getString(R.string.notification_title);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity by closing activities above it rather than
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("rs.activities.EXTRA_OPEN_NOTIFICATION", true);
        // The current time as action makes each posted intent differ from earlier ones when
        // PendingIntents are matched, so a new tap target is not merged with an older one.
        intent.setAction(System.currentTimeMillis() + "");
        showNotification(this, title, getString(R.string.notification_default_sub_title), intent);

        // Stops the service once the notification is posted; the worker thread calls stopSelf
        // again after handleIntent returns.
        this.stopSelf();

    }


    // this is the key to running, this method will be called within new thread
    @Override
    public void handleIntent(Intent intent) {

        // The starting intent is ignored: every start posts the same default notification.
        postDefaultNotification();
    }

    public void showNotification(Context context,
                                 String title, String text, Intent intent) {
        NotificationManager notificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel must exist before a notification is posted on it on Android O and newer, so
        // it is created here on each post.
        NotificationService.createNotificationChannel(notificationManager, context);
        NotificationCompat.Builder notifBuilder =
                new NotificationCompat.Builder(this, NotificationService.NOTIFICATION_CHANNEL_ID_01);

        notifBuilder.setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.not_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentInfo("Info");

        if (isVibrationEnabled(context)) {
            notifBuilder.setVibrate(new long[]{1000, 1000}); //Delay before vibrating, then vibrate for a second
        } else {
            // Replaces DEFAULT_ALL so the default vibration is dropped, and the zero pattern below
            // keeps the notification silent on the motor.
            notifBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
            notifBuilder.setVibrate(new long[]{0L});
        }

        // The back stack built here makes Back from the opened activity go to MainActivity's
        // declared parent instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        notifBuilder.setContentIntent(resultPendingIntent);

        // Id 1 is fixed, so each daily post replaces the previous reminder instead of adding
        // another; it differs from id 100 used for the foreground notification.
        notificationManager.notify(1, notifBuilder.build());
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Required because updateSchedule starts the service with getForegroundService on these
        // versions, and such a service must enter the foreground soon after starting.
        if (AppUtils.supportsNotificationChannels()) {
            int id = 100;
            Notification notification = new NotificationCompat.Builder(this, NotificationService.NOTIFICATION_CHANNEL_ID_01).build();
            startForeground(id, notification);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        try {
            // acquireWakeLock is used only to get the shared instance; it is released only when
            // held, since releasing an unheld lock throws.
            PowerManager.WakeLock wl = acquireWakeLock(this);
            if (null != wl && wl.isHeld())
                wl.release();
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
        }
    }
}
