/*
 * Holds the remote settings document that Gson fills field by field from the JSON keys named in
 * each annotation. Absent boolean keys leave false, and the numeric getters replace missing values
 * with fixed defaults, so callers get a usable number even from a partial document.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class AppSettings {

    /**
     * Key names come from the SerializedName values, not the Java field names, so renaming a field
     * does not change which JSON key it reads.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("int_chartboost_enabled")
    private boolean chartboostEnabled;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("int_home_enabled")
    private boolean interstitialHomeEnabled;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("int_list_enabled")
    private boolean interstitialListEnabled;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("int_list_back_enabled")
    private boolean interstitialListBackEnabled;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("nat_enabled")
    private boolean nativeEnabled;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("promo_cards_enabled")
    private boolean promoCardsEnabled;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("ban_home_enabled")
    private boolean banHomeEnabled;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("ban_list_enabled")
    private boolean banListEnabled;

    /**
     * Boxed so a missing key stays null; getMinOpenedTime turns that null into 0.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("int_min_opened_time")
    private Integer minOpenedTime;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("int_max_every_x_hours")
    private Integer maxEveryXHours;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("int_after_rate")
    private boolean interAfterRate;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("and_disable_ads_if_eu")
    private boolean disableAdsIfEu;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("and_force_min_version_code")
    private Integer forceMinVersionCode;

    /**
     * Starts as an empty list, so a document without this key still yields a non-null list from
     * getCategories.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("categories")
    private List<CategoryConfig> categories = new ArrayList<>();

    public boolean isBanHomeEnabled() {
        return this.banHomeEnabled;
    }

    public boolean isBanListEnabled() {
        return this.banListEnabled;
    }

    public List<CategoryConfig> getCategories() {
        return this.categories;
    }

    /**
     * Returns 0 when the key is missing; any non-null number, including 0, is returned as is.
     */
    public Integer getForceMinVersionCode() {
        if (this.forceMinVersionCode == null || this.forceMinVersionCode == 0) {
            return 0;
        }
        return this.forceMinVersionCode;
    }

    public boolean isInterAfterRate() {
        return this.interAfterRate;
    }

    public boolean isChartboostEnabledFlag() {
        return this.chartboostEnabled;
    }

    public boolean isInterstitialHomeEnabled() {
        return this.interstitialHomeEnabled;
    }

    public boolean isInterstitialListBackEnabled() {
        return this.interstitialListBackEnabled;
    }

    public boolean isInterstitialListEnabled() {
        return this.interstitialListEnabled;
    }

    /**
     * Treats both a missing value and 0 as 1, so a server value of 0 yields 1 rather than zero; a
     * value of 6 is returned unchanged.
     */
    public Integer getMaxEveryXHours() {
        if (this.maxEveryXHours == null || this.maxEveryXHours == 0) {
            return 1;
        }
        return this.maxEveryXHours;
    }

    /**
     * Writes 0 into the field on the first null read, so later calls and the field itself hold 0
     * instead of null.
     */
    public Integer getMinOpenedTime() {
        if (this.minOpenedTime == null) {
            this.minOpenedTime = 0;
        }
        return this.minOpenedTime;
    }

    public boolean isNativeEnabled() {
        return this.nativeEnabled;
    }

    public boolean isPromoCardsEnabled() {
        return this.promoCardsEnabled;
    }

    public boolean isDisableAdsIfEu() {
        return this.disableAdsIfEu;
    }

    public String getPlaceholder() {
        return "";
    }
}
