/*
 * Turns a recipe list into a tappable list of titles and reports the chosen title to the host
 * activity, which must implement StringCallback. show copies only the titles into the argument
 * Bundle. onCreateDialog can run again after recreation, and it then rebuilds the list from those
 * arguments rather than from the recipe objects.
 */
package ixnevel.rezepte.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import grill.rezepte.bbq.R;

import java.util.List;

import app.model.Recipe;
import ixnevel.rezepte.RecipeListActivity;
import ixnevel.rezepte.StringCallback;
import ixnevel.rezepte.util.AppUtils;

/**
 * Lists the titles of the loaded recipes; the picked title goes to the activity's onResult.
 */
public class FastAccessDialog extends DialogFragment {

    public static void show(RecipeListActivity activity, List<Recipe> recipes) {
        // The array is index-aligned with recipes, so the dialog position which matches
        // recipes.get(which). An empty list gives a dialog with no entries and only the cancel
        // button.
        String[] titles = new String[recipes.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = recipes.get(i).getTitle();
        }
        Bundle args = new Bundle();
        args.putStringArray("titles", titles);
        FastAccessDialog dialog = new FastAccessDialog();
        dialog.setArguments(args);
        AppUtils.showDialogFragment(activity, dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] titles = getArguments().getStringArray("titles");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fast_access_title)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ((StringCallback) getActivity()).onResult(titles[which]);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
