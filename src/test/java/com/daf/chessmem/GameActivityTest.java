/*
 * Drives the game screen with Screens' touches and reads its drawn frames on a 320 x 480 canvas.
 * The tests cover one level from start to saved record, the level button, the countdown, dragging
 * pieces, the finish rule, scoring marks and the quit dialog. The view runs its own thread, so
 * state it changes is polled with waitFor instead of being read right after a tap. The helpers
 * place and placeAsSolved turn a piece kind and a square into tray and board coordinates, so a
 * test can lay out whatever solution the game chose.
 */
package com.daf.chessmem;

import static com.daf.chessmem.Screens.bitmaps;
import static com.daf.chessmem.Screens.draw;
import static com.daf.chessmem.Screens.tap;
import static com.daf.chessmem.Screens.texts;
import static com.daf.chessmem.Screens.touch;
import static com.daf.chessmem.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.chess.view.ChessBoardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A level played on a 320 x 480 screen, where design units are pixels: the top-bar
 * buttons are at x 170 (start), 230 (middle) and 290 (level), y 30.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
  private final Context context=RuntimeEnvironment.getApplication();

  @Before
  public void setUp()
  {
    // Registers the two sounds so that GameActivity.onCreate gets players that are not null, which
    // the first test asserts.
    Screens.loadSounds();
  }

  @After
  public void tearDown()
  {
    // The view threads of screens a test leaves open would keep running into the next test, so
    // this stops them.
    Screens.stopScreenThreads();
  }

  @Test
  public void playsLevelOneFromTheMenuAndSavesTheRecord() throws Exception
  {
    MainActivity main=Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.play_button).performClick();
    // The click records its intent instead of starting the screen, so the game is opened here from
    // the intent the menu sent.
    GameActivity game=Screens.open(GameActivity.class,shadowOf(main).getNextStartedActivity());
    ChessBoardView view=(ChessBoardView)shadowOf(game).getContentView();
    for (Bitmap bitmap : new Bitmap[] {view.backgroundBitmap,view.bottomBarBitmap,view.resultPanelBitmap,view.quitDialogBitmap,
        view.piece10Bitmap,view.piece11Bitmap,view.piece12Bitmap,view.piece13Bitmap,view.piece14Bitmap,view.piece15Bitmap,
        view.piece20Bitmap,view.piece21Bitmap,view.piece22Bitmap,view.piece23Bitmap,view.piece24Bitmap,view.piece25Bitmap,
        view.buttonBitmap,view.correctMarkBitmap,view.wrongMarkBitmap}) assertNotNull(bitmap);
    assertNotNull(game.buttonPressPlayer);
    assertNotNull(game.placePlayer);
    // The level label is read only after the view's thread has laid out the level button, which
    // waitForMenu detects.
    waitForMenu(game);
    assertTrue(texts(draw(game)).contains("LEVEL 1"));

    // The start button begins level 1 with eight pieces to memorize, and the first text drawn is
    // the clock.
    tap(game,170,30);
    assertEquals(1,game.screenState);
    assertEquals(8,game.pieceCount);
    assertTrue(texts(draw(game)).get(0).startsWith("0:"));
    // The middle button ends memorizing early; the slide to the tray runs on the view's thread, so
    // screenState 2 is polled.
    tap(game,230,30);
    waitFor(() -> game.screenState==2);
    for (int n=0;n<8;n++) assertTrue(game.pieces[n].y>=game.trayGrid[0]);
    // Puts all eight pieces on their solution squares, then the middle button finishes the level.
    placeAsSolved(game,8);
    tap(game,230,30);
    waitFor(() -> game.showingScore);

    assertEquals(8,game.correctCount);
    assertEquals(100,game.correctPercent);
    assertTrue(game.newRecord);
    Canvas canvas=draw(game);
    // a right mark on each square of the solution, one square (40 x 40) big
    for (int square=0;square<64;square++)
      if (game.solutionBoard[square/8][square%8]!=0)
        assertTrue(bitmaps(canvas).contains("drawable/mark_right at ("+40*(square%8)+","+(58+40*(square/8))+") with height=40"));
    assertTrue(texts(canvas).contains("YOU GOT   8/8"));
    assertTrue(texts(canvas).contains("( 100 % )"));
    assertTrue(texts(canvas).contains("NEW RECORD!!"));
    // The record and level are saved from the view's thread, so the file is read only once
    // closeRequested is set.
    waitFor(() -> game.closeRequested);
    assertEquals(8,preferences().getInt("record1",0));
    assertEquals(1,preferences().getInt("level",0));
    MainActivity.screenState=0;
    tap(game,160,240);
    assertTrue(game.isFinishing());

    // Clearing the static field before a new game opens shows that onCreate reloads the record
    // from preferences.
    GameActivity.record1=0;
    Screens.open(GameActivity.class,new Intent(context,GameActivity.class));
    assertEquals(8,GameActivity.record1);
  }

  @Test
  public void levelButtonCyclesOneToFiveAndWrapsAndLevelFiveFillsTheTray() throws Exception
  {
    GameActivity game=openGame();
    // Each tap adds one level, and a sixth tap wraps 5 back to 1; four more taps return to 5.
    for (int level=2;level<=5;level++)
      {
      tap(game,290,30);
      assertEquals(level,game.level);
      }
    tap(game,290,30);
    assertEquals(1,game.level);
    for (int n=0;n<4;n++) tap(game,290,30);
    assertTrue(texts(draw(game)).contains("LEVEL 5"));

    tap(game,170,30);
    assertEquals(32,game.pieceCount);
    // every piece on the board has a tray place of its kind, and every tray place a piece
    int[] onBoard=new int[12];
    for (int[] row : game.solutionBoard)
      for (int frame : row)
        if (frame!=0) onBoard[frame/10*6-6+frame%10]++;
    for (int kind=0;kind<12;kind++) assertEquals(game.trayCounts[kind],onBoard[kind]);
  }

  @Test
  public void theClockReachingZeroEndsMemorizingAndSlidesThePiecesToTheTray() throws Exception
  {
    GameActivity game=openGame();
    tap(game,170,30);
    // a shorter countdown than level 1's, so that the test need not wait for all of it
    game.seconds=2;
    waitFor(() -> game.memorizeOver);
    assertEquals(0,game.minutes);
    assertEquals(0,game.seconds);
    assertTrue(texts(draw(game)).contains("0:00"));
    waitFor(() -> game.screenState==2);
    for (int n=0;n<8;n++) assertTrue(game.pieces[n].y>=game.trayGrid[0]);
  }

  @Test
  public void aDropOnATakenSquareGoesBackAndALiftedPieceGoesBackOverTheTray() throws Exception
  {
    GameActivity game=openAndMemorize();
    // Dropping a kind-10 piece on the empty top-left square fills it and takes one from that
    // kind's eight.
    place(game,10,0,0);
    assertEquals(10,game.placedBoard[0][0]);
    assertEquals(7,game.trayCounts[0]);

    // A second drop on the same square is refused: the count stays 7, and exactly one piece sits
    // back at the tray place.
    place(game,10,0,0);
    assertEquals(7,game.trayCounts[0]);
    int inTray=0;
    for (int n=0;n<8;n++) if (game.pieces[n].x==game.trayPositions[2] && game.pieces[n].y==game.trayPositions[0]) inTray++;
    assertEquals(1,inTray);

    // Lifting the placed piece from the square's centre (20,78) and dropping it on its tray place
    // empties the square and restores the count.
    touch(game,MotionEvent.ACTION_DOWN,20,78);
    touch(game,MotionEvent.ACTION_MOVE,26,404);
    touch(game,MotionEvent.ACTION_UP,26,404);
    assertEquals(0,game.placedBoard[0][0]);
    assertEquals(8,game.trayCounts[0]);
  }

  @Test
  public void finishingWaitsUntilEveryPieceIsOnASquare() throws Exception
  {
    GameActivity game=openAndMemorize();
    // With one piece still in the tray, the finish button isn't drawn and the middle tap does
    // nothing.
    placeAsSolved(game,7);
    // The trailing space matches the bitmap named button exactly, not names that only begin with
    // it.
    assertFalse(bitmaps(draw(game)).contains("drawable/button "));
    tap(game,230,30);
    assertFalse(game.showingResults);

    placeAsSolved(game,8);
    assertTrue(bitmaps(draw(game)).contains("drawable/button "));
    tap(game,230,30);
    assertTrue(game.showingResults);
  }

  @Test
  public void aWrongSquareIsMarkedWrongAndATieKeepsTheOldRecord() throws Exception
  {
    preferences().edit().putInt("record1",7).commit();
    GameActivity game=openAndMemorize();
    placeAsSolved(game,7);
    int empty=0;
    while (game.placedBoard[empty/8][empty%8]!=0 || game.solutionBoard[empty/8][empty%8]!=0) empty++;
    place(game,10,empty/8,empty%8);
    tap(game,230,30);
    waitFor(() -> game.showingScore);

    assertEquals(7,game.correctCount);
    int wrong=0;
    for (int n=0;n<8;n++) if (game.marks[n].frame==2) wrong++;
    assertEquals(1,wrong);
    // 7 of 8 is 87.5 percent, shown truncated to 87, and equalling the saved 7 is not a new
    // record.
    assertEquals(87,game.correctPercent);
    assertFalse(game.newRecord);
    Canvas canvas=draw(game);
    assertTrue(bitmaps(canvas).contains("drawable/mark_wrong"));
    assertTrue(texts(canvas).contains("HIGH SCORE:   7/8"));
    assertTrue(texts(canvas).contains("( 87 % )"));
    waitFor(() -> game.closeRequested);
    assertEquals(7,preferences().getInt("record1",0));
  }

  @Test
  public void backOpensTheQuitDialogWhoseRightButtonClosesItAndLeftButtonQuits() throws Exception
  {
    GameActivity game=openGame();
    // Back opens the dialog drawn on top, and its right button at (230,300) closes it without
    // finishing the screen.
    pressBack(game);
    assertTrue(game.showingQuitDialog);
    assertTrue(bitmaps(draw(game)).contains("drawable/quit_dialog"));
    tap(game,230,300);
    assertFalse(game.showingQuitDialog);
    assertFalse(game.isFinishing());

    pressBack(game);
    MainActivity.screenState=0;
    tap(game,100,300);
    assertTrue(game.isFinishing());
    assertEquals(1,MainActivity.screenState);
    // Destroying the screen also checks that its view's thread existed and that it ends once
    // gameStarted is cleared.
    Screens.destroy(game);
  }

  private SharedPreferences preferences()
  {
    return context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
  }

  private static void waitForMenu(GameActivity game) throws InterruptedException
  {
    ChessBoardView view=(ChessBoardView)shadowOf(game).getContentView();
    // The level button's rectangle is set on the view's thread, so a positive bottom shows that
    // the menu is laid out.
    waitFor(() -> view.levelRect.bottom>0);
  }

  private GameActivity openGame() throws InterruptedException
  {
    GameActivity game=Screens.open(GameActivity.class,new Intent(context,GameActivity.class));
    waitForMenu(game);
    return game;
  }

  /** Starts level 1, ends memorizing at once and waits for the pieces to reach the tray. */
  private GameActivity openAndMemorize() throws InterruptedException
  {
    GameActivity game=openGame();
    tap(game,170,30);
    tap(game,230,30);
    waitFor(() -> game.screenState==2);
    return game;
  }

  private static void pressBack(GameActivity game)
  {
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
  }

  /** Takes a piece of this kind from the tray and drops it on a square. */
  private static void place(GameActivity game, int frame, int row, int column)
  {
    // Tray places lie 53 units apart by frame%10, with kind-1x pieces at y 404 and kind-2x at 450,
    // so frame 21 starts at (79,450); square (row 2, column 3) is the centre (140,158).
    touch(game,MotionEvent.ACTION_DOWN,53*(frame%10)+26,frame<20 ? 404 : 450);
    touch(game,MotionEvent.ACTION_MOVE,20+40*column,78+40*row);
    touch(game,MotionEvent.ACTION_UP,20+40*column,78+40*row);
  }

  /** Fills the first squares of the solution, up to count in all, with their own pieces. */
  private static void placeAsSolved(GameActivity game, int count)
  {
    int placed=0;
    // Solution squares are counted whether or not they are already filled, so a second call only
    // adds the missing ones.
    for (int square=0;square<64 && placed<count;square++)
      {
      int frame=game.solutionBoard[square/8][square%8];
      if (frame==0) continue;
      if (game.placedBoard[square/8][square%8]==0) place(game,frame,square/8,square%8);
      placed++;
      }
  }
}
