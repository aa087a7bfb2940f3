/*
 * Shows a choice list for one shopping-list group, identified by recipe id and category type, and
 * forwards the choice to the host activity's Callback. The group keys and the crossed-items flag
 * travel in the argument Bundle so they survive recreation. The click handler reads them back from
 * there.
 */
package ixnevel.rezepte.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import grill.rezepte.bbq.R;

import ixnevel.rezepte.ShoppingListActivity;
import ixnevel.rezepte.util.AppUtils;

/**
 * Offers to remove all items of a group, or only its crossed ones when there are any.
 */
public class ShoppingItemDialog extends DialogFragment {

    public interface Callback {
        /**
         * hasCrossed tells which entry was picked, not whether the group contains crossed items.
         * It is true only when the second entry is tapped.
         */
        void removeItems(String recipeId, String categoryType, boolean hasCrossed);
    }

    public static void show(ShoppingListActivity activity, String recipeId, String categoryType, boolean hasCrossedItems) {
        Bundle args = new Bundle();
        args.putString("recipeId", recipeId);
        args.putString("categoryType", categoryType);
        args.putBoolean("hasCrossedItems", hasCrossedItems);
        ShoppingItemDialog dialog = new ShoppingItemDialog();
        dialog.setArguments(args);
        AppUtils.showDialogFragment(activity, dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // The first entry removes everything; the second, shown only with crossed items, only those.
        String[] options = args.getBoolean("hasCrossedItems")
                ? new String[]{getString(R.string.shopping_item_remove_all), getString(R.string.shopping_item_remove_crossed)}
                : new String[]{getString(R.string.shopping_item_remove_all)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.shopping_item_title)
                .setItems(options, new DialogInterface.OnClickListener() {
                    // With one entry, which can only be 0, so false is passed. With two entries,
                    // tapping the remove-crossed entry gives which = 1 and therefore true.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ((Callback) getActivity()).removeItems(args.getString("recipeId"),
                                args.getString("categoryType"), which == 1);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
