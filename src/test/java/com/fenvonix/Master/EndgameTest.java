/*
 * Checks the endgame picker Thua2 and its data. The picker is reached from chess through the
 * new-game dialog, lists collections and then the positions of one, and steps back up on BACK.
 * Choosing a position sets it on the chess board. The positions file is also read directly, and
 * every line is proved a mate in two for red by a small full-width search in which mates() and
 * allRepliesLose() call each other.
 */
package com.fenvonix.Master;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EndgameTest {
    /** 新局, 确定, then 残局对弈. */
    private static final String ENDGAMES = "tap:755,435 wait:200 button:positive button:negative";

    /**
     * The row count of whatever list myList shows: collections first, then the positions of one.
     */
    private int rows(Play host) {
        return ((ListView) host.view("myList")).getAdapter().getCount();
    }

    @Test
    public void collectionsListTheirPositionsAndBackLeavesTheGameAsItWas() throws Exception {
        // One move pair is played first, so the saved position differs from the start.
        Play host = new Play().launch().run("wait:2100 1 wait:300 " + ChessTest.tap("h2") + " "
                + ChessTest.tap("e2") + " wait:2500");
        XQView view = (XQView) host.view("my");
        byte[] game = ((ChessBoard) Play.field(view, "board")).squares.clone();
        host.run(ENDGAMES);
        assertEquals("Thua2", host.front().getClass().getSimpleName());
        assertEquals(8, rows(host));
        // Item 1 opens the second collection, which lists 3 positions.
        host.run("item:myList=1");
        assertEquals(3, rows(host));
        host.run("BACK");
        assertEquals(8, rows(host));
        host.run("BACK");
        assertEquals("CNXQ", host.front().getClass().getSimpleName());
        // Backing out of the picker leaves the game's position as it was.
        assertArrayEquals(game, ((ChessBoard) Play.field(view, "board")).squares);
    }

    @Test
    public void aChosenPositionIsSetUpForThePlayerToPlayToTheEnd() throws Exception {
        // The second collection and then its first position.
        Play host = new Play().launch().run("wait:2100 1 wait:300 " + ENDGAMES
                + " item:myList=1 item:myList=0");
        assertEquals("CNXQ", host.front().getClass().getSimpleName());
        XQView view = (XQView) host.view("my");
        ChessBoard board = (ChessBoard) Play.field(view, "board");
        assertArrayEquals(ChessBoardTest.board("3k5/9/9/9/9/9/9/9/4R4/4K4 w").squares, board.squares);
        assertEquals(0, board.sideToMove);
        // Paused while the list was in front, the board takes its first tap to resume.
        host.run("tap:400,240 " + ChessTest.tap("e1") + " " + ChessTest.tap("d1") + " wait:500");
        // The tap at (400, 240) only resumes the game, so e1 to d1 is the mating move.
        assertEquals("你好强哦，祝你取得胜利！", Play.field(view, "statusText"));
    }

    /** Each position: both kings, red to move, black not in check, not over, red mates in two. */
    @Test
    public void everyListedPositionIsAWinForRed() throws Exception {
        // The path is relative to the test's working directory. Each line is tab-separated: field
        // 0 is the collection number from 1, and field 2 is the FEN.
        List<String> lines = Files.readAllLines(Paths.get("res/raw/endgames.txt"), StandardCharsets.UTF_8);
        int[] perCollection = new int[Thua2.gameTitles.length];
        for (String line : lines) {
            String[] fields = line.split("\t");
            // A collection number outside 1..gameTitles.length throws here and fails the test.
            perCollection[Integer.parseInt(fields[0]) - 1]++;
            ChessBoard board = ChessBoardTest.board(fields[2]);
            int kings = 0;
            for (byte piece : board.squares) {
                // Codes 8 and 16 are counted as kings.
                kings += piece == 8 || piece == 16 ? 1 : 0;
            }
            assertEquals(line, 2, kings);
            assertEquals(line, 0, board.sideToMove);
            assertFalse(line, board.checked(1));
            assertFalse(line, board.isGameOver());
            assertTrue(line, mates(board, 2));
        }
        for (int count : perCollection) {
            // Every collection, including any without lines, must hold at least two positions.
            assertTrue(count >= 2);
        }
    }

    /** The side to move mates within moves of its own, whatever the other side replies. */
    private static boolean mates(ChessBoard board, int moves) {
        // Tries each move of the side to move and succeeds on the first that wins within the
        // count.
        int[] list = new int[128];
        for (int i = board.generateMoves(list, false) - 1; i >= 0; i--) {
            if (!board.doMove(list[i])) {
                continue;
            }
            // The && binds before ||. A move wins if it ends the game at once or, with moves left,
            // if every reply allows a win in one fewer. For moves = 2: red moves,
            // allRepliesLose(board, 1) tries each black reply, and mates(board, 1) then needs a
            // red move after which isGameOver is true.
            boolean won = board.isGameOver() || moves > 1 && allRepliesLose(board, moves - 1);
            board.undoMove();
            if (won) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when each reply that doMove accepts still lets the other side mate within moves; with
     * no accepted reply it is true as well.
     */
    private static boolean allRepliesLose(ChessBoard board, int moves) {
        int[] list = new int[128];
        for (int i = board.generateMoves(list, false) - 1; i >= 0; i--) {
            if (board.doMove(list[i])) {
                boolean lost = mates(board, moves);
                board.undoMove();
                // One reply that escapes is enough to refute the move tried in mates().
                if (!lost) {
                    return false;
                }
            }
        }
        return true;
    }
}
