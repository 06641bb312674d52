/*
 * Mutable x and y pair tied to a GameView, with no behaviour of its own.
 */
package com.fenvonix.Master;

final class ViewCell {
    int x;
    final GameView view;

    int y;

    ViewCell(GameView view) {
        this.view = view;
    }
}
