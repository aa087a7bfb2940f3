/*
 * Guides the user to the system screens that keep notifications working on a given device make.
 * showTipsForManufacturer picks a VendorNotificationFix by substring match on the manufacturer
 * name and otherwise falls back to a battery-optimization tip. For a vendor, each
 * NotificationFixAction whose SDK limit allows the running version and for which some installed
 * activity can handle one of its intents is offered, either as a single image dialog or as one
 * button per action. Whatever cannot be offered ends in a dialog that offers a support email. All
 * dialogs are built on the Activity passed in, which also launches the chosen settings intent.
 */
package ixnevel.rezepte.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import grill.rezepte.bbq.R;

import java.util.List;

import ixnevel.rezepte.util.AppUtils;

public class NotificationTipDialog {
    /**
     * Button slots in the multi-action layout; action i in a vendor's list always uses slot i, so
     * a vendor list can use at most three actions here.
     */
    private final int[] buttonIds = {R.id.dialog_hint_button1, R.id.dialog_hint_button2, R.id.dialog_hint_button3};
    private final Activity activity;

    public NotificationTipDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The positive button reuses the title as its label and launches the given intent from the
     * activity.
     */
    private void showTipDialog(final Intent intent, View view, final String message, final String title) {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(title)
                .setMessage(message)
                .setView(view)
                .setPositiveButton(title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Returns the first intent in list order that resolves, so the list order sets which settings
     * screen is preferred; null when none resolve or the list is empty.
     */
    private Intent findResolvableIntent(List<Intent> intents) {
        for (Intent intent : intents) {
            if (canResolve(intent)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Counts only activities matching the default category, which is what startActivity with an
     * implicit intent can reach; a null intent never resolves.
     */
    private boolean canResolve(Intent intent) {
        if (intent == null) {
            return false;
        } else {
            return activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        }
    }

    /**
     * The view argument is not read; the tip is shown the same way as in the single-action case.
     */
    private void openTipIntent(NotificationFixAction vendorNotificationTip, Intent intent, View view) {
        showTipWithImage(vendorNotificationTip, intent);
    }

    /**
     * Matched with contains, so the manufacturer string must include a vendor key in the same
     * letter case; checks run in order and the first match wins. Any make with no match gets the
     * battery-optimization tip.
     */
    public void showTipsForManufacturer(String manufacturer) {
        if (manufacturer.contains(VendorNotificationFix.SAMSUNG.getKey())) {
            showBrandTips(VendorNotificationFix.SAMSUNG);
        } else if (manufacturer.contains(VendorNotificationFix.XIAOMI.getKey())) {
            showBrandTips(VendorNotificationFix.XIAOMI);
        } else if (manufacturer.contains(VendorNotificationFix.HUAWEI.getKey()) || manufacturer.contains("huaweı")) {
            showBrandTips(VendorNotificationFix.HUAWEI);
        } else if (manufacturer.contains(VendorNotificationFix.ASUS.getKey())) {
            showBrandTips(VendorNotificationFix.ASUS);
        } else if (manufacturer.contains(VendorNotificationFix.OPPO.getKey())) {
            showBrandTips(VendorNotificationFix.OPPO);
        } else if (manufacturer.contains(VendorNotificationFix.ONEPLUS.getKey())) {
            showBrandTips(VendorNotificationFix.ONEPLUS);
        } else if (manufacturer.contains(VendorNotificationFix.HTC.getKey())) {
            showBrandTips(VendorNotificationFix.HTC);
        } else if (manufacturer.contains(VendorNotificationFix.VIVO.getKey())) {
            showBrandTips(VendorNotificationFix.VIVO);
        } else if (manufacturer.contains(VendorNotificationFix.MEIZU.getKey())) {
            showBrandTips(VendorNotificationFix.MEIZU);
        } else if (manufacturer.contains(VendorNotificationFix.SONY.getKey())) {
            showBrandTips(VendorNotificationFix.SONY);
        } else if (manufacturer.contains(VendorNotificationFix.ZTE.getKey())) {
            showBrandTips(VendorNotificationFix.ZTE);
        } else if (manufacturer.contains(VendorNotificationFix.LENOVO.getKey())) {
            showBrandTips(VendorNotificationFix.LENOVO);
        } else {
            showBatteryOptimizationTip();
        }
    }

    /**
     * Falls through to the email dialog when the list is null or empty, when the single action is
     * too new or resolves nothing, or when no button of a multi-action list could be shown.
     */
    private void showBrandTips(VendorNotificationFix vendor) {
        List<NotificationFixAction> actions = vendor.getActions();
        if (actions != null) {
            if (actions.size() > 1) {
                final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_notifications_tip_buttons, null);
                int buttonIdx = 0;
                boolean showDialog = false;
                for (NotificationFixAction autoStartItem : actions) {
                    // A null max SDK means no limit; otherwise the action applies only up to and
                    // including that API level.
                    boolean versionValid = autoStartItem.getMaxSdkVersion() == null || Build.VERSION.SDK_INT <= autoStartItem.getMaxSdkVersion();
                    if (versionValid) {
                        // The slot is taken from the action's position even if an earlier action
                        // was skipped, which leaves that earlier slot hidden.
                        int buttonId = buttonIds[buttonIdx];
                        final Intent intent = findResolvableIntent(autoStartItem.getIntents());
                        if (intent != null) {
                            Button button = view.findViewById(buttonId);
                            button.setVisibility(View.VISIBLE);
                            button.setOnClickListener(v -> {
                                        openTipIntent(autoStartItem, intent, v);
                                    }
                            );
                            button.setText(autoStartItem.getTitleRes());
                            // One usable action is enough to show the button dialog; hidden
                            // buttons stay as the layout defines them.
                            showDialog = true;
                        }
                    }
                    buttonIdx++;
                }
                if (showDialog) {
                    showInstructionsDialog(view);
                    return;
                }
            } else if (actions.size() == 1) {
                NotificationFixAction vendorNotificationTip = actions.get(0);
                boolean versionValid = vendorNotificationTip.getMaxSdkVersion() == null || Build.VERSION.SDK_INT <= vendorNotificationTip.getMaxSdkVersion();
                if (versionValid) {
                    Intent intent = findResolvableIntent(vendorNotificationTip.getIntents());
                    if (intent != null) {
                        showTipWithImage(vendorNotificationTip, intent);
                        return;
                    }
                }
            }
        }
        // The vendor's title string is formatted with the app name for both of its placeholders
        // and used as the email dialog's message.
        showEmailSupportDialog(activity.getString(vendor.getTitleRes(), activity.getString(R.string.app_name), activity.getString(R.string.app_name)));
    }

    private void showBatteryOptimizationTip() {
        Intent intent = new Intent();
        String packageName = null;
        PowerManager pm = null;
        // The battery-optimization settings screen and isIgnoringBatteryOptimizations exist only
        // from API 23 (M); below that the intent stays empty and the tip is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            packageName = activity.getPackageName();
            pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        }
        // The tip is shown only when the app is still battery-optimized and the settings screen
        // can be opened; otherwise the email dialog is shown with an empty lead message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm != null
                && !pm.isIgnoringBatteryOptimizations(packageName) && canResolve(intent)) {
            final String appName = activity.getString(R.string.app_name);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_notifications_tip_default, null);
            String title = activity.getString(R.string.settings_notifications_not_working_default_battery_optimization);
            showTipDialog(intent, view,
                    activity.getString(R.string.settings_notifications_not_working_default_battery_optimization_description, appName) + "\n" +
                            activity.getString(R.string.settings_notifications_fix_general, appName),
                    title);
        } else {
            showEmailSupportDialog("");
        }
    }

    private void showEmailSupportDialog(String message) {
        String appName = activity.getString(R.string.app_name);
        // The general fix text is always appended, so with an empty message the dialog starts with
        // a blank line.
        String dialogMessage = message + "\n" + activity.getString(R.string.settings_notifications_fix_general, appName);
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(activity.getString(R.string.settings_notifications_not_working))
                .setMessage(dialogMessage)
                .setPositiveButton(activity.getString(R.string.settings_notifications_email_support), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtils.sendFeedback(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows the action's image, its description formatted with the app name, and its title as both
     * dialog title and button label.
     */
    private void showTipWithImage(NotificationFixAction vendorNotificationTip, Intent tipIntent) {
        String appName = activity.getString(R.string.app_name);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_notifications_tip, null);
        ((ImageView) view.findViewById(R.id.dialog_imageview)).setImageResource(vendorNotificationTip.getImageRes());
        showTipDialog(tipIntent, view, activity.getString(vendorNotificationTip.getDescriptionRes(), appName), activity.getString(vendorNotificationTip.getTitleRes()));
    }

    /**
     * The buttons in the view launch the fixes; the dialog's own positive button offers the
     * support email.
     */
    private void showInstructionsDialog(View view) {
        String title = activity.getString(R.string.settings_notifications_not_working);
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(title)
                .setMessage(activity.getString(R.string.settings_notifications_not_working_follow_the_instructions))
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(activity.getString(R.string.settings_notifications_email_support), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtils.sendFeedback(activity);
                    }
                })
                .show();
    }
}
