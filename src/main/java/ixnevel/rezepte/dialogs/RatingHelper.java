package ixnevel.rezepte.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import grill.rezepte.bbq.R;
import ixnevel.rezepte.util.AppUtils;

/**
 * Counts app launches and asks once for a rating. The count and the "shown" flag live in the
 * default preferences; launches and opens are the same counter.
 */
public class RatingHelper {

    private static final String launchCountKey = "rating.launch.count";
    private static final String ratingShownKey = "rating.shown";

    /**
     * The prompt is due from this launch on.
     */
    private static final int launchesUntilPrompt = 3;

    public static int getLaunchCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(launchCountKey, 0);
    }

    public static int getOpenCount(Context context) {
        return getLaunchCount(context);
    }

    public static boolean wasRatingShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ratingShownKey, false);
    }

    /**
     * The home screen calls this once per launch.
     */
    public static void countLaunch(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(launchCountKey, sp.getInt(launchCountKey, 0) + 1).commit();
    }

    /**
     * Shows the prompt once, from the third launch on; "yes" opens the store page. Returns
     * whether it was shown now.
     */
    public static boolean showRatingIfNeeded(final AppCompatActivity activity) {
        if (wasRatingShown(activity) || getLaunchCount(activity) < launchesUntilPrompt) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_title)
                .setMessage(R.string.rating_message)
                .setPositiveButton(R.string.rating_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.rateApp(activity);
                    }
                })
                .setNegativeButton(R.string.rating_later, null)
                .show();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(ratingShownKey, true).commit();
        return true;
    }
}
