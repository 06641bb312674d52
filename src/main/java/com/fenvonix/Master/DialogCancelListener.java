package com.fenvonix.Master;

import android.view.View;

/**
 * Only closes the new-game dialog, so the chosen settings are not applied.
 */
final class DialogCancelListener implements View.OnClickListener {
    final HappyView view;

    DialogCancelListener(HappyView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View aView) {
        this.view.newGameDialog.cancel();
    }
}
