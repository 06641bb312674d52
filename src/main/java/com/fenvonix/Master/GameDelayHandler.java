/*
 * Android Handler that delivers delayed messages to GameView.onTimerTick, passing the message's
 * what code.
 */
package com.fenvonix.Master;

import android.os.Handler;
import android.os.Message;

final class GameDelayHandler extends Handler {
    final GameView game;

    GameDelayHandler(GameView game) {
        this.game = game;
    }

    public final void schedule(int delay, int what) {
        // Only pending messages with what 0 are dropped, so an earlier message with another code
        // still fires.
        removeMessages(0);
        sendMessageDelayed(obtainMessage(what), delay);
    }

    @Override
    public final void handleMessage(Message msg) {
        GameView.onTimerTick(this.game, msg.what);
    }
}
