/*
 * Button handler that only cancels the GameView's menuDialog, without reading or applying any of
 * its settings.
 */
package com.fenvonix.Master;

import android.view.View;

final class DismissSettingsListener implements View.OnClickListener {
    final GameView view;

    DismissSettingsListener(GameView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View aView) {
        this.view.menuDialog.cancel();
    }
}
