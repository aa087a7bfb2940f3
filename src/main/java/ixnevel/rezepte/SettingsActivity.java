/*
 * Binds two switches to the default shared preferences and four rows to help, feedback, privacy
 * and terms actions. The notification switch starts from AppUtils.syncNotificationsSetting, and
 * each change is stored and then followed by a schedule update. The vibration switch only stores
 * its value. The toolbar's up arrow closes the screen.
 */
package ixnevel.rezepte;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import grill.rezepte.bbq.R;

import java.util.Locale;

import ixnevel.rezepte.notifications.NotificationService;
import ixnevel.rezepte.notifications.NotificationTipDialog;
import ixnevel.rezepte.util.AppUtils;

/**
 * Notifications on/off, vibration, help when notifications do not arrive, feedback, privacy and terms.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just been called
        // with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.settings_screen_title);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // syncNotificationsSetting reads the channel on O and newer, so it must exist first.
        NotificationService.createNotificationChannel(
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), this);
        Switch notifications = findViewById(R.id.settings_notifications_switch);
        // The switch starts from the value that syncNotificationsSetting returns, not directly
        // from the stored preference.
        notifications.setChecked(AppUtils.syncNotificationsSetting(this));
        notifications.setOnCheckedChangeListener((button, checked) -> {
            // commit writes synchronously, so the preference is stored before updateSchedule runs
            // on the next line.
            prefs.edit().putBoolean(getString(R.string.settings_notifications_key), checked).commit();
            NotificationService.updateSchedule(this);
        });

        Switch vibration = findViewById(R.id.settings_vibration_switch);
        vibration.setChecked(NotificationService.isVibrationEnabled(this));
        vibration.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean(getString(R.string.settings_notifications_vibration_key), checked).commit());

        findViewById(R.id.settings_not_working).setOnClickListener(v ->
                new NotificationTipDialog(this).showTipsForManufacturer(Build.MANUFACTURER.toLowerCase(Locale.ROOT)));
        findViewById(R.id.settings_feedback).setOnClickListener(v -> AppUtils.sendFeedback(this));
        findViewById(R.id.settings_privacy).setOnClickListener(v -> AppUtils.openDataPrivacy(this));
        findViewById(R.id.settings_terms).setOnClickListener(v -> AppUtils.openTerms(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Closing the activity returns to the previous screen; returning true marks the up
            // arrow as handled.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
