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
 * Go through HappyGame and GNU Go on an 800x480 screen: the 9x9 board has 53 px cells from
 * (187, 27), point A1 at the top left; the side buttons are 新局 (60, 440), 数子 (60, 350), 支招
 * (60, 270), 悔棋 (60, 190), and 确定 is at (736, 240).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GoTest {
    private static final String CONFIRM = " tap:736,240";

    private Play host;
    private HappyView view;

    private void start() throws Exception {
        host = new Play().launch().run("wait:2100 2 wait:300");
        view = (HappyView) host.view("myGame2");
    }

    /** A tap on the 9x9 point at that column and row, both from 0. */
    static String point(int column, int row) {
        return "tap:" + (187 + 53 * column) + "," + (27 + 53 * row);
    }

    private int stones(int colour) throws ReflectiveOperationException {
        return Play.count((int[][]) Play.field(view, "board"), colour);
    }

    private String shownText() throws ReflectiveOperationException {
        return Play.drawnText(view, "message");
    }

    @Test
    public void aStoneGetsTheEnginesReplyByTapOrKeys() throws Exception {
        start();
        // Column 8 is J: GTP letters skip I.
        host.run(point(8, 4) + CONFIRM + " wait:3000");
        assertEquals(2, ((int[][]) Play.field(view, "board"))[4][8]);
        assertEquals(1, stones(1));
        assertEquals(2, view.turnColor);
        host.run("ENTER ENTER wait:3000");
        assertEquals(2, stones(2));
        assertEquals(2, view.turnColor);
    }

    @Test
    public void aPointTheEngineRefusesIsRefusedAndTheTurnStays() throws Exception {
        start();
        view.GoSendCmd("play white B1");
        view.GoSendCmd("play white A2");
        host.run(point(0, 0) + CONFIRM);
        assertEquals("对不起,这里不能落子!", shownText());
        assertEquals(2, view.turnColor);
        assertEquals(0, stones(2));
    }

    @Test
    public void countHintAndUndo() throws Exception {
        start();
        host.run("tap:60,350");
        assertEquals("本局未开始,不能数子!", shownText());
        host.run("tap:400,240 " + point(4, 4) + CONFIRM + " wait:3000 tap:60,270 wait:3000");
        assertTrue(view.moveSelected);
        int[][] board = (int[][]) Play.field(view, "board");
        assertEquals(0, board[(Integer) Play.field(view, "cursorY")][(Integer) Play.field(view, "cursorX")]);
        host.run("tap:60,190");
        assertEquals(0, stones(1) + stones(2));
        host.run(point(4, 4) + CONFIRM + " wait:3000 tap:60,350 wait:3000");
        String result = shownText();
        assertTrue(result, result.matches("(黑|白)棋胜[0-9.]+子!"));
    }

    @Test
    public void newGameAppliesColourHandicapSizeAndLevel() throws Exception {
        start();
        host.run("tap:60,440 select:hspinner2=0 click:hbtncancel");
        assertEquals(9, view.boardSize);
        host.run("tap:60,440 click:hdj0 select:hspinner2=8 select:hspinner3=0 click:hbtnok wait:3000");
        SharedPreferences stored = host.front().getSharedPreferences("com.fenvonix.HappyGo", 0);
        assertEquals(13, stored.getInt("nBoardSize", -1));
        assertEquals(1, stored.getInt("nMyColor", -1));
        assertEquals(0, stored.getInt("nSkill", -1));
        // The human takes white, so the engine opens with black.
        assertEquals(1, stones(2));
        assertEquals(1, view.turnColor);
        // Undo of the engine's lone opening gives it the move again, and the turn stays right.
        host.run("tap:60,190 wait:3000");
        assertEquals(1, stones(2));
        assertEquals(1, view.turnColor);

        host.run("tap:60,440 click:hdj1 select:hspinner1=3 select:hspinner2=4 click:hbtnok wait:3000");
        assertEquals(3, stored.getInt("nHandcap", -1));
        assertEquals(3, stones(2));
        assertEquals("white answers the handicap stones", 1, stones(1));
        assertEquals(2, view.turnColor);

        // GNU Go refuses a handicap of one stone: the game starts as if there were none.
        host.run("tap:60,440 select:hspinner1=1 click:hbtnok wait:1000");
        assertEquals(0, stones(1) + stones(2));
        assertEquals(2, view.turnColor);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        start();
        host.run("BACK");
        assertEquals("你真的要退出吗?", Play.dialogText(host.dialog()));
        host.run("button:negative");
        assertFalse(view.exitRequested);
        assertEquals("HappyGame", host.front().getClass().getSimpleName());
        host.run("BACK button:positive");
        assertEquals("Master", host.front().getClass().getSimpleName());
    }
}
