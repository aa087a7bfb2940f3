/*
 * Full-screen tutorial shown once the app has been launched at least five times, unless it was
 * already dismissed, or whenever forced. showIfNeeded starts it and returns whether it did; for
 * example a launch count of 4 returns false, and 5 starts it. The seen flag is set only when the
 * user closes the screen, so until then every qualifying call shows it again.
 */
package ixnevel.rezepte;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import grill.rezepte.bbq.R;

import ixnevel.rezepte.dialogs.RatingHelper;

public class TutorialFastAccessList extends AppCompatActivity implements View.OnClickListener {

    public static boolean isSeen(AppCompatActivity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        return sp.getBoolean("tutorial.fast.access.list", false);
    }

    private void markSeen() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("tutorial.fast.access.list", true);
        // commit stores the flag synchronously before the screen closes.
        editor.commit();
        finish();
    }

    public static boolean showIfNeeded(AppCompatActivity activity, boolean force) {
        if (force || (!isSeen(activity) && RatingHelper.getLaunchCount(activity) >= 5)) {
            Intent intent = new Intent(activity, TutorialFastAccessList.class);
            activity.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the zoom exit animation on every way of closing.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    @Override
    public void onBackPressed() {
        // Leaving with back also marks the tutorial as seen.
        super.onBackPressed();
        markSeen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_fast_access_list);

        View button = findViewById(R.id.buttonClose);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        markSeen();
    }
}
