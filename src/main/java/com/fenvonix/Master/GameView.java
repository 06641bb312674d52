/*
 * A touch-and-key driven Android view that runs a stone-placing board game between the user and a
 * computer engine held in `board`. Taps and key presses go through `handleTap`, which either uses
 * the four side buttons (new game, resign, hint, undo) or moves a blinking cursor and places a
 * stone. Each placed stone is written both to the local `boardGrid` used for drawing and to the
 * engine through `makeMove`. The computer's reply or hint is then worked out on a new thread in
 * `run`. A repeating timer blinks the cursor, advances both clocks in half-second ticks and
 * repaints. Layout happens once in `onSizeChanged`, which scales every rectangle from a 480×320
 * design space and then calls `startNewGame`, which sizes the grid and prebuilds the stone
 * bitmaps.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Implements `Runnable` so the engine search in `run` can execute on a new Thread per move or
 * hint. Implements `OnCompletionListener` so that, in shuffle mode, the end of one track starts
 * the next.
 */
public class GameView extends View implements MediaPlayer.OnCompletionListener, Runnable {
    private Bitmap backgroundBitmap;
    private Bitmap boardBitmap;
    private Bitmap whiteStone;
    private Bitmap blackStone;
    /**
     * Two cursor animation frames; `cursorFrame` (0 or 1) picks which one `onDraw` uses, and the
     * timer flips it every tick while the cursor is active.
     */
    private Bitmap[] cursorBitmaps = new Bitmap[2];
    private Bitmap lastMoveMarker;
    private Bitmap sidePanel;
    public FiveZiGame game;
    private AlertDialog exitDialog;
    /**
     * Moves in play order, each stored with x = column and y = row. The last entry gets the
     * last-move marker, and undo pops entries from the end.
     */
    private ArrayList<ViewCell> moveHistory;
    private Paint titlePaint;
    private Paint highlightPaint;
    private Paint textPaint;
    private Rect scratchRect;
    /**
     * The four side buttons in 480×320 design coordinates until `onSizeChanged` scales them in
     * place. Index 0 opens new-game settings, 1 resigns, 2 asks for a hint and 3 undoes.
     */
    private Rect[] buttonRects;
    /**
     * On-screen cursor pad, also in design coordinates until scaled. Index 0 moves left, 1 right,
     * 2 places the stone, 3 moves down and 4 moves up, as `handleTap` uses them.
     */
    private Rect[] boardButtonRects;
    private String messageText;
    private String playerTimeText;
    private String opponentTimeText;
    Dialog menuDialog;
    private SoundPool soundPool;
    private int buttonSoundId;
    private int stoneSoundId;
    /**
     * Playback order for the 17 music tracks, a permutation of 0..16 built by `shuffleMusicOrder`;
     * `shuffleIndex` walks through it and wraps.
     */
    private int[] shuffledOrder;
    private int shuffleIndex;
    MediaPlayer musicPlayer;
    public boolean paused;
    /**
     * True from the moment a worker thread is started until `run` finishes; while set,
     * `onTouchEvent` ignores taps, so no move can be made during the search.
     */
    private boolean aiThinking;
    /**
     * Stays true until the first `onSizeChanged` has built the bitmaps and scaled the rectangles;
     * `onDraw` draws nothing before then.
     */
    private boolean notLaidOut;
    /**
     * Set when the user may tap a board cell to place the cursor. Cleared when a stone is placed
     * and set again by `run` after the reply.
     */
    private boolean humanTurn;
    private int screenWidth;
    private int screenHeight;
    private int boardOffsetY;
    private int areaHeight;
    private int playerTextX;
    private int playerTextY;
    private int opponentTextY;
    private int panelX;
    private int messageX;
    private int messageY;
    /**
     * How many star points the grid bitmap gets. Above 3 draws the four corners, above 4 adds the
     * centre, and above 8 adds the four edge midpoints.
     */
    private int starPointLevel;
    private int starOffset;
    private int moveRow;
    private int moveCol;
    private int aiMoveOk;
    /**
     * Tells `run` what to compute on the worker thread: 1 means play the computer's reply, 2 means
     * only move the cursor to a suggested cell.
     */
    private int pendingAction;
    /**
     * Grid colour of the side to move: 1 is drawn white, 2 black. It is mapped to engine colour 1
     * and 0 respectively whenever `makeMove` is called for a placement.
     */
    int currentColor;
    /**
     * 1 means keys steer the board cursor. 2 means keys move a highlight over the four side
     * buttons; this mode is entered by stepping left past column 0.
     */
    private int focusMode;
    /**
     * Which side button (1 to 4) is highlighted in focus mode 2. `onDraw` uses
     * `buttonRects[buttonFocus - 1]`.
     */
    private int buttonFocus;
    /**
     * Picks the side-panel message. 1 and 2 are prompts; values above 10 are notices that the next
     * tap dismisses without playing.
     */
    private int messageCode;
    private boolean showingMessage;
    private int boardTop;
    private int boardBottom;
    private int boardLeft;
    private int boardRight;
    private int cellSize;
    private int stoneRadius;
    private int stoneSize;
    /**
     * Player and opponent clocks, counted in timer ticks of half a second. `updateTimeText` halves
     * them to get seconds.
     */
    int playerTime;
    int opponentTime;
    /**
     * Local stone map indexed `[row][column]`: 0 is empty, 1 white, 2 black. It is sized for the
     * largest board, but only the top-left `boardSize` square is used.
     */
    private int[][] boardGrid = new int[19][19];
    boolean gameOver;
    public boolean dialogShown;
    boolean cursorActive;
    int cursorFrame;
    private int cursorX;
    private int cursorY;
    /**
     * Drives the cursor blink, the clocks and repaints; each tick in `onTimerTick` schedules the
     * next one.
     */
    GameDelayHandler repaintTimer = new GameDelayHandler(this);
    private GameDelayHandler clockTimer = new GameDelayHandler(this);
    /**
     * The search engine. It takes 1-based row and column in `makeMove`, returns a 0-based flat
     * cell index from `computeBestMove`, and reports the winner through `status`.
     */
    private GomokuSearch board = new GomokuSearch();
    private float volume;
    /**
     * Number of lines each way, at most 19 because of `boardGrid`. The settings spinner index is
     * `boardSize - 6`.
     */
    public int boardSize = 9;
    /**
     * The grid colour the user plays, compared with `currentColor` to decide whose clock runs.
     * With 1 the computer opens with black at the centre; with 2 the user moves first.
     */
    public int playerSide;
    public int difficulty = 8;
    public boolean soundEnabled;
    public boolean musicEnabled;
    public boolean musicShuffle;
    public int volumeLevel;
    public int musicVolume;
    public int musicTrack;
    public int pendingMoves = 0;
    boolean musicPlaying;
    /**
     * Set by `startNewGame`. While true, taps on the side buttons are honoured even when the game
     * is not over.
     */
    private boolean ready;

    /**
     * Builds the paints, the rectangles in design coordinates, the music order and a reusable exit
     * dialog. It starts the repaint timer before layout; `onTimerTick` and `onDraw` work before
     * any bitmaps exist, because the clocks only count and `onDraw` returns early.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.game = null;
        this.notLaidOut = true;
        scratchRect = new Rect();
        buttonRects = new Rect[4];
        boardButtonRects = new Rect[5];
        titlePaint = new Paint();
        highlightPaint = new Paint();
        textPaint = new Paint();
        messageText = "";
        playerTimeText = "";
        opponentTimeText = "";
        shuffledOrder = new int[17];
        shuffleIndex = 0;
        focusMode = 1;
        buttonFocus = 1;
        moveHistory = new ArrayList<>(300);
        this.currentColor = 2;
        this.dialogShown = false;
        // Button rectangles stack upward from the bottom-left corner, each 56 design units tall,
        // for example 264–320 for button 0 and 96–152 for button 3.
        this.buttonRects[0] = new Rect(0, 264, 80, 320);
        this.buttonRects[1] = new Rect(0, 208, 80, 264);
        this.buttonRects[2] = new Rect(0, 152, 80, 208);
        this.buttonRects[3] = new Rect(0, 96, 80, 152);
        this.boardButtonRects[0] = new Rect(414, 260, 470, 316);
        this.boardButtonRects[1] = new Rect(414, 196, 470, 252);
        this.boardButtonRects[2] = new Rect(414, 132, 470, 188);
        this.boardButtonRects[3] = new Rect(414, 68, 470, 124);
        this.boardButtonRects[4] = new Rect(414, 4, 470, 60);
        shuffleMusicOrder();
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage("你真的要退出吗?").setCancelable(false).setPositiveButton("退出", new ConfirmExitListener(this)).setNegativeButton("取消", new ResumeListener(this));
        this.exitDialog = b.create();
        this.repaintTimer.schedule(500, 0);
    }

    /**
     * Classifies a cell for cursor movement: -1 if (x = column, y = row) lies off the current
     * board, 1 if empty and 0 if occupied. Callers only move onto cells that return 1.
     */
    private int cellState(int x, int y) {
        if (x < 0 || x > this.boardSize - 1 || y < 0 || y > this.boardSize - 1) {
            return -1;
        }
        if (this.boardGrid[y][x] == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Marks a star point as a 5×5 pixel square centred on the intersection, spanning -2 to +2,
     * because Rect's right and bottom edges are exclusive. It uses `textPaint` while that paint is
     * still set to opaque black by `startNewGame`.
     */
    private void drawStarPoint(int x, int y, Canvas canvas) {
        int boardX = this.boardLeft + (this.cellSize * x);
        int boardY = this.boardTop + (this.cellSize * y);
        this.scratchRect.left = boardX - 2;
        this.scratchRect.right = boardX + 3;
        this.scratchRect.top = boardY - 2;
        this.scratchRect.bottom = boardY + 3;
        canvas.drawRect(this.scratchRect, this.textPaint);
    }

    /**
     * Stone bitmaps are `stoneSize` square, so the top-left corner is offset by `stoneRadius` from
     * the intersection. With a 32-pixel stone and radius 15, the image covers centre −15 to centre
     * +16.
     */
    private void drawStone(int x, int y, boolean isWhite, Canvas canvas) {
        int drawX = (this.boardLeft + (this.cellSize * x)) - this.stoneRadius;
        int drawY = (this.boardTop + (this.cellSize * y)) - this.stoneRadius;
        if (isWhite) {
            canvas.drawBitmap(this.whiteStone, drawX, drawY, null);
        } else {
            canvas.drawBitmap(this.blackStone, drawX, drawY, null);
        }
    }

    /**
     * Draws one character per line, moving down by the paint's text size each time. With text size
     * 18 and a start y of 35, the characters sit at 35, 53, 71 and so on; `titlePaint` centres
     * each one on x.
     */
    private static void drawVerticalText(Canvas canvas, String text, int x, int y, Paint paint) {
        int len = text.length();
        for (int i = 0; i < len; i++) {
            canvas.drawText(text.substring(i, i + 1), x, y, paint);
            y = (int) (y + paint.getTextSize());
        }
    }

    /**
     * Used by the exit dialog's confirm listener. `game` is null after construction, so it must be
     * assigned before this runs.
     */
    static void exitGame(GameView view) {
        view.game.finish();
    }

    // Timer tick: blinks the cursor, advances the clocks and starts the music on the clock timer.
    static void onTimerTick(GameView view, int what) {
        // While paused or under the exit dialog nothing advances; the timer is only re-armed at
        // 250 ms so play resumes soon after.
        if (!view.paused && !view.dialogShown) {
            if (view.cursorActive) {
                view.cursorFrame++;
                view.cursorFrame %= 2;
            }
            // The clock of whoever `currentColor` says is to move gets one tick. This includes the
            // time the computer spends thinking, which counts on the opponent's clock.
            if (!view.gameOver) {
                if (view.currentColor == view.playerSide) {
                    view.playerTime++;
                } else {
                    view.opponentTime++;
                }
                view.updateTimeText();
            }
            // When `what` is 1000 and music is already playing, the method returns before
            // repainting and without scheduling `repaintTimer`. Otherwise `playMusic` starts a
            // track first.
            if (what == 1000) {
                if (view.musicPlaying) {
                    return;
                }
                view.playMusic();
            }
            view.postInvalidate();
            view.repaintTimer.schedule(500, 0);
        } else {
            view.repaintTimer.schedule(250, 0);
        }
    }

    /**
     * Index 0 is the button click and 1 the stone click. Both are muted when sound is off, while
     * paused or while the exit dialog is showing.
     */
    private void playSound(int i) {
        if (this.soundEnabled && !this.paused && !this.dialogShown) {
            if (i == 0) {
                this.soundPool.play(this.buttonSoundId, this.volume, this.volume, 3, 0, 1.0f);
            } else if (i == 1) {
                this.soundPool.play(this.stoneSoundId, this.volume, this.volume, 3, 0, 1.0f);
            }
        }
    }

    /**
     * Moves the cursor to (x, y) if that cell is empty. Otherwise it searches square rings of
     * growing distance around it, and returns false only if every cell within reach is occupied.
     */
    private boolean findNearestEmpty(int x, int y) {
        int boundary;
        if (this.boardGrid[y][x] != 0) {
            // `boundary` becomes the largest distance from (x, y) to any board edge, so the rings
            // reach every cell. On a 9×9 board from (4, 4), the distances are 4, 4, 4, 4, so at
            // most four rings are searched.
            if (x < this.boardSize - x - 1) {
                boundary = this.boardSize - x - 1;
            } else {
                boundary = x;
            }
            if (boundary < y) {
                boundary = y;
            }
            if (boundary < this.boardSize - y - 1) {
                boundary = this.boardSize - y - 1;
            }
            // Each ring is scanned as top row, bottom row, left column, then right column, left to
            // right and top to bottom. The first empty cell found in that order wins, even if
            // another is equally close.
            for (int step = 1; step < boundary + 1; step++) {
                int top = y - step;
                for (int col = x - step; col < x + step + 1; col++) {
                    if (cellState(col, top) == 1) {
                        this.cursorX = col;
                        this.cursorY = top;
                        return true;
                    }
                }
                int bottom = y + step;
                for (int col = x - step; col < x + step + 1; col++) {
                    if (cellState(col, bottom) == 1) {
                        this.cursorX = col;
                        this.cursorY = bottom;
                        return true;
                    }
                }
                int left = x - step;
                // The side columns skip the corner rows, which the top and bottom scans already
                // covered.
                for (int row = (y - step) + 1; row < y + step; row++) {
                    if (cellState(left, row) == 1) {
                        this.cursorX = left;
                        this.cursorY = row;
                        return true;
                    }
                }
                int right = x + step;
                for (int row = (y - step) + 1; row < y + step; row++) {
                    if (cellState(right, row) == 1) {
                        this.cursorX = right;
                        this.cursorY = row;
                        return true;
                    }
                }
            }
            return false;
        }
        this.cursorX = x;
        this.cursorY = y;
        return true;
    }

    /**
     * Handles a tap at screen (x, y). Side buttons come first, then the board cells during the
     * user's turn, then the on-screen cursor pad. It returns true in every case, so the caller
     * always treats the tap as consumed.
     */
    private boolean handleTap(int x, int y) {
        int moves;
        int placed;
        // The side buttons respond only once a game is set up or after it has ended.
        if (this.ready || this.gameOver) {
            if (this.buttonRects[0].contains(x, y)) {
                playSound(0);
                if (this.menuDialog != null) {
                    this.menuDialog = null;
                }
                // A new settings dialog is built on each press, and the radio buttons and spinners
                // are preset from the current side, size and level. Applying or dismissing it is
                // left to the two listeners.
                this.menuDialog = new Dialog(getContext());
                this.menuDialog.setContentView(R.layout.fivezidlg);
                this.menuDialog.setTitle("新局开始");
                RadioButton rb0 = (RadioButton) this.menuDialog.findViewById(R.id.fdj0);
                RadioButton rb1 = (RadioButton) this.menuDialog.findViewById(R.id.fdj1);
                if (this.playerSide == 1) {
                    rb0.setChecked(true);
                } else {
                    rb1.setChecked(true);
                }
                Spinner spinner = (Spinner) this.menuDialog.findViewById(R.id.fspinner2);
                ArrayAdapter<CharSequence> sizeAdapter = ArrayAdapter.createFromResource(getContext(), R.array.fsize, android.R.layout.simple_spinner_item);
                sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(sizeAdapter);
                // Spinner positions are offsets from the smallest values: size 9 selects entry 3
                // and difficulty 8 selects entry 6.
                spinner.setSelection(this.boardSize - 6);
                Spinner spinner2 = (Spinner) this.menuDialog.findViewById(R.id.fspinner3);
                ArrayAdapter<CharSequence> levelAdapter = ArrayAdapter.createFromResource(getContext(), R.array.flv, android.R.layout.simple_spinner_item);
                levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner2.setAdapter(levelAdapter);
                spinner2.setSelection(this.difficulty - 2);
                Button ok = (Button) this.menuDialog.findViewById(R.id.fbtnok);
                ok.setOnClickListener(new ApplySettingsListener(this));
                ((Button) this.menuDialog.findViewById(R.id.fbtncancel)).setOnClickListener(new DismissSettingsListener(this));
                ok.setFocusable(true);
                ok.requestFocus();
                ok.setFocusableInTouchMode(true);
                this.menuDialog.show();
                return true;
            } else if (this.buttonRects[1].contains(x, y)) {
                playSound(0);
                if (!this.gameOver) {
                    this.gameOver = true;
                    if (this.playerSide == 2) {
                        this.board.status = 1;
                        return true;
                    }
                    this.board.status = 0;
                    return true;
                }
                return true;
            } else if (this.buttonRects[2].contains(x, y)) {
                playSound(0);
                if (!this.gameOver) {
                    if (this.board.moveIndex == 0) {
                        // The centre index is `(boardSize + 1) / 2 - 1`, so both 9 and 10 give 4.
                        this.cursorY = (this.boardSize + 1) / 2;
                        this.cursorY--;
                        this.cursorX = this.cursorY;
                        this.cursorFrame = 1;
                        this.cursorActive = true;
                        this.showingMessage = false;
                        this.messageCode = 0;
                        return true;
                    }
                    this.messageCode = 2;
                    this.showingMessage = true;
                    // `aiThinking` is set before the thread starts, so taps are already blocked
                    // while the search runs.
                    this.aiThinking = true;
                    postInvalidate();
                    this.pendingAction = 2;
                    new Thread(this).start();
                    return true;
                }
                return true;
            } else if (this.buttonRects[3].contains(x, y)) {
                playSound(0);
                // At least two moves are needed. When the computer opened, its single centre move
                // cannot be undone alone.
                if (!this.gameOver && (moves = this.moveHistory.size()) >= 2) {
                    ViewCell last = this.moveHistory.get(moves - 1);
                    // makeMove takes y+1 first, then x+1. Colour code 2 is passed here, where the
                    // grid cell is being cleared.
                    this.boardGrid[last.y][last.x] = 0;
                    this.board.makeMove(last.y + 1, last.x + 1, 2);
                    this.moveHistory.remove(moves - 1);
                    int remaining = this.moveHistory.size();
                    if (remaining == 0) {
                        postInvalidate();
                        return true;
                    }
                    ViewCell previous = this.moveHistory.get(remaining - 1);
                    this.boardGrid[previous.y][previous.x] = 0;
                    this.board.makeMove(previous.y + 1, previous.x + 1, 2);
                    this.moveHistory.remove(remaining - 1);
                    return true;
                }
                return true;
            }
        }
        // Board input only applies while the game is running.
        if (!this.gameOver) {
            if (this.humanTurn) {
                // Each intersection owns a `cellSize` square centred on it. With `boardLeft` 99
                // and `cellSize` 35, column 0 spans x 82–116 and column 4 spans 222–256. A hit on
                // an occupied cell moves the cursor to the nearest empty cell.
                this.scratchRect.top = this.boardTop - (this.cellSize / 2);
                for (int row = 0; row < this.boardSize; row++) {
                    this.scratchRect.bottom = this.scratchRect.top + this.cellSize;
                    this.scratchRect.left = this.boardLeft - (this.cellSize / 2);
                    for (int col = 0; col < this.boardSize; col++) {
                        this.scratchRect.right = this.scratchRect.left + this.cellSize;
                        if (this.scratchRect.contains(x, y)) {
                            playSound(1);
                            if (findNearestEmpty(col, row)) {
                                this.showingMessage = false;
                                this.messageCode = 0;
                                this.cursorFrame = 1;
                                this.cursorActive = true;
                                postInvalidate();
                            }
                            return true;
                        }
                        this.scratchRect.left += this.cellSize;
                    }
                    this.scratchRect.top += this.cellSize;
                }
            }
            // Cursor pad actions, available once the cursor is showing.
            if (this.cursorActive) {
                if (this.boardButtonRects[2].contains(x, y)) {
                    playSound(0);
                    // Placing on an occupied cell is refused and shows notice 20. Otherwise the
                    // stone is written to both the local grid and the engine, with grid colour 2
                    // sent as engine colour 0 and grid colour 1 as engine colour 1.
                    if (this.boardGrid[this.cursorY][this.cursorX] != 0) {
                        placed = 0;
                    } else {
                        this.boardGrid[this.cursorY][this.cursorX] = this.currentColor;
                        if (this.currentColor == 2) {
                            this.board.makeMove(this.cursorY + 1, this.cursorX + 1, 0);
                        } else if (this.currentColor == 1) {
                            this.board.makeMove(this.cursorY + 1, this.cursorX + 1, 1);
                        }
                        placed = 1;
                    }
                    // After a successful placement the turn passes, the cursor hides, and the move
                    // is recorded before the engine is asked whether the game has ended.
                    if (placed != 0) {
                        if (this.currentColor == 1) {
                            this.currentColor = 2;
                        } else {
                            this.currentColor = 1;
                        }
                        this.cursorActive = false;
                        this.humanTurn = false;
                        ViewCell move = new ViewCell(this);
                        move.x = this.cursorX;
                        move.y = this.cursorY;
                        this.moveHistory.add(move);
                        // As after the computer's reply, the reply thread starts only while play
                        // goes on.
                        this.gameOver = this.board.isGameOver();
                        if (!this.gameOver) {
                            this.messageCode = 2;
                            this.showingMessage = true;
                            this.aiThinking = true;
                            postInvalidate();
                            this.pendingAction = 1;
                            new Thread(this).start();
                        }
                    } else {
                        this.messageCode = 20;
                        this.showingMessage = true;
                        postInvalidate();
                    }
                    return true;
                } else if (this.boardButtonRects[4].contains(x, y)) {
                    playSound(0);
                    for (int row = this.cursorY - 1; row >= 0; row--) {
                        if (cellState(this.cursorX, row) == 1) {
                            this.cursorY = row;
                            postInvalidate();
                            return true;
                        }
                    }
                    return true;
                } else if (this.boardButtonRects[3].contains(x, y)) {
                    playSound(0);
                    for (int row = this.cursorY + 1; row < this.boardSize; row++) {
                        if (cellState(this.cursorX, row) == 1) {
                            this.cursorY = row;
                            postInvalidate();
                            return true;
                        }
                    }
                    return true;
                } else if (this.boardButtonRects[0].contains(x, y)) {
                    playSound(0);
                    int col = this.cursorX - 1;
                    while (true) {
                        if (col < 0) {
                            break;
                        } else if (cellState(col, this.cursorY) == 1) {
                            this.cursorX = col;
                            postInvalidate();
                            break;
                        } else {
                            col--;
                        }
                    }
                    Log.e("fsfs", String.valueOf(col));
                    if (col < 0) {
                        this.focusMode = 2;
                        postInvalidate();
                    }
                    return true;
                } else if (this.boardButtonRects[1].contains(x, y)) {
                    playSound(0);
                    for (int col = this.cursorX + 1; col < this.boardSize; col++) {
                        if (cellState(col, this.cursorY) == 1) {
                            this.cursorX = col;
                            postInvalidate();
                            return true;
                        }
                    }
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Resets both grids and the history, then derives the board geometry from the screen size. It
     * rebuilds the stone, cursor and marker bitmaps at the new cell size and redraws the grid onto
     * a copy of the background. It needs `screenWidth`, `areaHeight` and `backgroundBitmap` from
     * `onSizeChanged` first.
     */
    final void startNewGame() {
        for (int i = 0; i < 19; i++) {
            for (int j = 0; j < 19; j++) {
                this.boardGrid[i][j] = 0;
            }
        }
        this.gameOver = false;
        this.board.setBoardSize(this.boardSize);
        this.moveHistory.clear();
        // The board fits the smaller of width and height. On a 480×320 screen with a 9×9 board,
        // `cellSize` is 320 / 9 = 35.
        int width = this.areaHeight;
        if (width > this.screenWidth) {
            width = this.screenWidth;
        }
        this.cellSize = width / this.boardSize;
        // Centres the grid. For the example above, `boardLeft` = (480 − 8·35) / 2 − 1 = 99,
        // `boardRight` = 379, `boardTop` = (320 − 280) / 2 − 1 = 19 and `boardBottom` = 299.
        this.boardLeft = ((this.screenWidth - ((this.boardSize - 1) * this.cellSize)) / 2) - 1;
        this.boardRight = this.boardLeft + (this.cellSize * (this.boardSize - 1));
        this.boardTop = (((this.areaHeight - ((this.boardSize - 1) * this.cellSize)) / 2) - 1) + this.boardOffsetY;
        this.boardBottom = this.boardTop + (this.cellSize * (this.boardSize - 1));
        // Star level by size: below 7 gives 0, 7–12 gives 4, 13 gives 5, 14 gives 4, 15 gives 9,
        // 16 gives 4, 17 gives 9, 18 gives 4 and 19 gives 9.
        if (this.boardSize < 7) {
            this.starPointLevel = 0;
        } else if (this.boardSize < 13) {
            this.starPointLevel = 4;
        } else if (this.boardSize < 14) {
            this.starPointLevel = 5;
        } else if (this.boardSize < 15) {
            this.starPointLevel = 4;
        } else if (this.boardSize >= 16) {
            if (this.boardSize < 17) {
                this.starPointLevel = 4;
            } else if (this.boardSize < 18 || this.boardSize >= 19) {
                this.starPointLevel = 9;
            } else {
                this.starPointLevel = 4;
            }
        } else {
            this.starPointLevel = 9;
        }
        this.starOffset = 0;
        // Star points sit `starOffset` lines in from each edge: 0 below size 7, 2 for sizes 7–9
        // and 3 from 10 up.
        if (this.boardSize < 7) {
            this.starOffset = 0;
        } else {
            this.starOffset = this.boardSize < 10 ? 2 : 3;
        }
        this.cursorActive = false;
        this.ready = true;
        if (this.blackStone != null) {
            this.blackStone.recycle();
        }
        Resources r = getContext().getResources();
        // The stone is a little smaller than the cell, leaving a gap of about a tenth. With
        // `cellSize` 35, `gridThickness` is 175 / 48 = 3, `stoneSize` is 32 and `stoneRadius` is
        // 16 − 1 = 15; the minimum gap is 1 pixel.
        int gridThickness = (this.cellSize * 5) / 48;
        if (gridThickness <= 0) {
            gridThickness = 1;
        }
        this.stoneSize = this.cellSize - gridThickness;
        this.stoneRadius = this.stoneSize >> 1;
        this.stoneRadius--;
        // Each bitmap is recycled before being replaced, because a new game at a different size
        // needs new images. Every one is drawn from its drawable scaled to `stoneSize` square.
        this.blackStone = Bitmap.createBitmap(this.stoneSize, this.stoneSize, Bitmap.Config.ARGB_8888);
        Canvas blackCanvas = new Canvas(this.blackStone);
        Drawable black = r.getDrawable(R.drawable.black);
        black.setBounds(0, 0, this.stoneSize, this.stoneSize);
        black.draw(blackCanvas);
        if (this.whiteStone != null) {
            this.whiteStone.recycle();
        }
        this.whiteStone = Bitmap.createBitmap(this.stoneSize, this.stoneSize, Bitmap.Config.ARGB_8888);
        Canvas whiteCanvas = new Canvas(this.whiteStone);
        Drawable white = r.getDrawable(R.drawable.white);
        white.setBounds(0, 0, this.stoneSize, this.stoneSize);
        white.draw(whiteCanvas);
        if (this.cursorBitmaps[0] != null) {
            this.cursorBitmaps[0].recycle();
        }
        this.cursorBitmaps[0] = Bitmap.createBitmap(this.stoneSize, this.stoneSize, Bitmap.Config.ARGB_8888);
        Canvas firstFrameCanvas = new Canvas(this.cursorBitmaps[0]);
        Drawable firstFrame = r.getDrawable(R.drawable.spak0);
        firstFrame.setBounds(0, 0, this.stoneSize, this.stoneSize);
        firstFrame.draw(firstFrameCanvas);
        if (this.cursorBitmaps[1] != null) {
            this.cursorBitmaps[1].recycle();
        }
        this.cursorBitmaps[1] = Bitmap.createBitmap(this.stoneSize, this.stoneSize, Bitmap.Config.ARGB_8888);
        Canvas secondFrameCanvas = new Canvas(this.cursorBitmaps[1]);
        Drawable secondFrame = r.getDrawable(R.drawable.spak1);
        secondFrame.setBounds(0, 0, this.stoneSize, this.stoneSize);
        secondFrame.draw(secondFrameCanvas);
        if (this.lastMoveMarker != null) {
            this.lastMoveMarker.recycle();
        }
        this.lastMoveMarker = Bitmap.createBitmap(this.stoneSize, this.stoneSize, Bitmap.Config.ARGB_8888);
        Canvas markerCanvas = new Canvas(this.lastMoveMarker);
        Drawable marker = r.getDrawable(R.drawable.biao);
        marker.setBounds(0, 0, this.stoneSize, this.stoneSize);
        marker.draw(markerCanvas);
        // The grid is drawn once into this copy of the background, so `onDraw` blits one bitmap
        // instead of redrawing the lines each frame.
        this.boardBitmap = Bitmap.createBitmap(this.backgroundBitmap);
        Canvas gridCanvas = new Canvas(this.boardBitmap);
        // `textPaint` is borrowed as a hard-edged black pen for the grid lines and star points. It
        // is set back to white anti-aliased text further down, so that order must be kept.
        this.textPaint.setARGB(255, 0, 0, 0);
        this.textPaint.setAntiAlias(false);
        int x = this.boardLeft;
        for (int line = 0; line < this.boardSize; line++) {
            gridCanvas.drawLine(x, this.boardTop, x, this.boardBottom, this.textPaint);
            x += this.cellSize;
        }
        int y = this.boardTop;
        for (int line = 0; line < this.boardSize; line++) {
            gridCanvas.drawLine(this.boardLeft, y, this.boardRight, y, this.textPaint);
            y += this.cellSize;
        }
        // A second line one pixel inside each edge thickens the outer border.
        gridCanvas.drawLine(this.boardLeft, this.boardTop + 1, this.boardRight, this.boardTop + 1, this.textPaint);
        gridCanvas.drawLine(this.boardLeft, this.boardBottom - 1, this.boardRight, this.boardBottom - 1, this.textPaint);
        gridCanvas.drawLine(this.boardLeft + 1, this.boardTop, this.boardLeft + 1, this.boardBottom, this.textPaint);
        gridCanvas.drawLine(this.boardRight - 1, this.boardTop, this.boardRight - 1, this.boardBottom, this.textPaint);
        if (this.starPointLevel > 3) {
            drawStarPoint(this.starOffset, this.starOffset, gridCanvas);
            drawStarPoint((this.boardSize - this.starOffset) - 1, this.starOffset, gridCanvas);
            drawStarPoint(this.starOffset, (this.boardSize - this.starOffset) - 1, gridCanvas);
            drawStarPoint((this.boardSize - this.starOffset) - 1, (this.boardSize - this.starOffset) - 1, gridCanvas);
        }
        if (this.starPointLevel > 4) {
            // The middle line between the star offsets: for size 9 with offset 2 it is (8 − 4) / 2
            // + 2 = 4, and for size 15 with offset 3 it is (14 − 6) / 2 + 3 = 7.
            int centre = ((((this.boardSize - 1) - this.starOffset) - this.starOffset) / 2) + this.starOffset;
            drawStarPoint(centre, centre, gridCanvas);
        }
        if (this.starPointLevel > 8) {
            int centre = ((((this.boardSize - 1) - this.starOffset) - this.starOffset) / 2) + this.starOffset;
            drawStarPoint(this.starOffset, centre, gridCanvas);
            drawStarPoint((this.boardSize - this.starOffset) - 1, centre, gridCanvas);
            drawStarPoint(centre, this.starOffset, gridCanvas);
            drawStarPoint(centre, (this.boardSize - this.starOffset) - 1, gridCanvas);
        }
        this.textPaint.setARGB(255, 255, 255, 255);
        this.textPaint.setAntiAlias(true);
        this.playerTime = 0;
        this.opponentTime = 0;
        updateTimeText();
        // Black (grid colour 2) always moves first in a new game.
        this.aiMoveOk = 1;
        this.pendingAction = 1;
        this.aiThinking = false;
        this.currentColor = 2;
        // When the user plays white, the computer's opening stone goes on the centre point, for
        // example (4, 4) on 9×9. It is recorded in the history, the engine and the grid, and then
        // white is to move. `currentColor` was just set to 2, so the engine receives colour 0.
        if (this.playerSide == 1) {
            this.moveCol = (this.boardSize - 1) / 2;
            this.moveRow = this.moveCol;
            ViewCell opening = new ViewCell(this);
            opening.x = this.moveCol;
            opening.y = this.moveRow;
            this.moveHistory.add(opening);
            if (this.currentColor == 2) {
                this.board.makeMove(this.moveRow + 1, this.moveCol + 1, 0);
            } else if (this.currentColor == 1) {
                this.board.makeMove(this.moveRow + 1, this.moveCol + 1, 1);
            }
            this.boardGrid[this.moveRow][this.moveCol] = this.currentColor;
            this.currentColor = 1;
        }
        // Message 1 prompts the user to place a stone.
        this.humanTurn = true;
        this.messageCode = 1;
        this.showingMessage = true;
        postInvalidate();
    }

    /**
     * Tick counts are halved into seconds and split into minutes and seconds without zero padding.
     * For example, 250 ticks give 125 seconds, shown as "2:5".
     */
    final void updateTimeText() {
        int playerSeconds = this.playerTime >> 1;
        this.playerTimeText = String.valueOf(playerSeconds / 60) + ":" + String.valueOf(playerSeconds % 60);
        int opponentSeconds = this.opponentTime >> 1;
        this.opponentTimeText = String.valueOf(opponentSeconds / 60) + ":" + String.valueOf(opponentSeconds % 60);
    }

    /**
     * Starts from the identity order 0..16 before the swaps.
     */
    private void shuffleMusicOrder() {
        for (int i = 0; i < 17; i++) {
            this.shuffledOrder[i] = i;
        }
        // Each slot from 16 down to 2 is swapped with a random slot in [0, i). The order is built
        // once in the constructor, so shuffle play repeats the same sequence every 17 tracks.
        for (int i = 16; i > 1; i--) {
            int idx = (int) (i * Math.random());
            int temp = this.shuffledOrder[i];
            this.shuffledOrder[i] = this.shuffledOrder[idx];
            this.shuffledOrder[idx] = temp;
        }
        this.shuffleIndex = 0;
    }

    /**
     * Releases any current player and picks the track: in shuffle mode the next one from
     * `shuffledOrder`, wrapping after 17, and otherwise `musicTrack`. `musicPlaying` is set before
     * the track is created, so the clock tick stops restarting music even if creation fails.
     */
    final void playMusic() {
        if (this.musicEnabled) {
            this.musicPlaying = true;
            if (this.musicPlayer != null) {
                this.musicPlayer.stop();
                this.musicPlayer.release();
                this.musicPlayer = null;
            }
            if (this.musicShuffle) {
                this.musicTrack = this.shuffledOrder[this.shuffleIndex];
                this.shuffleIndex++;
                this.shuffleIndex %= 17;
            }
            // Track numbers 0 to 16 map to the raw resources; any other value leaves `musicPlayer`
            // null, and nothing plays.
            switch (this.musicTrack) {
                case 0:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c0);
                    break;
                case 1:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c1);
                    break;
                case 2:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c2);
                    break;
                case 3:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c3);
                    break;
                case 4:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c4);
                    break;
                case 5:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c5);
                    break;
                case 6:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c6);
                    break;
                case 7:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c7);
                    break;
                case 8:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c8);
                    break;
                case 9:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c9);
                    break;
                case 10:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c10);
                    break;
                case 11:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c11);
                    break;
                case 12:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c12);
                    break;
                case 13:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c13);
                    break;
                case 14:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c14);
                    break;
                case 15:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c15);
                    break;
                case 16:
                    this.musicPlayer = MediaPlayer.create(getContext(), R.raw.c16);
                    break;
            }
            // `musicVolume` is a percentage, so 75 becomes 0.75 on both channels.
            if (this.musicPlayer != null) {
                float vol = this.musicVolume / 100.0f;
                this.musicPlayer.setVolume(vol, vol);
            }
            // Shuffle plays each track once and uses `onCompletion` to start the next; otherwise
            // the single track loops and the completion listener is cleared.
            if (this.musicPlayer != null) {
                if (this.musicShuffle) {
                    this.musicPlayer.setLooping(false);
                    this.musicPlayer.setOnCompletionListener(this);
                } else {
                    this.musicPlayer.setOnCompletionListener(null);
                    this.musicPlayer.setLooping(true);
                }
                this.musicPlayer.start();
            }
        }
    }

    /**
     * The engine returns a flat row-major index. On a 9×9 board, 40 decodes to row 4 and column 4.
     */
    private void computeAiMove() {
        int bestMove = this.board.computeBestMove(this.difficulty);
        this.moveRow = bestMove / this.boardSize;
        this.moveCol = bestMove % this.boardSize;
    }

    /**
     * Releases both the music player and the sound pool.
     */
    public final void stopMusic() {
        if (this.musicPlayer != null) {
            if (this.musicPlayer.isPlaying()) {
                this.musicPlayer.stop();
            }
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
        if (this.soundPool != null) {
            this.soundPool.release();
        }
    }

    /**
     * Maps logical keys to synthetic taps 15 pixels inside the matching rectangle. 0–3 press the
     * side buttons directly; 100 is confirm, 101 up, 102 down, 103 left and 104 right. Their
     * meaning depends on `focusMode`.
     */
    public final void pressKey(int key) {
        if (key == 0) {
            handleTap(this.buttonRects[0].left + 15, this.buttonRects[0].top + 15);
        } else if (key == 1) {
            handleTap(this.buttonRects[1].left + 15, this.buttonRects[1].top + 15);
        } else if (key == 2) {
            handleTap(this.buttonRects[2].left + 15, this.buttonRects[2].top + 15);
        } else if (key == 3) {
            handleTap(this.buttonRects[3].left + 15, this.buttonRects[3].top + 15);
        } else if (this.humanTurn || this.cursorActive) {
            if (this.focusMode == 2) {
                if (key == 100) {
                    if (this.buttonFocus == 1) {
                        handleTap(this.buttonRects[0].left + 15, this.buttonRects[0].top + 15);
                    } else if (this.buttonFocus == 2) {
                        handleTap(this.buttonRects[1].left + 15, this.buttonRects[1].top + 15);
                    } else if (this.buttonFocus == 3) {
                        handleTap(this.buttonRects[2].left + 15, this.buttonRects[2].top + 15);
                    } else if (this.buttonFocus == 4) {
                        handleTap(this.buttonRects[3].left + 15, this.buttonRects[3].top + 15);
                    }
                }
                // In button-focus mode, 101 cycles the highlight forward 1→2→3→4→1, 102 cycles it
                // backward, and 104 returns focus to the board cursor.
                if (key == 101) {
                    if (this.buttonFocus > 3) {
                        this.buttonFocus = 1;
                    } else {
                        this.buttonFocus++;
                    }
                    postInvalidate();
                }
                if (key == 102) {
                    if (this.buttonFocus < 2) {
                        this.buttonFocus = 4;
                    } else {
                        this.buttonFocus--;
                    }
                    postInvalidate();
                }
                if (key == 104) {
                    this.focusMode = 1;
                    postInvalidate();
                }
            } else if (this.cursorActive) {
                if (key == 100) {
                    handleTap(this.boardButtonRects[2].left + 15, this.boardButtonRects[2].top + 15);
                } else if (key == 101) {
                    handleTap(this.boardButtonRects[4].left + 15, this.boardButtonRects[4].top + 15);
                } else if (key == 102) {
                    handleTap(this.boardButtonRects[3].left + 15, this.boardButtonRects[3].top + 15);
                } else if (key == 103) {
                    handleTap(this.boardButtonRects[0].left + 15, this.boardButtonRects[0].top + 15);
                } else if (key == 104) {
                    handleTap(this.boardButtonRects[1].left + 15, this.boardButtonRects[1].top + 15);
                }
            } else if (this.humanTurn) {
                handleTap(this.screenWidth / 2, this.screenHeight / 2);
            }
        }
    }

    /**
     * Stops clocks and sounds via the `paused` flag and pauses the music; `onDraw` then dims the
     * view, and the next tap in `onTouchEvent` resumes.
     */
    public final void pause() {
        this.paused = true;
        if (this.musicPlayer != null && this.musicPlayer.isPlaying()) {
            this.musicPlayer.pause();
        }
    }

    /**
     * Setting `dialogShown` freezes the clocks and mutes sounds while the question is up; the
     * dialog's listeners decide whether to exit or resume.
     */
    public final void showExitDialog() {
        this.dialogShown = true;
        if (this.musicPlayer != null && this.musicPlayer.isPlaying()) {
            this.musicPlayer.pause();
        }
        this.exitDialog.show();
        // Focus goes to the cancel button, so a stray confirm key does not exit. getButton is
        // called after show(), because the buttons are built when the dialog is shown.
        Button cancel = this.exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancel.setFocusable(true);
        cancel.requestFocus();
        cancel.setFocusableInTouchMode(true);
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        playMusic();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.notLaidOut) {
            return;
        }
        canvas.drawBitmap(this.boardBitmap, 0.0f, 0.0f, null);
        // Once the game is over, the engine's `status` picks the text: 0 black wins, 1 white wins,
        // anything else a draw.
        if (this.gameOver) {
            if (this.board.status == 0) {
                this.messageText = "黑棋获胜!";
            } else if (this.board.status == 1) {
                this.messageText = "白棋获胜!";
            } else {
                this.messageText = "本轮平局!";
            }
            drawVerticalText(canvas, this.messageText, this.messageX, this.messageY, this.titlePaint);
        } else if (this.showingMessage) {
            if (this.messageCode == 1) {
                this.messageText = "请您在棋盘落子!";
            } else if (this.messageCode == 2) {
                this.messageText = "请稍候，正在思考着手...";
            } else if (this.messageCode == 11 || this.messageCode == 12) {
                // codes 11 and 12 keep the previous text
            } else if (this.messageCode == 13) {
                this.messageText = "对方弃权一手,请您走棋!";
            } else if (this.messageCode == 20) {
                this.messageText = "对不起,这里不能落子!";
            } else if (this.messageCode == 22) {
                this.messageText = "建议弃权一手!";
            } else if (this.messageCode == 30) {
                this.messageText = "请稍候,正在数子...";
            }
            drawVerticalText(canvas, this.messageText, this.messageX, this.messageY, this.titlePaint);
        } else {
            canvas.drawBitmap(this.sidePanel, this.panelX, 0.0f, null);
        }
        canvas.drawText("玩家 " + this.playerTimeText, this.playerTextX, this.playerTextY, this.textPaint);
        canvas.drawText("对手 " + this.opponentTimeText, this.playerTextX, this.opponentTextY, this.textPaint);
        // Grid value 1 draws the white stone and 2 the black one.
        for (int y = 0; y < this.boardSize; y++) {
            for (int x = 0; x < this.boardSize; x++) {
                if (this.boardGrid[y][x] == 1) {
                    drawStone(x, y, true, canvas);
                } else if (this.boardGrid[y][x] == 2) {
                    drawStone(x, y, false, canvas);
                }
            }
        }
        // The marker sits on the most recent move, whichever side made it.
        if (!this.moveHistory.isEmpty()) {
            ViewCell last = this.moveHistory.get(this.moveHistory.size() - 1);
            canvas.drawBitmap(this.lastMoveMarker, (this.boardLeft + (this.cellSize * last.x)) - this.stoneRadius, (this.boardTop + (this.cellSize * last.y)) - this.stoneRadius, null);
        }
        // In board focus a preview stone of the colour to move is drawn under a blinking frame. In
        // button focus a translucent red box covers the highlighted side button instead.
        if (this.cursorActive) {
            if (this.focusMode != 1) {
                canvas.drawRect(this.buttonRects[this.buttonFocus - 1], this.highlightPaint);
            } else if (this.currentColor == 1) {
                drawStone(this.cursorX, this.cursorY, true, canvas);
            } else {
                drawStone(this.cursorX, this.cursorY, false, canvas);
            }
            int x = (this.boardLeft + (this.cellSize * this.cursorX)) - this.stoneRadius;
            int y = (this.boardTop + (this.cellSize * this.cursorY)) - this.stoneRadius;
            if (this.focusMode == 1) {
                canvas.drawBitmap(this.cursorBitmaps[this.cursorFrame], x, y, null);
            }
        }
        // Alpha 192 darkens the board to about a quarter of its brightness while paused.
        if (this.paused) {
            canvas.drawARGB(192, 0, 0, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // All treated as confirm. Other keys report unhandled whatever super returned.
        if (keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_7
                || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            pressKey(100);
            return true;
        }
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.notLaidOut) {
            this.screenWidth = w;
            this.screenHeight = h;
            Resources r = getContext().getResources();
            // For example, on an 800×480 screen the clock text is 16 · 480 / 320 = 24 pixels.
            // Button 0 becomes x 0–133 and y 396–480.
            this.textPaint.setTextSize((this.screenHeight * 16) / 320);
            this.playerTextX = (this.screenWidth * 5) / 480;
            this.playerTextY = (this.screenHeight * 30) / 320;
            this.opponentTextY = (this.screenHeight * 58) / 320;
            this.panelX = (this.screenWidth * 404) / 480;
            this.titlePaint.setTextAlign(Paint.Align.CENTER);
            this.titlePaint.setTextSize((this.screenHeight * 18) / 320);
            this.titlePaint.setAntiAlias(true);
            this.titlePaint.setARGB(255, 255, 255, 255);
            this.highlightPaint.setARGB(128, 255, 0, 0);
            this.messageX = (this.screenWidth * 440) / 480;
            this.messageY = (this.screenHeight * 35) / 320;
            for (int i = 0; i < 4; i++) {
                this.buttonRects[i].left = (this.buttonRects[i].left * this.screenWidth) / 480;
                this.buttonRects[i].right = (this.buttonRects[i].right * this.screenWidth) / 480;
                this.buttonRects[i].top = (this.buttonRects[i].top * this.screenHeight) / 320;
                this.buttonRects[i].bottom = (this.buttonRects[i].bottom * this.screenHeight) / 320;
            }
            for (int i = 0; i < 5; i++) {
                this.boardButtonRects[i].left = (this.boardButtonRects[i].left * this.screenWidth) / 480;
                this.boardButtonRects[i].right = (this.boardButtonRects[i].right * this.screenWidth) / 480;
                this.boardButtonRects[i].top = (this.boardButtonRects[i].top * this.screenHeight) / 320;
                this.boardButtonRects[i].bottom = (this.boardButtonRects[i].bottom * this.screenHeight) / 320;
            }
            // The background is drawn at full screen size once; `startNewGame` copies it for each
            // new grid.
            this.backgroundBitmap = Bitmap.createBitmap(this.screenWidth, this.screenHeight, Bitmap.Config.RGB_565);
            Canvas backgroundCanvas = new Canvas(this.backgroundBitmap);
            Drawable background = r.getDrawable(R.drawable.m3);
            background.setBounds(0, 0, this.screenWidth, this.screenHeight);
            background.draw(backgroundCanvas);
            this.boardOffsetY = 0;
            // The play area uses the full screen height with no vertical offset.
            this.areaHeight = (this.screenHeight * 320) / 320;
            int panelWidth = (this.screenWidth * 75) / 480;
            this.sidePanel = Bitmap.createBitmap(panelWidth, this.screenHeight, Bitmap.Config.RGB_565);
            Canvas panelCanvas = new Canvas(this.sidePanel);
            Drawable panel = r.getDrawable(R.drawable.bar);
            panel.setBounds(0, 0, panelWidth, this.screenHeight);
            panel.draw(panelCanvas);
            panel.draw(panelCanvas);
            // Starts the second timer; its ticks reach `onTimerTick` alongside the repaint ticks.
            this.clockTimer.schedule(3000, 1000);
            this.volume = this.volumeLevel / 100.0f;
            if (this.soundEnabled) {
                // SoundPool with up to 6 streams. It is created only if sound is on at layout time.
                this.soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
                if (this.soundPool != null) {
                    this.buttonSoundId = this.soundPool.load(getContext(), R.raw.menu, 3);
                    this.stoneSoundId = this.soundPool.load(getContext(), R.raw.click, 3);
                }
            }
            // The new game is set up only after the size, background, paints and sounds exist, and
            // `notLaidOut` is cleared last so `onDraw` waits for all of it.
            startNewGame();
            this.notLaidOut = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is handled. While paused the first tap only resumes play, and the
        // music resumes only if the exit dialog is not up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.paused) {
                this.paused = false;
                if (!this.dialogShown && this.musicPlayer != null) {
                    this.musicPlayer.start();
                }
                postInvalidate();
            } else if (!this.aiThinking) {
                if (this.messageCode > 10) {
                    playSound(0);
                    this.showingMessage = false;
                    this.messageCode = 0;
                    postInvalidate();
                } else if (this.cursorActive || this.ready) {
                    handleTap((int) event.getX(), (int) event.getY());
                }
            }
        }
        return true;
    }

    @Override
    public void run() {
        // Action 1 plays the engine's reply for the side to move. `aiMoveOk` is set to 1 just
        // before the check, so the move is always recorded, written to the engine and grid, and
        // the notice is cleared.
        if (this.pendingAction == 1) {
            computeAiMove();
            this.aiMoveOk = 1;
            if (this.aiMoveOk == 1) {
                // The reply is stored with x = moveCol and y = moveRow, matching how the player's
                // moves are recorded.
                ViewCell reply = new ViewCell(this);
                reply.x = this.moveCol;
                reply.y = this.moveRow;
                this.moveHistory.add(reply);
                // Colour mapping is the same as for the user's moves: grid 2 goes to engine 0 and
                // grid 1 to engine 1.
                if (this.currentColor == 2) {
                    this.board.makeMove(this.moveRow + 1, this.moveCol + 1, 0);
                } else if (this.currentColor == 1) {
                    this.board.makeMove(this.moveRow + 1, this.moveCol + 1, 1);
                }
                this.boardGrid[this.moveRow][this.moveCol] = this.currentColor;
                playSound(1);
            }
            if (this.aiMoveOk == 0) {
                this.messageCode = 13;
                this.showingMessage = true;
            } else {
                this.showingMessage = false;
                this.messageCode = 0;
            }
            // The turn is flipped afterwards in either case.
            this.gameOver = this.board.isGameOver();
            if (this.currentColor == 1) {
                this.currentColor = 2;
            } else {
                this.currentColor = 1;
            }
            this.humanTurn = true;
        } else if (this.pendingAction == 2) {
            computeAiMove();
            this.cursorX = this.moveCol;
            this.cursorY = this.moveRow;
            this.cursorFrame = 1;
            this.cursorActive = true;
            this.focusMode = 1;
            this.showingMessage = false;
            this.messageCode = 0;
        }
        // Clearing `aiThinking` last re-enables taps only after every field the reply or hint
        // touches has been updated.
        this.aiThinking = false;
        postInvalidate();
    }
}
