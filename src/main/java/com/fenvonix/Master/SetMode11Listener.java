package com.fenvonix.Master;

import android.content.DialogInterface;

/**
 * Dialog button handler: closes the dialog, then starts a fresh game (choice 11).
 */
final class SetMode11Listener implements DialogInterface.OnClickListener {
    final XQView view;

    SetMode11Listener(XQView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface aDialog, int id) {
        aDialog.cancel();
        XQView.handleOpeningChoice(this.view, 11);
    }
}
