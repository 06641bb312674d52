/*
 * Draws a Chinese chess board laid out in a 480×320 design space and plays it against a search
 * engine; the layout is scaled to the real view size in onSizeChanged whenever needsInit is set.
 * Touches and the codes given to handleKey become either board taps or a pendingAction code that
 * handleMenuAction later runs. A legal player move starts a worker Thread whose run calls
 * computerMove, while thinkTimer animates the status text until thinkState leaves 2. The byte
 * array state holds a game-in-progress flag, the chosen settings and a 256-square snapshot, and a
 * six-slot ring of such arrays backs undo. Hints reuse the worker path with ponder set and then
 * put the saved position back.
 */
package com.fenvonix.Master;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;

/**
 * Also acts as the Runnable for its own worker thread and as the music player's completion
 * listener, so shuffle playback moves to the next track through onCompletion.
 */
public class XQView extends View
  implements MediaPlayer.OnCompletionListener, Runnable
{
  /**
   * Sprite-sheet column for each piece code, filled in the static block; any code not set there
   * reads as column 0.
   */
  private static final int[] pieceColumns = new int[24];
  private boolean boardDirty;
  private String startPosition;
  /**
   * Button code waiting for handleMenuAction: 1 new-game dialog, 2 hint, 3 undo, 4 settings, 5
   * exit dialog, 6 about, 11 and 12 the two opening choices, 0 for none. While it is nonzero,
   * onDraw paints that button as pressed.
   */
  private int pendingAction;
  /**
   * Next read position in musicOrder; wraps back to 0 after 17 tracks.
   */
  private int shuffleIndex;
  private int moveCount;
  private ChessBoard board;
  private ChessSearch searcher;
  private int cursorRow;
  private int cursorCol;
  /**
   * Top-left pixel of the keyboard cursor cell; handleKey moves it one cell at a time and selects
   * by tapping 15 px inside it.
   */
  private int cursorX;
  private int cursorY;
  /**
   * Board square of the player's selected piece; only values above 0 count as a selection.
   */
  private int selectedSquare;
  public boolean shuffleMode;
  private int thinkDots;
  private int lastMoveFrom;
  private int lastMoveTo;
  /**
   * Encoded last move, 0 for none; when above 0, refreshBoardGrid splits it into lastMoveFrom and
   * lastMoveTo and onDraw frames those two squares instead of the selection.
   */
  private int lastMove;
  /**
   * How many ring slots can still be stepped back into; checkGameOver caps it at 6, the ring size.
   */
  private int undoCount;
  /**
   * Next history slot to write; it always stays in 0..5 through the modulo in checkGameOver and
   * handleMenuAction.
   */
  private int historyIndex;
  /**
   * Pixel x of the board's left edge and pixel y of its bottom edge; every cell position is
   * measured from these two, upward and rightward.
   */
  private int boardLeft;
  private int boardBottom;
  private String statusText;
  private Bitmap backgroundBitmap;
  private Bitmap piecesBitmap;
  private Bitmap selectBitmap;
  private Bitmap boardBitmap;
  private Bitmap killBitmap;
  private Bitmap cursorBitmap;
  private int viewWidth;
  private int viewHeight;
  private int cellWidth;
  private int cellHeight;
  public boolean adEnabled;
  public boolean hintOn;
  public boolean musicOn;
  public boolean soundOn;
  public int level;
  public int effectVolumePercent;
  public int boardStyle;
  public int pieceStyle;
  public int musicVolumePercent;
  public int openingType;
  public int reserved;
  public int reservedCount;
  public boolean flipped;
  public int openingIndex;
  public int searchDepth;
  Thread worker;
  public float effectVolume;
  public float musicVolume;
  CNXQ activity;
  private boolean paused;
  private boolean ponder;
  private boolean hintShown;
  private boolean freshStart;
  /**
   * The two endpoints of the hint line, each stored as {x, y} in pixels.
   */
  private int[][] hintLine = new int[2][2];
  /**
   * 1 while the keyboard cursor is on the board, 2 while it is on the menu column.
   */
  private int focusArea = 1;
  /**
   * Highlighted menu button, 1 at the top (exit) down to 5 at the bottom (new game), matching the
   * vertical order of the rects below.
   */
  private int menuIndex = 1;
  private XQDelayHandler thinkTimer = new XQDelayHandler(this);
  private XQDelayHandler attachTimer = new XQDelayHandler(this);
  private XQRefreshHandler actionHandler = new XQRefreshHandler(this);
  /**
   * Drawn position as [across 0..9][up 0..8], holding a piece code or -1 for an empty cell.
   */
  private int[][] pieceBoard = new int[10][9];
  /**
   * A permutation of track numbers 0..16, read in order while shuffleMode is on.
   */
  private int[] musicOrder = new int[17];
  /**
   * Index 0 is 1 while a game is in progress and 0 to request a new start. Indexes 17 and 18 hold
   * opening type and level. Indexes 256..511 hold a copy of board.squares.
   */
  public byte[] state = new byte[512];
  /**
   * Undo ring of six earlier copies of state, written at historyIndex.
   */
  private byte[][] history = new byte[6][512];
  /**
   * Written by the worker thread and read on the UI thread; 2 while the engine searches, which
   * blocks touches and keys, and 1 once it has moved.
   */
  private volatile int thinkState = 0;
  /**
   * Button rects in 480×320 design units; onSizeChanged rescales them in place to the view size.
   */
  private Rect newGameArea = new Rect(426, 265, 480, 315);
  private Rect ponderArea = new Rect(426, 200, 480, 250);
  private Rect undoArea = new Rect(426, 135, 480, 185);
  private Rect settingsArea = new Rect(426, 70, 480, 120);
  private Rect exitArea = new Rect(426, 5, 480, 55);
  private Rect retryArea = new Rect(141, 164, 231, 197);
  private Rect continueArea = new Rect(251, 164, 341, 197);
  private Rect aboutArea = new Rect(5, 262, 57, 313);

  private Paint textPaint = new Paint();
  private Paint menuHighlightPaint = new Paint();
  private Paint hintPaint = new Paint();
  /**
   * Design-unit defaults; onSizeChanged replaces statusX and statusY, and scales killX and killY
   * from their current values.
   */
  private int statusX = 120;
  private int statusY = 102;
  private int boardX = 63;
  private int killX = 120;
  private int killY = 102;
  private SoundPool soundPool = null;
  private int clickSoundId;
  private int pressSoundId;
  private int itemSoundId;
  private MediaPlayer musicPlayer = null;
  /**
   * When true, the next onSizeChanged builds the board, the engine, all bitmaps and the scaled
   * layout, and then starts a game.
   */
  private boolean needsInit;
  private AlertDialog exitDialog = null;
  private AlertDialog newGameDialog = null;
  AlertDialog openingDialog = null;
  private Rect destRect = new Rect();
  private Rect srcRect = new Rect();
  private boolean musicActive;
  private boolean choosingOpening;
  private boolean fromPosition;
  private boolean replayingUndo;
  public int trackIndex;

  public XQView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Five streams at most on the music stream; the three effects are loaded once here and played
    // by playSound.
    this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    this.clickSoundId = this.soundPool.load(context, R.raw.click, 3);
    this.pressSoundId = this.soundPool.load(context, R.raw.press, 3);
    this.itemSoundId = this.soundPool.load(context, R.raw.item2, 3);
    shuffleMusicOrder();
    this.paused = false;
    this.musicActive = false;
    this.choosingOpening = false;
    this.fromPosition = false;
    this.replayingUndo = false;
    this.adEnabled = false;
    // One builder makes all three dialogs; each create() takes the message and buttons set just
    // before it, so the later setMessage calls do not change dialogs already created.
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage("你真的要退出吗?").setCancelable(false).setPositiveButton("退出", new ExitActivityListener(this)).setNegativeButton("取消", new DismissListener(this));
    this.exitDialog = builder.create();
    builder.setMessage("再来一局?").setCancelable(false).setPositiveButton("确定", new NewGameListener(this)).setNegativeButton("取消", new CloseDialogListener(this));
    this.newGameDialog = builder.create();
    builder.setMessage("请选择开局类型。").setCancelable(false).setPositiveButton("全新开局", new SetMode11Listener(this)).setNegativeButton("残局对弈", new SetMode12Listener(this));
    this.openingDialog = builder.create();
    this.needsInit = true;
  }

  private void drawFrame(Canvas canvas, int square)
  {
    // Frames are drawn in screen space, so a square of a flipped board is mapped back before its
    // cell is located.
    if (this.flipped)
      square = ChessBoard.flipSquare(square);
    // The 3 subtracts the border offset of the 16×16 square numbering; colOf gives the cell's
    // height above the bottom and rowOf its distance from the left. At 480×320, colOf 5 gives up =
    // 70 and top = 317 − 70 − 35 = 212.
    int up = (-3 + ChessBoard.colOf(square)) * 35 * this.viewHeight / 320;
    int top = this.boardBottom - up - this.viewHeight * 35 / 320;
    int across = (-3 + ChessBoard.rowOf(square)) * 35 * this.viewWidth / 480;
    canvas.drawBitmap(this.selectBitmap, this.boardLeft + across, top, null);
  }

  private static void drawStackedText(Canvas canvas, String text, int x, int y, Paint paint)
  {
    // Writes one character per line, moving down by the text size each time, so the status reads
    // as a vertical column; an empty string draws nothing.
    for (int j = 0; ; j++)
    {
      if (j >= text.length())
        return;
      canvas.drawText(text.substring(j, j + 1), x, y, paint);
      y = (int)(paint.getTextSize() + y);
    }
  }

  // Shows the opening-type dialog with the positive button focused.
  static void showOpeningDialog(XQView view)
  {
    view.openingDialog.show();
    Button button = view.openingDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    button.setFocusable(true);
    button.requestFocus();
    button.setFocusableInTouchMode(true);
  }

  // 11 starts a fresh game, anything else opens the endgame list.
  static void handleOpeningChoice(XQView view, int choice)
  {
    if (choice == 11)
    {
      view.resetGame();
    }
    else
    {
      // Uses request code 2, the same one pendingAction 12 uses for the endgame list.
      Intent intent = new Intent();
      intent.setClass(view.getContext(), Thua2.class);
      view.activity.startActivityForResult(intent, 2);
    }
  }

  private boolean handleTap(int x, int y)
  {
	  // While the opening overlay is showing, only its two buttons respond and board taps are
	  // ignored.
	  if (choosingOpening) {
		  if (retryArea.contains(x, y)) {
			  pendingAction = 11;
			  invalidate();
			  actionHandler.scheduleRefresh();
		  } else if (continueArea.contains(x, y)) {
			  pendingAction = 12;
			  invalidate();
			  actionHandler.scheduleRefresh();
		  }
	  } else {
		  // Any tap outside the overlay removes a hint line that is showing.
		  if (hintShown)
			  hintShown = false;
		  if (newGameArea.contains(x, y)) {
			  // Each button only stores its code and repaints to show the press;
			  // actionHandler.scheduleRefresh is asked to run the action afterwards.
			  pendingAction = 1;
			  invalidate();
			  actionHandler.scheduleRefresh();
		  } else if (ponderArea.contains(x, y)) {
			  pendingAction = 2;
			  invalidate();
			  actionHandler.scheduleRefresh();
		  } else if (undoArea.contains(x, y)) {
			  pendingAction = 3;
			  invalidate();
			  actionHandler.scheduleRefresh();
		  } else if (settingsArea.contains(x, y)) {
			  pendingAction = 4;
			  invalidate();
			  actionHandler.scheduleRefresh();
		  } else if (exitArea.contains(x, y)) {
			  pendingAction = 5;
			  invalidate();
			  actionHandler.scheduleRefresh();
		  } else if (aboutArea.contains(x, y)) {
			  pendingAction = 6;
			  invalidate();
			  actionHandler.scheduleRefresh();
		  } else {
			  int move;
			  // Pixel to cell: at 480×320 a tap at (170, 200) gives (170 − 65) / 35 = 3 across and
			  // (317 − 200) / 35 = 3 up, each passed through ClampUtil.clamp.
			  cursorCol = ClampUtil.clamp((x - boardLeft) / cellWidth, 9);
			  cursorRow = ClampUtil.clamp((boardBottom - y) / cellHeight, 8);
			  // The +3 offsets match the −3 used in refreshBoardGrid and drawFrame.
			  int square = ChessBoard.squareAt(3 + cursorRow, 3 + cursorCol);
			  if (flipped)
				  square = ChessBoard.flipSquare(square);
			  // A tap on one of the side-to-move's own pieces always reselects it. It clears
			  // lastMove so that onDraw frames the selection rather than the previous move.
			  if ((board.squares[square] & ChessBoard.sideMask(board.sideToMove)) != 0) {
				  lastMove = 0;
				  selectedSquare = square;
				  refreshBoardGrid();
				  invalidate();
			  } else if (selectedSquare > 0) {
				  move = ChessBoard.encodeMove(selectedSquare, square);
				  boolean valid = false;
				  // doMove can still refuse a move that isLegalMove accepted, so both must succeed
				  // before the move counts.
				  if (board.isLegalMove(move))
					  if (board.doMove(move)) {
						  if (board.isDirty())
							  board.recalculate();
						  selectedSquare = 0;
						  valid = true;
						  lastMove = move;
					  }
				  if (valid) {
					  refreshBoardGrid();
					  // The player has moved: mark thinking, hand the reply to a new worker thread
					  // running run(), and start the dot animation ticks.
					  thinkState = 2;
					  statusText = "我正在思考，请勿打扰.";
					  invalidate();
					  playSound(1);
					  worker = null;
					  worker = new Thread(this);
					  worker.start();
					  thinkDots = 1;
					  thinkTimer.sendDelayed(500, 1);
				  }
			  }
		  }
	  }
	  return true;
  }

  private void playSound(int code)
  {
    // Effects are silent while the music is paused as well as when sound is off; unknown codes
    // play nothing.
    if ((this.soundOn) && (!this.paused))
    {
      if (code == 1)
        this.soundPool.play(this.clickSoundId, this.effectVolume, this.effectVolume, 3, 0, 1.0F);
      else if (code == 200)
        this.soundPool.play(this.pressSoundId, this.effectVolume, this.effectVolume, 3, 0, 1.0F);
      else if (code == 300)
        this.soundPool.play(this.itemSoundId, this.effectVolume, this.effectVolume, 3, 0, 1.0F);
    }
  }

  /**
   * A negative moveType means the position is judged after the player's move, so a finished game
   * is the player's win. Zero or more means it is judged after the computer's move. Only in that
   * second case, and only when the game goes on, is the position recorded. The previous state goes
   * into the history ring, unless this is a hint. Then state takes the flag and the new squares.
   * Returns true when the game ended; statusText then holds the result.
   */
  private boolean checkGameOver(int moveType)
  {
    boolean gameOver = false;
    if (board.isGameOver())
    {
      // Only the player's move (moveType −1) can end the game in the player's favour; after the
      // computer's move a finished game is a loss.
      if (moveType < 0)
        statusText = "你好强哦，祝你取得胜利！";
      else
        statusText = "你输了，请你继续努力！";
      gameOver = true;
    }
    else
    {
      // A result above 0 ends the game by the repetition rule. The score is turned to the player's
      // side (negated after a computer move), and beyond ±9800 one side loses; anything in between
      // is a draw.
      int repetition = this.board.findForcedLine(3);
      if (repetition > 0)
      {
        int score;
        if (moveType < 0)
          score = this.board.forcedScore(repetition);
        else
          score = -this.board.forcedScore(repetition);
        if (score > 9800)
          this.statusText = "长打判你负，请不要气馁！";
        else if (score < -9800)
          this.statusText = "我长打作负，祝贺你取得胜利！";
        else
          this.statusText = "双方不变作和，辛苦了！";
        gameOver = true;
      }
      else if (this.board.drawCounter > 100)
      {
        this.statusText = "超过自然限着作和，你辛苦了！";
        gameOver = true;
      }
      else if (moveType >= 0)
      {
        if (!this.ponder)
        {
          for (int k = 0; k < 512; k++)
            this.history[this.historyIndex][k] = this.state[k];
          // Ring advance, for example slot 5 goes to 0, so the oldest of six copies is
          // overwritten.
          this.historyIndex = (1 + this.historyIndex);
          this.historyIndex %= 6;
          if (this.undoCount < 6)
            this.undoCount = (1 + this.undoCount);
        }
        // Marks the game in progress so that restoreBoard rebuilds from this snapshot and undo and
        // hint are allowed.
        this.state[0] = 1;
        System.arraycopy(this.board.squares, 0, this.state, 256, 256);
      }
    }
    return gameOver;
  }

  private void shuffleMusicOrder()
  {
    // Starts from the identity order and then, for each i from 16 down to 2, swaps slot i with a
    // random lower slot 0..i−1; at i = 16 a random value of 0.5 picks slot 8.
    for (int i = 0; i < 17; i++)
      this.musicOrder[i] = i;
    for (int i = 16; i > 1; i--)
    {
      int other = (int)(i * Math.random());
      int track = this.musicOrder[i];
      this.musicOrder[i] = this.musicOrder[other];
      this.musicOrder[other] = track;
    }
    this.shuffleIndex = 0;
  }

  final void resetGame()
  {
    // Clearing the flag makes restoreBoard start over instead of rebuilding the saved snapshot.
    this.state[0] = 0;
    restoreBoard();
    invalidate();
  }

  private boolean computerMove()
  {
    boolean goesOn;
    // Judges the player's move first; if that ended the game, the engine does not search.
    if (checkGameOver(-1))
    {
      this.thinkState = 1;
      goesOn = false;
    }
    else
    {
      // Search budget grows fourfold per level: 1000 << (d << 1) is 1000, 4000 and 16000 for
      // searchDepth 0, 1 and 2.
      this.lastMove = this.searcher.search(1000 << (this.searchDepth << 1));
      this.board.doMove(this.lastMove);
      int moveType;
      // moveType is 7 after a check, 5 when the board reports dirty, otherwise 3. Any of these is
      // ≥ 0, so checkGameOver records the position.
      if (this.board.isCheck())
        moveType = 7;
      else if (this.board.isDirty())
        moveType = 5;
      else
        moveType = 3;
      if (this.board.isDirty())
        this.board.recalculate();
      // During a hint the status text is left alone, and a different sound marks the suggested
      // move.
      if (!this.ponder)
      {
        if (moveType == 7)
        {
          this.statusText = "将军！请你走棋！";
          playSound(300);
        }
        else
        {
          this.statusText = "现在请你走棋！";
          playSound(1);
        }
      }
      else
      {
        playSound(200);
      }
      this.thinkState = 1;
      // Returns true when the game goes on after the engine's move.
      goesOn = !checkGameOver(moveType);
    }
    return goesOn;
  }

  private void playMusicTrack()
  {
    if (this.musicOn)
    {
      // Set even if no player ends up created, so the delayed code-1000 tick in onTick will not
      // start music a second time.
      this.musicActive = true;
      // Only one player exists at a time; the previous one is stopped and released before a new
      // track is created.
      if (this.musicPlayer != null)
      {
        this.musicPlayer.stop();
        this.musicPlayer.release();
        this.musicPlayer = null;
      }
      // In shuffle mode the track comes from the next musicOrder slot; otherwise trackIndex is
      // used as it stands, and a value outside 0..16 leaves no player, so nothing plays.
      if (this.shuffleMode)
      {
        this.trackIndex = this.musicOrder[this.shuffleIndex];
        this.shuffleIndex = (1 + this.shuffleIndex);
        this.shuffleIndex %= 17;
      }
      switch (this.trackIndex)
      {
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
      default:
        break;
      }
      if (this.musicPlayer != null)
      {
        // The percentage becomes a 0..1 gain, so 50 gives 0.5 on both channels.
        this.musicVolume = (this.musicVolumePercent / 100.0F);
        this.musicPlayer.setVolume(this.musicVolume, this.musicVolume);
      }
      if (this.musicPlayer != null)
      {
        // Shuffle plays each track once and lets onCompletion pick the next; otherwise the one
        // track loops and no listener is needed.
        if (this.shuffleMode)
        {
          this.musicPlayer.setLooping(false);
          this.musicPlayer.setOnCompletionListener(this);
        }
        else
        {
          this.musicPlayer.setOnCompletionListener(null);
          this.musicPlayer.setLooping(true);
        }
        this.musicPlayer.start();
      }
    }
  }

  private void restoreBoard()
  {
    int square = 0;
    this.cursorCol = 7;
    this.cursorRow = 7;
    this.lastMove = 0;
    this.selectedSquare = 0;
    // A cleared flag means a new game; a set flag means the board is rebuilt from the snapshot in
    // state.
    if (this.state[0] == 0)
    {
      // Undoing back to the first slot of a game loaded from a FEN replays that FEN rather than a
      // standard opening.
      if (this.replayingUndo)
      {
        loadPosition(this.startPosition);
        return;
      }
      this.fromPosition = false;
      this.board.loadFen(ChessBoard.openingPositions[this.openingIndex]);
      this.statusText = "现在请你走棋！";
      this.historyIndex = 0;
      this.undoCount = 0;
      // After copying the fresh state into the current slot, the ring holds one entry:
      // historyIndex 1 and undoCount 1. That entry still has flag 0, so undoing into it later
      // restarts the game through this same branch.
      for (int j = 0; ; j++)
      {
        if (j >= 512)
        {
          this.historyIndex = (1 + this.historyIndex);
          this.undoCount = (1 + this.undoCount);
          // When the board is flipped the computer plays first, so the worker starts at once.
          if (this.flipped)
          {
            this.thinkState = 2;
            this.statusText = "我正在思考，请勿打扰.";
            this.worker = null;
            this.worker = new Thread(this);
            this.worker.start();
            this.thinkDots = 1;
            this.thinkTimer.sendDelayed(500, 1);
          }
          this.freshStart = true;
          this.ponder = false;
          this.moveCount = 0;
          break;
        }
        this.history[this.historyIndex][j] = this.state[j];
      }
    }
    else
    {
      // Rebuilds the board from the saved squares; empty or non-positive bytes are skipped, and
      // the board is flipped back when needed before recalculate.
      this.board.clearBoard();
      while (true)
      {
        if (square >= 256)
        {
          if (this.flipped)
            this.board.flipBoard();
          this.board.recalculate();
          break;
        }
        byte piece = this.state[(square + 256)];
        if (piece > 0)
          this.board.setPiece(square, piece);
        square++;
      }
    }
    refreshBoardGrid();
    // Puts the keyboard cursor on cell 6 across and 5 up from the bottom.
    this.cursorX = (this.boardLeft + this.cellWidth * 6);
    this.cursorY = (this.boardBottom - 5 * this.cellHeight);
  }

  private void refreshBoardGrid()
  {
    // First clears all ten columns to −1; when i reaches 10 it copies the board in, then returns
    // once all 256 squares are scanned.
    for (int i = 0; ; i++)
    {
      if (i >= 10)
      {
        for (int j = 0; ; j++)
        {
          if (j >= 256)
          {
            if (this.lastMove > 0)
            {
              this.lastMoveFrom = ChessBoard.fromOf(this.lastMove);
              this.lastMoveTo = ChessBoard.toOf(this.lastMove);
            }
            return;
          }
          // Only playable squares with a piece code above 0 are copied; a flipped board is mapped
          // to screen cells, the same way run builds its comparison grid.
          if (!ChessBoard.isPlayable(j))
            continue;
          byte piece = this.board.squares[j];
          if (piece <= 0)
            continue;
          int shown;
          if (this.flipped)
            shown = ChessBoard.flipSquare(j);
          else
            shown = j;
          int up = -3 + ChessBoard.colOf(shown);
          int across = -3 + ChessBoard.rowOf(shown);
          this.pieceBoard[across][up] = piece;
        }
      }
      for (int k = 0; k < 9; k++)
        this.pieceBoard[i][k] = -1;
    }
  }

  /**
   * Runs the action stored by handleTap and clears it; the final invalidate removes the pressed
   * highlight.
   */
  public final void handleMenuAction()
  {
    Button button;
    if (this.pendingAction == 1)
    {
      this.pendingAction = 0;
      this.newGameDialog.show();
      button = this.newGameDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
      button.setFocusable(true);
      button.requestFocus();
      button.setFocusableInTouchMode(true);
    }
    else if (this.pendingAction == 2)
    {
      this.pendingAction = 0;
      // A hint needs a game in progress, or the starting position before the computer's first
      // reply.
      if ((this.freshStart) || (this.state[0] != 0))
      {
        this.ponder = true;
        this.hintShown = false;
        this.thinkState = 2;
        this.statusText = "我正在思考，请勿打扰.";
        this.worker = null;
        this.worker = new Thread(this);
        this.worker.start();
        this.thinkDots = 1;
        this.thinkTimer.sendDelayed(500, 1);
      }
    }
    else if (this.pendingAction == 3)
    {
      this.pendingAction = 0;
      if ((this.state[0] != 0) && (this.undoCount > 0))
      {
        this.undoCount = (-1 + this.undoCount);
        // Steps the ring back one slot with wraparound, for example 0 becomes 5, and copies that
        // slot into state.
        this.historyIndex = (-1 + this.historyIndex);
        this.historyIndex += 6;
        this.historyIndex %= 6;
        for (int k = 0; ; k++)
        {
          if (k >= 512)
          {
            // replayingUndo is only raised for the restoreBoard call, so a flag-0 slot in a FEN
            // game reloads startPosition.
            if (this.fromPosition)
              this.replayingUndo = true;
            this.boardDirty = false;
            restoreBoard();
            this.replayingUndo = false;
            break;
          }
          this.state[k] = this.history[this.historyIndex][k];
        }
      }
    }
    else if (this.pendingAction == 4)
    {
      this.pendingAction = 0;
      Intent intent = new Intent();
      // Current settings go to XQSet as extras under request code 1, with bRed true when the board
      // is not flipped.
      intent.setClass(getContext(), XQSet.class);
      intent.putExtra("nRZ", this.openingType);
      intent.putExtra("nDJ", this.level);
      intent.putExtra("nGrd", this.boardStyle);
      intent.putExtra("nZipic", this.pieceStyle);
      intent.putExtra("bRed", !this.flipped);
      this.activity.startActivityForResult(intent, 1);
    }
    else if (this.pendingAction == 5)
    {
      this.pendingAction = 0;
      showExitDialog();
    }
    else if (this.pendingAction == 6)
    {
      this.pendingAction = 0;
      // The about dialog only opens when adEnabled is set; otherwise the tap only shows the press.
      if (this.adEnabled)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("感谢您使用手机上最好的象棋软件!\n极智象棋V2.0\nE-mail:support@chess.example").setCancelable(true).setPositiveButton("确定", new CancelListener(this));
        builder.create().show();
      }
    }
    else if (this.pendingAction == 11)
    {
      this.pendingAction = 0;
      this.choosingOpening = false;
      resetGame();
    }
    else if (this.pendingAction == 12)
    {
      this.pendingAction = 0;
      this.choosingOpening = false;
      Intent intent = new Intent();
      intent.setClass(getContext(), Thua2.class);
      this.activity.startActivityForResult(intent, 2);
    }
    invalidate();
  }

  public final void onTick(int code)
  {
    // While the engine thinks, the dots cycle from 1 up to 6 and back to 1, and each tick asks for
    // the next one 500 ms later; the chain stops once thinkState leaves 2.
    if ((code == 1) && (this.thinkState == 2))
    {
      this.thinkDots = (1 + this.thinkDots);
      if (this.thinkDots > 6)
        this.thinkDots = 1;
      this.statusText = "我正在思考，请勿打扰";
      for (int i = 0; i < this.thinkDots; i++)
        this.statusText += ".";
      invalidate();
      this.thinkTimer.sendDelayed(500, 1);
    }
    // Code 1000 is the delayed tick that attachActivity asks for; it starts music only if none has
    // started yet.
    if ((code == 1000) && (!this.musicActive))
      playMusicTrack();
  }

  public final void attachActivity(CNXQ activity)
  {
    // Music is requested 3 s after attaching, and needsInit makes the next size change rebuild the
    // layout.
    this.attachTimer.sendDelayed(3000, 1000);
    this.activity = activity;
    this.needsInit = true;
  }

  public final void loadPosition(String fen)
  {
    this.cursorCol = 7;
    this.cursorRow = 7;
    this.lastMove = 0;
    this.selectedSquare = 0;
    this.state[0] = 0;
    // A loaded position always has the player to move first on an unflipped board.
    this.flipped = false;
    this.startPosition = fen;
    this.board.loadFen(this.startPosition);
    this.statusText = "现在请你走棋！";
    this.historyIndex = 0;
    this.undoCount = 0;
    // Same history setup as a new game in restoreBoard, with fromPosition set so that restarts,
    // undo to the start and hints reuse this FEN.
    for (int j = 0; ; j++)
    {
      if (j >= 512)
      {
        this.historyIndex = (1 + this.historyIndex);
        this.undoCount = (1 + this.undoCount);
        this.fromPosition = true;
        this.freshStart = true;
        this.ponder = false;
        this.moveCount = 0;
        refreshBoardGrid();
        invalidate();
        break;
      }
      this.history[this.historyIndex][j] = this.state[j];
    }
  }

  public final void stopMusic()
  {
    if (this.musicPlayer != null)
    {
      this.musicPlayer.stop();
      this.musicPlayer.release();
    }
    // Releases the effect pool as well as the music player.
    this.soundPool.release();
  }

  public final void handleKey(int code)
  {
	  // All keys are ignored while the engine is thinking. Codes: 100 select, 101 and 102 up and
	  // down, 103 and 104 left and right, 0..4 shortcut buttons.
	  if (this.thinkState != 2) {
		  if (choosingOpening) {
			  if (code == 1 || code == 103) {
				  handleTap(retryArea.left + 15, retryArea.top + 15);
			  } else if (code == 2 || code == 104) {
				  handleTap(continueArea.left + 15, continueArea.top + 15);
			  }
		  } else {
			  int i;
			  // On the menu column, up and down cycle menuIndex with wraparound (1 up to 5, 5 down
			  // to 1) and left returns to the board.
			  if (focusArea == 2) {
				  if (code == 100) {
					  if (menuIndex == 5) {
						  handleTap(newGameArea.left + 15, newGameArea.top + 15);
					  } else if (menuIndex == 4) {
						  handleTap(ponderArea.left + 15, ponderArea.top + 15);
					  } else if (menuIndex == 3) {
						  handleTap(undoArea.left + 15, undoArea.top + 15);
					  } else if (menuIndex == 2) {
						  handleTap(settingsArea.left + 15, settingsArea.top + 15);
					  } else if (menuIndex == 1) {
						  handleTap(exitArea.left + 15, exitArea.top + 15);
					  }
				  } else if (code == 101) {
					  if (menuIndex < 2) {
						  menuIndex = 5;
					  } else {
						  menuIndex--;
					  }
					  postInvalidate();
				  } else if (code == 102) {
					  if (menuIndex > 4) {
						  menuIndex = 1;
					  } else {
						  menuIndex++;
					  }
					  postInvalidate();
				  } else if (code == 103) {
					  focusArea = 1;
					  postInvalidate();
				  }
			  } else if (code == 100) {
				  handleTap(cursorX + 15, cursorY + 15);
			  } else if (code == 101) {
				  // The cursor stays on the nine rows: cursorY = boardBottom − k·cellHeight for k
				  // from 1 to 9. The +10 margin rejects a tenth step above the board or a step
				  // below its bottom.
				  i = cursorY - cellHeight;
				  if (i + 10 >= boardBottom - 9 * cellHeight) {
					  cursorY = i;
					  postInvalidate();
				  }
			  } else if (code == 102) {
				  i = cursorY + cellHeight;
				  if (i + 10 <= boardBottom) {
					  cursorY = i;
					  postInvalidate();
				  }
			  } else if (code == 103) {
				  // Horizontally k runs from 0 to 9 across the ten columns; stepping right from
				  // column 9 moves focus to the menu instead of moving the cursor.
				  i = cursorX - cellWidth;
				  if (i + 10 >= boardLeft) {
					  cursorX = i;
					  postInvalidate();
				  }
			  } else if (code == 104) {
				  i = cursorX + cellWidth;
				  if (i + 10 > boardLeft + 10 * cellWidth) {
					  focusArea = 2;
					  postInvalidate();
				  } else {
					  cursorX = i;
					  postInvalidate();
				  }
			  } else if (code == 0) {
				  handleTap(newGameArea.left + 15, newGameArea.top + 15);
			  } else if (code == 1) {
				  handleTap(ponderArea.left + 15, ponderArea.top + 15);
			  } else if (code == 2) {
				  handleTap(undoArea.left + 15, undoArea.top + 15);
			  } else if (code == 3) {
				  handleTap(settingsArea.left + 15, settingsArea.top + 15);
			  } else if (code == 4) {
				  handleTap(exitArea.left + 15, exitArea.top + 15);
			  } 
		  } 
	  } 
  }

  public final void exitActivity()
  {
    this.activity.finish();
  }

  public final void resumeMusic()
  {
    this.paused = false;
    if (this.musicPlayer != null)
      this.musicPlayer.start();
  }

  public final void pauseMusic()
  {
    if (this.musicPlayer != null)
      this.musicPlayer.pause();
    this.paused = true;
  }

  public final void showExitDialog()
  {
    this.exitDialog.show();
    Button button = this.exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    button.setFocusable(true);
    button.requestFocus();
    button.setFocusableInTouchMode(true);
  }

  public final void buildBoardBitmap()
  {
    Resources res = getContext().getResources();
    // Recycles any earlier board image before building one for the new boardStyle.
    if (this.boardBitmap != null)
    {
      this.boardBitmap.recycle();
      this.boardBitmap = null;
    }
    // The board image is 354/480 of the view width and the full view height, and is drawn at
    // boardX; boardStyle 0..3 pick the first four images and any other value the fifth.
    int width = 354 * this.viewWidth / 480;
    this.boardBitmap = Bitmap.createBitmap(width, this.viewHeight, Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(this.boardBitmap);
    Drawable drawable;
    if (this.boardStyle == 0)
      drawable = res.getDrawable(R.drawable.qp1);
    else if (this.boardStyle == 1)
      drawable = res.getDrawable(R.drawable.qp2);
    else if (this.boardStyle == 2)
      drawable = res.getDrawable(R.drawable.qp3);
    else if (this.boardStyle == 3)
      drawable = res.getDrawable(R.drawable.qp4);
    else
      drawable = res.getDrawable(R.drawable.qp5);
    drawable.setBounds(0, 0, width, this.viewHeight);
    drawable.draw(canvas);
  }

  public final void startGame()
  {
    this.state[0] = 0;
    // Stores the settings in state and then clamps them into openingIndex, used to pick
    // openingPositions, and searchDepth, used in the search budget.
    this.state[17] = (byte)this.openingType;
    this.state[18] = (byte)this.level;
    this.openingIndex = ClampUtil.clamp(this.state[17], 3);
    this.searchDepth = ClampUtil.clamp(this.state[18], 2);
    restoreBoard();
    invalidate();
  }

  @Override
  public void onCompletion(MediaPlayer player)
  {
    playMusicTrack();
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // Drawing order is background, board, pieces, cursor or menu highlight, move or selection
    // frames, hint line, overlay, pressed button, and the status text last.
    canvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, null);
    canvas.drawBitmap(boardBitmap, boardX, 0.0F, null);
    for (int i = 0; i < 10; i++)
    {
      for (int j = 0; j < 9; j++)
      {
        if (this.pieceBoard[i][j] == -1)
          continue;
        this.destRect.left = (i * 35 * this.viewWidth / 480 + this.boardLeft);
        this.destRect.bottom = (this.boardBottom - j * 35 * this.viewHeight / 320);
        this.destRect.top = (this.destRect.bottom - this.cellHeight);
        this.destRect.right = (this.destRect.left + this.cellWidth);
        // The sprite sheet is 14 cells wide and 3 tall: the piece code picks the column and
        // pieceStyle the row, so piece code 16 in style 1 reads from (7·cellWidth, cellHeight).
        this.srcRect.left = (pieceColumns[this.pieceBoard[i][j]] * this.cellWidth);
        this.srcRect.right = (this.srcRect.left + this.cellWidth);
        this.srcRect.top = (this.pieceStyle * this.cellHeight);
        this.srcRect.bottom = (this.srcRect.top + this.cellHeight);
        canvas.drawBitmap(piecesBitmap, this.srcRect, this.destRect, null);
      }
    }
    if (focusArea == 1)
      canvas.drawBitmap(cursorBitmap, cursorX, cursorY, null);
    else if (menuIndex == 1)
      canvas.drawRect(exitArea, menuHighlightPaint);
    else if (menuIndex == 2)
      canvas.drawRect(settingsArea, menuHighlightPaint);
    else if (menuIndex == 3)
      canvas.drawRect(undoArea, menuHighlightPaint);
    else if (menuIndex == 4)
      canvas.drawRect(ponderArea, menuHighlightPaint);
    else if (menuIndex == 5)
      canvas.drawRect(newGameArea, menuHighlightPaint);
    // The last move's two frames take precedence; the selection frame shows only when there is no
    // last move.
    if (lastMove > 0)
    {
      drawFrame(canvas, lastMoveFrom);
      drawFrame(canvas, lastMoveTo);
    }
    else if (selectedSquare > 0)
    {
      drawFrame(canvas, selectedSquare);
    }
    if (hintShown)
      canvas.drawLine(hintLine[0][0], hintLine[0][1], hintLine[1][0], hintLine[1][1], hintPaint);
    if (choosingOpening)
      canvas.drawBitmap(killBitmap, killX, killY, null);
    if (pendingAction == 1)
      canvas.drawRect(newGameArea, textPaint);
    else if (pendingAction == 2)
      canvas.drawRect(ponderArea, textPaint);
    else if (pendingAction == 3)
      canvas.drawRect(undoArea, textPaint);
    else if (pendingAction == 4)
      canvas.drawRect(settingsArea, textPaint);
    else if (pendingAction == 5)
      canvas.drawRect(exitArea, textPaint);
    else if (pendingAction == 6)
      canvas.drawRect(aboutArea, textPaint);
    else if (pendingAction == 11)
      canvas.drawRect(retryArea, textPaint);
    else if (pendingAction == 12)
      canvas.drawRect(continueArea, textPaint);
    // The status is prefixed with the level name; a level outside 0..2 draws no status text.
    if (level == 0)
      drawStackedText(canvas, "初级:" + statusText, statusX, statusY, textPaint);
    else if (level == 1)
      drawStackedText(canvas, "中级:" + statusText, statusX, statusY, textPaint);
    else if (level == 2)
      drawStackedText(canvas, "高级:" + statusText, statusX, statusY, textPaint);
  }

  /**
   * Digits 5..9, D-pad centre and media play/pause all act as select. Other keys are reported
   * unhandled.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The result of the super call is discarded; only the switch decides whether the key counts as
    // handled.
    super.onKeyDown(keyCode, event);
    switch (keyCode)
    {
    case KeyEvent.KEYCODE_5:
    case KeyEvent.KEYCODE_6:
    case KeyEvent.KEYCODE_7:
    case KeyEvent.KEYCODE_8:
    case KeyEvent.KEYCODE_9:
    case KeyEvent.KEYCODE_DPAD_CENTER:
    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
      handleKey(100);
      return true;
    default:
      return false;
    }
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    // Everything below is skipped unless needsInit is set. Design coordinates are scaled by w/480
    // and h/320 with integer division, so at 800×480 newGameArea.left becomes 426·800/480 = 710
    // and its top 265·480/320 = 397.
    if (this.needsInit)
    {
      this.boardDirty = true;
      Resources res = getContext().getResources();
      // ChessBoard reads its assets through a static Resources reference, so that reference must
      // be set before loadAssets and before the board and engine are built.
      ChessBoard.resources = res;
      ChessBoard.loadAssets();
      this.board = new ChessBoard();
      this.searcher = new ChessSearch(this.board);
      this.viewWidth = w;
      this.viewHeight = h;
      this.hintPaint.setARGB(255, 0, 0, 255);
      this.hintPaint.setStrokeWidth(5.0F);
      this.hintPaint.setAntiAlias(true);
      this.textPaint.setARGB(255, 255, 255, 255);
      this.textPaint.setAntiAlias(true);
      this.textPaint.setTextSize(16 * this.viewHeight / 320);
      this.textPaint.setTextAlign(Paint.Align.CENTER);
      this.statusX = (35 * this.viewWidth / 480);
      this.statusY = (35 * this.viewHeight / 320);
      this.menuHighlightPaint.setARGB(128, 255, 0, 0);
      this.boardLeft = (65 * this.viewWidth / 480);
      this.boardBottom = (317 * this.viewHeight / 320);
      this.boardX = (63 * this.viewWidth / 480);
      this.killX = (this.killX * this.viewWidth / 480);
      this.killY = (this.killY * this.viewHeight / 320);
      this.newGameArea.left = (this.newGameArea.left * this.viewWidth / 480);
      this.newGameArea.right = (this.newGameArea.right * this.viewWidth / 480);
      this.newGameArea.top = (this.newGameArea.top * this.viewHeight / 320);
      this.newGameArea.bottom = (this.newGameArea.bottom * this.viewHeight / 320);
      this.undoArea.left = (this.undoArea.left * this.viewWidth / 480);
      this.undoArea.right = (this.undoArea.right * this.viewWidth / 480);
      this.undoArea.top = (this.undoArea.top * this.viewHeight / 320);
      this.undoArea.bottom = (this.undoArea.bottom * this.viewHeight / 320);
      this.settingsArea.left = (this.settingsArea.left * this.viewWidth / 480);
      this.settingsArea.right = (this.settingsArea.right * this.viewWidth / 480);
      this.settingsArea.top = (this.settingsArea.top * this.viewHeight / 320);
      this.settingsArea.bottom = (this.settingsArea.bottom * this.viewHeight / 320);
      this.exitArea.left = (this.exitArea.left * this.viewWidth / 480);
      this.exitArea.right = (this.exitArea.right * this.viewWidth / 480);
      this.exitArea.top = (this.exitArea.top * this.viewHeight / 320);
      this.exitArea.bottom = (this.exitArea.bottom * this.viewHeight / 320);
      this.ponderArea.left = (this.ponderArea.left * this.viewWidth / 480);
      this.ponderArea.right = (this.ponderArea.right * this.viewWidth / 480);
      this.ponderArea.top = (this.ponderArea.top * this.viewHeight / 320);
      this.ponderArea.bottom = (this.ponderArea.bottom * this.viewHeight / 320);
      this.retryArea.left = (this.retryArea.left * this.viewWidth / 480);
      this.retryArea.right = (this.retryArea.right * this.viewWidth / 480);
      this.retryArea.top = (this.retryArea.top * this.viewHeight / 320);
      this.retryArea.bottom = (this.retryArea.bottom * this.viewHeight / 320);
      this.continueArea.left = (this.continueArea.left * this.viewWidth / 480);
      this.continueArea.right = (this.continueArea.right * this.viewWidth / 480);
      this.continueArea.top = (this.continueArea.top * this.viewHeight / 320);
      this.continueArea.bottom = (this.continueArea.bottom * this.viewHeight / 320);
      this.aboutArea.left = (this.aboutArea.left * this.viewWidth / 480);
      this.aboutArea.right = (this.aboutArea.right * this.viewWidth / 480);
      this.aboutArea.top = (this.aboutArea.top * this.viewHeight / 320);
      this.aboutArea.bottom = (this.aboutArea.bottom * this.viewHeight / 320);
      this.backgroundBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.RGB_565);
      Canvas backgroundCanvas = new Canvas(this.backgroundBitmap);
      Drawable background = res.getDrawable(R.drawable.back);
      background.setBounds(0, 0, this.viewWidth, this.viewHeight);
      background.draw(backgroundCanvas);
      // The about icon is drawn at aboutArea's size into a scratch bitmap and copied into the
      // background at aboutArea's position, so it becomes part of the background image.
      Bitmap iconBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
      Canvas iconCanvas = new Canvas(iconBitmap);
      Drawable icon;
      if (this.adEnabled)
        icon = res.getDrawable(R.drawable.nad0);
      else
        icon = res.getDrawable(R.drawable.nad1);
      icon.setBounds(0, 0, this.aboutArea.width(), this.aboutArea.height());
      icon.draw(iconCanvas);
      backgroundCanvas.drawBitmap(iconBitmap, this.aboutArea.left, this.aboutArea.top, null);
      // One cell is 35 design units, for example 58 × 52 px at 800×480. The piece sheet, the
      // selection frame and the cursor are all built from this size.
      this.cellWidth = (35 * this.viewWidth / 480);
      this.cellHeight = (35 * this.viewHeight / 320);
      int sheetWidth = 14 * this.cellWidth;
      int sheetHeight = 3 * this.cellHeight;
      this.piecesBitmap = Bitmap.createBitmap(sheetWidth, sheetHeight, Bitmap.Config.ARGB_4444);
      Canvas piecesCanvas = new Canvas(this.piecesBitmap);
      Drawable pieces = res.getDrawable(R.drawable.qz);
      pieces.setBounds(0, 0, sheetWidth, sheetHeight);
      pieces.draw(piecesCanvas);
      this.selectBitmap = Bitmap.createBitmap(this.cellWidth, this.cellHeight, Bitmap.Config.ARGB_4444);
      Canvas selectCanvas = new Canvas(this.selectBitmap);
      Drawable select = res.getDrawable(R.drawable.sel);
      select.setBounds(0, 0, this.cellWidth, this.cellHeight);
      select.draw(selectCanvas);
      int killWidth = 240 * this.viewWidth / 480;
      int killHeight = 116 * this.viewHeight / 320;
      this.killBitmap = Bitmap.createBitmap(killWidth, killHeight, Bitmap.Config.ARGB_4444);
      Canvas killCanvas = new Canvas(this.killBitmap);
      Drawable kill = res.getDrawable(R.drawable.kill);
      kill.setBounds(0, 0, killWidth, killHeight);
      kill.draw(killCanvas);
      this.cursorBitmap = Bitmap.createBitmap(this.cellWidth, this.cellHeight, Bitmap.Config.ARGB_4444);
      Canvas cursorCanvas = new Canvas(this.cursorBitmap);
      Drawable cursor = res.getDrawable(R.drawable.sel2);
      cursor.setBounds(0, 0, this.cellWidth, this.cellHeight);
      cursor.draw(cursorCanvas);
      buildBoardBitmap();
      // Starts the first game only after every bitmap and rect exists, since restoreBoard depends
      // on cellWidth, boardLeft and boardBottom.
      startGame();
      this.needsInit = false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      // Only presses count; while the music is paused a press resumes it and does nothing else,
      // and presses are ignored while the engine thinks.
      if (this.paused)
      {
        resumeMusic();
      }
      else if (this.thinkState != 2)
      {
        handleTap((int)event.getX(), (int)event.getY());
      }
    }
    return true;
  }

  @Override
  public void run()
  {
    // Hint mode plays the engine's suggested move on the real board, finds the cells that changed,
    // and then puts everything back.
    if (this.ponder)
    {
      byte[] savedState = new byte[512];
      int savedLastMove = this.lastMove;
      for (int k = 0; k < 512; k++)
        savedState[k] = this.state[k];
      if (!computerMove())
        this.state[0] = 0;
      // Builds the post-move position in the same [across][up] layout as pieceBoard, which still
      // shows the position before the hint because refreshBoardGrid is not called on this path.
      int[][] grid = new int[10][9];
      for (int across = 0; across < 10; across++)
        for (int up = 0; up < 9; up++)
          grid[across][up] = -1;
      for (int j = 0; j < 256; j++)
      {
        if (!ChessBoard.isPlayable(j))
          continue;
        byte piece = this.board.squares[j];
        if (piece <= 0)
          continue;
        int shown;
        if (this.flipped)
          shown = ChessBoard.flipSquare(j);
        else
          shown = j;
        int up = -3 + ChessBoard.colOf(shown);
        int across = -3 + ChessBoard.rowOf(shown);
        grid[across][up] = piece;
      }
      // Mark the first two squares that the suggested move changed.
      int found = 0;
      outer:
      for (int across = 0; across < 10; across++)
      {
        for (int up = 0; up < 9; up++)
        {
          if (this.pieceBoard[across][up] == grid[across][up])
            continue;
          // Line endpoints are cell centres in scan order, so the two ends are not ordered from
          // and to. At 480×320, cell (2, 3) gives x = 65 + 70 + 17 = 152 and y = 317 − 105 − 17 =
          // 195.
          this.hintLine[found][0] = (this.boardLeft + this.cellWidth * across + this.cellWidth / 2);
          this.hintLine[found][1] = (this.boardBottom - this.cellHeight * up - this.cellHeight / 2);
          found++;
          if (found > 1)
            break outer;
        }
      }
      // Undo the suggested move so the real position stays unchanged.
      if (!this.freshStart)
      {
        this.lastMove = savedLastMove;
        for (int k = 0; k < 512; k++)
          this.state[k] = savedState[k];
        this.board.clearBoard();
        for (int square = 0; square < 256; square++)
        {
          byte piece = this.state[(square + 256)];
          if (piece > 0)
            this.board.setPiece(square, piece);
        }
        if (this.flipped)
          this.board.flipBoard();
        this.board.recalculate();
      }
      else
      {
        // freshStart means no computer reply has been made yet. The board is rebuilt from the same
        // FEN the game started with, and state is put back as well.
        this.lastMove = savedLastMove;
        System.arraycopy(savedState, 0, this.state, 0, 512);
        if (this.fromPosition)
          this.board.loadFen(this.startPosition);
        else
          this.board.loadFen(ChessBoard.openingPositions[this.openingIndex]);
      }
      this.statusText = "现在请你走棋！";
      this.ponder = false;
      this.hintShown = true;
      postInvalidate();
      return;
    }
    // A normal reply. If the game ended, the flag is cleared, which blocks undo and, from here on,
    // hints. freshStart is dropped after the first reply and the drawn grid is refreshed from the
    // new position.
    if (!computerMove())
      this.state[0] = 0;
    this.freshStart = false;
    refreshBoardGrid();
    postInvalidate();
  }

  static
  {
    // Piece codes 9–14 and 16–22 map to sprite columns 1–13 in order.
    pieceColumns[9] = 1;
    pieceColumns[10] = 2;
    pieceColumns[11] = 3;
    pieceColumns[12] = 4;
    pieceColumns[13] = 5;
    pieceColumns[14] = 6;
    pieceColumns[16] = 7;
    pieceColumns[17] = 8;
    pieceColumns[18] = 9;
    pieceColumns[19] = 10;
    pieceColumns[20] = 11;
    pieceColumns[21] = 12;
    pieceColumns[22] = 13;
  }
}
