/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package app.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "Rezepte";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
