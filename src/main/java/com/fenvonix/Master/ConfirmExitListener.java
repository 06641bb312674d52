/*
 * Dialog button handler that passes its GameView to the static GameView.exitGame; the dialog is
 * not cancelled here.
 */
package com.fenvonix.Master;

import android.content.DialogInterface;

final class ConfirmExitListener implements DialogInterface.OnClickListener {
    final GameView view;

    ConfirmExitListener(GameView gameView) {
        this.view = gameView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GameView.exitGame(this.view);
    }
}
