/*
 * Dialog button handler that cancels the dialog whose button was pressed; it keeps an XQView
 * reference.
 */
package com.fenvonix.Master;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    final XQView view;

    CancelListener(XQView xQView) {
        view = xQView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
