/*
 * Copies the settings dialog into its GameView (checked first radio button gives playerSide 1,
 * else 2), saves them through the game object, closes the dialog and starts a new game, then
 * requests a redraw.
 */
package com.fenvonix.Master;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

final class ApplySettingsListener implements View.OnClickListener {
    final GameView view;

    ApplySettingsListener(GameView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        boolean playerFirst = ((RadioButton) this.view.menuDialog.findViewById(R.id.fdj0)).isChecked();
        if (playerFirst) {
            this.view.playerSide = 1;
        } else {
            this.view.playerSide = 2;
        }
        Spinner boardSpinner = (Spinner) this.view.menuDialog.findViewById(R.id.fspinner2);
        // The spinner position is offset by 6, so position 0 gives size 6 and position 9 gives 15.
        this.view.boardSize = boardSpinner.getSelectedItemPosition() + 6;
        Spinner diffSpinner = (Spinner) this.view.menuDialog.findViewById(R.id.fspinner3);
        // Difficulty is the spinner position plus 2, so the first entry gives 2.
        this.view.difficulty = diffSpinner.getSelectedItemPosition() + 2;
        // The fields are set first so that saveSettings and startNewGame, called next, see the
        // new values.
        this.view.game.saveSettings();
        this.view.menuDialog.cancel();
        this.view.startNewGame();
        this.view.postInvalidate();
    }
}
