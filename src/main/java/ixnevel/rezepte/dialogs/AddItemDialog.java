/*
 * Builds a one-field text dialog for a custom shopping-list item and, on confirm, passes the
 * trimmed text to the hosting activity. The static show method is the entry point. The host
 * activity must implement Callback, because the click handler reaches it only by casting
 * getActivity().
 */
package ixnevel.rezepte.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import grill.rezepte.bbq.R;

import ixnevel.rezepte.ShoppingListActivity;
import ixnevel.rezepte.util.AppUtils;

/**
 * Asks for the text of an own shopping item; an empty field adds nothing.
 */
public class AddItemDialog extends DialogFragment {

    /**
     * Implemented by the host activity. No listener is registered, so a host without this
     * interface fails with a ClassCastException when the user confirms.
     */
    public interface Callback {
        void onItemAdded(String name);
    }

    public static void show(ShoppingListActivity activity) {
        AppUtils.showDialogFragment(activity, new AddItemDialog());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_item, null);
        final EditText input = view.findViewById(R.id.addItemEdit);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_item_title)
                .setView(view)
                .setPositiveButton(R.string.add_item_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Trimming comes before the empty check, so whitespace-only input such as
                        // "   " is dropped, while " Milch " arrives as "Milch".
                        String text = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(text)) {
                            ((Callback) getActivity()).onItemAdded(text);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
