package com.fenvonix.Master;

import android.content.DialogInterface;

/**
 * Dialog button handler bound to an XQView; mode 12 is set only after the dialog closes.
 */
final class SetMode12Listener implements DialogInterface.OnClickListener {
    final XQView view;

    SetMode12Listener(XQView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cancel the dialog and trigger mode 12 action
        dialog.cancel();
        XQView.setMode(view, 12);
    }
}
