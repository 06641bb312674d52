package com.fenvonix.Master;

import android.content.DialogInterface;

/**
 * Dialog button handler: closes the dialog, then calls the static XQView.exitGame helper.
 */
final class ExitGameListener implements DialogInterface.OnClickListener {
    final XQView view;

    ExitGameListener(XQView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        XQView.exitGame(this.view);
    }
}
