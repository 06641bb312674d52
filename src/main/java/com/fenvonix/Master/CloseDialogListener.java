/*
 * Dialog button handler holding an XQView that, on click, just cancels the dialog it belongs to.
 */
package com.fenvonix.Master;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
    final XQView view;

    CloseDialogListener(XQView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
