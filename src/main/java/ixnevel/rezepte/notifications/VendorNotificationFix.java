/*
 * Maps each device vendor, identified by a lowercase key, to the settings actions that may help
 * its notifications arrive and to a string resource describing the fix. The entries are fixed when
 * the enum loads and are read only through the three getters. The enum itself offers no lookup by
 * key.
 */
package ixnevel.rezepte.notifications;

import grill.rezepte.bbq.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Notification fixes per device vendor, each with its settings actions (if any)
 * and the text resource describing the fix.
 */
public enum VendorNotificationFix {
    /**
     * Arrays.asList gives a fixed-size list and singletonList an immutable one, so no vendor's
     * action list can grow after construction.
     */
    SAMSUNG("samsung", Arrays.asList(NotificationFixAction.SAMSUNG_POWER_SAVING, NotificationFixAction.SAMSUNG_SMART_MANAGER), R.string.settings_notifications_fix_samsung1),
    XIAOMI("xiaomi", Arrays.asList(NotificationFixAction.XIAOMI_AUTO_START, NotificationFixAction.XIAOMI_BATTERY_USAGE_MONITORING), R.string.settings_notifications_fix_xiaomi),
    HUAWEI("huawei", Arrays.asList(NotificationFixAction.HUAWEI_PHONE_MANAGER, NotificationFixAction.HUAWEI_APP_LAUNCH), R.string.settings_notifications_fix_huawei),
    ASUS("asus", Collections.singletonList(NotificationFixAction.ASUS_AUTO_START), R.string.settings_notifications_fix_asus),
    /**
     * OPPO and VIVO share one description resource, so editing that string changes the text for
     * both vendors.
     */
    OPPO("oppo", Collections.singletonList(NotificationFixAction.OPPO_AUTO_START), R.string.settings_notification_fix_oppo_vivo),
    ONEPLUS("oneplus", Collections.singletonList(NotificationFixAction.ONE_PLUS_AUTO_START), R.string.settings_notifications_fix_one_plus),
    HTC("htc", Collections.singletonList(NotificationFixAction.HTC_AUTO_START), R.string.settings_notifications_fix_htc),
    VIVO("vivo", Collections.singletonList(NotificationFixAction.VIVO_AUTO_START), R.string.settings_notification_fix_oppo_vivo),
    MEIZU("meizu", Collections.singletonList(NotificationFixAction.MEIZU_POWER_SAVING), R.string.settings_notifications_fix_meizu),
    /**
     * SONY and LENOVO use the two-argument constructor, so their actions are null.
     */
    SONY("sony", R.string.settings_notifications_fix_sony),
    ZTE("zte", Arrays.asList(NotificationFixAction.ZTE_AUTO_START, NotificationFixAction.ZTE_POWER_SAVING), R.string.settings_notifications_fix_zte),
    LENOVO("lenovo", R.string.settings_notifications_fix_lenovo);

    private final String key;
    private final List<NotificationFixAction> actions;
    /**
     * Android string resource id for the fix text, not the text itself.
     */
    private final int titleRes;

    VendorNotificationFix(final String key, final List<NotificationFixAction> actions, final int titleRes) {
        this.key = key;
        this.actions = actions;
        this.titleRes = titleRes;
    }

    // Vendors without settings actions; only the description text is shown
    VendorNotificationFix(final String key, final int titleRes) {
        this.key = key;
        // Null rather than an empty list, so callers of getActions must check for null before
        // iterating.
        this.actions = null;
        this.titleRes = titleRes;
    }

    /**
     * Returns the list stored at construction, which is null for SONY and LENOVO.
     */
    public List<NotificationFixAction> getActions() {
        return actions;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getKey() {
        return key;
    }
}
