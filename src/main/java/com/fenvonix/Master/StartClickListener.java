package com.fenvonix.Master;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

final class StartClickListener implements View.OnClickListener {
    final HappyView view;

    StartClickListener(HappyView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // The hdj0 button maps to colour 1 (white), and anything else to 2 (black).
        RadioButton whiteButton = (RadioButton) this.view.newGameDialog.findViewById(R.id.hdj0);
        if (whiteButton.isChecked()) {
            this.view.humanColor = 1;
        } else {
            this.view.humanColor = 2;
        }
        // The handicap position is the stone count, board position 0 is size 5, and the level
        // position goes to the engine plus one.
        Spinner handicapSpinner = (Spinner) this.view.newGameDialog.findViewById(R.id.hspinner1);
        this.view.handicap = handicapSpinner.getSelectedItemPosition();
        Spinner sizeSpinner = (Spinner) this.view.newGameDialog.findViewById(R.id.hspinner2);
        this.view.boardSize = sizeSpinner.getSelectedItemPosition() + 5;
        Spinner levelSpinner = (Spinner) this.view.newGameDialog.findViewById(R.id.hspinner3);
        this.view.difficulty = levelSpinner.getSelectedItemPosition();
        this.view.game.saveSettings();
        this.view.newGameDialog.cancel();
        this.view.startNewGame();
        this.view.postInvalidate();
    }
}
