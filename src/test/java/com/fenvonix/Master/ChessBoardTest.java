/*
 * Tests ChessBoard's move rules, check and mate detection, repetition scoring and capture
 * counting, plus one ChessSearch run. The helpers turn red-view points such as "e9" into board
 * squares, build boards from FEN and play moves. Each move goes through isLegalMove and then
 * doMove, as the engine does. A three-ply count of all accepted moves from the start position
 * compares the whole move generator against a known total.
 */
package com.fenvonix.Master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The chess rules XQView plays by. Points are written as on a board seen by red: a0 to i9. */
public class ChessBoardTest {
    static final String START = ChessBoard.openingPositions[0];

    static ChessBoard board(String fen) {
        ChessBoard board = new ChessBoard();
        board.loadFen(fen);
        return board;
    }

    static int square(String point) {
        // File letters a..i become columns 3..11, and rank digits 0..9 become rows 12..3. For
        // example, "e9" is column 7, row 3, which is square 7 + 48 = 55.
        return ChessBoard.squareAt(point.charAt(0) - 'a' + 3, 12 - (point.charAt(1) - '0'));
    }

    static int move(String move) {
        // For example, "b0c2" runs from square 196 (4 + 12 * 16) to square 165, so it encodes as
        // 196 + 165 * 256 = 42436.
        return ChessBoard.encodeMove(square(move.substring(0, 2)), square(move.substring(2)));
    }

    static boolean legal(ChessBoard board, String move) {
        return board.isLegalMove(move(move));
    }

    static void play(ChessBoard board, String... moves) {
        for (String move : moves) {
            // isLegalMove only checks each piece's own steps, and doMove then refuses a move that
            // leaves the mover in check. The && means doMove runs only on a move that passes the
            // first check.
            assertTrue(move, legal(board, move) && board.doMove(move(move)));
        }
    }

    @Test
    public void fenPlacesEveryPieceAndTheSideToMove() {
        ChessBoard board = board(START);
        assertEquals(8 + ChessBoard.CHARIOT, board.squares[square("a0")]);
        assertEquals(8 + ChessBoard.CANNON, board.squares[square("h2")]);
        assertEquals(16 + ChessBoard.KING, board.squares[square("e9")]);
        assertEquals(16 + ChessBoard.PAWN, board.squares[square("i6")]);
        assertEquals(0, board.sideToMove);
        // The "b" after the board makes loadFen call flipBoard.
        assertEquals(1, board("4k4/9/9/9/9/9/9/9/9/3K5 b").sideToMove);
        // Every move, and every reply, and every answer: the standard counts 44, 1920 and 79666.
        assertEquals(79666, leaves(board, 3));
    }

    private static long leaves(ChessBoard board, int depth) {
        if (depth == 0) {
            return 1;
        }
        int[] moves = new int[128];
        long count = 0;
        // Moves that doMove refuses are skipped, and each accepted move is undone, so the board
        // ends as it started.
        for (int i = board.generateMoves(moves, false) - 1; i >= 0; i--) {
            if (board.doMove(moves[i])) {
                count += leaves(board, depth - 1);
                board.undoMove();
            }
        }
        return count;
    }

    @Test
    public void horseNeedsAFreeLeg() {
        ChessBoard board = board(START);
        assertTrue(legal(board, "b0c2"));
        assertFalse("leg c0 taken by the elephant", legal(board, "b0d1"));
        // The pawn on b1 is the leg for both horse steps that go two ranks forward, to c2 and to
        // a2.
        board.setPiece(square("b1"), 8 + ChessBoard.PAWN);
        assertFalse(legal(board, "b0c2"));
        assertFalse(legal(board, "b0a2"));
    }

    @Test
    public void elephantNeedsAFreeEyeAndStaysHome() {
        ChessBoard board = board(START);
        assertTrue(legal(board, "c0e2"));
        assertFalse("no straight step", legal(board, "c0c1"));
        board.setPiece(square("d1"), 8 + ChessBoard.PAWN);
        assertFalse(legal(board, "c0e2"));
        ChessBoard river = board("3k5/9/9/9/9/9/2B6/9/9/4K4 w");
        assertTrue(legal(river, "c3e1"));
        // e5 is row 7, on black's half, so ownHalf refuses it for a red elephant.
        assertFalse(legal(river, "c3e5"));
    }

    @Test
    public void cannonCapturesOverExactlyOneScreen() {
        ChessBoard board = board(START);
        assertTrue(legal(board, "b2b6"));
        assertTrue(legal(board, "b2b9"));
        // b7 holds black's cannon, the first piece met on the b file. With no screen below it, it
        // cannot be taken, and b8 beyond it cannot be reached. The horse on b9 sits behind that
        // screen and can be captured.
        assertFalse("no capture without a screen", legal(board, "b2b7"));
        assertFalse("no move over a screen", legal(board, "b2b8"));
        // From b0 upward stand a black pawn, cannon and chariot on b1, b2 and b3.
        ChessBoard screens = board("3k5/9/9/9/9/9/1r7/1c7/1p7/1C2K4 w");
        assertTrue(legal(screens, "b0b2"));
        assertFalse("no capture over two screens", legal(screens, "b0b3"));
    }

    @Test
    public void kingAndAdvisorsStayInThePalace() {
        ChessBoard board = board("3k5/9/9/9/9/9/9/4K4/4A4/9 w");
        assertTrue(legal(board, "e2f2"));
        assertFalse(legal(board, "e2e3"));
        assertFalse("one step only", legal(board, "e2e0"));
        assertTrue(legal(board, "e1d0"));
        assertFalse("advisors go diagonally", legal(board, "e1e0"));
        // c3 is on column 5, outside the palace's columns 6..8.
        assertFalse(legal(board("3k5/9/9/9/9/9/9/3A5/9/4K4 w"), "d2c3"));
    }

    @Test
    public void pawnGoesForwardAndSidewaysOnlyAcrossTheRiver() {
        ChessBoard board = board(START);
        assertTrue(legal(board, "a3a4"));
        assertFalse(legal(board, "a3b3"));
        ChessBoard across = board("3k5/9/9/9/P8/9/9/9/9/4K4 w");
        assertTrue(legal(across, "a5b5"));
        assertTrue(legal(across, "a5a6"));
        assertFalse("never back", legal(across, "a5a4"));
    }

    @Test
    public void kingsMayNotFaceEachOtherAndNoMoveLeavesTheKingInCheck() {
        ChessBoard board = board("3k5/9/9/9/9/9/9/9/9/4K4 w");
        assertTrue(legal(board, "e0d0"));
        // Once the king is on d0, it faces black's king on d9 along an open file. doMove takes the
        // move back, so the side to move stays red.
        assertFalse(board.doMove(move("e0d0")));
        assertEquals(0, board.sideToMove);
        ChessBoard shield = board("4k4/9/9/9/9/9/9/9/4R4/4K4 w");
        assertFalse("the chariot shields the king from facing", shield.doMove(move("e1a1")));
        ChessBoard pinned = board("3k5/9/9/9/4r4/9/9/9/4R4/4K4 w");
        // Moving the chariot off the e file would leave the king open to the black chariot on e5.
        // Capturing that chariot on e5 is accepted.
        assertFalse(pinned.doMove(move("e1a1")));
        assertEquals(8 + ChessBoard.CHARIOT, pinned.squares[square("e1")]);
        assertTrue(pinned.doMove(move("e1e5")));
    }

    @Test
    public void checkMateAndStalemate() {
        ChessBoard board = board("3k5/9/9/9/9/9/9/9/4R4/4K4 w");
        assertFalse(board.isCheck());
        // After this, black's king on d9 cannot escape. d8 is on the chariot's file, e9 would face
        // red's king along the open e file, and c9 is outside the palace.
        play(board, "e1d1");
        assertTrue(board.isCheck());
        assertTrue("mated", board.isGameOver());
        // The chariot holds rank 8, and e9 would face red's king, so black has no move while not
        // in check.
        ChessBoard stalemate = board("3k5/8R/9/9/9/9/9/9/9/4K4 b");
        assertFalse(stalemate.isCheck());
        assertTrue("no move left loses too", stalemate.isGameOver());
        assertFalse(board(START).isGameOver());
    }

    @Test
    public void repetitionTellsWhoCheckedEveryMove() {
        ChessBoard board = board("5k3/8R/9/9/9/9/9/9/9/3K5 w");
        // Red's chariot checks along rank 9 and then rank 8 in turn, while black's king only steps
        // away, so only red gives check.
        String[] cycle = {"i8i9", "f9f8", "i9i8", "f8f9"};
        for (int round = 0; round < 2; round++) {
            play(board, cycle);
        }
        // After two cycles the start position has stood only twice before.
        assertEquals(0, board.findForcedLine(3));
        play(board, cycle);
        int code = board.findForcedLine(3);
        assertTrue(code > 0);
        // Red is to move and checked with every move, so bit 2 is set and forcedScore gives -9900.
        assertTrue("red, to move, checked every move and loses", board.forcedScore(code) < -9800);
        play(board, "i8i9");
        code = board.findForcedLine(3);
        assertTrue("black, to move, was checked every move and wins", board.forcedScore(code) > 9800);

        ChessBoard quiet = board("5k3/9/9/9/9/9/9/9/8R/3K5 w");
        for (int round = 0; round < 3; round++) {
            play(quiet, "i1i2", "f9f8", "i2i1", "f8f9");
        }
        code = quiet.findForcedLine(3);
        assertTrue(code > 0);
        assertEquals("neither checked every move: a draw", 0, quiet.forcedScore(code));
    }

    @Test
    public void drawCounterCountsMovesSinceTheLastCapture() {
        ChessBoard board = board("5k3/9/9/9/9/9/9/9/8R/3K5 w");
        for (int round = 0; round < 25; round++) {
            play(board, "i1i2", "f9f8", "i2i1", "f8f9");
        }
        play(board, "i1i2");
        // That is 25 rounds of 4 moves, plus one move, with no capture since loadFen reset the
        // count.
        assertEquals(101, board.drawCounter);
        // setPiece adds the pawn without touching the move history, and the chariot then captures
        // it on i2i9.
        board.setPiece(square("i9"), 16 + ChessBoard.PAWN);
        play(board, "f9e9", "i2i9");
        assertTrue(board.isDirty());
        assertEquals(0, board.drawCounter);
    }

    @Test
    public void searchFindsAMateInOne() {
        for (String fen : new String[] {"3k5/9/9/9/9/9/9/9/4R4/4K4 w", "4k4/9/9/9/P8/9/9/8r/r8/3K5 b"}) {
            ChessBoard board = board(fen);
            int mv = new ChessSearch(board).search(1000);
            // search runs doMove and undoMove many times, so the position key must match that of a
            // freshly loaded copy.
            assertEquals("the board is left as it was", board(fen).key, board.key);
            assertTrue(board.doMove(mv));
            assertTrue(fen, board.isGameOver());
        }
    }
}
