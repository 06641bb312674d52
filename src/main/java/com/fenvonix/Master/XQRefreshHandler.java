/*
 * Handler that calls handleMenuAction on its XQView 100 ms after scheduleRefresh; each call first
 * drops the pending message, so rapid calls collapse into one.
 */
package com.fenvonix.Master;

import android.os.Handler;
import android.os.Message;

final class XQRefreshHandler extends Handler {
    final XQView view;

    XQRefreshHandler(XQView view) {
        this.view = view;
    }

    public final void scheduleRefresh() {
        removeMessages(0);
        sendMessageDelayed(obtainMessage(0), 100);
    }

    @Override
    public final void handleMessage(Message msg) {
        view.handleMenuAction();
    }
}
