/*
 * Dialog button handler tied to an XQView whose click only cancels the dialog that raised it.
 */
package com.fenvonix.Master;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    final XQView view;

    DismissListener(XQView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface aDialog, int id) {
        aDialog.cancel();
    }
}
