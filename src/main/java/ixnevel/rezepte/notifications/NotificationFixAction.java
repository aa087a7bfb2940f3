/*
 * Enumerates vendor-specific system settings screens, each with a title string, a description
 * string, a shared tip image and one or more candidate components. getIntents turns each
 * "package/class" string into an explicit Intent, keeping declaration order, so a caller can try
 * the candidates in turn. An optional maximum SDK version can restrict an entry to older platform
 * releases.
 */
package ixnevel.rezepte.notifications;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import grill.rezepte.bbq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vendor settings screen that can make notifications arrive, with its texts and the component
 * names (package/activity) it may live under.
 */
public enum NotificationFixAction {
    /**
     * Entries with several strings list alternative components. getIntents returns one Intent per
     * string, in the order written.
     */
    SAMSUNG_POWER_SAVING(null, R.string.fix_action_power_saving, R.string.fix_action_power_saving_desc,
            "com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity",
            "com.samsung.android.sm/com.samsung.android.sm.ui.battery.BatteryActivity"),
    SAMSUNG_SMART_MANAGER(null, R.string.fix_action_smart_manager, R.string.fix_action_smart_manager_desc,
            "com.samsung.android.sm/com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity",
            "com.samsung.android.lool/com.samsung.android.sm.ui.dashboard.SmartManagerDashBoardActivity"),
    /**
     * Shares the auto-start title and description resources with other entries; only the
     * components and the SDK limit differ.
     */
    XIAOMI_AUTO_START(null, R.string.fix_action_auto_start, R.string.fix_action_auto_start_desc,
            "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"),
    XIAOMI_BATTERY_USAGE_MONITORING(null, R.string.fix_action_battery_usage, R.string.fix_action_battery_usage_desc,
            "com.miui.powerkeeper/com.miui.powerkeeper.ui.HiddenAppsConfigActivity"),
    /**
     * The only entry with a non-null limit, Build.VERSION_CODES.M. Every other entry passes null.
     */
    HUAWEI_PHONE_MANAGER(Build.VERSION_CODES.M, R.string.fix_action_protected_apps, R.string.fix_action_protected_apps_desc,
            "com.huawei.systemmanager/com.huawei.systemmanager.optimize.process.ProtectActivity"),
    HUAWEI_APP_LAUNCH(null, R.string.fix_action_app_launch, R.string.fix_action_app_launch_desc,
            "com.huawei.systemmanager/com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
            "com.huawei.systemmanager/com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"),
    ASUS_AUTO_START(null, R.string.fix_action_auto_start, R.string.fix_action_auto_start_desc,
            "com.asus.mobilemanager/com.asus.mobilemanager.autostart.AutoStartActivity",
            "com.asus.mobilemanager/com.asus.mobilemanager.entry.FunctionActivity"),
    OPPO_AUTO_START(null, R.string.fix_action_auto_start, R.string.fix_action_auto_start_desc,
            "com.coloros.safecenter/com.coloros.safecenter.permission.startup.StartupAppListActivity",
            "com.oppo.safe/com.oppo.safe.permission.startup.StartupAppListActivity"),
    ONE_PLUS_AUTO_START(null, R.string.fix_action_auto_start, R.string.fix_action_auto_start_desc,
            "com.oneplus.security/com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"),
    HTC_AUTO_START(null, R.string.fix_action_auto_start, R.string.fix_action_auto_start_desc,
            "com.htc.pitroad/com.htc.pitroad.landingpage.activity.LandingPageActivity"),
    VIVO_AUTO_START(null, R.string.fix_action_auto_start, R.string.fix_action_auto_start_desc,
            "com.vivo.permissionmanager/com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
            "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
    MEIZU_POWER_SAVING(null, R.string.fix_action_power_saving, R.string.fix_action_power_saving_desc,
            "com.meizu.safe/com.meizu.safe.powerui.PowerAppPermissionActivity"),
    ZTE_AUTO_START(null, R.string.fix_action_auto_start, R.string.fix_action_auto_start_desc,
            "com.zte.heartyservice/com.zte.heartyservice.autorun.AppAutoRunManager"),
    ZTE_POWER_SAVING(null, R.string.fix_action_power_saving, R.string.fix_action_power_saving_desc,
            "com.zte.heartyservice/com.zte.heartyservice.setting.ClearAppSettingsActivity");

    /**
     * Boxed so that null can stand for no limit.
     */
    private final Integer maxSdkVersion;
    private final int titleRes;
    private final int descriptionRes;
    /**
     * Each string uses the form read by ComponentName.unflattenFromString: "a/a.B" gives package a
     * and class a.B.
     */
    private final String[] components;

    /**
     * Varargs lets one-component and two-component entries share this constructor.
     */
    NotificationFixAction(Integer maxSdkVersion, int titleRes, int descriptionRes, String... components) {
        this.maxSdkVersion = maxSdkVersion;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.components = components;
    }

    // Null means no upper limit.
    public Integer getMaxSdkVersion() {
        return maxSdkVersion;
    }

    public List<Intent> getIntents() {
        List<Intent> intents = new ArrayList<>();
        // unflattenFromString returns null for a string without '/', which would yield an Intent
        // with no component. Every string in this enum contains one.
        for (String component : components) {
            // New Intent objects are built on each call, so callers receive their own instances.
            intents.add(new Intent().setComponent(ComponentName.unflattenFromString(component)));
        }
        return intents;
    }

    public int getTitleRes() {
        return titleRes;
    }

    // Formatted with the app name.
    public int getDescriptionRes() {
        return descriptionRes;
    }

    /**
     * The same drawable for every entry, unlike the per-entry texts.
     */
    public int getImageRes() {
        return R.drawable.tip_settings;
    }
}
