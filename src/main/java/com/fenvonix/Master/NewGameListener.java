package com.fenvonix.Master;

import android.content.DialogInterface;

/**
 * Dialog button handler: closes the dialog, then asks for the opening type.
 */
final class NewGameListener implements DialogInterface.OnClickListener {
    final XQView view;

    NewGameListener(XQView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        XQView.showOpeningDialog(this.view);
    }
}
