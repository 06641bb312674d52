/*
 * Runs a Go game on one Android view: it draws the board, stones, clocks and side messages, turns
 * taps and key commands into cursor moves and menu actions, and drives a native Go engine through
 * text commands sent with GoSendCmd. Layout happens once in onSizeChanged, which scales the
 * 480x320 button rectangles and then calls startNewGame to build the board bitmap and set up the
 * engine. A human move is checked and played on the UI thread; then pendingAction selects the work
 * that run() does on a new thread (the engine's reply, a hint or a score estimate), and engineBusy
 * blocks touches meanwhile. The local board array is rebuilt from the engine's stone lists after
 * each change rather than updated move by move. onTimerTick counts half-second clock ticks, blinks
 * the cursor and starts background music.
 */
package com.fenvonix.Master;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Implements OnCompletionListener so that shuffled tracks chain into the next one, and Runnable so
 * that engine work can run on a fresh Thread(this). run reads pendingAction, so that field must be
 * set before each start.
 */
public class HappyView extends View implements MediaPlayer.OnCompletionListener, Runnable {
    private int playerTextY;
    private int opponentTextY;
    private int sideBarX;
    private boolean showMessage;
    private int messageX;
    private int messageY;
    private int viewWidth;
    private int viewHeight;
    private int boardOffsetY;
    /**
     * True while a candidate point is chosen and shown with the blinking spark; it enables the
     * cursor buttons in handleTap and the blink in onTimerTick.
     */
    boolean moveSelected;
    private boolean menuEnabled;
    /**
     * Set when the human is to move; handleTap hit-tests the grid only while it is true, and it is
     * cleared as soon as a move is sent to the engine.
     */
    private boolean playerCanPlace;
    private Bitmap background;
    private Bitmap blackStone;
    private Bitmap whiteStone;
    private Bitmap boardBitmap;
    private Bitmap lastMoveMarker;
    private Bitmap sideBar;
    /**
     * GTP colour word, "black" or "white", of the side to move; it is kept in step with turnColor
     * and pasted into the is_legal, play, genmove and gg_genmove commands.
     */
    private String currentColor;
    /**
     * Pixel distance between neighbouring grid lines, set for each game by startNewGame.
     */
    private int cellSize;
    /**
     * Index into sparkBitmaps, toggled between 0 and 1 by onTimerTick to make the cursor blink.
     */
    int cursorFrame;
    private int boardTop;
    private int boardLeft;
    private int boardBottom;
    private int boardRight;
    private int cursorX;
    private int cursorY;
    /**
     * Number of star points to draw, 0, 4, 5 or 9; the drawing code tests it with >3, >4 and >8.
     */
    private int starPointMode;
    /**
     * Distance in lines from each edge to the corner star points.
     */
    private int starOffset;
    private int stoneSize;
    /**
     * Amount subtracted from an intersection's pixel position to get the top-left corner of a
     * stone-sized bitmap, about half of stoneSize.
     */
    private int stoneOffset;
    private float volume;
    private SoundPool soundPool;
    private int menuSoundId;
    private int clickSoundId;
    MediaPlayer music;
    Dialog newGameDialog;
    public int humanColor;
    public int musicTrack;
    public boolean paused;
    public boolean soundEnabled;
    public boolean musicEnabled;
    public boolean shuffleMusic;
    public boolean trackFinished;
    public int soundVolume;
    public int musicVolume;
    /**
     * Half-second ticks counted by onTimerTick for whichever side turnColor shows is to move; both
     * counters are reset for each game.
     */
    int playerTicks;
    int opponentTicks;
    /**
     * Height available for the board, taken from the view height at layout; startNewGame uses the
     * smaller of this and the width.
     */
    private int boardPixels;
    /**
     * Outputs of parseMove: the zero-based column and row of the last parsed vertex, read right
     * after each call.
     */
    private int parsedColumn;
    private int parsedRow;
    /**
     * Result of parseMove on the engine's genmove reply: 1 for a stone, 0 for a pass.
     */
    private int moveResult;
    /**
     * Selects the work run() does on its thread: 1 an engine move, 2 a hint through gg_genmove, 3
     * a score estimate.
     */
    private int pendingAction;
    /**
     * Chooses the side-panel text in onDraw; codes above 10 are notices that the next tap only
     * dismisses (see onTouchEvent).
     */
    private int messageCode;
    private int nameTextX;
    /**
     * Points of the moves made through this view, in order. The last entry places the last-move
     * marker, and undoMove pops one entry per GTP undo. Handicap stones are not added.
     */
    private ArrayList<Move> moveHistory;
    private String message;
    private String playerTimeText;
    private String opponentTimeText;
    DelayTimer turnTimer;
    private DelayTimer animationTimer;
    private Bitmap[] sparkBitmaps;
    /**
     * Indexed [row][column]; 0 is empty, 1 white, 2 black. It is sized for 19x19, and only the
     * top-left boardSize square is used.
     */
    private int[][] board;
    /**
     * Permutation of the 17 track numbers used when shuffleMusic is on; musicOrderIndex walks
     * through it and wraps.
     */
    private int[] musicOrder;
    private int musicOrderIndex;
    private Paint paint;
    /**
     * Scratch rectangle reused by drawStarPoint and by the grid hit test in handleTap.
     */
    private Rect cursorRect;
    /**
     * Four menu areas on the left edge; by the actions handleTap attaches, index 0 starts a new
     * game, 1 scores, 2 hints and 3 undoes.
     */
    private Rect[] menuButtons;
    /**
     * Five cursor keys on the right edge: 0 left, 1 right, 2 confirm, 3 down, 4 up, with 4 at the
     * top of the screen.
     */
    private Rect[] boardButtons;
    private Paint messagePaint;
    private Paint highlightPaint;
    /**
     * 1 while the board cursor is active, 2 while key input moves a highlight over the menu
     * buttons.
     */
    private int cursorMode;
    /**
     * One-based index of the highlighted menu button when cursorMode is 2.
     */
    private int menuSelection;
    public HappyGame game;
    /**
     * True until the first onSizeChanged has built the bitmaps and started a game; onDraw draws
     * none of its own content while it is set.
     */
    private boolean needsLayout;
    /**
     * Lines per side; the new-game spinner maps selection index i to size i+5.
     */
    public int boardSize;
    public int handicap;
    public int difficulty;
    /**
     * Side to move: 1 white, 2 black, matching the board values; humanColor uses the same scale.
     */
    int turnColor;
    /**
     * Set when the exit dialog is shown; it stops clock ticks and sound effects, and it keeps a
     * resuming tap from restarting the music.
     */
    public boolean exitRequested;
    /**
     * True while an engine thread is running; onTouchEvent ignores taps until run() clears it.
     */
    private boolean engineBusy;
    private AlertDialog exitDialog;

    public HappyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.moveHistory = new ArrayList<>(300);
        this.message = "";
        this.playerTimeText = "";
        this.opponentTimeText = "";
        this.turnTimer = new DelayTimer(this);
        this.animationTimer = new DelayTimer(this);
        this.sparkBitmaps = new Bitmap[2];
        this.board = new int[19][19];
        this.musicOrder = new int[17];
        this.musicOrderIndex = 0;
        this.paint = new Paint();
        this.cursorRect = new Rect();
        this.menuButtons = new Rect[4];
        this.boardButtons = new Rect[5];
        this.messagePaint = new Paint();
        this.highlightPaint = new Paint();
        this.cursorMode = 1;
        this.menuSelection = 1;
        this.game = null;
        this.needsLayout = true;
        this.boardSize = 9;
        this.handicap = 0;
        this.difficulty = 8;
        this.turnColor = 2;
        this.exitRequested = false;
        this.engineBusy = false;
        // Menu rectangles in 480x320 design coordinates, stacked from the bottom of the screen
        // upward; onSizeChanged scales them once.
        this.menuButtons[0] = new Rect(0, 264, 80, 320);
        this.menuButtons[1] = new Rect(0, 208, 80, 264);
        this.menuButtons[2] = new Rect(0, 152, 80, 208);
        this.menuButtons[3] = new Rect(0, 96, 80, 152);
        // Cursor-key squares of 56x56 design pixels in a column at the right edge, index 4 at the
        // top.
        this.boardButtons[0] = new Rect(414, 260, 470, 316);
        this.boardButtons[1] = new Rect(414, 196, 470, 252);
        this.boardButtons[2] = new Rect(414, 132, 470, 188);
        this.boardButtons[3] = new Rect(414, 68, 470, 124);
        this.boardButtons[4] = new Rect(414, 4, 470, 60);
        this.shuffleMusicOrder();
        // Starts the native engine before any GoSendCmd call.
        this.GoInit(8.0f);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The exit dialog is built once and reused by showExitDialog; setCancelable(false) keeps
        // the back key from closing it, so one of its two buttons must be pressed.
        builder.setMessage("\u4f60\u771f\u7684\u8981\u9000\u51fa\u5417?").setCancelable(false).setPositiveButton("\u9000\u51fa", new HappyExitListener(this)).setNegativeButton("\u53d6\u6d88", new HappyResumeListener(this));
        this.exitDialog = builder.create();
        // First arming of turnTimer; onTimerTick arms it again each time it runs.
        this.turnTimer.schedule(500, 0);
    }

    // Parses a GTP vertex such as "D4" (column letters skip "I"); returns 0 for a pass.
    private int parseMove(final String s) {
        // Everything after the first character is the row number, and GTP numbers rows from 1, so
        // 1 is subtracted. Example: "D4" gives column 3 and row 3. "PASS" in any letter case
        // returns 0 without touching parsedColumn or parsedRow.
        if (!s.equalsIgnoreCase("PASS")) {
            final String letter = s.substring(0, 1);
            if (letter.equalsIgnoreCase("A")) {
                this.parsedColumn = 0;
            }
            else if (letter.equalsIgnoreCase("B")) {
                this.parsedColumn = 1;
            }
            else if (letter.equalsIgnoreCase("C")) {
                this.parsedColumn = 2;
            }
            else if (letter.equalsIgnoreCase("D")) {
                this.parsedColumn = 3;
            }
            else if (letter.equalsIgnoreCase("E")) {
                this.parsedColumn = 4;
            }
            else if (letter.equalsIgnoreCase("F")) {
                this.parsedColumn = 5;
            }
            else if (letter.equalsIgnoreCase("G")) {
                this.parsedColumn = 6;
            }
            else if (letter.equalsIgnoreCase("H")) {
                this.parsedColumn = 7;
            }
            else if (letter.equalsIgnoreCase("J")) {
                this.parsedColumn = 8;
            }
            else if (letter.equalsIgnoreCase("K")) {
                this.parsedColumn = 9;
            }
            else if (letter.equalsIgnoreCase("L")) {
                this.parsedColumn = 10;
            }
            else if (letter.equalsIgnoreCase("M")) {
                this.parsedColumn = 11;
            }
            else if (letter.equalsIgnoreCase("N")) {
                this.parsedColumn = 12;
            }
            else if (letter.equalsIgnoreCase("O")) {
                this.parsedColumn = 13;
            }
            else if (letter.equalsIgnoreCase("P")) {
                this.parsedColumn = 14;
            }
            else if (letter.equalsIgnoreCase("Q")) {
                this.parsedColumn = 15;
            }
            else if (letter.equalsIgnoreCase("R")) {
                this.parsedColumn = 16;
            }
            else if (letter.equalsIgnoreCase("S")) {
                this.parsedColumn = 17;
            }
            else if (letter.equalsIgnoreCase("T")) {
                this.parsedColumn = 18;
            }
            // Integer.parseInt throws NumberFormatException if the rest of the vertex is not a
            // number.
            this.parsedRow = Integer.parseInt(s.substring(1));
            --this.parsedRow;
            return 1;
        }
        return 0;
    }

    /**
     * Fills a small square around the intersection with the current paint. Example: column 2 with
     * boardLeft 99 and cellSize 35 is at x 169, so the square runs from x 167 to 172.
     */
    private void drawStarPoint(final int column, final int row, final Canvas canvas) {
        final int px = this.boardLeft + this.cellSize * column;
        final int py = this.boardTop + this.cellSize * row;
        this.cursorRect.left = px - 2;
        this.cursorRect.right = px + 3;
        this.cursorRect.top = py - 2;
        this.cursorRect.bottom = py + 3;
        canvas.drawRect(this.cursorRect, this.paint);
    }

    /**
     * Centres a stone bitmap on the intersection. With cellSize 35 and stoneOffset 15, column 0 at
     * boardLeft 99 is drawn from x 84.
     */
    private void drawStone(final int column, final int row, final boolean white, final Canvas canvas) {
        final int px = this.boardLeft + this.cellSize * column - this.stoneOffset;
        final int py = this.boardTop + this.cellSize * row - this.stoneOffset;
        if (white) {
            canvas.drawBitmap(this.whiteStone, px, py, null);
        }
        else {
            canvas.drawBitmap(this.blackStone, px, py, null);
        }
    }

    /**
     * Static hook for classes that hold the view; game starts as null in the constructor and must
     * be assigned before this is called.
     */
    static void finishGame(HappyView view) {
        view.game.finish();
    }

    // Timer callback: advances the clocks and cursor blink; id 1000 starts the music once.
    static void onTimerTick(HappyView view, int messageId) {
        // While paused or exiting, nothing is counted and the timer is re-armed at 250 ms, so
        // ticking resumes soon after the pause ends.
        if (!view.paused && !view.exitRequested) {
            if (view.moveSelected) {
                view.cursorFrame++;
                view.cursorFrame %= 2;
            }
            // Ticks go to whichever side is to move, so the engine's thinking time lands on the
            // opponent's clock.
            if (view.turnColor == view.humanColor) {
                view.playerTicks++;
            } else {
                view.opponentTicks++;
            }
            // The music tick has already been counted above. Once trackFinished is set, a later
            // 1000 tick returns here without refreshing the clock text or re-arming turnTimer.
            if (messageId == 1000) {
                if (view.trackFinished) {
                    return;
                }
                view.playNextTrack();
            }
            view.updateTimeTexts();
            view.postInvalidate();
            // Each normal tick re-arms at 500 ms, which is why updateTimeTexts treats two ticks as
            // one second.
            view.turnTimer.schedule(500, 0);
        } else {
            view.turnTimer.schedule(250, 0);
        }
    }

    /**
     * Moves the cursor to the tapped point if it is empty, and otherwise to the first empty point
     * on square rings of growing size around it. It returns false only when no point on the board
     * is empty.
     */
    private boolean findNearestEmptyPoint(final int cursorX, final int cursorY) {
        if (this.board[cursorY][cursorX] == 0) {
            this.cursorX = cursorX;
            this.cursorY = cursorY;
            return true;
        }
        int horizontal = cursorX;
        if (this.boardSize - 1 - cursorX > horizontal) {
            horizontal = this.boardSize - 1 - cursorX;
        }
        int partial = horizontal;
        if (horizontal < cursorY) {
            partial = cursorY;
        }
        // radius ends up as the largest distance from the tap to any edge, enough for the rings to
        // cover the whole board. Example on 9x9 at column 2, row 6: the edge distances are 2, 6, 6
        // and 2, so radius is 6.
        int radius = this.boardSize - 1 - cursorY;
        if (partial >= radius) {
            radius = partial;
        }
        // Search rings of growing distance around the tapped point
        for (int i = 1; i < radius + 1; ++i) {
            // Each ring is scanned along the top edge, then the bottom edge, then the left and
            // right sides without their corners. Off-board points return -1 from getPointState and
            // are skipped, so the first empty point in this order wins.
            for (int j = cursorX - i; j < cursorX + i + 1; ++j) {
                if (this.getPointState(j, cursorY - i) == 1) {
                    this.cursorX = j;
                    this.cursorY = cursorY - i;
                    return true;
                }
            }
            for (int k = cursorX - i; k < cursorX + i + 1; ++k) {
                if (this.getPointState(k, cursorY + i) == 1) {
                    this.cursorX = k;
                    this.cursorY = cursorY + i;
                    return true;
                }
            }
            for (int l = cursorY - i + 1; l < cursorY + i; ++l) {
                if (this.getPointState(cursorX - i, l) == 1) {
                    this.cursorX = cursorX - i;
                    this.cursorY = l;
                    return true;
                }
            }
            for (int row = cursorY - i + 1; row < cursorY + i; ++row) {
                if (this.getPointState(cursorX + i, row) == 1) {
                    this.cursorX = cursorX + i;
                    this.cursorY = row;
                    return true;
                }
            }
        }
        return false;
    }

    // 1 = empty, 0 = occupied, -1 = off the board
    private int getPointState(final int column, final int row) {
        // Bounds come from boardSize, not from the 19x19 array, so points outside the current
        // board count as off it.
        if (column >= 0 && column <= this.boardSize - 1 && row >= 0 && row <= this.boardSize - 1) {
            if (this.board[row][column] == 0) {
                return 1;
            }
            return 0;
        }
        else {
            return -1;
        }
    }

    /**
     * Sound 0 is the menu sound and 1 the click; other values play nothing. The volume is the one
     * taken from soundVolume at layout.
     */
    private void playSound(final int sound) {
        if (this.soundEnabled && !this.paused && !this.exitRequested) {
            if (sound == 0) {
                this.soundPool.play(this.menuSoundId, this.volume, this.volume, 3, 0, 1.0f);
            }
            else if (sound == 1) {
                this.soundPool.play(this.clickSoundId, this.volume, this.volume, 3, 0, 1.0f);
            }
        }
    }

    /**
     * Resolves a tap in three stages: menu buttons while menuEnabled, the grid while
     * playerCanPlace, then the cursor buttons while moveSelected; the first hit returns.
     * handleCommand also calls it, tapping 15 pixels inside a button. Every path returns true.
     */
    private boolean handleTap(final int x, final int y) {
        if (this.menuEnabled) {
            if (this.menuButtons[0].contains(x, y)) {
                this.playSound(0);
                if (this.newGameDialog != null) {
                    this.newGameDialog = null;
                }
                // A fresh dialog is built on each press and prefilled from humanColor, handicap,
                // boardSize and difficulty; StartClickListener and DialogCancelListener handle its
                // two buttons.
                this.newGameDialog = new Dialog(this.getContext());
                this.newGameDialog.setContentView(R.layout.happydlg);
                this.newGameDialog.setTitle("\u65b0\u5c40\u5f00\u59cb");
                final RadioButton radioButton = (RadioButton)this.newGameDialog.findViewById(R.id.hdj0);
                final RadioButton radioButton2 = (RadioButton)this.newGameDialog.findViewById(R.id.hdj1);
                // humanColor 1 (white) checks the first radio button, and any other value checks
                // the second.
                if (this.humanColor == 1) {
                    radioButton.setChecked(true);
                }
                else {
                    radioButton2.setChecked(true);
                }
                final ArrayAdapter<CharSequence> handicapAdapter = ArrayAdapter.createFromResource(this.getContext(), R.array.hcolors, android.R.layout.simple_spinner_item);
                handicapAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                final Spinner spinner = (Spinner)this.newGameDialog.findViewById(R.id.hspinner1);
                spinner.setAdapter(handicapAdapter);
                spinner.setSelection(this.handicap);
                final Spinner spinner2 = (Spinner)this.newGameDialog.findViewById(R.id.hspinner2);
                final ArrayAdapter<CharSequence> boardSizeAdapter = ArrayAdapter.createFromResource(this.getContext(), R.array.hgrd, android.R.layout.simple_spinner_item);
                boardSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner2.setAdapter(boardSizeAdapter);
                // Spinner indexes start at size 5, so a 9x9 board selects item 4.
                spinner2.setSelection(this.boardSize - 5);
                final Spinner spinner3 = (Spinner)this.newGameDialog.findViewById(R.id.hspinner3);
                final ArrayAdapter<CharSequence> levelAdapter = ArrayAdapter.createFromResource(this.getContext(), R.array.hzipic, android.R.layout.simple_spinner_item);
                levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner3.setAdapter(levelAdapter);
                spinner3.setSelection(this.difficulty);
                final Button button = (Button)this.newGameDialog.findViewById(R.id.hbtnok);
                button.setOnClickListener(new StartClickListener(this));
                ((Button)this.newGameDialog.findViewById(R.id.hbtncancel)).setOnClickListener(new DialogCancelListener(this));
                // Focus goes to OK so that a confirm key starts the game.
                button.setFocusable(true);
                button.requestFocus();
                button.setFocusableInTouchMode(true);
                this.newGameDialog.show();
                return true;
            }
            if (this.menuButtons[1].contains(x, y)) {
                this.playSound(0);
                // Scoring needs at least one recorded move; run() later replaces the waiting text
                // with the result under code 12.
                if (!this.moveHistory.isEmpty()) {
                    this.pendingAction = 3;
                    this.showMessage = true;
                    this.messageCode = 30;
                    this.engineBusy = true;
                    this.postInvalidate();
                    new Thread(this).start();
                    return true;
                }
                // Code 11 tells onDraw to keep the text set here.
                this.message = "\u672c\u5c40\u672a\u5f00\u59cb,\u4e0d\u80fd\u6570\u5b50!";
                this.messageCode = 11;
                this.showMessage = true;
                this.postInvalidate();
                return true;
            }
            else if (this.menuButtons[2].contains(x, y)) {
                // Hint: run() asks gg_genmove and, if the reply names a point, moves the cursor
                // there without playing it.
                this.playSound(0);
                this.pendingAction = 2;
                this.showMessage = true;
                this.messageCode = 2;
                this.engineBusy = true;
                this.postInvalidate();
                new Thread(this).start();
                return true;
            }
            else if (this.menuButtons[3].contains(x, y)) {
                this.playSound(0);
                this.undoMove();
                return true;
            }
        }
        if (this.playerCanPlace) {
            // Hit test: each intersection owns a cellSize square centred on it. With boardLeft 99
            // and cellSize 35 the first column spans x 82 up to 117; a tap inside picks that
            // point, or the nearest empty point if it is occupied.
            this.cursorRect.top = this.boardTop - this.cellSize / 2;
            for (int i = 0; i < this.boardSize; ++i) {
                this.cursorRect.bottom = this.cursorRect.top + this.cellSize;
                this.cursorRect.left = this.boardLeft - this.cellSize / 2;
                for (int j = 0; j < this.boardSize; ++j) {
                    this.cursorRect.right = this.cursorRect.left + this.cellSize;
                    if (this.cursorRect.contains(x, y)) {
                        this.playSound(1);
                        if (this.findNearestEmptyPoint(j, i)) {
                            this.showMessage = false;
                            this.messageCode = 0;
                            this.cursorFrame = 1;
                            this.moveSelected = true;
                            this.cursorMode = 1;
                            this.postInvalidate();
                        }
                        // A grid hit ends the tap even when the board has no empty point left.
                        return true;
                    }
                    this.cursorRect.left += this.cellSize;
                }
                this.cursorRect.top += this.cellSize;
            }
        }
        if (this.moveSelected) {
            if (this.boardButtons[2].contains(x, y)) {
                this.playSound(0);
                // Confirm: the cursor column becomes a GTP letter that skips I, and the row is
                // sent as cursorY+1, the inverse of parseMove, so cursor (8, 2) becomes "J3".
                String s = "A";
                switch (this.cursorX) {
                    case 0: {
                        s = "A";
                        break;
                    }
                    case 1: {
                        s = "B";
                        break;
                    }
                    case 2: {
                        s = "C";
                        break;
                    }
                    case 3: {
                        s = "D";
                        break;
                    }
                    case 4: {
                        s = "E";
                        break;
                    }
                    case 5: {
                        s = "F";
                        break;
                    }
                    case 6: {
                        s = "G";
                        break;
                    }
                    case 7: {
                        s = "H";
                        break;
                    }
                    case 8: {
                        s = "J";
                        break;
                    }
                    case 9: {
                        s = "K";
                        break;
                    }
                    case 10: {
                        s = "L";
                        break;
                    }
                    case 11: {
                        s = "M";
                        break;
                    }
                    case 12: {
                        s = "N";
                        break;
                    }
                    case 13: {
                        s = "O";
                        break;
                    }
                    case 14: {
                        s = "P";
                        break;
                    }
                    case 15: {
                        s = "Q";
                        break;
                    }
                    case 16: {
                        s = "R";
                        break;
                    }
                    case 17: {
                        s = "S";
                        break;
                    }
                    case 18: {
                        s = "T";
                        break;
                    }
                }
                String vertex = String.valueOf(s) + String.valueOf(this.cursorY + 1);
                new String("");
                final String response = this.GoSendCmd("is_legal " + this.currentColor + " " + vertex);
                response.trim();
                boolean legal;
                // The engine is asked first. Only a "= 1" reply leads to play and to a board
                // rebuild from the engine's stone lists, which brings in any captures.
                if (response.equals("= 1")) {
                    this.GoSendCmd("play " + this.currentColor + " " + vertex);
                    this.syncBoardFromEngine();
                    legal = true;
                }
                else {
                    legal = false;
                }
                // After a legal move the turn flips, the move is recorded, placing is locked and
                // run() is started with pendingAction 1 for the engine's reply.
                if (legal) {
                    if (this.turnColor == 1) {
                        this.turnColor = 2;
                    }
                    else {
                        this.turnColor = 1;
                    }
                    if (this.turnColor == 1) {
                        this.currentColor = "white";
                    }
                    else {
                        this.currentColor = "black";
                    }
                    this.moveSelected = false;
                    this.playerCanPlace = false;
                    final Move move = new Move(this);
                    move.column = this.cursorX;
                    move.row = this.cursorY;
                    this.moveHistory.add(move);
                    this.showMessage = true;
                    this.messageCode = 2;
                    this.engineBusy = true;
                    this.postInvalidate();
                    this.pendingAction = 1;
                    new Thread(this).start();
                }
                else {
                    // An illegal point leaves the cursor where it is and shows code 20.
                    this.messageCode = 20;
                    this.showMessage = true;
                    this.postInvalidate();
                }
            }
            else if (this.boardButtons[4].contains(x, y)) {
                this.playSound(0);
                // Up: moves to the nearest empty point above in the same column, skipping over
                // stones; if there is none, the cursor stays.
                for (int k = this.cursorY - 1; k >= 0; --k) {
                    if (this.getPointState(this.cursorX, k) == 1) {
                        this.cursorY = k;
                        this.postInvalidate();
                        return true;
                    }
                }
                return true;
            }
            else if (this.boardButtons[3].contains(x, y)) {
                this.playSound(0);
                for (int l = this.cursorY + 1; l < this.boardSize; ++l) {
                    if (this.getPointState(this.cursorX, l) == 1) {
                        this.cursorY = l;
                        this.postInvalidate();
                        return true;
                    }
                }
                return true;
            }
            else if (this.boardButtons[0].contains(x, y)) {
                this.playSound(0);
                int column;
                for (column = this.cursorX - 1; column >= 0; --column) {
                    if (this.getPointState(column, this.cursorY) == 1) {
                        this.cursorX = column;
                        this.postInvalidate();
                        break;
                    }
                }
                // No free point to the left: move focus to the menu
                if (column < 0) {
                    this.cursorMode = 2;
                    this.postInvalidate();
                }
                return true;
            }
            else if (this.boardButtons[1].contains(x, y)) {
                this.playSound(0);
                // Right: the same search to the right edge, with no switch to the menu.
                for (int column = this.cursorX + 1; column < this.boardSize; ++column) {
                    if (this.getPointState(column, this.cursorY) == 1) {
                        this.cursorX = column;
                        this.postInvalidate();
                        return true;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Undoes the last two moves (engine reply and human move) so the human is to move again. With
     * one move recorded, only that one is undone; when it was the engine's opening, the engine is
     * to move again.
     */
    private void undoMove() {
        if (!this.moveHistory.isEmpty()) {
            this.GoSendCmd("undo");
            this.moveHistory.remove(this.moveHistory.size() - 1);
            // This must be evaluated after the first removal. An empty history with the human to
            // move means the only move was the engine's opening, as when the human plays white
            // without a handicap.
            final boolean engineOpening = this.moveHistory.isEmpty() && this.turnColor == this.humanColor;
            if (!this.moveHistory.isEmpty()) {
                this.GoSendCmd("undo");
                this.moveHistory.remove(this.moveHistory.size() - 1);
            }
            // The board is rebuilt from the engine, which also brings back any stones that the
            // undone moves had captured.
            this.syncBoardFromEngine();
            this.postInvalidate();
            if (engineOpening) {
                // 3 - turnColor swaps 1 and 2.
                this.turnColor = 3 - this.turnColor;
                this.currentColor = this.turnColor == 1 ? "white" : "black";
                this.playerCanPlace = false;
                this.showMessage = true;
                this.messageCode = 2;
                this.engineBusy = true;
                this.pendingAction = 1;
                new Thread(this).start();
            }
        }
    }

    /**
     * Clears the board, then fills it from the list_stones replies; token 0 of each split reply is
     * the "=" status and is skipped. Black is written as 2 and white as 1, so "= A1 C3" for black
     * sets board[0][0] and board[2][2].
     */
    private void syncBoardFromEngine() {
        for (int i = 0; i < this.boardSize; ++i) {
            for (int j = 0; j < this.boardSize; ++j) {
                this.board[i][j] = 0;
            }
        }
        final String blackStones = this.GoSendCmd("list_stones black");
        blackStones.trim();
        final String[] blackPoints = blackStones.split(" ");
        for (int k = 1; k < blackPoints.length; ++k) {
            if (this.parseMove(blackPoints[k]) == 1) {
                this.board[this.parsedRow][this.parsedColumn] = 2;
            }
        }
        final String whiteStones = this.GoSendCmd("list_stones white");
        whiteStones.trim();
        final String[] whitePoints = whiteStones.split(" ");
        for (int l = 1; l < whitePoints.length; ++l) {
            if (this.parseMove(whitePoints[l]) == 1) {
                this.board[this.parsedRow][this.parsedColumn] = 1;
            }
        }
    }

    /**
     * Sets up a new game: clears the full 19x19 array and the history, computes the grid geometry,
     * rebuilds the stone, spark and marker bitmaps and the gridded board bitmap, zeroes the
     * clocks, then configures the engine and decides who moves first. It copies background, which
     * onSizeChanged builds, so it must follow the first layout.
     */
    final void startNewGame() {
        for (int i = 0; i < 19; ++i) {
            for (int j = 0; j < 19; ++j) {
                this.board[i][j] = 0;
            }
        }
        this.moveHistory.clear();
        int cellSize;
        // The cell size comes from the smaller of height and width. Example at 480x320 and size 9:
        // 320/9 = 35, boardLeft = (480-280)/2-1 = 99, boardTop = (320-280)/2-1 = 19, and the right
        // and bottom edges are at 379 and 299.
        if (this.boardPixels > this.viewWidth) {
            cellSize = this.viewWidth / this.boardSize;
        }
        else {
            cellSize = this.boardPixels / this.boardSize;
        }
        this.cellSize = cellSize;
        this.boardLeft = (this.viewWidth - this.cellSize * (this.boardSize - 1)) / 2 - 1;
        this.boardRight = this.boardLeft + this.cellSize * (this.boardSize - 1);
        this.boardTop = (this.boardPixels - this.cellSize * (this.boardSize - 1)) / 2 - 1 + this.boardOffsetY;
        this.boardBottom = this.boardTop + this.cellSize * (this.boardSize - 1);
        // Star layout by size: below 7 none; sizes 7 to 12, 14, 16 and 18 get the four corners; 13
        // adds the centre (5); 15, 17 and 19 get all nine.
        if (this.boardSize < 7) {
            this.starPointMode = 0;
        }
        else if (this.boardSize < 13) {
            this.starPointMode = 4;
        }
        else if (this.boardSize < 14) {
            this.starPointMode = 5;
        }
        else if (this.boardSize < 15) {
            this.starPointMode = 4;
        }
        else if (this.boardSize >= 16) {
            if (this.boardSize < 17) {
                this.starPointMode = 4;
            }
            else if (this.boardSize < 18 || this.boardSize >= 19) {
                this.starPointMode = 9;
            }
            else {
                this.starPointMode = 4;
            }
        }
        else {
            this.starPointMode = 9;
        }
        this.starOffset = 0;
        if (this.boardSize < 7) {
            this.starOffset = 0;
        }
        else if (this.boardSize < 10) {
            this.starOffset = 2;
        }
        else {
            this.starOffset = 3;
        }
        this.moveSelected = false;
        this.menuEnabled = true;
        if (this.blackStone != null) {
            this.blackStone.recycle();
        }
        final Resources resources = this.getContext().getResources();
        // Stones are a little smaller than a cell: the gap is 5/48 of cellSize, but at least 1
        // pixel. For cellSize 35 the gap is 3, stoneSize is 32 and stoneOffset is 15.
        final int margin = this.cellSize * 5 / 48;
        int gap;
        if (margin <= 0) {
            gap = 1;
        }
        else {
            gap = margin;
        }
        this.stoneSize = this.cellSize - gap;
        this.stoneOffset = this.stoneSize >> 1;
        --this.stoneOffset;
        // Each bitmap is recycled before it is replaced, so that repeated new games free the old
        // pixel buffers.
        this.blackStone = Bitmap.createBitmap(this.stoneSize, this.stoneSize, Bitmap.Config.ARGB_8888);
        final Canvas blackCanvas = new Canvas(this.blackStone);
        final Drawable black = resources.getDrawable(R.drawable.black);
        black.setBounds(0, 0, this.stoneSize, this.stoneSize);
        black.draw(blackCanvas);
        if (this.whiteStone != null) {
            this.whiteStone.recycle();
        }
        this.whiteStone = Bitmap.createBitmap(this.stoneSize, this.stoneSize, Bitmap.Config.ARGB_8888);
        final Canvas whiteCanvas = new Canvas(this.whiteStone);
        final Drawable white = resources.getDrawable(R.drawable.white);
        white.setBounds(0, 0, this.stoneSize, this.stoneSize);
        white.draw(whiteCanvas);
        if (this.sparkBitmaps[0] != null) {
            this.sparkBitmaps[0].recycle();
        }
        this.sparkBitmaps[0] = Bitmap.createBitmap(this.stoneSize, this.stoneSize, Bitmap.Config.ARGB_8888);
        final Canvas firstFrameCanvas = new Canvas(this.sparkBitmaps[0]);
        final Drawable firstFrame = resources.getDrawable(R.drawable.spak0);
        firstFrame.setBounds(0, 0, this.stoneSize, this.stoneSize);
        firstFrame.draw(firstFrameCanvas);
        if (this.sparkBitmaps[1] != null) {
            this.sparkBitmaps[1].recycle();
        }
        this.sparkBitmaps[1] = Bitmap.createBitmap(this.stoneSize, this.stoneSize, Bitmap.Config.ARGB_8888);
        final Canvas secondFrameCanvas = new Canvas(this.sparkBitmaps[1]);
        final Drawable secondFrame = resources.getDrawable(R.drawable.spak1);
        secondFrame.setBounds(0, 0, this.stoneSize, this.stoneSize);
        secondFrame.draw(secondFrameCanvas);
        if (this.lastMoveMarker != null) {
            this.lastMoveMarker.recycle();
        }
        this.lastMoveMarker = Bitmap.createBitmap(this.stoneSize, this.stoneSize, Bitmap.Config.ARGB_8888);
        final Canvas markerCanvas = new Canvas(this.lastMoveMarker);
        final Drawable marker = resources.getDrawable(R.drawable.biao);
        marker.setBounds(0, 0, this.stoneSize, this.stoneSize);
        marker.draw(markerCanvas);
        // The grid is drawn on a copy of the background, so that onDraw can start each frame from
        // this one bitmap.
        this.boardBitmap = Bitmap.createBitmap(this.background);
        final Canvas gridCanvas = new Canvas(this.boardBitmap);
        this.paint.setARGB(255, 0, 0, 0);
        this.paint.setAntiAlias(false);
        for (int k = this.boardLeft, line = 0; line < this.boardSize; ++line, k += this.cellSize) {
            gridCanvas.drawLine(k, this.boardTop, k, this.boardBottom, this.paint);
        }
        int l = this.boardTop;
        for (int line = 0; line < this.boardSize; ++line, l += this.cellSize) {
            gridCanvas.drawLine(this.boardLeft, l, this.boardRight, l, this.paint);
        }
        // These four lines sit one pixel inside the outer edge, which doubles the thickness of the
        // border.
        gridCanvas.drawLine(this.boardLeft, this.boardTop + 1, this.boardRight, this.boardTop + 1, this.paint);
        gridCanvas.drawLine(this.boardLeft, this.boardBottom - 1, this.boardRight, this.boardBottom - 1, this.paint);
        gridCanvas.drawLine(this.boardLeft + 1, this.boardTop, this.boardLeft + 1, this.boardBottom, this.paint);
        gridCanvas.drawLine(this.boardRight - 1, this.boardTop, this.boardRight - 1, this.boardBottom, this.paint);
        // drawStarPoint uses this.paint, which is black here, so star points must be drawn before the
        // paint is switched to white.
        if (this.starPointMode > 3) {
            this.drawStarPoint(this.starOffset, this.starOffset, gridCanvas);
            this.drawStarPoint(this.boardSize - this.starOffset - 1, this.starOffset, gridCanvas);
            this.drawStarPoint(this.starOffset, this.boardSize - this.starOffset - 1, gridCanvas);
            this.drawStarPoint(this.boardSize - this.starOffset - 1, this.boardSize - this.starOffset - 1, gridCanvas);
        }
        if (this.starPointMode > 4) {
            // The centre line lies halfway between the corner stars; for 13x13 it is (12-6)/2+3 =
            // 6.
            final int center = (this.boardSize - 1 - this.starOffset - this.starOffset) / 2 + this.starOffset;
            this.drawStarPoint(center, center, gridCanvas);
        }
        if (this.starPointMode > 8) {
            final int center = (this.boardSize - 1 - this.starOffset - this.starOffset) / 2 + this.starOffset;
            this.drawStarPoint(this.starOffset, center, gridCanvas);
            this.drawStarPoint(this.boardSize - this.starOffset - 1, center, gridCanvas);
            this.drawStarPoint(center, this.starOffset, gridCanvas);
            this.drawStarPoint(center, this.boardSize - this.starOffset - 1, gridCanvas);
        }
        // After the grid, paint turns white for the clock texts in onDraw.
        this.paint.setARGB(255, 255, 255, 255);
        this.paint.setAntiAlias(true);
        this.playerTicks = 0;
        this.opponentTicks = 0;
        this.updateTimeTexts();
        // moveResult and pendingAction get defaults here; pendingAction is set again before any
        // thread starts.
        this.moveResult = 1;
        this.pendingAction = 1;
        this.engineBusy = false;
        // Engine setup: board size, an empty board, then level difficulty+1, so spinner index 8
        // gives level 9.
        this.GoSendCmd("boardsize " + String.valueOf(this.boardSize));
        this.GoSendCmd("clear_board");
        this.GoSendCmd("level " + String.valueOf(this.difficulty + 1));
        this.turnColor = 2;
        this.currentColor = "black";
        boolean hasHandicapStones = false;
        // With a handicap the engine places the stones. The board is then scanned for any stone,
        // because only when some were placed does white move next.
        if (this.handicap > 0) {
            this.GoSendCmd("fixed_handicap " + String.valueOf(this.handicap));
            this.syncBoardFromEngine();
            boolean found = false;
        outerloop:
            for (int row = 0; row < this.boardSize; ++row) {
                for (int column = 0; column < this.boardSize; ++column) {
                    if (this.board[row][column] > 0) {
                        found = true;
                        break outerloop;
                    }
                }
            }
            hasHandicapStones = found;
        }
        if (this.humanColor == 1) {
            // Human is white
            if (hasHandicapStones) {
                // Handicap stones are placed; white moves next
                this.turnColor = 1;
                this.currentColor = "white";
                this.playerCanPlace = true;
                this.messageCode = 1;
                this.showMessage = true;
            }
            else {
                // No handicap; the engine opens as black
                this.playerCanPlace = false;
                this.showMessage = true;
                this.messageCode = 2;
                this.engineBusy = true;
                this.postInvalidate();
                this.pendingAction = 1;
                new Thread(this).start();
            }
        } else if (hasHandicapStones) {
            // Human is black, and black has handicap
            this.turnColor = 1;
            this.currentColor = "white";
            this.playerCanPlace = false;
            this.showMessage = true;
            this.messageCode = 2;
            this.engineBusy = true;
            this.postInvalidate();
            this.pendingAction = 1;
            new Thread(this).start();
        } else {
            // Human is black and black has no handicap
            this.playerCanPlace = true;
            this.messageCode = 1;
            this.showMessage = true;
        }
    }

    // Ticks are half seconds
    final void updateTimeTexts() {
        // Ticks are halved to seconds and split into minutes and seconds without zero padding: 250
        // ticks is 125 s and shows "2:5".
        final int playerTicks = this.playerTicks >> 1;
        final int playerSeconds = playerTicks % 60;
        this.playerTimeText = String.valueOf(playerTicks / 60) + ":" + String.valueOf(playerSeconds);
        final int opponentTicks = this.opponentTicks >> 1;
        final int opponentSeconds = opponentTicks % 60;
        this.opponentTimeText = String.valueOf(opponentTicks / 60) + ":" + String.valueOf(opponentSeconds);
    }

    /**
     * Fills musicOrder with 0 to 16, then, from the end down to index 2, swaps each slot with a
     * random slot below it, since (int)(Math.random()*j) lies in 0 to j-1. The index restarts at
     * 0.
     */
    private void shuffleMusicOrder() {
        for (int i = 0; i < this.musicOrder.length; ++i) {
            this.musicOrder[i] = i;
        }
        for (int j = this.musicOrder.length - 1; j > 1; --j) {
            final int swapIndex = (int)(Math.random() * j);
            final int tmp = this.musicOrder[j];
            this.musicOrder[j] = this.musicOrder[swapIndex];
            this.musicOrder[swapIndex] = tmp;
        }
        this.musicOrderIndex = 0;
    }

    /**
     * Does nothing when music is off. Otherwise it releases any current player, picks a track (the
     * next shuffled one, or musicTrack as set) and starts it; a track number outside 0 to 16
     * leaves music null, and nothing plays.
     */
    final void playNextTrack() {
        if (this.musicEnabled) {
            // Marks that music has been started, which keeps onTimerTick from starting it again on
            // a later 1000 tick.
            this.trackFinished = true;
            if (this.music != null) {
                this.music.stop();
                this.music.release();
                this.music = null;
            }
            if (this.shuffleMusic) {
                this.musicTrack = this.musicOrder[this.musicOrderIndex];
                ++this.musicOrderIndex;
                // Wraps after the 17th track and repeats the same shuffled order.
                this.musicOrderIndex %= this.musicOrder.length;
            }
            switch (this.musicTrack) {
                case 0: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c0);
                    break;
                }
                case 1: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c1);
                    break;
                }
                case 2: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c2);
                    break;
                }
                case 3: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c3);
                    break;
                }
                case 4: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c4);
                    break;
                }
                case 5: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c5);
                    break;
                }
                case 6: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c6);
                    break;
                }
                case 7: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c7);
                    break;
                }
                case 8: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c8);
                    break;
                }
                case 9: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c9);
                    break;
                }
                case 10: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c10);
                    break;
                }
                case 11: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c11);
                    break;
                }
                case 12: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c12);
                    break;
                }
                case 13: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c13);
                    break;
                }
                case 14: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c14);
                    break;
                }
                case 15: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c15);
                    break;
                }
                case 16: {
                    this.music = MediaPlayer.create(this.getContext(), R.raw.c16);
                    break;
                }
            }
            if (this.music != null) {
                // Volume 0 to 100 maps to 0 to 1, so 75 gives 0.75 on both channels.
                final float musicLevel = this.musicVolume / 100.0f;
                this.music.setVolume(musicLevel, musicLevel);
            }
            if (this.music != null) {
                // A shuffled track plays once and chains to the next through onCompletion; a fixed
                // track loops with no listener.
                if (this.shuffleMusic) {
                    this.music.setLooping(false);
                    this.music.setOnCompletionListener(this);
                }
                else {
                    this.music.setOnCompletionListener(null);
                    this.music.setLooping(true);
                }
                this.music.start();
            }
        }
    }

    /**
     * Native engine entry points from the library loaded in the static block. GoSendCmd takes a
     * GTP command line and returns its reply; callers strip the first two characters ("= ") before
     * parsing.
     */
    public native String GoInit(final float value);

    public native String GoSendCmd(final String command);

    /**
     * Stops and releases the music player, clearing the field, and releases the sound pool.
     */
    public final void releaseMusic() {
        if (this.music != null) {
            if (this.music.isPlaying()) {
                this.music.stop();
            }
            this.music.release();
            this.music = null;
        }
        if (this.soundPool != null) {
            this.soundPool.release();
        }
    }

    /**
     * Maps commands to taps. 0 to 3 press the menu buttons directly; 100 confirms, 101 and 102
     * move up and down, and 103 and 104 move left and right. In menu mode (cursorMode 2), 100
     * presses the highlighted button and 104 returns to the board.
     */
    public final void handleCommand(final int command) {
        if (command == 0) {
            this.handleTap(this.menuButtons[0].left + 15, this.menuButtons[0].top + 15);
        }
        else if (command == 1) {
            this.handleTap(this.menuButtons[1].left + 15, this.menuButtons[1].top + 15);
        }
        else if (command == 2) {
            this.handleTap(this.menuButtons[2].left + 15, this.menuButtons[2].top + 15);
        }
        else if (command == 3) {
            this.handleTap(this.menuButtons[3].left + 15, this.menuButtons[3].top + 15);
        }
        else if (this.playerCanPlace || this.moveSelected) {
            if (this.cursorMode == 2) {
                if (command == 100) {
                    if (this.menuSelection == 1) {
                        this.handleTap(this.menuButtons[0].left + 15, this.menuButtons[0].top + 15);
                    }
                    else if (this.menuSelection == 2) {
                        this.handleTap(this.menuButtons[1].left + 15, this.menuButtons[1].top + 15);
                    }
                    else if (this.menuSelection == 3) {
                        this.handleTap(this.menuButtons[2].left + 15, this.menuButtons[2].top + 15);
                    }
                    else if (this.menuSelection == 4) {
                        this.handleTap(this.menuButtons[3].left + 15, this.menuButtons[3].top + 15);
                    }
                }
                // 101 moves the highlight to the next index, which sits higher on screen, wrapping
                // 4 to 1; 102 goes the other way, wrapping 1 to 4.
                if (command == 101) {
                    if (this.menuSelection > 3) {
                        this.menuSelection = 1;
                    }
                    else {
                        ++this.menuSelection;
                    }
                    this.postInvalidate();
                }
                if (command == 102) {
                    if (this.menuSelection < 2) {
                        this.menuSelection = 4;
                    }
                    else {
                        --this.menuSelection;
                    }
                    this.postInvalidate();
                }
                if (command == 104) {
                    this.cursorMode = 1;
                    this.postInvalidate();
                }
            }
            else if (this.moveSelected) {
                if (command == 100) {
                    this.handleTap(this.boardButtons[2].left + 15, this.boardButtons[2].top + 15);
                }
                else if (command == 101) {
                    this.handleTap(this.boardButtons[4].left + 15, this.boardButtons[4].top + 15);
                }
                else if (command == 102) {
                    this.handleTap(this.boardButtons[3].left + 15, this.boardButtons[3].top + 15);
                }
                else if (command == 103) {
                    this.handleTap(this.boardButtons[0].left + 15, this.boardButtons[0].top + 15);
                }
                else if (command == 104) {
                    this.handleTap(this.boardButtons[1].left + 15, this.boardButtons[1].top + 15);
                }
            }
            else if (this.playerCanPlace) {
                // With no candidate yet, any other command taps the view centre, which selects the
                // empty point nearest to it.
                this.handleTap(this.viewWidth / 2, this.viewHeight / 2);
            }
        }
    }

    public final void showExitDialog() {
        // exitRequested halts clock ticks and sound effects; the dialog's listeners decide what
        // happens next.
        this.exitRequested = true;
        if (this.music != null && this.music.isPlaying()) {
            this.music.pause();
        }
        // Focus starts on the cancel choice.
        this.exitDialog.show();
        // Focus starts on the cancel choice.
        final Button button = this.exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setFocusable(true);
        button.requestFocus();
        button.setFocusableInTouchMode(true);
    }

    public final void pauseGame() {
        // The next touch clears paused again (see onTouchEvent), and onDraw dims the view
        // meanwhile.
        this.paused = true;
        if (this.music != null && this.music.isPlaying()) {
            this.music.pause();
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        // This listener is set only in shuffle mode, so the end of a track starts the next
        // shuffled one.
        this.playNextTrack();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (!this.needsLayout) {
            canvas.drawBitmap(this.boardBitmap, 0.0f, 0.0f, null);
            // The message text is chosen here from messageCode; codes 11 and 12 keep the text
            // stored earlier in message.
            if (this.showMessage) {
                if (this.messageCode == 1) {
                    this.message = "\u8bf7\u60a8\u5728\u68cb\u76d8\u843d\u5b50!";
                }
                else if (this.messageCode == 2) {
                    this.message = "\u8bf7\u7a0d\u5019\uff0c\u6b63\u5728\u601d\u8003\u7740\u624b...";
                }
                else if (this.messageCode == 11 || this.messageCode == 12) ; // text was already set by the caller
                else if (this.messageCode == 13) {
                    this.message = "\u5bf9\u65b9\u5f03\u6743\u4e00\u624b,\u8bf7\u60a8\u8d70\u68cb!";
                }
                else if (this.messageCode == 20) {
                    this.message = "\u5bf9\u4e0d\u8d77,\u8fd9\u91cc\u4e0d\u80fd\u843d\u5b50!";
                }
                else if (this.messageCode == 22) {
                    this.message = "\u5efa\u8bae\u5f03\u6743\u4e00\u624b!";
                }
                else if (this.messageCode == 30) {
                    this.message = "\u8bf7\u7a0d\u5019,\u6b63\u5728\u6570\u5b50...";
                }
                int textY = this.messageY;
                // Draw the message vertically, one character per line
                for (int i = 0; i < this.message.length(); ++i) {
                    canvas.drawText(this.message.substring(i, i + 1), this.messageX, textY, this.messagePaint);
                    textY += (int)this.messagePaint.getTextSize();
                }
            }
            else {
                // The side bar and the message share the right edge, so the bar is drawn only when
                // no message shows.
                canvas.drawBitmap(this.sideBar, this.sideBarX, 0.0f, null);
            }
            canvas.drawText("\u73a9\u5bb6 " + this.playerTimeText, this.nameTextX, this.playerTextY, this.paint);
            canvas.drawText("\u5bf9\u624b " + this.opponentTimeText, this.nameTextX, this.opponentTextY, this.paint);
            for (int j = 0; j < this.boardSize; ++j) {
                for (int k = 0; k < this.boardSize; ++k) {
                    if (this.board[j][k] == 1) {
                        this.drawStone(k, j, true, canvas);
                    }
                    else if (this.board[j][k] == 2) {
                        this.drawStone(k, j, false, canvas);
                    }
                }
            }
            if (!this.moveHistory.isEmpty()) {
                final Move move = this.moveHistory.get(this.moveHistory.size() - 1);
                // The marker is drawn over the last recorded move with the same centring as
                // drawStone.
                canvas.drawBitmap(this.lastMoveMarker, this.boardLeft + this.cellSize * move.column - this.stoneOffset, this.boardTop + this.cellSize * move.row - this.stoneOffset, null);
            }
            if (this.moveSelected) {
                if (this.cursorMode == 1) {
                    // The candidate stone takes the colour of the side to move, with the spark
                    // frame chosen by cursorFrame drawn on top.
                    if (this.turnColor == 1) {
                        this.drawStone(this.cursorX, this.cursorY, true, canvas);
                    }
                    else {
                        this.drawStone(this.cursorX, this.cursorY, false, canvas);
                    }
                    canvas.drawBitmap(this.sparkBitmaps[this.cursorFrame], this.boardLeft + this.cellSize * this.cursorX - this.stoneOffset, this.boardTop + this.cellSize * this.cursorY - this.stoneOffset, null);
                }
                else {
                    // menuSelection is one-based, hence the -1.
                    canvas.drawRect(this.menuButtons[this.menuSelection - 1], this.highlightPaint);
                }
            }
            if (this.paused) {
                // Alpha 192 of 255 darkens the frame while paused.
                canvas.drawARGB(192, 0, 0, 0);
            }
            return;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        super.onKeyDown(keyCode, keyEvent);
        // All treated as confirm. Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_7
                || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            this.handleCommand(100);
            return true;
        }
        return false;
    }

    @Override
    public void onSizeChanged(final int viewWidth, final int viewHeight, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(viewWidth, viewHeight, oldWidth, oldHeight);
        if (this.needsLayout) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            final Resources resources = this.getContext().getResources();
            this.paint.setTextSize(this.viewHeight * 16 / 320);
            this.nameTextX = this.viewWidth * 5 / 480;
            this.playerTextY = this.viewHeight * 30 / 320;
            this.opponentTextY = this.viewHeight * 58 / 320;
            this.sideBarX = this.viewWidth * 404 / 480;
            this.messagePaint.setTextAlign(Paint.Align.CENTER);
            this.messagePaint.setTextSize(this.viewHeight * 18 / 320);
            this.messagePaint.setAntiAlias(true);
            this.messagePaint.setARGB(255, 255, 255, 255);
            this.messageX = this.viewWidth * 440 / 480;
            this.messageY = this.viewHeight * 35 / 320;
            this.highlightPaint.setARGB(128, 255, 0, 0);
            // Button rectangles are laid out for 480x320 and scaled to the view
            for (int i = 0; i < 4; ++i) {
                // Multiplying before dividing keeps precision in integer arithmetic; e.g. right 80
                // at width 800 becomes 64000/480 = 133.
                this.menuButtons[i].left = this.menuButtons[i].left * this.viewWidth / 480;
                this.menuButtons[i].right = this.menuButtons[i].right * this.viewWidth / 480;
                this.menuButtons[i].top = this.menuButtons[i].top * this.viewHeight / 320;
                this.menuButtons[i].bottom = this.menuButtons[i].bottom * this.viewHeight / 320;
            }
            for (int j = 0; j < 5; ++j) {
                this.boardButtons[j].left = this.boardButtons[j].left * this.viewWidth / 480;
                this.boardButtons[j].right = this.boardButtons[j].right * this.viewWidth / 480;
                this.boardButtons[j].top = this.boardButtons[j].top * this.viewHeight / 320;
                this.boardButtons[j].bottom = this.boardButtons[j].bottom * this.viewHeight / 320;
            }
            // startNewGame copies this bitmap to draw the grid on it.
            this.background = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.RGB_565);
            final Canvas backgroundCanvas = new Canvas(this.background);
            final Drawable background = resources.getDrawable(R.drawable.m2);
            background.setBounds(0, 0, this.viewWidth, this.viewHeight);
            background.draw(backgroundCanvas);
            this.boardOffsetY = 0;
            // boardPixels is the view height; the factor 320/320 is 1.
            this.boardPixels = this.viewHeight * 320 / 320;
            final int width = this.viewWidth * 75 / 480;
            this.sideBar = Bitmap.createBitmap(width, this.viewHeight, Bitmap.Config.RGB_565);
            final Canvas sideBarCanvas = new Canvas(this.sideBar);
            final Drawable sideBar = resources.getDrawable(R.drawable.bar);
            sideBar.setBounds(0, 0, width, this.viewHeight);
            sideBar.draw(sideBarCanvas);
            // animationTimer gets 1000 as its second argument, the same value that onTimerTick
            // tests before starting music.
            this.animationTimer.schedule(3000, 1000);
            // volume is fixed here from soundVolume, so later changes to soundVolume do not reach
            // playSound.
            this.volume = this.soundVolume / 100.0f;
            if (this.soundEnabled) {
                // SoundPool with 6 streams. Sounds load only if soundEnabled is already true at
                // layout time.
                this.soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
                if (this.soundPool != null) {
                    this.menuSoundId = this.soundPool.load(this.getContext(), R.raw.menu, 3);
                    this.clickSoundId = this.soundPool.load(this.getContext(), R.raw.click, 3);
                }
            }
            // The first game starts only after the bitmaps and geometry exist; needsLayout is
            // cleared last, so onDraw waits for it.
            this.startNewGame();
            this.needsLayout = false;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // Only ACTION_UP counts. The tap that unpauses does nothing else, and music resumes only
        // when no exit is pending.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (this.paused) {
                this.paused = false;
                if (!this.exitRequested && this.music != null) {
                    this.music.start();
                }
                this.postInvalidate();
            }
            else if (!this.engineBusy) {
                // Codes above 10 are notices. The tap dismisses them and does nothing else, so
                // after an illegal point it takes a second tap to act.
                if (this.messageCode > 10) {
                    this.playSound(0);
                    this.showMessage = false;
                    this.messageCode = 0;
                    this.postInvalidate();
                }
                else if (this.moveSelected || this.menuEnabled) {
                    this.handleTap((int)motionEvent.getX(), (int)motionEvent.getY());
                }
            }
        }
        return true;
    }

    @Override
    public void run() {
        if (this.pendingAction == 1) {
            String response = this.GoSendCmd("genmove " + this.currentColor);
            response.trim();
            // substring(2) drops the "= " status. A PASS reply makes parseMove return 0, so no
            // move is recorded and the board is not rebuilt.
            this.moveResult = this.parseMove(response.substring(2));
            if (this.moveResult == 1) {
                final Move move = new Move(this);
                move.column = this.parsedColumn;
                move.row = this.parsedRow;
                this.moveHistory.add(move);
                this.syncBoardFromEngine();
                this.playSound(1);
            }
            // A pass is announced with code 13. In either case the turn then passes to the human,
            // who may place again.
            if (this.moveResult == 0) {
                this.messageCode = 13;
                this.showMessage = true;
            }
            else {
                this.showMessage = false;
                this.messageCode = 0;
            }
            if (this.turnColor == 1) {
                this.turnColor = 2;
            }
            else {
                this.turnColor = 1;
            }
            if (this.turnColor == 1) {
                this.currentColor = "white";
            }
            else {
                this.currentColor = "black";
            }
            this.playerCanPlace = true;
        }
        else if (this.pendingAction == 2) {
            // gg_genmove suggests a move for the human's colour without playing it; the cursor is
            // placed on that point as a visible candidate.
            String hint = this.GoSendCmd("gg_genmove " + this.currentColor);
            hint.trim();
            if (this.parseMove(hint.substring(2)) == 0) {
                this.messageCode = 22;
                this.showMessage = true;
            }
            else {
                this.cursorX = this.parsedColumn;
                this.cursorY = this.parsedRow;
                this.cursorFrame = 1;
                this.moveSelected = true;
                this.cursorMode = 1;
                this.showMessage = false;
                this.messageCode = 0;
            }
        }
        else if (this.pendingAction == 3) {
            // For a reply such as "= B+7.5 (...)", result is "B+7.5 (...)", the winner is its
            // first letter, and the score is the text from index 2 up to the "(", here "7.5 ",
            // which parseFloat reads as 7.5 because it ignores surrounding whitespace.
            final String response = this.GoSendCmd("estimate_score");
            response.trim();
            final String result = response.substring(2);
            final String winner = result.substring(0, 1);
            final float score = Float.parseFloat(result.substring(2, result.indexOf('(')));
            if (winner.equalsIgnoreCase("W")) {
                this.message = "\u767d\u68cb\u80dc" + String.valueOf(score) + "\u5b50!";
            }
            else {
                this.message = "\u9ed1\u68cb\u80dc" + String.valueOf(score) + "\u5b50!";
            }
            // Code 12 makes onDraw show this text unchanged until a tap dismisses it.
            this.messageCode = 12;
            this.showMessage = true;
        }
        // Cleared at the end of every action, which unlocks touch input.
        this.engineBusy = false;
        this.postInvalidate();
    }

    static {
        // Loads the native engine library when the class is first initialised, before the
        // constructor's GoInit call.
        System.loadLibrary("happygo");
    }
}
