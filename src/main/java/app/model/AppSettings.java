package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields absent from the JSON keep their Java defaults: false for the booleans and null for the
 * Integers, so callers should go through the getters.
 */
public class AppSettings {

    @c.a.d.v.a_2
    @c.a.d.v.c_2("int_chartboost_enabled")
    private boolean chartboostEnabled;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("int_home_enabled")
    private boolean interstitialHomeEnabled;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("int_list_enabled")
    private boolean interstitialListEnabled;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("int_list_back_enabled")
    private boolean interstitialListBackEnabled;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("nat_enabled")
    private boolean nativeEnabled;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("promo_cards_enabled")
    private boolean promoCardsEnabled;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("ban_home_enabled")
    private boolean banHomeEnabled;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("ban_list_enabled")
    private boolean banListEnabled;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("int_min_opened_time")
    private Integer minOpenedTime;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("int_max_every_x_hours")
    private Integer maxEveryXHours;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("int_after_rate")
    private boolean interAfterRate;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("and_disable_ads_if_eu")
    private boolean disableAdsIfEu;

    @c.a.d.v.a_2
    @c.a.d.v.c_2("and_force_min_version_code")
    private Integer forceMinVersionCode;

    /**
     * Starts as an empty list rather than null, so it can be iterated when no categories were set.
     */
    @c.a.d.v.a_2
    @c.a.d.v.c_2("categories")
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
     * Null and 0 both mean no forced minimum version, and both return 0.
     */
    public Integer getForceMinVersionCode() {
        Integer forceMinVersion = this.forceMinVersionCode;
        if (forceMinVersion == null || forceMinVersion == 0) {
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
     * Null or 0 becomes 1, so a zero-hour interval is never returned. Negative values pass through
     * unchanged.
     */
    public Integer getMaxEveryXHours() {
        Integer maxEveryXHours = this.maxEveryXHours;
        if (maxEveryXHours == null || maxEveryXHours == 0) {
            return 1;
        }
        return this.maxEveryXHours;
    }

    /**
     * Writes 0 into the field the first time it is read as null, so later reads also see 0.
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
