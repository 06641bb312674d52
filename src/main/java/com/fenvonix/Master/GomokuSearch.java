/*
 * Chooses a computer move on a five-in-a-row board by depth-limited negamax with alpha-beta over a
 * GomokuEvaluator. cells lists every board cell: the first moveIndex entries are the stones
 * played, slot k holding colour k % 2, and the rest are candidates ordered by moveScores. makeMove
 * keeps this split in step with the evaluator, lowerBounds and upperBounds limit candidates to a
 * margin around the stones, and computeBestMove deepens the search, reordering candidates between
 * passes. setBoardSize must be called before anything else.
 */
package com.fenvonix.Master;

public final class GomokuSearch {
    private int boardSize;
    private int totalCells;
    public int moveIndex;
    /**
     * Set by isGameOver: 0 colour 0 has five, 1 colour 1 has five, 2 no line has room for five, 3
     * undecided.
     */
    public int status;
    /**
     * Best root move of the last search; negamax assigns it a Cell from cells itself, not a copy.
     */
    private Cell bestMove = new Cell(this);

    private GomokuEvaluator evaluator = new GomokuEvaluator();
    private Cell[] cells = new Cell[361];
    private int[] moveOrder = new int[361];
    private int[] moveScores = new int[361];
    /**
     * Entry k + 1 is the box after k + 1 stones, written by updateBounds from entry k, hence 362
     * entries for 361 cells.
     */
    private Cell[] lowerBounds = new Cell[362];
    private Cell[] upperBounds = new Cell[362];

    /**
     * Scores the position for the side to move, colour startIndex % 2, with startIndex stones
     * placed. Each candidate is swapped into slot startIndex so deeper levels treat it as played,
     * placed, searched with the negated window, then removed and swapped back, leaving cells and
     * moveScores as they were. With no candidate, alpha comes back unchanged.
     */
    private int negamax(int startIndex, int maxDepth, int depth, int alpha, int beta) {
        int bestScoreInAlpha;
        // isGameOver rewrites status on every node.
        if (isGameOver() || depth <= 0) {
            return evaluator.evaluate(startIndex % 2);
        }
        bestScoreInAlpha = alpha;
        for (int i = startIndex; i < totalCells; i++) {
            // Strict bounds keep candidates within two cells of the stones' box. With no stones,
            // bounds 0 hold lower n and upper 0, so nothing qualifies and bestMove stays as it
            // was.
            if (lowerBounds[startIndex].row < cells[i].row && lowerBounds[startIndex].col < cells[i].col &&
                    upperBounds[startIndex].row > cells[i].row && upperBounds[startIndex].col > cells[i].col) {
                Cell temp = cells[startIndex];
                cells[startIndex] = cells[i];
                cells[i] = temp;
                int scoreTemp = moveScores[startIndex];
                moveScores[startIndex] = moveScores[i];
                moveScores[i] = scoreTemp;
                evaluator.placeStone(cells[startIndex].row, cells[startIndex].col, startIndex % 2);
                updateBounds(startIndex, cells[startIndex].row, cells[startIndex].col);
                int score = -negamax(startIndex + 1, maxDepth, depth - 1, -beta, -bestScoreInAlpha);
                evaluator.placeStone(cells[startIndex].row, cells[startIndex].col, 2);
                Cell tried = cells[startIndex];
                cells[startIndex] = cells[i];
                cells[i] = tried;
                scoreTemp = moveScores[startIndex];
                moveScores[startIndex] = moveScores[i];
                moveScores[i] = scoreTemp;
                if (score > bestScoreInAlpha) {
                    if (depth == maxDepth) {
                        // After the swap back, cells[i] is again the tried cell, so that cell is
                        // recorded.
                        bestMove = cells[i];
                    }
                    // Moves that raise alpha gain more the more depth remained, 8 at depth 3 and 2
                    // at depth 1, so the next sortMoves tries them earlier.
                    moveScores[i] += 1 << depth;
                    bestScoreInAlpha = score;
                }
                if (bestScoreInAlpha >= beta) {
                    break;
                }
            }
        }
        return bestScoreInAlpha;
    }

    // Sorts moves by score in descending order
    private void sortMoves(int lo, int hi) {
        while (true) {
            int mid = (lo + hi) / 2;
            int pivot = moveScores[mid];
            int j = hi;
            int i = lo;
            while (true) {
                // i passes scores above the pivot and j passes scores below it, which produces the
                // descending order.
                if (moveScores[i] <= pivot) {
                    while (moveScores[j] < pivot) {
                        j--;
                    }
                    if (i <= j) {
                        int temp = moveScores[i];
                        moveScores[i] = moveScores[j];
                        moveScores[j] = temp;
                        int orderTemp = moveOrder[i];
                        moveOrder[i] = moveOrder[j];
                        moveOrder[j] = orderTemp;
                        Cell cellTemp = cells[i];
                        cells[i] = cells[j];
                        cells[j] = cellTemp;
                        i++;
                        j--;
                    }
                    if (i > j) {
                        if (lo < j) {
                            sortMoves(lo, j);
                        }
                        if (i >= hi) {
                            return;
                        }
                        lo = i;
                        break;
                    }
                    continue;
                }
                i++;
            }
        }
    }

    /**
     * Writes bounds idx + 1 as bounds idx widened to cover row and col with a margin of 3; bounds
     * idx is not touched, so undoing a move needs no restore. Example: upper row 10 and a stone on
     * row 9 give 12.
     */
    private void updateBounds(int idx, int row, int col) {
        if (lowerBounds[idx].row > row - 3) {
            lowerBounds[idx + 1].row = row - 3;
        } else {
            lowerBounds[idx + 1].row = lowerBounds[idx].row;
        }
        if (lowerBounds[idx].col > col - 3) {
            lowerBounds[idx + 1].col = col - 3;
        } else {
            lowerBounds[idx + 1].col = lowerBounds[idx].col;
        }
        if (upperBounds[idx].row < row + 3) {
            upperBounds[idx + 1].row = row + 3;
        } else {
            upperBounds[idx + 1].row = upperBounds[idx].row;
        }
        if (upperBounds[idx].col < col + 3) {
            upperBounds[idx + 1].col = col + 3;
        } else {
            upperBounds[idx + 1].col = upperBounds[idx].col;
        }
    }

    /**
     * Allocates all Cell objects once; the search later swaps and rewrites them instead of
     * creating new ones.
     */
    public GomokuSearch() {
        for (int i = 0; i < 361; i++) {
            cells[i] = new Cell(this);
        }
        for (int i = 0; i < 362; i++) {
            lowerBounds[i] = new Cell(this);
        }
        for (int i = 0; i < 362; i++) {
            upperBounds[i] = new Cell(this);
        }
    }

    /**
     * Resets search and evaluator for a new game. Cell (r - 1) * n + c - 1 gets row c and col r.
     * Each cell's ordering score is its ring, 0 on the edge and one more per ring inward, so after
     * sorting the centre comes first; for n = 15 the centre scores 7.
     */
    public final void setBoardSize(int boardSize) {
        for (int i = 0; i < 361; i++) {
            cells[i].row = 0;
            cells[i].col = 0;
            moveOrder[i] = 0;
            moveScores[i] = 0;
        }
        for (int i = 0; i < 362; i++) {
            lowerBounds[i].row = 0;
            lowerBounds[i].col = 0;
            upperBounds[i].row = 0;
            upperBounds[i].col = 0;
        }
        bestMove.row = 0;
        bestMove.col = 0;
        this.boardSize = boardSize;
        evaluator.setBoardSize(this.boardSize);
        this.moveIndex = 0;
        this.status = 3;
        this.totalCells = this.boardSize * this.boardSize;
        // (n + 1) / 2 rings cover the board; for odd n the innermost is the single centre cell.
        int center = (this.boardSize + 1) / 2;
        for (int r = 1; r < this.boardSize + 1; r++) {
            for (int c = 1; c < this.boardSize + 1; c++) {
                this.cells[(r - 1) * this.boardSize + c - 1].row = c;
                this.cells[(r - 1) * this.boardSize + c - 1].col = r;
                this.lowerBounds[(r - 1) * this.boardSize + c - 1].row = this.boardSize;
                this.lowerBounds[(r - 1) * this.boardSize + c - 1].col = this.boardSize;
                this.upperBounds[(r - 1) * this.boardSize + c - 1].row = 0;
                this.upperBounds[(r - 1) * this.boardSize + c - 1].col = 0;
            }
        }
        for (int i = 0; i < center; i++) {
            for (int j = i + 1; j < this.boardSize - i + 1; j++) {
                this.moveOrder[i * this.boardSize + j - 1] = i;
                this.moveScores[i * this.boardSize + j - 1] = i;
                this.moveOrder[(this.boardSize - i - 1) * this.boardSize + j - 1] = i;
                this.moveScores[(this.boardSize - i - 1) * this.boardSize + j - 1] = i;
            }
            for (int j = i + 1; j < this.boardSize - i + 1; j++) {
                this.moveOrder[(j - 1) * this.boardSize + (i + 1) - 1] = i;
                this.moveScores[(i + 1) + (j - 1) * this.boardSize - 1] = i;
                this.moveOrder[(j - 1) * this.boardSize + (this.boardSize - i) - 1] = i;
                this.moveScores[(this.boardSize - i) + (j - 1) * this.boardSize - 1] = i;
            }
        }
        sortMoves(0, this.totalCells - 1);
    }

    /**
     * Player 0 or 1: updates evaluator and bounds, swaps the matching candidate into slot
     * moveIndex and advances moveIndex, which stays put if no unplayed cell matches. Player 2
     * clears the cell in the evaluator and only steps moveIndex back, so it must take back the
     * latest move for cells to stay consistent.
     */
    public final void makeMove(int row, int col, int player) {
        int temp;
        evaluator.placeStone(row, col, player);
        if (player != 2) {
            updateBounds(this.moveIndex, row, col);
            for (int i = this.moveIndex; i < this.totalCells; i++) {
                if (this.cells[i].row == row && this.cells[i].col == col) {
                    this.cells[i].row = this.cells[this.moveIndex].row;
                    this.cells[i].col = this.cells[this.moveIndex].col;
                    this.moveOrder[i] = this.moveOrder[this.moveIndex];
                    this.cells[this.moveIndex].row = row;
                    this.cells[this.moveIndex].col = col;
                    // The played slot's moveOrder stores the evaluation for the side that moves
                    // next.
                    this.moveOrder[this.moveIndex] = evaluator.evaluate((this.moveIndex + 1) % 2);
                    temp = this.moveScores[i];
                    this.moveScores[i] = this.moveScores[this.moveIndex];
                    this.moveScores[this.moveIndex] = temp;
                    this.moveIndex++;
                    break;
                }
            }
            return;
        }
        this.moveIndex--;
    }

    // Updates the status and returns true once the game is decided
    public final boolean isGameOver() {
        int eval;
        boolean result = true;
        if (evaluator.noThreats()) {
            this.status = 2;
        } else {
            // Before any move the evaluation is taken as 0. Only an exact 9999 or -9999, a five,
            // ends the game, and colour 0's five is checked first.
            eval = this.moveIndex > 0 ? evaluator.evaluate(0) : 0;
            if (eval == 9999) {
                this.status = 0;
            } else if (eval == -9999) {
                this.status = 1;
            } else {
                this.status = 3;
                result = false;
            }
        }
        return result;
    }

    /**
     * Iterative deepening from 1 to depth: each pass re-sorts the remaining candidates so moves
     * boosted by the last pass come first, and searches with a 20000 window, wider than any
     * evaluation. Returns (row - 1) * n + col - 1, e.g. 112 for row 8, col 8 on a 15 board; if
     * depth is below 1 or no candidate qualifies, the earlier bestMove is reported.
     */
    public final int computeBestMove(int depth) {
        int i;
        for (i = 1; i < depth + 1; i++) {
            sortMoves(moveIndex, totalCells - 1);
            negamax(moveIndex, i, i, -20000, 20000);
            // Trial-places the chosen move and clears it again; if it decides the game,
            // deepening stops.
            evaluator.placeStone(bestMove.row, bestMove.col, moveIndex % 2);
            int trial = evaluator.evaluate((moveIndex + 1) % 2);
            evaluator.placeStone(bestMove.row, bestMove.col, 2);
            if (Math.abs(trial) == 9999) {
                break;
            }
        }
        return (bestMove.row - 1) * boardSize + bestMove.col - 1;
    }
}
