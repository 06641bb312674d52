/*
 * Mutable row and column pair that GomokuSearch uses for board cells and search bounds.
 */
package com.fenvonix.Master;

final class Cell {
    int row;
    final GomokuSearch owner;

    int col;

    Cell(GomokuSearch owner) {
        this.owner = owner;
    }
}
