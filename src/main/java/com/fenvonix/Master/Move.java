package com.fenvonix.Master;

/**
 * Board coordinates paired with the HappyView that created them.
 */
final class Move {
    int row;
    final HappyView view;

    int column;

    Move(HappyView view) {
        this.view = view;
    }
}
