package com.fenvonix.Master;

import android.content.DialogInterface;

/**
 * Leaves through the static HappyView.finishGame helper; the dialog is not cancelled here.
 */
final class HappyExitListener implements DialogInterface.OnClickListener {
    final HappyView game;

    HappyExitListener(HappyView view) {
        this.game = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HappyView.finishGame(this.game);
    }
}
