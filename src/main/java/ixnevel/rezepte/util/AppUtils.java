/*
 * Static helpers shared across the app: launching share, feedback, URL and Play Store intents,
 * reading and writing default shared preferences (ads flag, country, last-open time, notification
 * switch), version and asset lookups, ad-request and consent checks, and time formatting. Most
 * launchers catch exceptions from startActivity so a missing handler leaves the user where they
 * were, or shows a toast for the Play Store. The notification helpers look up the channel that
 * NotificationService creates under its channel id, so on Android O and newer they rely on that
 * channel already existing.
 */
package ixnevel.rezepte.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ads.consent.core.ConsentManager;
import ads.consent.core.ConsentType;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import grill.rezepte.bbq.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import ixnevel.rezepte.SettingsActivity;
import ixnevel.rezepte.notifications.NotificationService;

public class AppUtils {

    private static String adsEnabledKey = "pref_ads_enabled";
    private static String lastOpenedKey = "last_app_opened_ts";

    public static boolean isSwitzerland() {
        // Compares the default locale's country code in lower case, so "CH" and "ch" both match; a
        // locale with no country gives false.
        return Locale.getDefault().getCountry().toLowerCase().equals("ch");
    }

    public static int dpToPixels(Activity act, int dp) {

        // Converts with the display density, then truncates toward zero, e.g. 10 dp at density
        // 2.75 gives 27.5 and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                act.getResources().getDisplayMetrics());
    }

    static public void shareText(Context ctx, String chooserTitle,
                                 String subject, String msg) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, msg);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The chooser wraps the intent so the user picks the target app each time; no exception is
        // caught here.
        ctx.startActivity(Intent.createChooser(i, chooserTitle));
    }

    /**
     * Shows the dialog, removing an earlier one with the same tag first.
     */
    public static void showDialogFragment(AppCompatActivity activity, DialogFragment dialog) {
        // Using the class name as tag means at most one dialog per class: an earlier one found
        // under the tag is removed in the same transaction before the new one is shown.
        String tag = dialog.getClass().getName();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment previous = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (previous != null) {
            transaction.remove(previous);
        }
        // Putting the transaction on the back stack lets Back dismiss the dialog and undo the
        // removal in one step.
        transaction.addToBackStack(null);
        dialog.show(transaction, tag);
    }

    static public void tellAFriend(Context ctx) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        String title = ctx.getString(R.string.app_name);
        i.putExtra(Intent.EXTRA_SUBJECT,
                ctx.getString(R.string.tellafriend_subject, title));
        i.putExtra(Intent.EXTRA_TEXT,
                ctx.getString(R.string.tellafriend_message, "https://play.google.com/store/apps/details?id=" + ctx.getApplicationContext().getPackageName()));
        try {
            ctx.startActivity(i);
        } catch (Exception ex) {
        }
    }

    public static void sendFeedback(Context ctx) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{ctx.getString(R.string.feedback_email)});

        i.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.feedback_subject));
        String pkg = getAppPackageName(ctx);

        // The body holds a question, then a block of device and app details between dashed lines,
        // e.g. SDK, manufacturer, model, language and both version values, so support can see the
        // device setup without asking.
        String msg = ctx.getString(R.string.feedback_question) + "\n\n\n----------------------------\n";
        msg += "APP: " + pkg + "\n";
        msg += "SDK: " + Build.VERSION.SDK_INT + "\n";
        msg += "RELEASE: " + Build.VERSION.RELEASE + "\n";
        msg += "MANUFACTURER: " + Build.MANUFACTURER + "\n";
        msg += "MODEL: " + Build.MODEL + "\n";
        msg += "LOCALE: " + Locale.getDefault().getLanguage() + "\n";
        // Both version lookups fall back quietly, to 0 and to an empty string, when the package
        // info cannot be read.
        msg += "APP VERSION: " + AppUtils.getVersionCode(ctx) + "\n";
        msg += "APP VERSION Name: " + AppUtils.getVersionName(ctx) + "\n";

        msg += "----------------------------\n\n";
        i.putExtra(Intent.EXTRA_TEXT, msg);

        try {
            ctx.startActivity(i);
        } catch (Exception ex) {
        }
    }

    public static String getCategoriesUrl(Context ctx, Region region) {
        if (region == Region.EN_GB)
            return ctx.getString(R.string.url_categories_en);
        else if (region == Region.DE)
            return ctx.getString(R.string.url_categories);
        // Any region other than the two listed, including null, gives null.
        return null;
    }

    public static void setAdsEnabled(Context ctx, boolean enabled) {
        PreferenceManager
                .getDefaultSharedPreferences(ctx).edit()
                .putBoolean(adsEnabledKey, enabled).commit();
    }

    public static void enablePreference(Context ctx, String key) {
        try {
            PreferenceManager
                    .getDefaultSharedPreferences(ctx).edit()
                    .putBoolean(key, true).commit();
        } catch (Exception ex) {
        }
    }

    public static boolean areAdsEnabled(Context ctx) {
        return PreferenceManager
                .getDefaultSharedPreferences(ctx).getBoolean(adsEnabledKey, true);
    }

    /**
     * Returns the stored country; when none is stored it derives one from the default locale and
     * saves it, so later calls keep that value even if the locale changes.
     */
    public static String getCountry(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        String country = prefs.getString("country", null);
        if (TextUtils.isEmpty(country)) {
            Locale locale = Locale.getDefault();

            // Only AT and CH are kept from the locale; every other country, e.g. a locale with
            // country FR, becomes DE.
            if (locale.getCountry().equals(countryAt)) {
                country = countryAt;
            } else if (locale.getCountry().equals(countryCh)) {
                country = countryCh;
            } else {
                country = countryDe;
            }
            prefs.edit().putString("country", country).commit();
        }
        return country;
    }

    public static Region getRegion(Context ctx) {
        // Returns DE for any context, so every caller that branches on the region takes the DE
        // branch.
        return Region.DE;
    }

    public static String getDataPrivacyUrl(Context ctx) {
        if (getRegion(ctx) == Region.EN_GB)
            return ctx.getString(R.string.dataprivacy_url_en);
        else
            return ctx.getString(R.string.dataprivacy_url);
    }

    public static void setCountry(Context context, String country) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefs.edit().putString("country", country).commit();
    }

    /**
     * Opens this application's details page in Google Play Store
     */
    public static void rateApp(Context ctx) {
        openPlayStore(ctx, ctx.getApplicationContext().getPackageName());
    }

    private static void openPlayStore(Context ctx, String packageName) {
        try {
            // The market scheme is handled by the Play Store app; when no activity handles it a
            // short toast is shown instead.
            ctx.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, R.string.message_cannot_open_play, Toast.LENGTH_SHORT).show();
        }
    }

    public static String getAppPackageName(Context ctx) {
        return ctx.getApplicationContext().getPackageName();
    }

    public static void openStoreListing(String appID, Context context, String sourceTag) {
        // Referrer parameters carry the source tag twice, e.g. tag "x" gives
        // utm_source=x&utm_medium=device&utm_campaign=x.
        String campaignName = "utm_source=" + sourceTag + "&utm_medium=device&utm_campaign=" + sourceTag;
        // A null context or app id does nothing at all, not even the toast.
        if (context != null && appID != null) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("market://details?id=");
                sb.append(appID);

                if (campaignName != null) {
                    if (!campaignName.equals("")) {
                        try {
                            // The whole campaign string is URL-encoded so its own ampersands and
                            // equals signs stay inside the single referrer value, e.g.
                            // utm_source%3Dx%26utm_medium%3Ddevice%26utm_campaign%3Dx.
                            sb.append("&referrer=" + URLEncoder.encode(campaignName, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(intent);
                // The custom transition is applied only when started from an activity, because
                // only an activity can override it.
                if (context instanceof AppCompatActivity) {
                    ((AppCompatActivity) context).overridePendingTransition(R.anim.modal_child_in, R.anim.modal_parent_out);
                }
            } catch (Exception anfe) {
                Toast.makeText(context, R.string.message_cannot_open_play,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static int getVersionCode(Context ctx) {
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            // Returns 0 if the package info cannot be read.
            return packageInfo.versionCode;
        } catch (Exception ex) {
        }

        return 0;
    }

    public static String getVersionName(Context ctx) {
        try {
            String pkgName = ctx.getPackageName();
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(pkgName, 0);
            return packageInfo.versionName;
        } catch (Exception ex) {
        }

        return "";
    }

    /**
     * Reads an asset as UTF-8 text, ending each line with a newline, so a file without a final
     * newline gets one and CRLF endings become plain newlines. Any failure prints the stack trace
     * and returns null.
     */
    public static String readAssetText(Context ctx, String fileName) {
        BufferedReader reader = null;
        try {
            AssetManager manager = ctx.getAssets();
            InputStream open = manager.open(fileName);
            reader = new BufferedReader(new InputStreamReader(open, "UTF-8"));
            String line = null;
            StringBuilder buffer = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }
            reader.close();
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public enum Region {
        DE, EN_GB
    }

    /**
     * The npa value 1 in the AdMob adapter's extras asks AdMob for non-personalized ads.
     */
    private static Bundle createNonPersonalizedBundle() {
        Bundle npaBundle = new Bundle();
        npaBundle.putString("npa", "1");
        return npaBundle;
    }

    public static String countryDe = "DE";
    public static String countryAt = "AT";
    public static String countryCh = "CH";

    public static AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Only when the stored consent is limited to non-personalized ads are the extras added;
        // otherwise a plain request is built.
        if (isNonPersonalizedOnly())
            builder.addNetworkExtrasBundle(AdMobAdapter.class, createNonPersonalizedBundle());

        return builder.build();
    }

    public static void saveLastOpenedTime(Context context) {
        try {
            PreferenceManager
                    .getDefaultSharedPreferences(context).edit()
                    .putLong(lastOpenedKey, currentTimeMillis()).commit();
        } catch (Exception ex) {

        }
    }

    public static void openDataPrivacy(Context ctx) {
        openUrl(ctx, getDataPrivacyUrl(ctx));
    }

    public static void openSettings(Context ctx) {
        try {
            ctx.startActivity(new Intent(ctx, SettingsActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openTerms(Context ctx) {
        if (getRegion(ctx) == Region.EN_GB)
            openUrl(ctx, ctx.getString(R.string.terms_url_en));
        else
            openUrl(ctx, ctx.getString(R.string.terms_url));
    }

    public static void openUrl(Context ctx, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            ctx.startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean shouldLimitAds() {
        // Ads are limited when consent is still required or only non-personalized consent was
        // given.
        return isConsentRequired() || isNonPersonalizedOnly();
    }

    public static boolean isConsentRequired() {
        ConsentManager consentManager = ConsentManager.getInstance();
        return consentManager.getConsentState().getConsent().isConsentRequired();
    }

    public static boolean isNonPersonalizedOnly() {
        ConsentManager consentManager = ConsentManager.getInstance();
        return consentManager.getConsentState().getConsent() == ConsentType.NON_PERSONAL_CONSENT_ONLY;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        // A null context reports no network instead of failing.
        if (ctx == null)
            return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network that is not yet connected, e.g. still connecting, counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * In 24-hour mode both fields are zero-padded, e.g. 9 and 5 give "09:05". Otherwise hours past
     * 12 drop 12, e.g. 13:05 gives "1:05 PM", noon gives "12:00 PM" and midnight gives "12:00 AM".
     */
    public static String formatTime(Context context, int hour, int minute) {
        String toRet = "";
        if (DateFormat.is24HourFormat(context)) {
            toRet = String.format("%02d:%02d", hour, minute);
        } else {
            if (hour > 12) {
                toRet = String.format("%d:%02d PM", hour - 12, minute);
            } else if (hour == 12) {
                toRet = String.format("12:%02d PM", minute);
            } else if (hour == 0) {
                toRet = String.format("12:%02d AM", minute);
            } else {
                toRet = String.format("%d:%02d AM", hour, minute);
            }
        }
        return toRet;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * True when the preference is off or missing, and also when reading it throws.
     */
    public static boolean isPreferenceDisabled(Context context, String key) {
        boolean defaultVal = false;
        try {
            return !PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getBoolean(key, defaultVal);
        } catch (Exception ex) {
        }
        return true;
    }

    public static boolean isVibrationEnabled(Context context) {
        // Before Android O there is no channel to ask and this returns false; from O on it reports
        // the vibration setting the user left on the channel.
        if (supportsNotificationChannels()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The lookup result is used without a null check, so the channel must have been
            // created first.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NotificationService.NOTIFICATION_CHANNEL_ID_01);
            return notificationChannel.shouldVibrate();
        } else {
            return false;
        }
    }

    public static boolean supportsNotificationChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * On Android O and newer the channel importance decides and is stored in the preferences.
     */
    public static boolean syncNotificationsSetting(Context context) {
        // Reads the user's choice for the app's notification channel on Android O and newer and
        // returns it; on older versions it returns the stored switch, defaulting to on.
        boolean enabled = true;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (supportsNotificationChannels()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NotificationService.NOTIFICATION_CHANNEL_ID_01);
            // A channel set to IMPORTANCE_NONE has been blocked by the user, so notifications
            // count as off; any other importance counts as on.
            enabled = notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            // Writes the channel's state back under the settings key so the stored switch and
            // updateSchedule follow the system setting.
            defaultSharedPreferences.edit().putBoolean(context.getString(R.string.settings_notifications_key), enabled).commit();

            return enabled;
        } else {
            return defaultSharedPreferences.getBoolean(context.getString(R.string.settings_notifications_key), true);
        }
    }
}
