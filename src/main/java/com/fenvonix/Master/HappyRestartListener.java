package com.fenvonix.Master;

import android.content.DialogInterface;

/**
 * Restarts through the static HappyView.restartGame helper; the dialog is not cancelled here.
 */
final class HappyRestartListener implements DialogInterface.OnClickListener {
    final HappyView game;

    HappyRestartListener(HappyView view) {
        this.game = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HappyView.restartGame(this.game);
    }
}
