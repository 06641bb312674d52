/*
 * Dialog button handler that closes the dialog, clears the HappyView's exitRequested flag, and
 * restarts its music only when the game is not paused and a player exists.
 */
package com.fenvonix.Master;

import android.content.DialogInterface;

final class HappyResumeListener implements DialogInterface.OnClickListener {
    final HappyView game;

    HappyResumeListener(HappyView view) {
        this.game = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.game.exitRequested = false;
        if (!this.game.paused && this.game.music != null) {
            this.game.music.start();
        }
    }
}
