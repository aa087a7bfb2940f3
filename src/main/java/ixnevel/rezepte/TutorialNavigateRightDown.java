/*
 * Full-screen tutorial meant only for early launches, with its seen flag kept in the default
 * shared preferences. showIfNeeded runs when forced or not yet seen, but once the launch count is
 * above 3 it just stores the flag and returns false, even when forced. For example a count of 3
 * shows the screen, and 4 marks it seen silently. Closing the screen with the button or with back
 * also stores the flag.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import grill.rezepte.bbq.R;

import ixnevel.rezepte.dialogs.RatingHelper;

public class TutorialNavigateRightDown extends AppCompatActivity implements View.OnClickListener {

    public static boolean isSeen(AppCompatActivity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        return sp.getBoolean("tutorial.navigate.right.down", false);
    }

    private void markSeen() {

        setSeen(this);

        finish();

    }

    /**
     * Static so that showIfNeeded can store the flag without starting the screen; commit writes it
     * synchronously.
     */
    private static void setSeen(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("tutorial.navigate.right.down", true);

        editor.commit();
    }

    public static boolean showIfNeeded(AppCompatActivity activity, boolean force) {
        if (force || !isSeen(activity)) {

            if (RatingHelper.getLaunchCount(activity) > 3) {
                setSeen(activity);
                return false;
            }

            Intent intent = new Intent(activity, TutorialNavigateRightDown.class);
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
        setContentView(R.layout.activity_tutorial_navigate_right_down);

        View button = findViewById(R.id.buttonClose);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        markSeen();
    }
}
