/*
 * Stores ad settings in the default SharedPreferences and answers whether each ad placement may
 * appear. saveConfig writes the settings in one commit, markInterstitialShown records when an
 * interstitial was shown, and the query methods read both back. Each interstitial placement check
 * combines its own stored flag with the common gate in shouldShowInterstitial. Before anything has
 * been saved, the getters fall back to defaults: flags off, a minimum of 2 opens and a 24-hour
 * interval.
 */
package ixnevel.rezepte.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.log.Logger;

import ixnevel.rezepte.dialogs.RatingHelper;
import ixnevel.rezepte.util.AppUtils;

public class AdsConfig {

    /**
     * Preference key names. saveConfig writes their values, except lastTimeInterstitialShown,
     * which markInterstitialShown writes.
     */
    private static String forceMinVersionCode = "force_min_version_code";

    private static String interstitialsHomeEnabled = "interstitials_home_enabled";
    private static String interstitialsListEnabled = "interstitials_list_enabled";
    private static String interstitialsListBackEnabled = "interstitials_list_back_enabled";
    private static String interstitialsMinOpenedTime = "interstitials_min_opened_time";
    private static String interstitialsMaxEveryXHours = "interstitials_max_every_x_hours";
    private static String lastTimeInterstitialShown = "LastTimeInterstitialShown";
    private static String interstitialsAfterRate = "interstitials_after_rate";
    private static String promoCardsEnabled = "promo_cards_enabled";
    private static String bannerHomeAdsEnabled = "banner_home_ads_enabled";
    private static String bannerListAdsEnabled = "banner_list_ads_enabled";

    /**
     * Set to true by every successful saveConfig.
     */
    private static String adsConfigReceived = "ads_config_received";

    /**
     * Get force min version code from shared prefs
     * @param context context
     * @return force min version code
     */
    public static int getForceMinVersionCode(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stays 0 until saveConfig has stored a value.
        return sharedPreferences.getInt(forceMinVersionCode, 0);
    }

    /**
     * Check if banner home ads are enabled
     * @param context context
     * @return banner home ads enabled
     */
    public static boolean isBannerHomeAdsEnabled(Context context) {
        // The global ad switch overrides the stored banner flag.
        if (!AppUtils.areAdsEnabled(context)) {
            return false;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(bannerHomeAdsEnabled, false);
    }

    /**
     * Check if home screen interstitial is enabled
     * @param context context
     * @return interstitial home enabled
     */
    public static boolean shouldShowInterstitialHome(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The && skips the shared gate, and its log line, when the home flag is off.
        return sharedPreferences.getBoolean(interstitialsHomeEnabled, false) && shouldShowInterstitial(context);
    }

    /**
     * Check if interstitial should be shown based on settings - interstitial after rate, min opened time, max frequency
     * @param context context
     * @return should show interstitial
     */
    public static boolean shouldShowInterstitial(Context context) {
        // The gates run in order and the first one that fails returns false: ads enabled,
        // AppUtils.shouldLimitAds true, rating shown if the after-rate flag is set, open count,
        // then elapsed time.
        if (!AppUtils.areAdsEnabled(context)) {
            return false;
        }

        if (!AppUtils.shouldLimitAds()) {
            return false;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With the after-rate flag set, interstitials wait until RatingHelper reports that the
        // rating prompt was shown.
        if (sharedPreferences.getBoolean(interstitialsAfterRate, false) && !RatingHelper.wasRatingShown(context)) {
            return false;
        }

        int minOpenedTime = sharedPreferences.getInt(interstitialsMinOpenedTime, 2); //default 2
        int maxEveryXHours = sharedPreferences.getInt(interstitialsMaxEveryXHours, 24); //default 24
        try {
            int openedTimes = RatingHelper.getOpenCount(context);
            // An open count of exactly 8 is rejected even when it meets the minimum. With the
            // default minimum of 2, counts 2 to 7 and 9 upward go on to the time check.
            if (openedTimes != 8 && openedTimes >= minOpenedTime) {
                // Reads 0 when no interstitial was ever recorded, which makes diff the full
                // current epoch time, so the interval check passes.
                long lastTimeShown = sharedPreferences.getLong(lastTimeInterstitialShown, 0);
                long now = System.currentTimeMillis();
                long diff = now - lastTimeShown;
                // The long literal keeps the multiplication in long, so large hour values such as
                // 1000 (3.6 billion ms) do not overflow int. The default of 24 hours gives
                // 86,400,000 ms.
                long everyXTimeDuration = maxEveryXHours * 3600000L;
                // The comparison is strictly greater. With 24 hours, an ad shown 10 hours ago
                // gives a diff of 36,000,000, which is not above 86,400,000, so the result is
                // false and the log shows in=50400000.
                boolean intervalPassed = diff > everyXTimeDuration;
                Logger.log("interstitial show e=" + intervalPassed + " in=" + (everyXTimeDuration - diff));
                return intervalPassed;
            }
        } catch (Exception e) {
            //skip
        }
        // Reached when the open count fails its checks or reading it throws.
        return false;
    }

    /**
     * Check if interstitial should be shown when list is closed
     * @param context context
     * @return should show interstitial on list back
     */
    public static boolean shouldShowInterstitialListBack(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(interstitialsListBackEnabled, false) && shouldShowInterstitial(context);
    }

    /**
     * Same shape as the home and list-back checks, using the list flag.
     */
    public static boolean shouldShowInterstitialList(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(interstitialsListEnabled, false) && shouldShowInterstitial(context);
    }

    public static boolean isPromoCardsEnabled(Context context) {
        if (!AppUtils.areAdsEnabled(context)) {
            return false;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(promoCardsEnabled, false);
    }

    /**
     * Writes every stored setting through one editor and a synchronous commit. An exception skips
     * the whole write, leaving earlier values or the defaults in place.
     */
    public static void saveConfig(Context context,
                                  boolean adsEnabled, //unused
                                  boolean interstitialHomeEnabled,
                                  boolean interstitialListEnabled,
                                  boolean interstitialListBackEnabled,
                                  int interstitialMinOpenedTime,
                                  int interstitialMaxEveryXHours,
                                  String fullMinVersion, //unused
                                  boolean autoUpdateEnabled, //unused
                                  boolean promoCardsEnabled,
                                  boolean bannerHomeAdsEnabled,
                                  boolean bannerListAdsEnabled,
                                  boolean interstitialsAfterRate,
                                  boolean areRatingsShownForAdsConsent,
                                  int forceMinVersionCode) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt(interstitialsMinOpenedTime, interstitialMinOpenedTime);
            editor.putInt(AdsConfig.interstitialsMaxEveryXHours, interstitialMaxEveryXHours);

            editor.putBoolean(interstitialsHomeEnabled, interstitialHomeEnabled);
            editor.putBoolean(AdsConfig.interstitialsListEnabled, interstitialListEnabled);
            editor.putBoolean(AdsConfig.interstitialsListBackEnabled, interstitialListBackEnabled);

            editor.putBoolean(AdsConfig.promoCardsEnabled, promoCardsEnabled);
            editor.putBoolean(AdsConfig.bannerHomeAdsEnabled, bannerHomeAdsEnabled);
            editor.putBoolean(AdsConfig.bannerListAdsEnabled, bannerListAdsEnabled);
            editor.putBoolean(AdsConfig.interstitialsAfterRate, interstitialsAfterRate);

            editor.putBoolean(adsConfigReceived, true);
            editor.putInt(AdsConfig.forceMinVersionCode, forceMinVersionCode);
            editor.commit();
        } catch (Exception e) {
            //skip
        }
    }

    public static void markInterstitialShown(Context context) {
        try {
            // commit writes synchronously, so a check made right after showing already sees the
            // new time. Failures are swallowed.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(lastTimeInterstitialShown, System.currentTimeMillis()).commit();
        } catch (Exception e) {
            //skip
        }
    }
}
