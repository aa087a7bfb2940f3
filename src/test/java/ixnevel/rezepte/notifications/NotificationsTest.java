/*
 * Exercises the daily reminder and the settings around it under Robolectric: the alarm
 * MainActivity schedules for NotificationService, the notification the service posts and the
 * screen its tap opens, the switches and links of SettingsActivity, and the branches of
 * NotificationTipDialog. The tip dialog offers a vendor settings screen only when the package
 * manager resolves it. Activities registered with addActivity stay for the rest of one test, so
 * the order of steps inside tipDialogBranches matters.
 */
package ixnevel.rezepte.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import grill.rezepte.bbq.R;
import ixnevel.rezepte.MainActivity;
import ixnevel.rezepte.SettingsActivity;
import ixnevel.rezepte.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // start returns at once when a server already runs, so calling it before every test reuses
        // the running one.
        TestSupport.startServer();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void dailyNotificationIsScheduledPostedAndOpensHome() throws Exception {
        // getServiceInfo throws when the service is not declared in the manifest, which fails the
        // test.
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, NotificationService.class), 0));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up MainActivity alone must have scheduled the alarm, repeating once a day.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The alarm's PendingIntent must start NotificationService.
        assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Written before the service is created so that the channel it creates has vibration on;
        // commit writes at once rather than in the background.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_notifications_vibration_key), true).commit();
        // startCommand runs onStartCommand with flags 0 and start id 1; the service does its work
        // on the thread in its worker field, so the test joins it, waiting at most 5 seconds.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
        ((Thread) service.worker).join(5000);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification with id 1.
        Notification n = shadowOf(manager).getNotification(1);
        assertEquals("my_rs_channel_id_01", n.getChannelId());
        assertEquals(app.getString(R.string.notification_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_default_sub_title), n.extras.getString(Notification.EXTRA_TEXT));
        // From O on the channel, created with the setting, decides the vibration.
        assertTrue(manager.getNotificationChannel("my_rs_channel_id_01").shouldVibrate());
        // The tap intent must be created immutable.
        assertTrue(shadowOf(n.contentIntent).isImmutable());

        Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        // The last saved intent is the one started on top, so it is the screen the tap opens.
        Intent open = opened[opened.length - 1];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The first-open flag is set once the notification is posted; starting MainActivity with
        // the tap intent clears it, as the next assertion checks.
        assertTrue(NotificationService.isFirstOpenFromNotification(app));
        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertFalse(NotificationService.isFirstOpenFromNotification(app));
    }

    @Test
    public void settingsChangePreferencesScheduleAndOpenLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Choosing the settings entry starts SettingsActivity; its intent is taken from the main
        // activity's queue and used to build the screen.
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The alarm scheduled by MainActivity is still there before any switch is touched.
        assertNotNull(alarms.getNextScheduledAlarm());

        ((Switch) settings.findViewById(R.id.settings_notifications_switch)).setChecked(false);
        ((Switch) settings.findViewById(R.id.settings_vibration_switch)).setChecked(true);
        // The default of true in getBoolean makes this pass only if the switch stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.settings_notifications_key), true));
        assertTrue(NotificationService.isVibrationEnabled(app));
        // Turning notifications off must cancel the daily alarm, leaving none scheduled.
        assertNull(alarms.getNextScheduledAlarm());

        settings.findViewById(R.id.settings_not_working).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settings.findViewById(R.id.settings_feedback).performClick();
        // getNextStartedActivity takes intents off the shadow's queue in order, so each click
        // below is checked against its own intent.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        settings.findViewById(R.id.settings_privacy).performClick();
        assertEquals(app.getString(R.string.dataprivacy_url), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.settings_terms).performClick();
        assertEquals(app.getString(R.string.terms_url), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    /**
     * Registers an activity given as "package/class" so that implicit intents for the action
     * resolve to it. CATEGORY_DEFAULT is added because activity resolution for startActivity only
     * matches filters with that category.
     */
    private void addActivity(String component, String action) {
        ComponentName name = ComponentName.unflattenFromString(component);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(name, filter);
    }

    private AlertDialog show(SettingsActivity activity, String maker) {
        new NotificationTipDialog(activity).showTipsForManufacturer(maker);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted to the main looper before the caller reads the started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message(AlertDialog dialog) {
        // Reads the text of the dialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tipDialogBranches() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String appName = app.getString(R.string.app_name);

        // Nothing resolves: e-mail support with the maker's text.
        AlertDialog dialog = show(activity, "samsung");
        // With no vendor screen registered, the Samsung text, with the app name filled in twice,
        // opens the message, and the positive button sends an e-mail.
        assertTrue(message(dialog).startsWith(app.getString(R.string.settings_notifications_fix_samsung1, appName, appName)));
        press(dialog);
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());

        // Vendor buttons: only the resolvable action gets one; it opens the tip with its image.
        addActivity("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity", Intent.ACTION_MAIN);
        // With only the autostart screen registered, the dialog shows one vendor button, labelled
        // for auto start, and the second stays hidden.
        dialog = show(activity, "xiaomi");
        TextView first = dialog.findViewById(R.id.dialog_hint_button1);
        assertTrue(first.isShown());
        assertEquals(app.getString(R.string.fix_action_auto_start), first.getText().toString());
        assertFalse(dialog.findViewById(R.id.dialog_hint_button2).isShown());
        // Clicking the button opens a second dialog holding the tip image, whose positive button
        // starts that exact component.
        first.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.dialog_imageview));
        press(dialog);
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A single resolvable action: its tip with the image at once.
        addActivity("com.oneplus.security/com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity", Intent.ACTION_MAIN);
        // The Xiaomi screen stays registered but does not serve OnePlus, which needs its own; with
        // just one resolvable action the dialog skips the buttons and shows the tip image and its
        // description directly.
        dialog = show(activity, "oneplus");
        assertNotNull(dialog.findViewById(R.id.dialog_imageview));
        assertEquals(app.getString(R.string.fix_action_auto_start_desc, appName), message(dialog));

        // Other makers: the battery optimisation settings when they resolve, else e-mail support.
        dialog = show(activity, "unknown");
        // No battery settings screen is registered yet, so the message begins with a line break,
        // the e-mail support case.
        assertTrue(message(dialog).startsWith("\n"));
        // Once the battery optimisation action resolves, the positive button is relabelled and
        // opens those settings.
        addActivity("com.android.settings/com.android.settings.BatterySettings", Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        dialog = show(activity, "unknown");
        assertEquals(app.getString(R.string.settings_notifications_not_working_default_battery_optimization),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(dialog);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
