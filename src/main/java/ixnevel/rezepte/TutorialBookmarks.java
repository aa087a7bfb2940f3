/*
 * Full-screen tutorial whose "seen" state is a boolean in the default shared preferences. Closing
 * it with the button or with back stores the flag and finishes with the zoom exit animation.
 * launch always starts the screen and returns true; callers check isSeen themselves to avoid
 * repeating it.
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

public class TutorialBookmarks extends AppCompatActivity implements View.OnClickListener {

    public static boolean isSeen(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("tutorial.bookmarks", false);
    }

    private void markSeen() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("tutorial.bookmarks", true);
        // commit writes synchronously, so the flag is stored before the screen closes.
        editor.commit();
        finish();
    }

    public static boolean launch(AppCompatActivity activity) {
        Intent intent = new Intent(activity, TutorialBookmarks.class);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Every way of closing, whether the button, back or a direct finish, uses the same zoom exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    @Override
    public void onBackPressed() {
        // Leaving with back also counts as having seen the tutorial.
        super.onBackPressed();
        markSeen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_bookmarks);

        View button = findViewById(R.id.buttonClose);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        markSeen();
    }
}
