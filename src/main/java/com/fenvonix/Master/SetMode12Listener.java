package com.fenvonix.Master;

import android.content.DialogInterface;

/**
 * Dialog button handler bound to an XQView; the endgame list (choice 12) opens after the dialog
 * closes.
 */
final class SetMode12Listener implements DialogInterface.OnClickListener {
    final XQView view;

    SetMode12Listener(XQView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cancel the dialog and open the endgame list
        dialog.cancel();
        XQView.handleOpeningChoice(view, 12);
    }
}
