/*
 * Dialog button handler that cancels the dialog first and then calls exitActivity on its XQView.
 */
package com.fenvonix.Master;

import android.content.DialogInterface;

final class ExitActivityListener implements DialogInterface.OnClickListener {
    final XQView view;

    ExitActivityListener(XQView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.view.exitActivity();
    }
}
