package com.fenvonix.Master;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chinese chess position on a 16x16 array: files 3..11 and ranks 3..12, with black's back rank at
 * 3 and red's at 12. squares holds 8 + kind for red and 16 + kind for black; kinds 0..6 are king,
 * advisor, elephant, horse, chariot, cannon and pawn. A move is from + to * 256.
 */
public final class ChessBoard {
    static final int KING = 0;
    static final int ADVISOR = 1;
    static final int ELEPHANT = 2;
    static final int HORSE = 3;
    static final int CHARIOT = 4;
    static final int CANNON = 5;
    static final int PAWN = 6;

    /**
     * Red (the player) to move in each: the full set, then black without its left horse, without
     * both horses, and without its chariots, horses, cannons and three pawns.
     */
    static final String[] openingPositions = {
        "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w",
        "rnbakab1r/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w",
        "r1bakab1r/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w",
        "2bakab2/9/9/p7p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w"
    };
    static Resources resources;

    private static final int[] KING_STEPS = {-16, 16, -1, 1};
    private static final int[] ADVISOR_STEPS = {-17, -15, 15, 17};
    private static final int[] ELEPHANT_STEPS = {-34, -30, 30, 34};
    private static final int[] HORSE_STEPS = {-33, -31, -18, -14, 14, 18, 31, 33};
    /** The square next to the horse that must be empty for the step of the same index. */
    private static final int[] HORSE_LEGS = {-16, -16, -1, 1, -1, 1, 16, 16};
    private static final int[] VALUES = {0, 20, 20, 40, 90, 45, 10};
    private static final int HISTORY_SIZE = 4096;

    private static final long[][] pieceKeys = new long[23][256];
    private static final long sideKey;
    /** Position key to the moves the opening book plays there. */
    private static final HashMap<Long, ArrayList<Integer>> book = new HashMap<>();

    public byte[] squares = new byte[256];
    public int sideToMove;
    /** Moves since the last capture. */
    public int drawCounter;
    long key;
    /** Moves played since the last recalculate; index 0 of each stack is that starting point. */
    private int ply;
    private final int[] moveStack = new int[HISTORY_SIZE];
    private final byte[] capturedStack = new byte[HISTORY_SIZE];
    private final int[] drawStack = new int[HISTORY_SIZE];
    private final long[] keyStack = new long[HISTORY_SIZE];
    private final boolean[] checkStack = new boolean[HISTORY_SIZE];

    static {
        Rc4Random random = new Rc4Random(new byte[] {0});
        for (int piece = 8; piece < 23; piece++) {
            for (int sq = 0; sq < 256; sq++) {
                pieceKeys[piece][sq] = ((long) random.nextInt() << 32) ^ random.nextInt();
            }
        }
        sideKey = ((long) random.nextInt() << 32) ^ random.nextInt();
    }

    static int squareAt(int file, int rank) {
        return file + (rank << 4);
    }

    static int colOf(int sq) {
        return sq & 15;
    }

    static int rowOf(int sq) {
        return sq >> 4;
    }

    static int flipSquare(int sq) {
        return 254 - sq;
    }

    static boolean isPlayable(int sq) {
        return sq >= 0 && sq < 256 && colOf(sq) >= 3 && colOf(sq) <= 11
                && rowOf(sq) >= 3 && rowOf(sq) <= 12;
    }

    static int sideMask(int side) {
        return side == 0 ? 8 : 16;
    }

    static int encodeMove(int from, int to) {
        return from + (to << 8);
    }

    static int fromOf(int mv) {
        return mv & 255;
    }

    static int toOf(int mv) {
        return mv >> 8;
    }

    private static boolean inPalace(int sq) {
        int rank = rowOf(sq);
        return colOf(sq) >= 6 && colOf(sq) <= 8 && (rank >= 3 && rank <= 5 || rank >= 10 && rank <= 12);
    }

    /** True on the side's own half of the board: ranks 8..12 for red, 3..7 for black. */
    private static boolean ownHalf(int sq, int side) {
        return side == 0 ? rowOf(sq) >= 8 : rowOf(sq) <= 7;
    }

    /**
     * Reads the opening book, one line of moves from the start position each, such as
     * "h2e2 h9g7": files a..i from red's left, ranks 0..9 from red's side.
     */
    static void loadAssets() {
        book.clear();
        ChessBoard board = new ChessBoard();
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(resources.openRawResource(R.raw.book)));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                board.loadFen(openingPositions[0]);
                for (String word : line.trim().split("\\s+")) {
                    if (word.length() != 4) {
                        break;
                    }
                    int from = squareAt(word.charAt(0) - 'a' + 3, 12 - (word.charAt(1) - '0'));
                    int to = squareAt(word.charAt(2) - 'a' + 3, 12 - (word.charAt(3) - '0'));
                    int mv = encodeMove(from, to);
                    long position = board.key;
                    if (!board.isLegalMove(mv) || !board.doMove(mv)) {
                        break;
                    }
                    if (!book.containsKey(position)) {
                        book.put(position, new ArrayList<Integer>());
                    }
                    book.get(position).add(mv);
                }
            }
            reader.close();
        } catch (IOException e) {
            book.clear();
        }
    }

    /** A book move for this position that doMove accepts, or 0. */
    int bookMove() {
        ArrayList<Integer> moves = book.get(key);
        if (moves == null) {
            return 0;
        }
        int mv = moves.get((int) (Math.random() * moves.size()));
        if (!isLegalMove(mv) || !doMove(mv)) {
            return 0;
        }
        undoMove();
        return mv;
    }

    public void clearBoard() {
        for (int i = 0; i < 256; i++) {
            squares[i] = 0;
        }
        sideToMove = 0;
        key = 0;
        recalculate();
    }

    public void setPiece(int sq, int piece) {
        if (squares[sq] > 0) {
            key ^= pieceKeys[squares[sq]][sq];
        }
        squares[sq] = (byte) piece;
        if (piece > 0) {
            key ^= pieceKeys[piece][sq];
        }
    }

    /** Hands the move to the other side; nothing else changes. */
    public void flipBoard() {
        sideToMove ^= 1;
        key ^= sideKey;
    }

    /**
     * FEN ranks run from black's side; KABNRCP are red and lower case black, digits count empty
     * points, and "b" after the board gives black the move.
     */
    public void loadFen(String fen) {
        clearBoard();
        int file = 3;
        int rank = 3;
        int i = 0;
        for (; i < fen.length() && fen.charAt(i) != ' '; i++) {
            char c = fen.charAt(i);
            if (c == '/') {
                rank++;
                file = 3;
            } else if (c >= '1' && c <= '9') {
                file += c - '0';
            } else {
                int kind = "KABNRCP".indexOf(Character.toUpperCase(c));
                if (kind >= 0 && file <= 11 && rank <= 12) {
                    setPiece(squareAt(file, rank), (Character.isUpperCase(c) ? 8 : 16) + kind);
                }
                file++;
            }
        }
        if (i + 1 < fen.length() && fen.charAt(i + 1) == 'b') {
            flipBoard();
        }
        recalculate();
    }

    /** Starts a fresh history at the current position. */
    public void recalculate() {
        ply = 0;
        drawCounter = 0;
        moveStack[0] = 0;
        capturedStack[0] = 0;
        keyStack[0] = key;
        checkStack[0] = checked(sideToMove);
    }

    /**
     * Writes the side to move's moves into moves and returns their count. They follow each piece's
     * own steps but may leave the mover's king in check; doMove refuses those.
     */
    int generateMoves(int[] moves, boolean capturesOnly) {
        int count = 0;
        int self = sideMask(sideToMove);
        int opponent = sideMask(1 - sideToMove);
        for (int from = 51; from < 204; from++) {
            int piece = squares[from];
            if ((piece & self) == 0) {
                continue;
            }
            int kind = piece - self;
            if (kind == KING || kind == ADVISOR) {
                int[] steps = kind == KING ? KING_STEPS : ADVISOR_STEPS;
                for (int step : steps) {
                    if (inPalace(from + step)) {
                        count = addMove(moves, count, from, from + step, self, capturesOnly);
                    }
                }
            } else if (kind == ELEPHANT) {
                for (int step : ELEPHANT_STEPS) {
                    int to = from + step;
                    boolean eyeFree = squares[from + step / 2] == 0;
                    if (isPlayable(to) && ownHalf(to, sideToMove) && eyeFree) {
                        count = addMove(moves, count, from, to, self, capturesOnly);
                    }
                }
            } else if (kind == HORSE) {
                for (int i = 0; i < 8; i++) {
                    int to = from + HORSE_STEPS[i];
                    if (isPlayable(to) && squares[from + HORSE_LEGS[i]] == 0) {
                        count = addMove(moves, count, from, to, self, capturesOnly);
                    }
                }
            } else if (kind == CHARIOT || kind == CANNON) {
                for (int step : KING_STEPS) {
                    int to = from + step;
                    for (; isPlayable(to) && squares[to] == 0; to += step) {
                        if (!capturesOnly) {
                            moves[count++] = encodeMove(from, to);
                        }
                    }
                    if (kind == CANNON && isPlayable(to)) {
                        // The first piece met is the screen; the cannon captures the next one.
                        for (to += step; isPlayable(to) && squares[to] == 0; to += step) {
                        }
                    }
                    if (isPlayable(to) && (squares[to] & opponent) != 0) {
                        moves[count++] = encodeMove(from, to);
                    }
                }
            } else {
                int forward = from + (sideToMove == 0 ? -16 : 16);
                if (isPlayable(forward)) {
                    count = addMove(moves, count, from, forward, self, capturesOnly);
                }
                if (!ownHalf(from, sideToMove)) {
                    if (isPlayable(from - 1)) {
                        count = addMove(moves, count, from, from - 1, self, capturesOnly);
                    }
                    if (isPlayable(from + 1)) {
                        count = addMove(moves, count, from, from + 1, self, capturesOnly);
                    }
                }
            }
        }
        return count;
    }

    private int addMove(int[] moves, int count, int from, int to, int self, boolean capturesOnly) {
        if ((squares[to] & self) == 0 && (!capturesOnly || squares[to] != 0)) {
            moves[count++] = encodeMove(from, to);
        }
        return count;
    }

    /** True when the side's king is attacked, or faces the other king on an open file. */
    boolean checked(int side) {
        int self = sideMask(side);
        int opponent = sideMask(1 - side);
        int king = 0;
        for (int sq = 51; sq < 204 && king == 0; sq++) {
            if (squares[sq] == self + KING) {
                king = sq;
            }
        }
        if (king == 0) {
            return false;
        }
        if (squares[king + (side == 0 ? -16 : 16)] == opponent + PAWN
                || squares[king - 1] == opponent + PAWN || squares[king + 1] == opponent + PAWN) {
            return true;
        }
        for (int i = 0; i < 8; i++) {
            int horse = king - HORSE_STEPS[i];
            if (squares[horse] == opponent + HORSE && squares[horse + HORSE_LEGS[i]] == 0) {
                return true;
            }
        }
        for (int step : KING_STEPS) {
            int sq = king + step;
            for (; isPlayable(sq) && squares[sq] == 0; sq += step) {
            }
            if (!isPlayable(sq)) {
                continue;
            }
            boolean sameFile = step == 16 || step == -16;
            if (squares[sq] == opponent + CHARIOT || squares[sq] == opponent + KING && sameFile) {
                return true;
            }
            for (sq += step; isPlayable(sq) && squares[sq] == 0; sq += step) {
            }
            if (isPlayable(sq) && squares[sq] == opponent + CANNON) {
                return true;
            }
        }
        return false;
    }

    public boolean isLegalMove(int mv) {
        int from = fromOf(mv);
        if (from < 0 || from > 255 || (squares[from] & sideMask(sideToMove)) == 0) {
            return false;
        }
        int[] moves = new int[128];
        int count = generateMoves(moves, false);
        for (int i = 0; i < count; i++) {
            if (moves[i] == mv) {
                return true;
            }
        }
        return false;
    }

    /** Plays mv, or takes it back and returns false when it leaves the mover in check. */
    public boolean doMove(int mv) {
        int from = fromOf(mv);
        int to = toOf(mv);
        int piece = squares[from];
        byte captured = squares[to];
        setPiece(to, piece);
        setPiece(from, 0);
        flipBoard();
        if (checked(1 - sideToMove)) {
            flipBoard();
            setPiece(from, piece);
            setPiece(to, captured);
            return false;
        }
        ply++;
        moveStack[ply] = mv;
        capturedStack[ply] = captured;
        drawStack[ply] = drawCounter;
        keyStack[ply] = key;
        checkStack[ply] = checked(sideToMove);
        drawCounter = captured > 0 ? 0 : drawCounter + 1;
        return true;
    }

    /** Takes back the last move doMove played. */
    void undoMove() {
        int mv = moveStack[ply];
        flipBoard();
        setPiece(fromOf(mv), squares[toOf(mv)]);
        setPiece(toOf(mv), capturedStack[ply]);
        drawCounter = drawStack[ply];
        ply--;
    }

    /** The last move captured. */
    public boolean isDirty() {
        return capturedStack[ply] > 0;
    }

    public boolean isCheck() {
        return checkStack[ply];
    }

    /** The side to move has no move that doMove accepts: mated or stalemated, and lost. */
    public boolean isGameOver() {
        int[] moves = new int[128];
        int count = generateMoves(moves, false);
        for (int i = 0; i < count; i++) {
            if (doMove(moves[i])) {
                undoMove();
                return false;
            }
        }
        return true;
    }

    /**
     * 0 unless this position, with the same side to move, stood times times before since the last
     * recalculate. Then 1, plus 2 when the side to move checked with each of its moves since the
     * earliest of those, plus 4 when its opponent did.
     */
    public int findForcedLine(int times) {
        boolean selfChecks = true;
        boolean opponentChecks = true;
        int count = 0;
        for (int p = ply; p > 0; p--) {
            if ((ply - p) % 2 == 0) {
                opponentChecks &= checkStack[p];
            } else {
                selfChecks &= checkStack[p];
                if (keyStack[p - 1] == key && ++count == times) {
                    return 1 + (selfChecks ? 2 : 0) + (opponentChecks ? 4 : 0);
                }
            }
        }
        return 0;
    }

    /** The score of a repetition code for the side to move: perpetual check loses. */
    public int forcedScore(int code) {
        boolean selfChecks = (code & 2) != 0;
        boolean opponentChecks = (code & 4) != 0;
        if (opponentChecks && !selfChecks) {
            return 9900;
        }
        if (selfChecks && !opponentChecks) {
            return -9900;
        }
        return 0;
    }

    /** Material and a little position, from the side to move's view. */
    int evaluate() {
        int score = 0;
        for (int sq = 51; sq < 204; sq++) {
            int piece = squares[sq];
            if (piece == 0) {
                continue;
            }
            int side = piece >> 4;
            int kind = piece & 7;
            int advance = side == 0 ? 12 - rowOf(sq) : rowOf(sq) - 3;
            int centre = 4 - Math.abs(colOf(sq) - 7);
            int value = VALUES[kind];
            if (kind == PAWN && !ownHalf(sq, side)) {
                value += 10 + centre;
            } else if (kind == HORSE || kind == CANNON) {
                value += centre + advance / 3;
            } else if (kind == CHARIOT) {
                value += advance / 2;
            }
            score += side == sideToMove ? value : -value;
        }
        return score;
    }
}
