/*
 * Drives the Chinese chess screen end to end under Robolectric. Each test calls start(), which
 * launches the host through Play and opens the screen, then feeds taps, keys and waits to it as
 * one script string and reads the XQView and its ChessBoard by reflection. tap() turns a board
 * point into screen pixels. load() swaps in a position through the activity-result path.
 * oneMoveApart() checks a computer reply without fixing which legal move it chose. Every test
 * needs start() first so that host and view are set.
 */
package com.fenvonix.Master;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Chess through CNXQ at level 0 on an 800x480 screen. Ranks run across from x 108 in 58 px cells
 * and files up from y 475 in 52 px cells; the buttons are 退出 (755, 45), 设置 (755, 140), 悔棋
 * (755, 240), 支招 (755, 335), 新局 (755, 435) and about (50, 430).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ChessTest {
    private Play host;
    private XQView view;

    /**
     * Waiting 2100 ms lets the logo give way to the menu, and key 1 then opens CNXQ, whose view
     * "my" is the XQView.
     */
    private void start() throws Exception {
        host = new Play().launch().run("wait:2100 1 wait:300");
        view = (XQView) host.view("my");
    }

    /** A tap on a point written as red sees it, such as "h2". */
    static String tap(String point) {
        // The digit counts from the right, so column 9 is across 0. For "h2": across = 9 - 2 = 7
        // and up = 'h' - 'a' = 7, giving x = 108 + 406 + 29 = 543 and y = 475 - 364 - 26 = 85. The
        // +29 and -26 are half cells, aiming at the cell's centre.
        int across = 9 - (point.charAt(1) - '0');
        int up = point.charAt(0) - 'a';
        return "tap:" + (108 + 58 * across + 29) + "," + (475 - 52 * up - 26);
    }

    private ChessBoard board() throws ReflectiveOperationException {
        return (ChessBoard) Play.field(view, "board");
    }

    private String status() throws ReflectiveOperationException {
        return (String) Play.field(view, "statusText");
    }

    private void load(String fen) {
        Intent data = new Intent().putExtra("strCore", fen);
        // Hands the front activity the result it gets for request code 2 with RESULT_OK, carrying
        // the FEN under "strCore", so the position changes without any tapping.
        shadowOf(host.front()).callOnActivityResult(2, Activity.RESULT_OK, data);
    }

    /** True when one legal move of the side to move turns before into after. */
    static boolean oneMoveApart(ChessBoard before, byte[] after) {
        // Room for up to 128 generated moves; generateMoves returns how many it filled.
        int[] moves = new int[128];
        for (int i = before.generateMoves(moves, false) - 1; i >= 0; i--) {
            // Only moves doMove accepts are compared and undone; rejected ones are skipped.
            if (before.doMove(moves[i])) {
                boolean same = Arrays.equals(before.squares, after);
                // Undone before returning, so the caller's board ends as it began whatever the
                // result.
                before.undoMove();
                if (same) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aMoveByTouchGetsALegalReplyAndAnIllegalPointChangesNothing() throws Exception {
        start();
        // A copy, because the array read through board() is the one that play changes in place.
        byte[] start = board().squares.clone();
        // Selecting a0 and then a5 must not change the position.
        host.run(tap("a0") + " " + tap("a5"));
        assertArrayEquals(start, board().squares);
        host.run(tap("h2") + " " + tap("e2") + " wait:2500");
        // The opening book knows the central cannon and answers from it.
        boolean fromBook = false;
        for (String reply : new String[] {"h9g7", "b9c7", "h7e7"}) {
            // A fresh start position on each pass, since play() changes expected in place.
            ChessBoard expected = ChessBoardTest.board(ChessBoard.openingPositions[0]);
            ChessBoardTest.play(expected, "h2e2", reply);
            // The |= lets any one of the three book replies pass.
            fromBook |= Arrays.equals(expected.squares, board().squares);
        }
        assertTrue(fromBook);
        assertEquals(0, board().sideToMove);
        // Either text is accepted, since the reply may give check.
        assertTrue(status().equals("现在请你走棋！") || status().equals("将军！请你走棋！"));
    }

    @Test
    public void keysMoveTheCursorAndPlay() throws Exception {
        start();
        // The cursor starts on the central pawn e3; left steps toward black.
        host.run("ENTER DPAD_LEFT ENTER wait:2500");
        assertEquals(0, board().sideToMove);
        // 8 + PAWN is the code the test expects for the player's pawn, which moved from e3 to e4
        // once DPAD_LEFT shifted the cursor.
        assertEquals(8 + ChessBoard.PAWN, board().squares[ChessBoardTest.square("e4")]);
    }

    @Test
    public void undoRestoresThePositionAndHintLeavesIt() throws Exception {
        start();
        byte[] start = board().squares.clone();
        // A hint before the computer's first reply, then the move: undo still goes back to the
        // start.
        host.run("tap:755,335 wait:2500");
        assertArrayEquals(start, board().squares);
        host.run(tap("h2") + " " + tap("e2") + " wait:2500");
        byte[] afterPair = board().squares.clone();
        host.run("tap:755,335 wait:2500");
        assertTrue((Boolean) Play.field(view, "hintShown"));
        // The hint only marks a move; the pieces stay where they were.
        assertArrayEquals(afterPair, board().squares);
        assertEquals(0, board().sideToMove);
        // 悔棋 takes back both the player's move and the computer's reply.
        host.run("tap:755,240 wait:200");
        assertArrayEquals(start, board().squares);
    }

    @Test
    public void optionsTakeEffectAndAreStored() throws Exception {
        start();
        host.run("tap:755,140 wait:200");
        assertEquals("XQSet", host.front().getClass().getSimpleName());
        // flip1, dj1 and rz3 are clicked and the two spinners set. BACK returns to the game, and
        // the 6 s wait covers the computer's opening move.
        host.run("click:flip1 click:dj1 click:rz3 select:spinner2=2 select:spinner3=1 BACK wait:6000");
        assertEquals("CNXQ", host.front().getClass().getSimpleName());
        assertTrue(view.flipped);
        assertEquals(1, view.level);
        assertEquals(2, view.boardStyle);
        assertEquals(1, view.pieceStyle);
        SharedPreferences stored = host.front().getSharedPreferences("com.fenvonix.CNXQ", 0);
        // rz3 and dj1 are stored as 3 and 1, and the spinner positions as nGrd and nZipic.
        assertEquals(3, stored.getInt("nRZ", -1));
        assertEquals(1, stored.getInt("nDJ", -1));
        assertEquals(2, stored.getInt("nGrd", -1));
        assertEquals(1, stored.getInt("nZipic", -1));
        // The handicap opening, with the computer opening as red and the player on black.
        assertEquals(1, board().sideToMove);
        // The computer has made one move from openingPositions[3], but which legal move it made is
        // left open.
        assertTrue(oneMoveApart(ChessBoardTest.board(ChessBoard.openingPositions[3]), board().squares));
    }

    @Test
    public void newGameAboutAndExit() throws Exception {
        start();
        byte[] start = board().squares.clone();
        host.run(tap("h2") + " " + tap("e2") + " wait:2500 tap:755,435 wait:200");
        assertEquals("再来一局?", Play.dialogText(host.dialog()));
        host.run("button:positive");
        // Confirming the second dialog as well resets the board to the start position.
        assertEquals("请选择开局类型。", Play.dialogText(host.dialog()));
        host.run("button:positive");
        assertArrayEquals(start, board().squares);
        // (50, 430) is the about button.
        host.run("tap:50,430 wait:200");
        assertTrue(Play.dialogText(host.dialog()).contains("极智象棋V2.0"));
        host.run("button:positive BACK");
        assertEquals("你真的要退出吗?", Play.dialogText(host.dialog()));
        host.run("button:positive");
        assertEquals("Master", host.front().getClass().getSimpleName());
    }

    @Test
    public void mateEndsTheGameEitherWay() throws Exception {
        start();
        // Red to move with a rook that is one step from mate: e1 to d1 should end the game at
        // once.
        load("3k5/9/9/9/9/9/9/9/4R4/4K4 w");
        host.run(tap("e1") + " " + tap("d1") + " wait:500");
        assertEquals("你好强哦，祝你取得胜利！", status());
        // Here a5 to a6 lets black mate with its rooks; the longer wait covers the computer's
        // search.
        load("4k4/9/9/9/P8/9/9/8r/r8/3K5 w");
        host.run(tap("a5") + " " + tap("a6") + " wait:2500");
        assertEquals("你输了，请你继续努力！", status());
    }
}
