/*
 * Dialog button handler that closes the dialog, clears the GameView's dialogShown flag, and
 * restarts music only when the view is not paused and a player exists.
 */
package com.fenvonix.Master;

import android.content.DialogInterface;

final class ResumeListener implements DialogInterface.OnClickListener {
    final GameView view;

    ResumeListener(GameView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.view.dialogShown = false;
        if (!this.view.paused && this.view.musicPlayer != null) {
            this.view.musicPlayer.start();
        }
    }
}
