package com.fenvonix.Master;

/**
 * Board coordinates paired with the GameView that created them.
 */
final class ViewCell {
    int row;
    final GameView view;

    int col;

    ViewCell(GameView view) {
        this.view = view;
    }
}
