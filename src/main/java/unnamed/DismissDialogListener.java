/*
 * Dismisses the dialog it is attached to on click, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final AlibabaInitCallback callback;

    DismissDialogListener(AlibabaInitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
