/*
 * Plays five in a row through the FiveZiGame screen and then tests the engine classes directly.
 * The screen tests open the game from the menu with key 3, tap points and side buttons at fixed
 * pixels, and read the GameView's grid, clocks, cursor and drawn message by reflection. The last
 * two tests drive GomokuEvaluator and GomokuSearch without any view. They use 1-based row and
 * column, side 0 or 1 alternating with i % 2, and move results as (row - 1) * size + (col - 1).
 */
package com.fenvonix.Master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Five in a row through FiveZiGame on an 800x480 screen: the 13x13 board has 36 px cells from
 * (183, 23); the side buttons are 新局 (60, 440), 认输 (60, 350), 支招 (60, 270), 悔棋 (60, 190), and
 * 确定 is at (736, 240).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FiveZiTest {
    /**
     * 399 = 183 + 36 * 6 and 239 = 23 + 36 * 6, the centre point (6, 6) of the 13x13 board; the
     * second tap presses 确定.
     */
    private static final String CENTRE = "tap:399,239 tap:736,240";

    private Play host;
    private GameView view;

    private void start() throws Exception {
        host = new Play().launch().run("wait:2100 3 wait:300");
        view = (GameView) host.view("myGame3");
    }

    private int[][] grid() throws ReflectiveOperationException {
        // Indexed [row][column]; 0 means empty, and the player's stones are 2.
        return (int[][]) Play.field(view, "boardGrid");
    }

    private int stones(int colour) throws ReflectiveOperationException {
        return Play.count(grid(), colour);
    }

    private String shownText() throws ReflectiveOperationException {
        return Play.drawnText(view, "messageText");
    }

    @Test
    public void aStoneGetsTheComputersReplyAndTheClocksCountForTheSideToMove() throws Exception {
        start();
        // Only the clock of the side to move, here the player, advances.
        host.run("wait:1500");
        assertTrue(view.playerTime >= 2);
        assertEquals(0, view.opponentTime);
        host.run(CENTRE + " wait:1500");
        assertEquals(2, grid()[6][6]);
        assertEquals(1, stones(1));
        // Back to the player's colour after the computer's reply.
        assertEquals(2, view.currentColor);
        // A taken point moves the cursor to a free one: the stone never lands on a stone.
        host.run(CENTRE + " wait:1500");
        assertEquals(2, stones(2));
        assertEquals(2, stones(1));
    }

    @Test
    public void fiveEndsTheGameAndResignGivesItAway() throws Exception {
        start();
        GomokuSearch board = (GomokuSearch) Play.field(view, "board");
        // Both the grid and the search are fed, one for the view and one for the rules. Colour 2
        // matches search side 0 at row 7, cols 3..6. The scattered colour-1 stones on row 0 form
        // no line, so tapping (6, 6) completes five in columns 2..6.
        for (int col = 2; col < 6; col++) {
            grid()[6][col] = 2;
            board.makeMove(7, col + 1, 0);
            grid()[0][col * 2] = 1;
            board.makeMove(1, col * 2 + 1, 1);
        }
        host.run(CENTRE);
        assertTrue(view.gameOver);
        assertEquals("黑棋获胜!", shownText());

        // A fresh game, so resigning happens on an untouched board.
        start();
        host.run("tap:60,350");
        assertTrue(view.gameOver);
        assertEquals("白棋获胜!", shownText());
    }

    @Test
    public void hintPutsTheCursorOnAFreePointAndUndoTakesBackTwoStones() throws Exception {
        start();
        host.run(CENTRE + " wait:1500 tap:60,270 wait:1500");
        assertTrue(view.cursorActive);
        // The hint moves the cursor to an empty point without playing a stone there.
        assertEquals(0, grid()[(Integer) Play.field(view, "cursorY")][(Integer) Play.field(view, "cursorX")]);
        assertEquals(2, stones(2) + stones(1));
        host.run("tap:60,190");
        // Undo removes both the player's stone and the reply.
        assertEquals(0, stones(2) + stones(1));
    }

    @Test
    public void newGameDialogAppliesAndStoresItsChoicesOrChangesNothing() throws Exception {
        start();
        // Cancel drops the changed spinner, so the size stays 13.
        host.run("tap:60,440 select:fspinner2=0 click:fbtncancel");
        assertEquals(13, view.boardSize);
        host.run("tap:60,440 click:fdj0 select:fspinner2=3 select:fspinner3=0 click:fbtnok");
        assertEquals(9, view.boardSize);
        assertEquals(1, view.playerSide);
        assertEquals(2, view.difficulty);
        SharedPreferences stored = host.front().getSharedPreferences("com.fenvonix.FiveZi", 0);
        assertEquals(9, stored.getInt("nBoardSize", -1));
        assertEquals(1, stored.getInt("nMyColor", -1));
        assertEquals(2, stored.getInt("nSkill", -1));
        // The computer opens in the centre with black, and the player answers with white.
        assertEquals(2, grid()[4][4]);
        assertEquals(1, stones(2));
        assertEquals(1, view.currentColor);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        start();
        host.run("BACK");
        assertEquals("你真的要退出吗?", Play.dialogText(host.dialog()));
        host.run("button:negative");
        // Declining the exit dialog clears dialogShown and keeps the game in front.
        assertFalse(view.dialogShown);
        assertEquals("FiveZiGame", host.front().getClass().getSimpleName());
        host.run("BACK button:positive");
        assertEquals("Master", host.front().getClass().getSimpleName());
    }

    @Test
    public void evaluatorScoresFivesAndFours() {
        GomokuEvaluator evaluator = new GomokuEvaluator();
        evaluator.setBoardSize(9);
        for (int col = 2; col < 6; col++) {
            // Four stones of side 0 in row 5, columns 2..5, both ends open.
            evaluator.placeStone(5, col, 0);
        }
        assertEquals("open four", 9990, evaluator.evaluate(0));
        // The same four is scored from side 1's view.
        assertEquals(-9970, evaluator.evaluate(1));
        evaluator.placeStone(5, 1, 1);
        assertEquals("four closed at one end", 9980, evaluator.evaluate(0));
        evaluator.placeStone(5, 6, 1);
        assertTrue("four closed at both ends", evaluator.evaluate(0) < 9000);
        // Placing at an occupied point overwrites it, so column 6 becomes side 0's and the line
        // reaches five.
        evaluator.placeStone(5, 6, 0);
        assertEquals(9999, evaluator.evaluate(0));
        assertEquals(-9999, evaluator.evaluate(1));
        evaluator.placeStone(5, 6, 2);
        // After colour 2 is placed at column 6, the score matches a four closed at one end again.
        assertEquals(9980, evaluator.evaluate(0));
    }

    @Test
    public void searchTakesTheWinningPointAndBlocksAFour() {
        GomokuSearch search = new GomokuSearch();
        search.setBoardSize(9);
        int[][] moves = {{5, 1}, {1, 1}, {5, 2}, {1, 3}, {5, 3}, {1, 5}, {5, 4}, {1, 7}};
        for (int i = 0; i < moves.length; i++) {
            // Side 0 holds row 5, columns 1..4, and side 1 scattered stones on row 1; side 0 is to
            // move.
            search.makeMove(moves[i][0], moves[i][1], i % 2);
        }
        // 4 * 9 + 4 is row 5, column 5, the point that makes five, since column 0 is off the
        // board.
        assertEquals(4 * 9 + 4, search.computeBestMove(3));
        // The search returns the point without leaving a stone on it.
        assertFalse(search.isGameOver());

        search.setBoardSize(9);
        // Side 0 has four in row 5, columns 2..5, closed at column 1 by side 1, which is to move.
        int[][] blocking = {{5, 2}, {5, 1}, {5, 3}, {1, 1}, {5, 4}, {1, 9}, {5, 5}};
        for (int i = 0; i < blocking.length; i++) {
            search.makeMove(blocking[i][0], blocking[i][1], i % 2);
        }
        // 4 * 9 + 5 is row 5, column 6, the only point that blocks the four.
        assertEquals(4 * 9 + 5, search.computeBestMove(3));

        // A hint searched two deep leaves no stone behind: white takes the other end of its
        // three, which makes four and not five.
        search.setBoardSize(9);
        assertFalse("an empty board plays on", search.isGameOver());
        // Side 1's three sits in row 5, columns 3..5, while side 0's stones sit in the corners;
        // side 1 is to move.
        int[][] three = {{1, 1}, {5, 3}, {1, 9}, {5, 4}, {9, 1}, {5, 5}, {9, 9}};
        for (int i = 0; i < three.length; i++) {
            search.makeMove(three[i][0], three[i][1], i % 2);
        }
        int hint = search.computeBestMove(2);
        assertTrue(hint == 4 * 9 + 1 || hint == 4 * 9 + 5);
        // Side 1 plays the end the hint did not choose. Had the search left its stone, this would
        // make five and end the game.
        search.makeMove(5, hint == 4 * 9 + 1 ? 6 : 2, 1);
        assertFalse(search.isGameOver());
    }
}
