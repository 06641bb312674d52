package com.fenvonix.Master;

import java.util.Arrays;

/**
 * Finds a move for the side to move on a ChessBoard: a book move where the book knows the
 * position, else iterative-deepening alpha-beta with check extensions and a capture search at the
 * leaves. The board is left as it was.
 */
public final class ChessSearch {
    private static final int MATE = 10000;
    private static final int MAX_HEIGHT = 32;
    /** Capture order by victim kind: king, advisor, elephant, horse, chariot, cannon, pawn. */
    private static final int[] VICTIM_ORDER = {9, 2, 2, 4, 6, 5, 1};

    private final ChessBoard board;
    private final int[][] moveBuffers = new int[MAX_HEIGHT + 1][128];
    private final int[] historyScores = new int[65536];
    private long deadline;
    private boolean stopped;
    private int nodes;
    private int rootBest;
    private int completedBest;

    public ChessSearch(ChessBoard board) {
        this.board = board;
    }

    /** Searches while time is left of millis ms; the first depth always completes. */
    public int search(int millis) {
        int bookMove = board.bookMove();
        if (bookMove != 0) {
            return bookMove;
        }
        long start = System.currentTimeMillis();
        deadline = start + millis;
        stopped = false;
        completedBest = 0;
        Arrays.fill(historyScores, 0);
        for (int depth = 1; depth <= MAX_HEIGHT; depth++) {
            int score = alphaBeta(depth, -MATE - 1, MATE + 1, 0);
            if (stopped) {
                break;
            }
            completedBest = rootBest;
            // A forced mate found either way will not change with more depth, and an iteration
            // started past half the time would rarely finish.
            long spent = System.currentTimeMillis() - start;
            if (Math.abs(score) > MATE - MAX_HEIGHT || spent > millis / 2) {
                break;
            }
        }
        return completedBest;
    }

    private boolean timeUp() {
        return completedBest != 0 && System.currentTimeMillis() > deadline;
    }

    private int alphaBeta(int depth, int alpha, int beta, int height) {
        if (board.isCheck() && height < MAX_HEIGHT) {
            depth++;
        }
        if (depth <= 0 || height >= MAX_HEIGHT) {
            return quiesce(alpha, beta, height);
        }
        if ((++nodes & 1023) == 0 && timeUp()) {
            stopped = true;
        }
        if (stopped) {
            return 0;
        }
        int[] moves = moveBuffers[height];
        int count = board.generateMoves(moves, false);
        sortMoves(moves, count, height == 0 ? completedBest : 0);
        int best = -MATE + height;
        for (int i = 0; i < count; i++) {
            int mv = moves[i];
            if (!board.doMove(mv)) {
                continue;
            }
            int score = -alphaBeta(depth - 1, -beta, -alpha, height + 1);
            board.undoMove();
            if (stopped) {
                return 0;
            }
            if (score > best) {
                best = score;
                if (score > alpha) {
                    alpha = score;
                    if (height == 0) {
                        rootBest = mv;
                    }
                    if (score >= beta) {
                        historyScores[mv & 65535] += depth * depth;
                        break;
                    }
                }
            }
        }
        // With no move accepted, best stays at a loss: mate or stalemate.
        return best;
    }

    private int quiesce(int alpha, int beta, int height) {
        if ((++nodes & 1023) == 0 && timeUp()) {
            stopped = true;
        }
        if (stopped) {
            return 0;
        }
        int standPat = board.evaluate();
        if (standPat >= beta || height >= MAX_HEIGHT) {
            return standPat;
        }
        if (standPat > alpha) {
            alpha = standPat;
        }
        int[] moves = moveBuffers[height];
        int count = board.generateMoves(moves, true);
        sortMoves(moves, count, 0);
        for (int i = 0; i < count; i++) {
            if (!board.doMove(moves[i])) {
                continue;
            }
            int score = -quiesce(-beta, -alpha, height + 1);
            board.undoMove();
            if (stopped) {
                return 0;
            }
            if (score > alpha) {
                alpha = score;
                if (alpha >= beta) {
                    break;
                }
            }
        }
        return alpha;
    }

    /** The first move, then captures of the most valuable pieces, then by history score. */
    private void sortMoves(int[] moves, int count, int first) {
        int[] keys = new int[count];
        for (int i = 0; i < count; i++) {
            int mv = moves[i];
            int victim = board.squares[ChessBoard.toOf(mv)];
            int attacker = board.squares[ChessBoard.fromOf(mv)];
            keys[i] = mv == first ? Integer.MAX_VALUE
                    : victim != 0 ? 1 << 24 | VICTIM_ORDER[victim & 7] << 8 | 8 - (attacker & 7)
                    : Math.min(historyScores[mv & 65535], (1 << 24) - 1);
        }
        for (int i = 1; i < count; i++) {
            int mv = moves[i];
            int k = keys[i];
            int j = i - 1;
            for (; j >= 0 && keys[j] < k; j--) {
                moves[j + 1] = moves[j];
                keys[j + 1] = keys[j];
            }
            moves[j + 1] = mv;
            keys[j + 1] = k;
        }
    }
}
