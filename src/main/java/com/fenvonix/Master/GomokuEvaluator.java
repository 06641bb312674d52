/*
 * Incrementally scores a five-in-a-row board for two colours. Each board line long enough for five
 * (rows, columns and both diagonal directions) is kept as a sentinel-bounded array; placeStone
 * writes one cell into the up to four lines through it and rescans only those with updateLine.
 * updateLine keeps per-line and total pattern counts plus a count of lines that still have room
 * for five, and evaluate turns the totals into a score for one colour. setBoardSize must run
 * before any placement and resets all of this state.
 */
package com.fenvonix.Master;

public final class GomokuEvaluator {
    private int boardSize;
    private int lineCount;
    private int diagonalCount;
    private int shortDiagonalCount;
    private int diagOffset;
    private int diagOffsetB;
    private int shortDiagOffset;
    private int diagOffsetC;
    /**
     * Number of true entries in threatFlags; noThreats reports when it reaches zero.
     */
    private int threatCount;

    /**
     * 96 is 6 * 19 - 18, the line count at the largest size, 19.
     */
    private boolean[] threatFlags = new boolean[96];
    /**
     * Indexed [line][colour][type]: type 6 is five or more stones; 5, 4, 3 are runs of 4, 3, 2
     * stones with an empty cell on both sides; 2, 1, 0 are the same run lengths otherwise.
     * totalCounts sums these over all lines.
     */
    private int[][][] patternCounts = new int[96][2][7];
    private int[][] totalCounts = new int[2][7];
    /**
     * Cell codes: 0 or 1 a stone of that colour, 2 empty, 3 border; setBoardSize puts a 3 at index
     * 0 and just past each line's last cell.
     */
    private int[][] lineStates = new int[96][21];

    /**
     * Rebuilds one line from scratch; its old counts are subtracted from the totals first, so
     * rescanning an unchanged line leaves the totals as they were.
     */
    private void updateLine(int lineIdx) {
        // Remove this line's old pattern counts from the totals
        for (int color = 0; color < 2; color++) {
            for (int t = 0; t < 7; t++) {
                totalCounts[color][t] -= patternCounts[lineIdx][color][t];
                patternCounts[lineIdx][color][t] = 0;
            }
        }

        boolean hasThreat = false;
        int leadingEmpty = 0;
        int runEmpty = 0;
        int pos = 1; // start after the sentinel

        while (lineStates[lineIdx][pos] != 3) {
            // count empty cells before the next stone
            while (lineStates[lineIdx][pos] == 2) {
                runEmpty++;
                leadingEmpty++;
                pos++;
            }
            // A group is a run of one colour plus the empty cells directly before it
            // (leadingEmpty) and the same-colour or empty cells after it; totalLen is that whole
            // stretch, the room the run has to grow into five.
            if (lineStates[lineIdx][pos] != 3) {
                int color = lineStates[lineIdx][pos];
                int totalLen = runEmpty;
                int stoneLen = 0;

                // count stones of the same color
                while (lineStates[lineIdx][pos] == color) {
                    totalLen++;
                    stoneLen++;
                    pos++;
                }

                // extend over further cells of the same color or empty ones
                while (lineStates[lineIdx][pos] == color || lineStates[lineIdx][pos] == 2) {
                    totalLen++;
                    pos++;
                }

                // Stretches shorter than five can never hold five and add nothing. Example,
                // six-cell line ". X X X . .": leadingEmpty 1, stoneLen 3, totalLen 6, so the run
                // counts as type 4.
                if (totalLen >= 5) {
                    if (stoneLen >= 5) {
                        patternCounts[lineIdx][color][6]++;
                        totalCounts[color][6]++;
                    }
                    // open on both ends
                    if ((totalLen - leadingEmpty) != stoneLen && leadingEmpty != 0) {
                        if (stoneLen == 4) {
                            patternCounts[lineIdx][color][5]++;
                            totalCounts[color][5]++;
                        }
                        if (stoneLen == 3) {
                            patternCounts[lineIdx][color][4]++;
                            totalCounts[color][4]++;
                        }
                        if (stoneLen == 2) {
                            patternCounts[lineIdx][color][3]++;
                            totalCounts[color][3]++;
                        }
                        hasThreat = true;
                    } else {
                        if (stoneLen == 4) {
                            patternCounts[lineIdx][color][2]++;
                            totalCounts[color][2]++;
                        }
                        if (stoneLen == 3) {
                            patternCounts[lineIdx][color][1]++;
                            totalCounts[color][1]++;
                        }
                        if (stoneLen == 2) {
                            patternCounts[lineIdx][color][0]++;
                            totalCounts[color][0]++;
                            hasThreat = true;
                        } else {
                            hasThreat = true;
                        }
                    }
                }

                runEmpty = 0;
                // resume scanning right after this group's stones
                pos = leadingEmpty + (pos - totalLen) + stoneLen;
                leadingEmpty = 0;
                continue;
            }
            // only empty cells remain: check if the empty run is long enough
            if (runEmpty >= 5) {
                hasThreat = true;
            }
        }

        // threatCount moves only when a flag flips, so it stays equal to the number of true flags.
        if (threatFlags[lineIdx] != hasThreat) {
            threatFlags[lineIdx] = hasThreat;
            if (hasThreat) threatCount++; else threatCount--;
        }
    }

    /**
     * Sizes outside 6..19 are clamped. Lines are numbered rows 0..n-1, columns n..2n-1, then four
     * diagonal blocks starting at diagOffset, shortDiagOffset, diagOffsetB and diagOffsetC;
     * diagonals under five cells are not kept. For n = 15: lineCount 72, diagOffset 30,
     * shortDiagOffset 41, diagOffsetB 51, diagOffsetC 62.
     */
    public final void setBoardSize(int size) {
        int s = size;
        if (s < 6) s = 6;
        if (s > 19) s = 19;
        boardSize = s;
        // 2n rows and columns plus 2(n - 4) + 2(n - 5) diagonals, which is 6n - 18.
        lineCount = (boardSize + boardSize + (boardSize - 4) * 4 - 2);
        diagonalCount = boardSize - 4;
        shortDiagonalCount = diagonalCount - 1;
        diagOffset = boardSize * 2;
        shortDiagOffset = diagOffset + diagonalCount;
        diagOffsetB = shortDiagOffset + shortDiagonalCount;
        diagOffsetC = diagOffsetB + diagonalCount;
        // Every line starts empty, so each one has room for five.
        threatCount = lineCount;

        for (int i = 0; i < 96; i++) {
            for (int j = 0; j < 21; j++) {
                lineStates[i][j] = 3;
            }
        }
        for (int i = 0; i < 96; i++) {
            threatFlags[i] = i < lineCount;
        }
        for (int i = 0; i < 96; i++) {
            for (int j = 0; j < 2; j++) {
                for (int k = 0; k < 7; k++) {
                    patternCounts[i][j][k] = 0;
                }
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 7; j++) {
                totalCounts[i][j] = 0;
            }
        }

        // init rows and columns
        for (int i = 0; i < diagOffset; i++) {
            lineStates[i][0] = 3;
            for (int j = 0; j < boardSize; j++) {
                lineStates[i][j + 1] = 2;
            }
            lineStates[i][boardSize + 1] = 3;
        }

        // init diagonals
        for (int i = 0; i < diagonalCount; i++) {
            lineStates[diagOffset + i][0] = 3;
            for (int j = 0; j < i + 5; j++) {
                lineStates[diagOffset + i][j + 1] = 2;
            }
            lineStates[diagOffset + i][i + 6] = 3;
            lineStates[diagOffsetB + i][0] = 3;
            for (int j = 0; j < i + 5; j++) {
                lineStates[diagOffsetB + i][j + 1] = 2;
            }
            lineStates[diagOffsetB + i][i + 6] = 3;
        }
        for (int i = 0; i < shortDiagonalCount; i++) {
            lineStates[shortDiagOffset + i][0] = 3;
            for (int j = 0; j < boardSize - i - 1; j++) {
                lineStates[shortDiagOffset + i][j + 1] = 2;
            }
            lineStates[shortDiagOffset + i][boardSize - i] = 3;
            lineStates[diagOffsetC + i][0] = 3;
            for (int j = 0; j < boardSize - i - 1; j++) {
                lineStates[diagOffsetC + i][j + 1] = 2;
            }
            lineStates[diagOffsetC + i][boardSize - i] = 3;
        }

        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 7; j++) {
                totalCounts[i][j] = 0;
            }
        }
    }

    /**
     * Coordinates are 1-based and anything outside 1..n is ignored. Colour 2 writes an empty cell,
     * which is how a stone is taken back. The row line is row - 1 at position col, the column line
     * n + col - 1 at position row.
     */
    public final void placeStone(int row, int col, int color) {
        if (!(row > 0 && row <= boardSize && col > 0 && col <= boardSize)) {
            return;
        }

        int idxA = row - 1;
        lineStates[idxA][col] = color;
        updateLine(idxA);

        int idxB = boardSize + col - 1;
        lineStates[idxB][row] = color;
        updateLine(idxB);

        int idxC = row + col;
        int idxD = diagOffset + idxC - 6;
        if (idxC > 5 && idxC < boardSize + 2) {
            lineStates[idxD][row] = color;
            updateLine(idxD);
        } else if (idxC > boardSize + 1 && idxC < boardSize + boardSize - 3) {
            lineStates[idxD][boardSize + 1 - col] = color;
            updateLine(idxD);
        }

        int idxE = diagOffsetC - 1 + row - col;
        if (col - row >= 0 && col - row < diagonalCount) {
            lineStates[idxE][row] = color;
            updateLine(idxE);
        } else if (row - col > 0 && row - col < diagonalCount) {
            lineStates[idxE][col] = color;
            updateLine(idxE);
        }
    }

    /**
     * True once no tracked line has a stretch where either colour could still make five.
     */
    public final boolean noThreats() {
        return threatCount <= 0;
    }

    /**
     * color must be 0 or 1. Fixed tiers decide forced outcomes in order: own five, opponent five,
     * own type-5 four or two type-2 fours, one own type-2 four, the opponent's equivalents,
     * opponent four plus open three, own open three when the opponent has no type-2 four, then two
     * opponent open threes against none of color's threes.
     */
    public final int evaluate(int color) {
        int opp = (color == 0) ? 1 : 0;

        if (totalCounts[color][6] > 0) {
            return 9999;
        }
        if (totalCounts[opp][6] > 0) {
            return -9999;
        }

        if (totalCounts[color][5] > 0 || totalCounts[color][2] > 1) {
            return 9990;
        }
        if (totalCounts[color][2] > 0) {
            return 9980;
        }

        if (totalCounts[opp][5] > 0 || totalCounts[opp][2] > 1) {
            return -9970;
        }
        if (totalCounts[opp][2] > 0 && totalCounts[opp][4] > 0) {
            return -9960;
        }

        if (totalCounts[opp][2] == 0 && totalCounts[color][4] > 0) {
            return 9950;
        }
        if (totalCounts[opp][4] > 1 && totalCounts[color][4] == 0 && totalCounts[color][1] == 0) {
            return -9940;
        }

        // Otherwise a weighted sum. Example: color has 2 type-1 threes and 3 type-0 twos, the
        // opponent one type-3 two and nothing else: 2 * 8 + 3 - 4 = 15.
        int score = 0;
        if (totalCounts[color][4] > 1) {
            score += 2000;
        } else if (totalCounts[color][4] > 0) {
            score += 200;
        }

        if (totalCounts[opp][2] > 0) {
            score -= 1000;
        }

        if (totalCounts[opp][4] > 1) {
            score -= 500;
        } else if (totalCounts[opp][4] > 0) {
            score -= 100;
        }

        if (totalCounts[color][1] > 0) {
            score += totalCounts[color][1] * 8;
        }
        if (totalCounts[opp][1] > 0) {
            score -= totalCounts[opp][1] * 8;
        }
        if (totalCounts[color][3] > 0) {
            score += totalCounts[color][3] * 4;
        }
        if (totalCounts[opp][3] > 0) {
            score -= totalCounts[opp][3] * 4;
        }
        if (totalCounts[color][0] > 0) {
            score += totalCounts[color][0];
        }
        if (totalCounts[opp][0] > 0) {
            score -= totalCounts[opp][0];
        }

        return score;
    }
}
