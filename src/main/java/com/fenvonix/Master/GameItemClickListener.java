/*
 * Whether a tap picks a collection or a position depends on activity.adapterAttached, a flag that
 * GameListAdapter also reads to decide what it lists, so this listener and the adapter switch
 * modes together.
 */
package com.fenvonix.Master;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A collection row shows that collection's positions; a position row returns its FEN to the
 * caller as "strCore".
 */
final class GameItemClickListener implements AdapterView.OnItemClickListener {
    final Thua2 activity;

    GameItemClickListener(Thua2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.adapterAttached) {
            activity.adapter.collection = position;
            // Detaching and reattaching with the flag already cleared makes the list ask the
            // adapter again, so it now lists that collection's positions.
            activity.listView.setAdapter(null);
            activity.adapterAttached = false;
            activity.listView.setAdapter(activity.adapter);
        } else {
            Intent intent = new Intent();
            intent.putExtra("strCore", activity.adapter.fenAt(position));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
