/*
 * Reads the GameSet screen's two seek bar positions, spinner selection and two check boxes,
 * returns them to the starting activity as Intent extras with RESULT_OK, then finishes GameSet.
 */
package com.fenvonix.Master;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class SaveSettingsListener implements View.OnClickListener {
    final GameSet settings;

    SaveSettingsListener(GameSet settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        int volumeProgress = this.settings.volumeSeek.getProgress();
        int musicProgress = this.settings.musicSeek.getProgress();
        int midiIndex = this.settings.midiSpinner.getSelectedItemPosition();
        boolean volumeChecked = this.settings.volumeCheck.isChecked();
        boolean musicChecked = this.settings.musicCheck.isChecked();
        // The caller reads these extras by exactly these key names.
        Intent result = new Intent();
        result.putExtra("nVol", volumeProgress);
        result.putExtra("nMusic", musicProgress);
        result.putExtra("nMidi", midiIndex);
        result.putExtra("bVol", volumeChecked);
        result.putExtra("bMusic", musicChecked);
        // setResult has to come before finish for the caller to receive this Intent.
        this.settings.setResult(Activity.RESULT_OK, result);
        this.settings.finish();
    }
}
