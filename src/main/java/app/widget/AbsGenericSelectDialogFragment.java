/*
 * Shows a single-choice list built from a cursor and passes the picked row's position to
 * onSelectItem. Cancel reports -1 and the optional create button reports -2. onCreateDialog opens
 * the cursor through openCursor and keeps it, so a subclass can read the chosen row through
 * getCursor while it handles the pick. onDestroy closes the cursor.
 */
package app.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog that lists the rows of a cursor and reports the picked position; cancel reports -1 and
 * the create button, shown when it has a title, -2.
 */
public abstract class AbsGenericSelectDialogFragment extends DialogFragment {

    /**
     * Set in onCreateDialog and closed in onDestroy; it is null before the dialog is built or when
     * openCursor returns null.
     */
    private Cursor cursor;

    protected abstract void onSelectItem(int position);

    protected abstract Cursor openCursor();

    protected abstract String getCursorLabelColumn();

    protected abstract CharSequence getCancelButtonTitle();

    protected abstract CharSequence getCreateButtonTitle();

    protected abstract CharSequence getDialogTitle();

    protected Cursor getCursor() {
        return cursor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Row positions start at 0, so the -1 and -2 codes used for the buttons can never match a
        // row.
        cursor = openCursor();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getDialogTitle())
                .setCursor(cursor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSelectItem(which);
                    }
                }, getCursorLabelColumn())
                .setNegativeButton(getCancelButtonTitle(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSelectItem(-1);
                    }
                });
        CharSequence createTitle = getCreateButtonTitle();
        // A null title leaves the positive button out, so -2 is then never reported.
        if (createTitle != null) {
            builder.setPositiveButton(createTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onSelectItem(-2);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }
}
