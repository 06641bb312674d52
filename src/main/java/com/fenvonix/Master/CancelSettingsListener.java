/*
 * Closes the GameSet activity without calling setResult, so its caller receives Android's default
 * cancelled result.
 */
package com.fenvonix.Master;

import android.view.View;

final class CancelSettingsListener implements View.OnClickListener {
    final GameSet settings;

    CancelSettingsListener(GameSet settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        this.settings.finish();
    }
}
