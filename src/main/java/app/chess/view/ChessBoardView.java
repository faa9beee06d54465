/*
 * Runs a board-memory game. A random 8×8 board is shown during a countdown, then its pieces slide
 * into a two-row tray, and the player drags them back onto the squares they remember before the
 * placements are scored. All game state lives in fields of the GameActivity passed in: onDraw
 * reads it, onTouchEvent changes it, and run() loops while gameStarted to drive the countdown, the
 * slide animation and the result timing. screenState picks the phase: 0 menu, 1 memorizing and
 * sliding, 2 rebuilding. Layout uses a 320-by-480 reference grid multiplied by scaleX and scaleY,
 * which run() derives from the screen size that onDraw records, so a first draw must happen before
 * run() gets past its opening wait.
 */
package app.chess.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.daf.chessmem.GameActivity;
import com.daf.chessmem.MainActivity;
import com.daf.chessmem.R;

import java.util.Random;

import fonts.FontLoader;

/**
 * Implements Runnable so the game loop in run() can be handed to a thread, while drawing and touch
 * handling happen in the view's own callbacks on the same activity fields.
 */
public final class ChessBoardView extends View implements Runnable
{
  /**
   * Holds all shared game state: piece and mark arrays, both board grids, counters, layout numbers
   * and phase flags are reached through this reference and not kept in the view.
   */
  public final GameActivity activity;
 
  public final Bitmap backgroundBitmap;
  public final Bitmap bottomBarBitmap;
  public final Bitmap resultPanelBitmap;
  public final Bitmap quitDialogBitmap;
  /**
   * Piece images are chosen by the frame code stored in each piece: codes 10 to 15 belong to the
   * upper tray row and 20 to 25 to the lower one, and the last digit picks the tray column.
   */
  public final Bitmap piece10Bitmap;
  public final Bitmap piece20Bitmap;
  public final Bitmap piece11Bitmap;
  public final Bitmap piece21Bitmap;
  public final Bitmap piece13Bitmap;
  public final Bitmap piece23Bitmap;
  public final Bitmap piece12Bitmap;
  public final Bitmap piece22Bitmap;
  public final Bitmap piece14Bitmap;
  public final Bitmap piece24Bitmap;
  public final Bitmap piece15Bitmap;
  public final Bitmap piece25Bitmap;
  public final Bitmap buttonBitmap;
  /**
   * A mark with frame 1 is drawn with this image for a correct placement; frame 2 uses
   * wrongMarkBitmap.
   */
  public final Bitmap correctMarkBitmap;
  public final Bitmap wrongMarkBitmap;
  /**
   * Destination for the board image, the result panel and the quit dialog. It stays empty until
   * run() sizes it, so anything drawn into it before then has no area.
   */
  public final Rect fullRect;
  /**
   * One destination rectangle per piece slot, index-matched with activity.pieces. onDraw draws
   * from the rectangle and not from the piece's x and y, so the rectangle must be rebuilt after
   * every position change.
   */
  public final Rect[] pieceRects;
  /**
   * Index-matched with activity.marks. Unlike pieceRects, these are recomputed inside onDraw on
   * every frame from each mark's centre and scale.
   */
  public final Rect[] markRects;
  public final Rect bottomRect;
  /**
   * startRect, continueRect and levelRect frame the three top buttons with the same buttonBounds
   * values the touch tests use, so each drawn button lines up with its hit area.
   */
  public final Rect startRect;
  public final Rect continueRect;
  public final Rect levelRect;
  public final Paint backgroundPaint;
  /**
   * Draws the level label, the countdown and the PLAY label. run() sets its size to 40 reference
   * units once scaleX is known.
   */
  public final Paint timerPaint;
  /**
   * Draws the centred score lines on the result panel. run() sets its alignment, colour and size.
   */
  public final Paint messagePaint;
  
  
  //------------------------------------------------------------------------------------------------
public ChessBoardView(GameActivity activity, Context context)
  {
  // Loads every image and allocates every rectangle and paint once, so drawing never allocates.
  // Sizes stay zero until run() knows the screen dimensions.
  super(context);
  this.activity=activity;
  
  backgroundBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.board);
  bottomBarBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.tray);
  resultPanelBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.result_panel);
  quitDialogBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.quit_dialog);
  piece10Bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.piece10);
  piece20Bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.piece20);
  piece11Bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.piece11);
  piece21Bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.piece21);
  piece13Bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.piece13);
  piece23Bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.piece23);
  piece12Bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.piece12);
  piece22Bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.piece22);
  piece14Bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.piece14);
  piece24Bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.piece24);
  piece15Bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.piece15);
  piece25Bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.piece25);
  buttonBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.button);
  correctMarkBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.mark_right);
  wrongMarkBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.mark_wrong);
  BitmapFactory.decodeResource(getResources(),R.drawable.spare1);
  BitmapFactory.decodeResource(getResources(),R.drawable.spare2);
  BitmapFactory.decodeResource(getResources(),R.drawable.spare3);
  
  // Every rectangle starts empty. run() gives the fixed ones their bounds, and startLevel or the
  // touch handler sets the piece rectangles.
  fullRect=new Rect(0,0,0,0);
  pieceRects=new Rect[32];
  markRects=new Rect[32];
  bottomRect=new Rect(0,0,0,0);
  startRect=new Rect(0,0,0,0);
  continueRect=new Rect(0,0,0,0);
  levelRect=new Rect(0,0,0,0);
  backgroundPaint=new Paint();
  timerPaint=new Paint();
  messagePaint=new Paint();
  new Paint();
  new Paint();
  
  backgroundPaint.setColor(Color.rgb(0,10,55));
  
  timerPaint.setColor(Color.CYAN);
  // The timer typeface is loaded from a font resource through FontLoader. Only the typeface is set
  // here; text sizes wait for run(), where the scale is known.
  timerPaint.setTypeface(FontLoader.loadFont(context,R.font.timer));
  
  // Fills all 32 slots of the activity's pieces and marks, so later code can index any slot below
  // 32 without checking for null. The loop counter is the shared field activity.loopIndex, which
  // is left at 32 afterwards.
  for (activity.loopIndex=0;activity.loopIndex<32;activity.loopIndex++)
    {
    activity.pieces[activity.loopIndex]=new MotionState();
    activity.marks[activity.loopIndex]=new MotionState();
    pieceRects[activity.loopIndex]=new Rect(0,0,0,0);
    markRects[activity.loopIndex]=new Rect(0,0,0,0);
    }

  messagePaint.setTypeface(FontLoader.loadFont(context,R.font.message));
  }
//------------------------------------------------------------------------------------------------
public final boolean isInQuitDialogLeftButton(float x, float y)
  {
  // Left button of the quit dialog, in reference units: x between 59 and 147, y between 200 and
  // 370, each scaled, with the edges themselves counting as misses. With scaleX 2, a touch at x
  // 120 is inside and one at x 300 is not.
  if (x>59*activity.scaleX && x<147*activity.scaleX && y>200*activity.scaleY && y<370*activity.scaleY) return(true);
  return(false);
  }
//------------------------------------------------------------------------------------------------
public final boolean isInLevelButton(float x, float y)
  {
  // buttonBounds 4 and 5 are the level button's left and right pixel edges, and 6 and 7 are the
  // top and bottom shared by all three top buttons. The test means something only after run() has
  // filled buttonBounds.
  if (x>activity.buttonBounds[4] && x<activity.buttonBounds[5] && y>activity.buttonBounds[6] && y<activity.buttonBounds[7]) return(true);
  return(false);
  }
//------------------------------------------------------------------------------------------------
public final boolean isInQuitDialogRightButton(float x, float y)
  {
  // Right button of the quit dialog: x between 202 and 263 reference units, in the same vertical
  // band of 200 to 370 as the left button.
  if (x>202*activity.scaleX && x<263*activity.scaleX && y>200*activity.scaleY && y<370*activity.scaleY) return(true);
  return(false);
  }
//------------------------------------------------------------------------------------------------
public final boolean isInTopMiddleButton(float x, float y)
  {
  // Middle top button, between buttonBounds 2 and 3. It ends the countdown in state 1 and submits
  // the board in state 2.
  if (x>activity.buttonBounds[2] && x<activity.buttonBounds[3] && y>activity.buttonBounds[6] && y<activity.buttonBounds[7]) return(true);
  return(false);
  }
//------------------------------------------------------------------------------------------------
public final boolean isInTopFirstButton(float x, float y)
  {
  // First top button, between buttonBounds 0 and 1. It starts a level from the menu.
  if (x>activity.buttonBounds[0] && x<activity.buttonBounds[1] && y>activity.buttonBounds[6] && y<activity.buttonBounds[7]) return(true);
  return(false);
  }
//-----------------------------------------------------------------------------------------------
public final int findPieceOfType(int frame)
  {
  // Returns the index of the first piece whose frame matches and whose y is at or below the tray's
  // top edge trayGrid[0], so pieces on the board are skipped. Callers first check that the type's
  // tray count is positive, which is what guarantees the scan finds a match.
  int n=0;
  // first piece of this type that is still lying in the tray
  while (activity.pieces[n].frame!=frame || activity.pieces[n].y<activity.trayGrid[0]) n++;  
  return(n);
  }
//-----------------------------------------------------------------------------------------------
public final int findNearestPiece(float x, float y)
  {
  // Returns the index of the piece nearest (x, y) among the first pieceCount, or -10 when none
  // lies strictly within 20 reference units. Starting mindistance at that radius makes it both the
  // cut-off and the running minimum. With scaleX 2 the radius is 40 px, so pieces 30 px and 35 px
  // away yield the 30 px one. Ties keep the lower index because the comparison is strict.
  float distance;
  float mindistance;
  int p;
  
  mindistance=20*activity.scaleX;
  // -10 is the "no piece" value used throughout; callers test selectedPiece >= 0 before indexing.
  p=-10;
  for (int n=0;n<activity.pieceCount;n++)
    {
    distance=(float)Math.sqrt((activity.pieces[n].x-x)*(activity.pieces[n].x-x)+(activity.pieces[n].y-y)*(activity.pieces[n].y-y));
    if (distance<mindistance)
      {
      mindistance=distance;
      p=n;
      }
    }
  return(p);
  }
//-----------------------------------------------------------------------------------------------
public final void returnPieceToTray()
  {
  // Sends the held piece back to its tray slot and gives its type's tray count back. It is used
  // when a piece is dropped on an occupied square. Only x and y change, so the caller must rebuild
  // the piece's rectangle afterwards.
  if (activity.selectedPiece<0) return;
  // Codes 10 to 15 go to the upper row (y trayPositions[0], x trayPositions[2 + code - 10], count
  // index code - 10). Codes 20 to 25 go to the lower row (y trayPositions[1], the same x slots,
  // count index 6 + code - 20). For example, code 23 lands at trayPositions[5] on the lower row
  // and increments trayCounts[9]. Any other code changes nothing.
  switch (activity.pieces[activity.selectedPiece].frame)
    {
    case 10:
      activity.pieces[activity.selectedPiece].x=activity.trayPositions[2];
      activity.pieces[activity.selectedPiece].y=activity.trayPositions[0];
      activity.trayCounts[0]++;
      break;
    case 11:
      activity.pieces[activity.selectedPiece].x=activity.trayPositions[3];
      activity.pieces[activity.selectedPiece].y=activity.trayPositions[0];
      activity.trayCounts[1]++;
      break;
    case 12:
      activity.pieces[activity.selectedPiece].x=activity.trayPositions[4];
      activity.pieces[activity.selectedPiece].y=activity.trayPositions[0];
      activity.trayCounts[2]++;
      break;
    case 13:
      activity.pieces[activity.selectedPiece].x=activity.trayPositions[5];
      activity.pieces[activity.selectedPiece].y=activity.trayPositions[0];
      activity.trayCounts[3]++;
      break;
    case 14:
      activity.pieces[activity.selectedPiece].x=activity.trayPositions[6];
      activity.pieces[activity.selectedPiece].y=activity.trayPositions[0];
      activity.trayCounts[4]++;
      break;
    case 15:
      activity.pieces[activity.selectedPiece].x=activity.trayPositions[7];
      activity.pieces[activity.selectedPiece].y=activity.trayPositions[0];
      activity.trayCounts[5]++;
      break;
    case 20:
      activity.pieces[activity.selectedPiece].x=activity.trayPositions[2];
      activity.pieces[activity.selectedPiece].y=activity.trayPositions[1];
      activity.trayCounts[6]++;
      break;
    case 21:
      activity.pieces[activity.selectedPiece].x=activity.trayPositions[3];
      activity.pieces[activity.selectedPiece].y=activity.trayPositions[1];
      activity.trayCounts[7]++;
      break;
    case 22:
      activity.pieces[activity.selectedPiece].x=activity.trayPositions[4];
      activity.pieces[activity.selectedPiece].y=activity.trayPositions[1];
      activity.trayCounts[8]++;
      break;
    case 23:
      activity.pieces[activity.selectedPiece].x=activity.trayPositions[5];
      activity.pieces[activity.selectedPiece].y=activity.trayPositions[1];
      activity.trayCounts[9]++;
      break;
    case 24:
      activity.pieces[activity.selectedPiece].x=activity.trayPositions[6];
      activity.pieces[activity.selectedPiece].y=activity.trayPositions[1];
      activity.trayCounts[10]++;
      break;
    case 25:
      activity.pieces[activity.selectedPiece].x=activity.trayPositions[7];
      activity.pieces[activity.selectedPiece].y=activity.trayPositions[1];
      activity.trayCounts[11]++;
      break;
    }
  }
//------------------------------------------------------------------------------------------------
public final boolean isInColumn1(float x)
  {
  // The board has eight 40-unit columns spanning 0 to 320 reference units. Each test excludes its
  // left edge and includes its right one, so no two columns both match and an x of exactly 0 falls
  // in none. With scaleX 1.5, x 60 is in column 1 (60 <= 60) and x 61 is in column 2.
  if (x>0 && x<=40*activity.scaleX) return(true);
  return(false);
  }
//------------------------------------------------------------------------------------------------
public final boolean isInColumn2(float x)
  {
  if (x>40*activity.scaleX && x<=80*activity.scaleX) return(true);
  return(false);
  }
//------------------------------------------------------------------------------------------------
public final boolean isInColumn3(float x)
  {
  if (x>80*activity.scaleX && x<=120*activity.scaleX) return(true);
  return(false);
  }
//------------------------------------------------------------------------------------------------
public final boolean isInColumn4(float x)
  {
  if (x>120*activity.scaleX && x<=160*activity.scaleX) return(true);
  return(false);
  }
//------------------------------------------------------------------------------------------------
public final boolean isInColumn5(float x)
  {
  if (x>160*activity.scaleX && x<=200*activity.scaleX) return(true);
  return(false);
  }
//------------------------------------------------------------------------------------------------
public final boolean isInColumn6(float x)
  {
  if (x>200*activity.scaleX && x<=240*activity.scaleX) return(true);
  return(false);
  }
//------------------------------------------------------------------------------------------------
public final boolean isInColumn7(float x)
  {
  if (x>240*activity.scaleX && x<=280*activity.scaleX) return(true);
  return(false);
  }
//------------------------------------------------------------------------------------------------
public final boolean isInColumn8(float x)
  {
  // The last column ends at 320 units, the full reference width, so it reaches the right edge of
  // the screen.
  if (x>280*activity.scaleX && x<=320*activity.scaleX) return(true);
  return(false);
  }
//------------------------------------------------------------------------------------------------
@Override
public final void onDraw(Canvas screenCanvas)
  {
  // Busy-waits until the canvas reports a usable width, then records both dimensions on the
  // activity. run() waits on screenHeight from this point before computing scaleX and the layout,
  // so the first draw is what lets it continue.
  while (activity.screenWidth<100)
    {
    activity.screenWidth=screenCanvas.getWidth();
    activity.screenHeight=screenCanvas.getHeight();
    };
  
  // Draws from back to front: fill, top buttons, board image, tray bar, pieces, result marks,
  // score panel, quit dialog, then status text. Each later item covers the earlier ones.
  screenCanvas.drawRect(0,0,activity.screenWidth,activity.screenHeight,backgroundPaint);
  if (activity.screenState==0)
    {
    screenCanvas.drawBitmap(buttonBitmap,null,startRect,null);
    screenCanvas.drawBitmap(buttonBitmap,null,levelRect,null);
    }
  // The middle button is shown while memorizing only until the countdown ends, and while
  // rebuilding only once every piece is placed. These match the conditions under which
  // onTouchEvent responds to it.
  if (activity.screenState==1 && !activity.memorizeOver) screenCanvas.drawBitmap(buttonBitmap,null,continueRect,null);
  if (activity.screenState==2 && countPlacedPieces()==activity.pieceCount) screenCanvas.drawBitmap(buttonBitmap,null,continueRect,null);
  screenCanvas.drawBitmap(backgroundBitmap,null,fullRect,null);
  screenCanvas.drawBitmap(bottomBarBitmap,null,bottomRect,null);
  
  // Each of the first pieceCount pieces is drawn with the image for its frame code into its cached
  // rectangle. A slot whose frame matches none of the twelve codes is not drawn.
  for (int n=0;n<activity.pieceCount;n++)
    {
    if (activity.pieces[n].frame==10) screenCanvas.drawBitmap(piece10Bitmap,null,pieceRects[n],null);
    if (activity.pieces[n].frame==11) screenCanvas.drawBitmap(piece11Bitmap,null,pieceRects[n],null);
    if (activity.pieces[n].frame==12) screenCanvas.drawBitmap(piece12Bitmap,null,pieceRects[n],null);
    if (activity.pieces[n].frame==13) screenCanvas.drawBitmap(piece13Bitmap,null,pieceRects[n],null);
    if (activity.pieces[n].frame==14) screenCanvas.drawBitmap(piece14Bitmap,null,pieceRects[n],null);
    if (activity.pieces[n].frame==15) screenCanvas.drawBitmap(piece15Bitmap,null,pieceRects[n],null);
    if (activity.pieces[n].frame==20) screenCanvas.drawBitmap(piece20Bitmap,null,pieceRects[n],null);
    if (activity.pieces[n].frame==21) screenCanvas.drawBitmap(piece21Bitmap,null,pieceRects[n],null);
    if (activity.pieces[n].frame==22) screenCanvas.drawBitmap(piece22Bitmap,null,pieceRects[n],null);
    if (activity.pieces[n].frame==23) screenCanvas.drawBitmap(piece23Bitmap,null,pieceRects[n],null);
    if (activity.pieces[n].frame==24) screenCanvas.drawBitmap(piece24Bitmap,null,pieceRects[n],null);
    if (activity.pieces[n].frame==25) screenCanvas.drawBitmap(piece25Bitmap,null,pieceRects[n],null);
    }
  // Marks appear only after finishLevel has set showingResults, and only in slots it flagged
  // ready.
  if (activity.showingResults)
    {
    for (int n=0;n<activity.pieceCount;n++)
      {
      if (activity.marks[n].ready)
        {
        // A mark is a square of half-size scale around its centre. With scale 40 and centre (100,
        // 200), it spans x 60 to 140 and y 160 to 240.
        markRects[n].set((int)(activity.marks[n].x-activity.marks[n].scale),(int)(activity.marks[n].y-activity.marks[n].scale),(int)(activity.marks[n].x+activity.marks[n].scale),(int)(activity.marks[n].y+activity.marks[n].scale));
        if (activity.marks[n].frame==1) screenCanvas.drawBitmap(correctMarkBitmap,null,markRects[n],null);
        if (activity.marks[n].frame==2) screenCanvas.drawBitmap(wrongMarkBitmap,null,markRects[n],null);
        }
      }
    }
  if (activity.showingScore)
    {
    screenCanvas.drawBitmap(resultPanelBitmap,null,fullRect,null);  
    // Text is centred on reference x 160 because run() makes messagePaint centre-aligned. The
    // counts and percentages come from finishLevel.
    screenCanvas.drawText("YOU GOT"+"   "+activity.correctCount+"/"+activity.pieceCount,(int)(160*activity.scaleX),(int)(138*activity.scaleY),messagePaint);
    screenCanvas.drawText("( "+activity.correctPercent+" % )",(int)(160*activity.scaleX),(int)(180*activity.scaleY),messagePaint);
    // When the record was beaten, highScore already equals the player's count, so one line
    // replaces the two high-score lines.
    if (activity.newRecord)
      screenCanvas.drawText("NEW RECORD!!",(int)(160*activity.scaleX),(int)(252*activity.scaleY),messagePaint);
    else {
         screenCanvas.drawText("HIGH SCORE:"+"   "+activity.highScore+"/"+activity.pieceCount,(int)(160*activity.scaleX),(int)(232*activity.scaleY),messagePaint);
         screenCanvas.drawText("( "+activity.highScorePercent+" % )",(int)(160*activity.scaleX),(int)(274*activity.scaleY),messagePaint);
         }
    }
  // The quit dialog covers everything except the status text drawn after it.
  if (activity.showingQuitDialog) screenCanvas.drawBitmap(quitDialogBitmap,null,fullRect,null);  
  if (activity.screenState==0)
    {
    // Status baselines use scaleX for y as well, so their distance from the top follows the width
    // rather than the height.
    screenCanvas.drawText("LEVEL"+" "+activity.level,(int)(activity.scaleX*27),(int)(activity.scaleX*40),timerPaint);
    }
  if (activity.screenState==1) 
    {
    String text;
    // Once memorizing is over, either at zero or through the middle button, the timer shows 0:00
    // throughout the slide.
    if (activity.memorizeOver)
      screenCanvas.drawText("0:00",(int)(activity.scaleX*50),(int)(activity.scaleX*40),timerPaint);
     else {
          // Pads seconds to two digits: minutes 1 and seconds 5 give 1:05, while seconds 12 give
          // 1:12.
          if (activity.seconds<10) text=""+activity.minutes+":0"+activity.seconds; 
          else text=""+activity.minutes+":"+activity.seconds; 
          screenCanvas.drawText(text,(int)(activity.scaleX*50),(int)(activity.scaleX*40),timerPaint);
          }
    }
  // The rebuilding phase shows a fixed label instead of a timer.
  if (activity.screenState==2) screenCanvas.drawText("PLAY",(int)(activity.scaleX*40),(int)(activity.scaleX*40),timerPaint);
    
  }
//------------------------------------------------------------------------------------------------
@Override
public final boolean onTouchEvent(MotionEvent event)
  {
  // A press picks a button or lifts a piece, a move drags the lifted piece, and a release drops it
  // into the tray or onto a board square. Drops update placedBoard and the tray counts.
  // selectedPiece carries the held piece from the press to the release, with -10 meaning nothing
  // is held.
  float bx,by;
      
  bx=event.getX();  
  by=event.getY();  
  
  if (event.getAction()==MotionEvent.ACTION_DOWN) 
    {
    // While the quit dialog or the score panel is up, presses skip the game phases and get only
    // the overlay handling below.
    if (!activity.showingQuitDialog && !activity.showingScore)
      {
      switch (activity.screenState)
        {
        case 0:
          if (isInTopFirstButton(bx,by)) 
            {
            playSound(1);
            // startLevel runs on this event's thread and sleeps for half a second before switching
            // to state 1.
            startLevel();
            }
          if (isInLevelButton(bx,by))
            {
            playSound(1);
            // The level cycles from 1 to 5 and wraps, so a press at level 5 gives level 1.
            activity.level++;
            if (activity.level>5) activity.level=1;
            }
          break;
        case 1:
          if (isInTopMiddleButton(bx,by)) 
            {
            playSound(1);
            // Ends memorizing early. run() sees the flag on its next pass and starts sliding the
            // pieces into the tray.
            activity.memorizeOver=true;
            }
          break;
        case 2:
          // Submitting needs all pieceCount pieces on the board, counted as the non-zero cells of
          // placedBoard. The button lies above 45 units and pieces are picked only below 57, so
          // one press never does both.
          if (isInTopMiddleButton(bx,by) && countPlacedPieces()==activity.pieceCount) finishLevel();
          // Touches at or above 57 reference units (scaled by scaleX) belong to the button strip,
          // so only lower touches can pick up pieces.
          if (by>57*activity.scaleX) 
            {
            // The bottom 103 reference units (scaled by scaleY) form the tray; everything between
            // the button strip and the tray counts as board.
            if (by>activity.screenHeight-103*activity.scaleY)
              {
              // pick a piece from the tray
              if (by>activity.trayGrid[0] && by<activity.trayGrid[1])
                {
                // trayGrid 0 to 2 are the tray's row boundaries and trayGrid 3 to 9 are the edges
                // of six columns, each a sixth of the screen wide. Picking a piece decrements its
                // type's count at once, so while a piece is held the count shows how many remain;
                // a release over the tray adds it back.
                if (bx>activity.trayGrid[3] && bx<activity.trayGrid[4] && activity.trayCounts[0]>0) 
                  {
                  activity.selectedPiece=findPieceOfType(10);
                  activity.trayCounts[0]--;
                  }                
                if (bx>activity.trayGrid[4] && bx<activity.trayGrid[5] && activity.trayCounts[1]>0) 
                  {
                  activity.selectedPiece=findPieceOfType(11);
                  activity.trayCounts[1]--;
                  }                
                if (bx>activity.trayGrid[5] && bx<activity.trayGrid[6] && activity.trayCounts[2]>0) 
                  {
                  activity.selectedPiece=findPieceOfType(12);
                  activity.trayCounts[2]--;
                  }                
                if (bx>activity.trayGrid[6] && bx<activity.trayGrid[7] && activity.trayCounts[3]>0) 
                  {
                  activity.selectedPiece=findPieceOfType(13);
                  activity.trayCounts[3]--;
                  }                
                if (bx>activity.trayGrid[7] && bx<activity.trayGrid[8] && activity.trayCounts[4]>0) 
                  {
                  activity.selectedPiece=findPieceOfType(14);
                  activity.trayCounts[4]--;
                  }                
                if (bx>activity.trayGrid[8] && bx<activity.trayGrid[9] && activity.trayCounts[5]>0) 
                  {
                  activity.selectedPiece=findPieceOfType(15);
                  activity.trayCounts[5]--;
                  }
                }
              if (by>activity.trayGrid[1] && by<activity.trayGrid[2])
                {
                // The lower tray row uses the same column edges, counts 6 to 11 and codes 20 to
                // 25.
                if (bx>activity.trayGrid[3] && bx<activity.trayGrid[4] && activity.trayCounts[6]>0) 
                  {
                  activity.selectedPiece=findPieceOfType(20);
                  activity.trayCounts[6]--;
                  }                
                if (bx>activity.trayGrid[4] && bx<activity.trayGrid[5] && activity.trayCounts[7]>0) 
                  {
                  activity.selectedPiece=findPieceOfType(21);
                  activity.trayCounts[7]--;
                  }                
                if (bx>activity.trayGrid[5] && bx<activity.trayGrid[6] && activity.trayCounts[8]>0) 
                  {
                  activity.selectedPiece=findPieceOfType(22);
                  activity.trayCounts[8]--;
                  }                
                if (bx>activity.trayGrid[6] && bx<activity.trayGrid[7] && activity.trayCounts[9]>0) 
                  {
                  activity.selectedPiece=findPieceOfType(23);
                  activity.trayCounts[9]--;
                  }                
                if (bx>activity.trayGrid[7] && bx<activity.trayGrid[8] && activity.trayCounts[10]>0) 
                  {
                  activity.selectedPiece=findPieceOfType(24);
                  activity.trayCounts[10]--;
                  }                
                if (bx>activity.trayGrid[8] && bx<activity.trayGrid[9] && activity.trayCounts[11]>0) 
                  {
                  activity.selectedPiece=findPieceOfType(25);
                  activity.trayCounts[11]--;
                  }
                }
              }
            else
              {
              // lift a piece off the board and free its square
              activity.selectedPiece=findNearestPiece(bx,by);
              // The square under the finger is cleared only when a piece lies within reach of the
              // touch; a touch on an empty area leaves placedBoard alone. Row bands are 40 units
              // tall and scaled by scaleX: row 0 reaches down to 98, and row k for k >= 1 runs
              // from above 58 + 40k up to 98 + 40k.
              if (activity.selectedPiece>=0)
                {
                if (by<=98*activity.scaleX)
                  {
                  // In rows 0 to 2 the nearest piece is looked up again before the square is
                  // cleared. The touch point has not changed, so the lookup gives the same index
                  // as the one above.
                  if (isInColumn1(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[0][0]=0;
                    }
                  if (isInColumn2(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[0][1]=0;
                    }
                  if (isInColumn3(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[0][2]=0;
                    }
                  if (isInColumn4(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[0][3]=0;
                    }
                  if (isInColumn5(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[0][4]=0;
                    }
                  if (isInColumn6(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[0][5]=0;
                    }
                  if (isInColumn7(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[0][6]=0;
                    }
                  if (isInColumn8(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[0][7]=0;
                    }
                  }
                if (by>98*activity.scaleX && by<=138*activity.scaleX)
                  {
                  if (isInColumn1(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[1][0]=0;
                    }
                  if (isInColumn2(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[1][1]=0;
                    }
                  if (isInColumn3(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[1][2]=0;
                    }
                  if (isInColumn4(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[1][3]=0;
                    }
                  if (isInColumn5(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[1][4]=0;
                    }
                  if (isInColumn6(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[1][5]=0;
                    }
                  if (isInColumn7(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[1][6]=0;
                    }
                  if (isInColumn8(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[1][7]=0;
                    }
                  }
                if (by>138*activity.scaleX && by<=178*activity.scaleX)
                  {
                  if (isInColumn1(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[2][0]=0;
                    }
                  if (isInColumn2(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[2][1]=0;
                    }
                  if (isInColumn3(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[2][2]=0;
                    }
                  if (isInColumn4(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[2][3]=0;
                    }
                  if (isInColumn5(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[2][4]=0;
                    }
                  if (isInColumn6(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[2][5]=0;
                    }
                  if (isInColumn7(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[2][6]=0;
                    }
                  if (isInColumn8(bx))
                    {
                    activity.selectedPiece=findNearestPiece(bx,by);
                    activity.placedBoard[2][7]=0;
                    }
                  }
                if (by>178*activity.scaleX && by<=218*activity.scaleX)
                  {
                  // Rows 3 to 7 clear the square without a second lookup; the piece found above
                  // stays selected.
                  if (isInColumn1(bx)) activity.placedBoard[3][0]=0;
                  if (isInColumn2(bx)) activity.placedBoard[3][1]=0;
                  if (isInColumn3(bx)) activity.placedBoard[3][2]=0;
                  if (isInColumn4(bx)) activity.placedBoard[3][3]=0;
                  if (isInColumn5(bx)) activity.placedBoard[3][4]=0;
                  if (isInColumn6(bx)) activity.placedBoard[3][5]=0;
                  if (isInColumn7(bx)) activity.placedBoard[3][6]=0;
                  if (isInColumn8(bx)) activity.placedBoard[3][7]=0;
                  }
                if (by>218*activity.scaleX && by<=258*activity.scaleX)
                  {
                  if (isInColumn1(bx)) activity.placedBoard[4][0]=0;
                  if (isInColumn2(bx)) activity.placedBoard[4][1]=0;
                  if (isInColumn3(bx)) activity.placedBoard[4][2]=0;
                  if (isInColumn4(bx)) activity.placedBoard[4][3]=0;
                  if (isInColumn5(bx)) activity.placedBoard[4][4]=0;
                  if (isInColumn6(bx)) activity.placedBoard[4][5]=0;
                  if (isInColumn7(bx)) activity.placedBoard[4][6]=0;
                  if (isInColumn8(bx)) activity.placedBoard[4][7]=0;
                  }
                if (by>258*activity.scaleX && by<=298*activity.scaleX)
                  {
                  if (isInColumn1(bx)) activity.placedBoard[5][0]=0;
                  if (isInColumn2(bx)) activity.placedBoard[5][1]=0;
                  if (isInColumn3(bx)) activity.placedBoard[5][2]=0;
                  if (isInColumn4(bx)) activity.placedBoard[5][3]=0;
                  if (isInColumn5(bx)) activity.placedBoard[5][4]=0;
                  if (isInColumn6(bx)) activity.placedBoard[5][5]=0;
                  if (isInColumn7(bx)) activity.placedBoard[5][6]=0;
                  if (isInColumn8(bx)) activity.placedBoard[5][7]=0;
                  }
                if (by>298*activity.scaleX && by<=338*activity.scaleX)
                  {
                  if (isInColumn1(bx)) activity.placedBoard[6][0]=0;
                  if (isInColumn2(bx)) activity.placedBoard[6][1]=0;
                  if (isInColumn3(bx)) activity.placedBoard[6][2]=0;
                  if (isInColumn4(bx)) activity.placedBoard[6][3]=0;
                  if (isInColumn5(bx)) activity.placedBoard[6][4]=0;
                  if (isInColumn6(bx)) activity.placedBoard[6][5]=0;
                  if (isInColumn7(bx)) activity.placedBoard[6][6]=0;
                  if (isInColumn8(bx)) activity.placedBoard[6][7]=0;
                  }
                if (by>338*activity.scaleX && by<=378*activity.scaleX)
                  {
                  if (isInColumn1(bx)) activity.placedBoard[7][0]=0;
                  if (isInColumn2(bx)) activity.placedBoard[7][1]=0;
                  if (isInColumn3(bx)) activity.placedBoard[7][2]=0;
                  if (isInColumn4(bx)) activity.placedBoard[7][3]=0;
                  if (isInColumn5(bx)) activity.placedBoard[7][4]=0;
                  if (isInColumn6(bx)) activity.placedBoard[7][5]=0;
                  if (isInColumn7(bx)) activity.placedBoard[7][6]=0;
                  if (isInColumn8(bx)) activity.placedBoard[7][7]=0;
                  }
                }
              }
            }
          break;
        }
      }
    if (activity.showingQuitDialog)
      {
      // The left button leaves the game: it sets the main activity's screen state to 1, asks it to
      // update, and finishes this activity.
      if (isInQuitDialogLeftButton(bx,by))
        {
        GameActivity.preferences.edit();
        MainActivity.screenState=1;
        MainActivity.updateScreen();
        activity.finish();
        }
      if (isInQuitDialogRightButton(bx,by))
        {
        // The right button only closes the dialog, so presses reach the game phases again.
        activity.showingQuitDialog=false;
        }
      }
    // Once run() has set closeRequested after showing the score, any press finishes the activity.
    if (activity.closeRequested) activity.finish();
    }

  if (event.getAction()==MotionEvent.ACTION_MOVE) 
    {
    // Dragging works only in the rebuilding phase and only while a piece is held. The piece
    // follows the finger, and its rectangle is rebuilt so the next draw shows it there.
    if (activity.screenState==2)
      {
      if (activity.selectedPiece>=0)
        {
        activity.pieces[activity.selectedPiece].setX((int)bx);
        activity.pieces[activity.selectedPiece].setY((int)by);
        // Piece rectangles are not centred: they extend pieceOffset (width/16) to the left and up,
        // but pieceExtent (width/18) to the right and down. At width 320 these are 20 and 17
        // pixels, giving a 37-pixel square.
        pieceRects[activity.selectedPiece].set((int)(activity.pieces[activity.selectedPiece].getX()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getY()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getX()+activity.pieceExtent),(int)(activity.pieces[activity.selectedPiece].getY()+activity.pieceExtent));
        }
      }
    }
  
  if (event.getAction()==MotionEvent.ACTION_UP)
    {
    // A release over the tray sends the held piece back to its type's slot with the same mapping
    // as returnPieceToTray and restores its count.
    if (by>activity.screenHeight-103*activity.scaleY) 
      {
      if (activity.selectedPiece>=0)
        {
        switch (activity.pieces[activity.selectedPiece].getFrame())
        	{
        	case 10:
        	  activity.pieces[activity.selectedPiece].setX(activity.trayPositions[2]);
              activity.pieces[activity.selectedPiece].setY(activity.trayPositions[0]);
              activity.trayCounts[0]++;
        	  break;
        	case 11:
              activity.pieces[activity.selectedPiece].setX(activity.trayPositions[3]);
              activity.pieces[activity.selectedPiece].setY(activity.trayPositions[0]);
              activity.trayCounts[1]++;
              break;
        	case 12:
        	  activity.pieces[activity.selectedPiece].setX(activity.trayPositions[4]);
              activity.pieces[activity.selectedPiece].setY(activity.trayPositions[0]);
              activity.trayCounts[2]++;
              break;
        	case 13:
        	  activity.pieces[activity.selectedPiece].setX(activity.trayPositions[5]);
              activity.pieces[activity.selectedPiece].setY(activity.trayPositions[0]);
              activity.trayCounts[3]++;
              break;
        	case 14:
              activity.pieces[activity.selectedPiece].setX(activity.trayPositions[6]);
              activity.pieces[activity.selectedPiece].setY(activity.trayPositions[0]);
              activity.trayCounts[4]++;
              break;
        	case 15:
              activity.pieces[activity.selectedPiece].setX(activity.trayPositions[7]);
              activity.pieces[activity.selectedPiece].setY(activity.trayPositions[0]);
              activity.trayCounts[5]++;
              break;
        	case 20:
              activity.pieces[activity.selectedPiece].setX(activity.trayPositions[2]);
              activity.pieces[activity.selectedPiece].setY(activity.trayPositions[1]);
              activity.trayCounts[6]++;
        	  break;
        	case 21:
              activity.pieces[activity.selectedPiece].setX(activity.trayPositions[3]);
              activity.pieces[activity.selectedPiece].setY(activity.trayPositions[1]);
              activity.trayCounts[7]++;
              break;
        	case 22:
        	  activity.pieces[activity.selectedPiece].setX(activity.trayPositions[4]);
              activity.pieces[activity.selectedPiece].setY(activity.trayPositions[1]);
              activity.trayCounts[8]++;
              break;
        	case 23:
        	  activity.pieces[activity.selectedPiece].setX(activity.trayPositions[5]);
              activity.pieces[activity.selectedPiece].setY(activity.trayPositions[1]);
              activity.trayCounts[9]++;
              break;
        	case 24:
              activity.pieces[activity.selectedPiece].setX(activity.trayPositions[6]);
              activity.pieces[activity.selectedPiece].setY(activity.trayPositions[1]);
              activity.trayCounts[10]++;
              break;
        	case 25:
              activity.pieces[activity.selectedPiece].setX(activity.trayPositions[7]);
              activity.pieces[activity.selectedPiece].setY(activity.trayPositions[1]);
              activity.trayCounts[11]++;
              break;
        	}
        // The rectangle must follow the new tray position, because onDraw draws the piece from it.
        pieceRects[activity.selectedPiece].set((int)(activity.pieces[activity.selectedPiece].getX()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getY()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getX()+activity.pieceExtent),(int)(activity.pieces[activity.selectedPiece].getY()+activity.pieceExtent));
        }
      // The selection is cleared whether or not a piece was held.
      activity.selectedPiece=-10;
      }
     else
      {
      if (activity.selectedPiece>=0)
        {
        // Over the board, the release point picks a row band and a column. An empty square takes
        // the piece at its centre and records the piece's frame code in placedBoard; an occupied
        // square sends it back to the tray. Centres are x 20 + 40c and y 78 + 40r reference units,
        // all scaled by scaleX, so row 2 column 3 is (140, 158).
        if (by<=98*activity.scaleX)
          {
          if (isInColumn1(bx))
            {
            if (activity.placedBoard[0][0]==0)
              {
              activity.pieces[activity.selectedPiece].setX(20*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(78*activity.scaleX);
              activity.placedBoard[0][0]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn2(bx))
            {
            if (activity.placedBoard[0][1]==0)
              {
              activity.pieces[activity.selectedPiece].setX(60*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(78*activity.scaleX);
              activity.placedBoard[0][1]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn3(bx))
            {
            if (activity.placedBoard[0][2]==0)
              {
              activity.pieces[activity.selectedPiece].setX(100*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(78*activity.scaleX);
              activity.placedBoard[0][2]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn4(bx))
            {
            if (activity.placedBoard[0][3]==0)
              {
              activity.pieces[activity.selectedPiece].setX(140*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(78*activity.scaleX);
              activity.placedBoard[0][3]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn5(bx))
            {
            if (activity.placedBoard[0][4]==0)
              {
              activity.pieces[activity.selectedPiece].setX(180*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(78*activity.scaleX);
              activity.placedBoard[0][4]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn6(bx))
            {
            if (activity.placedBoard[0][5]==0)
              {
              activity.pieces[activity.selectedPiece].setX(220*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(78*activity.scaleX);
              activity.placedBoard[0][5]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn7(bx))
            {
            if (activity.placedBoard[0][6]==0)
              {
              activity.pieces[activity.selectedPiece].setX(260*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(78*activity.scaleX);
              activity.placedBoard[0][6]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn8(bx))
            {
            if (activity.placedBoard[0][7]==0)
              {
              activity.pieces[activity.selectedPiece].setX(300*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(78*activity.scaleX);
              activity.placedBoard[0][7]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          // Rebuilding the rectangle here covers both the snap onto the square and the return to
          // the tray; clearing the selection then ends the drag.
          pieceRects[activity.selectedPiece].set((int)(activity.pieces[activity.selectedPiece].getX()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getY()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getX()+activity.pieceExtent),(int)(activity.pieces[activity.selectedPiece].getY()+activity.pieceExtent));
          activity.selectedPiece=-10;
          }
        if (by>98*activity.scaleX && by<=138*activity.scaleX)
          {
          if (isInColumn1(bx))
            {
            if (activity.placedBoard[1][0]==0)
              {
              activity.pieces[activity.selectedPiece].setX(20*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(118*activity.scaleX);
              activity.placedBoard[1][0]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn2(bx))
            {
            if (activity.placedBoard[1][1]==0)
              {
              activity.pieces[activity.selectedPiece].setX(60*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(118*activity.scaleX);
              activity.placedBoard[1][1]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn3(bx))
            {
            if (activity.placedBoard[1][2]==0)
              {
              activity.pieces[activity.selectedPiece].setX(100*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(118*activity.scaleX);
              activity.placedBoard[1][2]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn4(bx))
            {
            if (activity.placedBoard[1][3]==0)
              {
              activity.pieces[activity.selectedPiece].setX(140*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(118*activity.scaleX);
              activity.placedBoard[1][3]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn5(bx))
            {
            if (activity.placedBoard[1][4]==0)
              {
              activity.pieces[activity.selectedPiece].setX(180*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(118*activity.scaleX);
              activity.placedBoard[1][4]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn6(bx))
            {
            if (activity.placedBoard[1][5]==0)
              {
              activity.pieces[activity.selectedPiece].setX(220*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(118*activity.scaleX);
              activity.placedBoard[1][5]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn7(bx))
            {
            if (activity.placedBoard[1][6]==0)
              {
              activity.pieces[activity.selectedPiece].setX(260*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(118*activity.scaleX);
              activity.placedBoard[1][6]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn8(bx))
            {
            if (activity.placedBoard[1][7]==0)
              {
              activity.pieces[activity.selectedPiece].setX(300*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(118*activity.scaleX);
              activity.placedBoard[1][7]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          pieceRects[activity.selectedPiece].set((int)(activity.pieces[activity.selectedPiece].getX()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getY()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getX()+activity.pieceExtent),(int)(activity.pieces[activity.selectedPiece].getY()+activity.pieceExtent));
          activity.selectedPiece=-10;
          }
        if (by>138*activity.scaleX && by<=178*activity.scaleX)
          {
          if (isInColumn1(bx))
            {
            if (activity.placedBoard[2][0]==0)
              {
              activity.pieces[activity.selectedPiece].setX(20*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(158*activity.scaleX);
              activity.placedBoard[2][0]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn2(bx))
            {
            if (activity.placedBoard[2][1]==0)
              {
              activity.pieces[activity.selectedPiece].setX(60*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(158*activity.scaleX);
              activity.placedBoard[2][1]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn3(bx))
            {
            if (activity.placedBoard[2][2]==0)
              {
              activity.pieces[activity.selectedPiece].setX(100*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(158*activity.scaleX);
              activity.placedBoard[2][2]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn4(bx))
            {
            if (activity.placedBoard[2][3]==0)
              {
              activity.pieces[activity.selectedPiece].setX(140*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(158*activity.scaleX);
              activity.placedBoard[2][3]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn5(bx))
            {
            if (activity.placedBoard[2][4]==0)
              {
              activity.pieces[activity.selectedPiece].setX(180*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(158*activity.scaleX);
              activity.placedBoard[2][4]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn6(bx))
            {
            if (activity.placedBoard[2][5]==0)
              {
              activity.pieces[activity.selectedPiece].setX(220*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(158*activity.scaleX);
              activity.placedBoard[2][5]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn7(bx))
            {
            if (activity.placedBoard[2][6]==0)
              {
              activity.pieces[activity.selectedPiece].setX(260*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(158*activity.scaleX);
              activity.placedBoard[2][6]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn8(bx))
            {
            if (activity.placedBoard[2][7]==0)
              {
              activity.pieces[activity.selectedPiece].setX(300*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(158*activity.scaleX);
              activity.placedBoard[2][7]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          pieceRects[activity.selectedPiece].set((int)(activity.pieces[activity.selectedPiece].getX()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getY()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getX()+activity.pieceExtent),(int)(activity.pieces[activity.selectedPiece].getY()+activity.pieceExtent));
          activity.selectedPiece=-10;
          }
        if (by>178*activity.scaleX && by<=218*activity.scaleX)
          {
          if (isInColumn1(bx))
            {
            if (activity.placedBoard[3][0]==0)
              {
              activity.pieces[activity.selectedPiece].setX(20*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(198*activity.scaleX);
              activity.placedBoard[3][0]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn2(bx))
            {
            if (activity.placedBoard[3][1]==0)
              {
              activity.pieces[activity.selectedPiece].setX(60*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(198*activity.scaleX);
              activity.placedBoard[3][1]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn3(bx))
            {
            if (activity.placedBoard[3][2]==0)
              {
              activity.pieces[activity.selectedPiece].setX(100*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(198*activity.scaleX);
              activity.placedBoard[3][2]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn4(bx))
            {
            if (activity.placedBoard[3][3]==0)
              {
              activity.pieces[activity.selectedPiece].setX(140*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(198*activity.scaleX);
              activity.placedBoard[3][3]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn5(bx))
            {
            if (activity.placedBoard[3][4]==0)
              {
              activity.pieces[activity.selectedPiece].setX(180*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(198*activity.scaleX);
              activity.placedBoard[3][4]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn6(bx))
            {
            if (activity.placedBoard[3][5]==0)
              {
              activity.pieces[activity.selectedPiece].setX(220*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(198*activity.scaleX);
              activity.placedBoard[3][5]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn7(bx))
            {
            if (activity.placedBoard[3][6]==0)
              {
              activity.pieces[activity.selectedPiece].setX(260*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(198*activity.scaleX);
              activity.placedBoard[3][6]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn8(bx))
            {
            if (activity.placedBoard[3][7]==0)
              {
              activity.pieces[activity.selectedPiece].setX(300*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(198*activity.scaleX);
              activity.placedBoard[3][7]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          pieceRects[activity.selectedPiece].set((int)(activity.pieces[activity.selectedPiece].getX()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getY()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getX()+activity.pieceExtent),(int)(activity.pieces[activity.selectedPiece].getY()+activity.pieceExtent));
          activity.selectedPiece=-10;
          }
        if (by>218*activity.scaleX && by<=258*activity.scaleX)
          {
          if (isInColumn1(bx))
            {
            if (activity.placedBoard[4][0]==0)
              {
              activity.pieces[activity.selectedPiece].setX(20*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(238*activity.scaleX);
              activity.placedBoard[4][0]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn2(bx))
            {
            if (activity.placedBoard[4][1]==0)
              {
              activity.pieces[activity.selectedPiece].setX(60*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(238*activity.scaleX);
              activity.placedBoard[4][1]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn3(bx))
            {
            if (activity.placedBoard[4][2]==0)
              {
              activity.pieces[activity.selectedPiece].setX(100*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(238*activity.scaleX);
              activity.placedBoard[4][2]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn4(bx))
            {
            if (activity.placedBoard[4][3]==0)
              {
              activity.pieces[activity.selectedPiece].setX(140*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(238*activity.scaleX);
              activity.placedBoard[4][3]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn5(bx))
            {
            if (activity.placedBoard[4][4]==0)
              {
              activity.pieces[activity.selectedPiece].setX(180*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(238*activity.scaleX);
              activity.placedBoard[4][4]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn6(bx))
            {
            if (activity.placedBoard[4][5]==0)
              {
              activity.pieces[activity.selectedPiece].setX(220*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(238*activity.scaleX);
              activity.placedBoard[4][5]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn7(bx))
            {
            if (activity.placedBoard[4][6]==0)
              {
              activity.pieces[activity.selectedPiece].setX(260*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(238*activity.scaleX);
              activity.placedBoard[4][6]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn8(bx))
            {
            if (activity.placedBoard[4][7]==0)
              {
              activity.pieces[activity.selectedPiece].setX(300*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(238*activity.scaleX);
              activity.placedBoard[4][7]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          pieceRects[activity.selectedPiece].set((int)(activity.pieces[activity.selectedPiece].getX()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getY()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getX()+activity.pieceExtent),(int)(activity.pieces[activity.selectedPiece].getY()+activity.pieceExtent));
          activity.selectedPiece=-10;
          }
        if (by>258*activity.scaleX && by<=298*activity.scaleX)
          {
          if (isInColumn1(bx))
            {
            if (activity.placedBoard[5][0]==0)
              {
              activity.pieces[activity.selectedPiece].setX(20*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(278*activity.scaleX);
              activity.placedBoard[5][0]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn2(bx))
            {
            if (activity.placedBoard[5][1]==0)
              {
              activity.pieces[activity.selectedPiece].setX(60*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(278*activity.scaleX);
              activity.placedBoard[5][1]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn3(bx))
            {
            if (activity.placedBoard[5][2]==0)
              {
              activity.pieces[activity.selectedPiece].setX(100*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(278*activity.scaleX);
              activity.placedBoard[5][2]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn4(bx))
            {
            if (activity.placedBoard[5][3]==0)
              {
              activity.pieces[activity.selectedPiece].setX(140*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(278*activity.scaleX);
              activity.placedBoard[5][3]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn5(bx))
            {
            if (activity.placedBoard[5][4]==0)
              {
              activity.pieces[activity.selectedPiece].setX(180*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(278*activity.scaleX);
              activity.placedBoard[5][4]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn6(bx))
            {
            if (activity.placedBoard[5][5]==0)
              {
              activity.pieces[activity.selectedPiece].setX(220*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(278*activity.scaleX);
              activity.placedBoard[5][5]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn7(bx))
            {
            if (activity.placedBoard[5][6]==0)
              {
              activity.pieces[activity.selectedPiece].setX(260*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(278*activity.scaleX);
              activity.placedBoard[5][6]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn8(bx))
            {
            if (activity.placedBoard[5][7]==0)
              {
              activity.pieces[activity.selectedPiece].setX(300*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(278*activity.scaleX);
              activity.placedBoard[5][7]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          pieceRects[activity.selectedPiece].set((int)(activity.pieces[activity.selectedPiece].getX()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getY()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getX()+activity.pieceExtent),(int)(activity.pieces[activity.selectedPiece].getY()+activity.pieceExtent));
          activity.selectedPiece=-10;
          }
        if (by>298*activity.scaleX && by<=338*activity.scaleX)
          {
          if (isInColumn1(bx))
            {
            if (activity.placedBoard[6][0]==0)
              {
              activity.pieces[activity.selectedPiece].setX(20*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(318*activity.scaleX);
              activity.placedBoard[6][0]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn2(bx))
            {
            if (activity.placedBoard[6][1]==0)
              {
              activity.pieces[activity.selectedPiece].setX(60*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(318*activity.scaleX);
              activity.placedBoard[6][1]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn3(bx))
            {
            if (activity.placedBoard[6][2]==0)
              {
              activity.pieces[activity.selectedPiece].setX(100*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(318*activity.scaleX);
              activity.placedBoard[6][2]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn4(bx))
            {
            if (activity.placedBoard[6][3]==0)
              {
              activity.pieces[activity.selectedPiece].setX(140*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(318*activity.scaleX);
              activity.placedBoard[6][3]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn5(bx))
            {
            if (activity.placedBoard[6][4]==0)
              {
              activity.pieces[activity.selectedPiece].setX(180*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(318*activity.scaleX);
              activity.placedBoard[6][4]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn6(bx))
            {
            if (activity.placedBoard[6][5]==0)
              {
              activity.pieces[activity.selectedPiece].setX(220*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(318*activity.scaleX);
              activity.placedBoard[6][5]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn7(bx))
            {
            if (activity.placedBoard[6][6]==0)
              {
              activity.pieces[activity.selectedPiece].setX(260*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(318*activity.scaleX);
              activity.placedBoard[6][6]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn8(bx))
            {
            if (activity.placedBoard[6][7]==0)
              {
              activity.pieces[activity.selectedPiece].setX(300*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(318*activity.scaleX);
              activity.placedBoard[6][7]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          pieceRects[activity.selectedPiece].set((int)(activity.pieces[activity.selectedPiece].getX()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getY()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getX()+activity.pieceExtent),(int)(activity.pieces[activity.selectedPiece].getY()+activity.pieceExtent));
          activity.selectedPiece=-10;
          }
        if (by>338*activity.scaleX && by<=378*activity.scaleX)
          {
          if (isInColumn1(bx))
            {
            if (activity.placedBoard[7][0]==0)
              {
              activity.pieces[activity.selectedPiece].setX(20*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(358*activity.scaleX);
              activity.placedBoard[7][0]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn2(bx))
            {
            if (activity.placedBoard[7][1]==0)
              {
              activity.pieces[activity.selectedPiece].setX(60*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(358*activity.scaleX);
              activity.placedBoard[7][1]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn3(bx))
            {
            if (activity.placedBoard[7][2]==0)
              {
              activity.pieces[activity.selectedPiece].setX(100*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(358*activity.scaleX);
              activity.placedBoard[7][2]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn4(bx))
            {
            if (activity.placedBoard[7][3]==0)
              {
              activity.pieces[activity.selectedPiece].setX(140*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(358*activity.scaleX);
              activity.placedBoard[7][3]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn5(bx))
            {
            if (activity.placedBoard[7][4]==0)
              {
              activity.pieces[activity.selectedPiece].setX(180*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(358*activity.scaleX);
              activity.placedBoard[7][4]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn6(bx))
            {
            if (activity.placedBoard[7][5]==0)
              {
              activity.pieces[activity.selectedPiece].setX(220*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(358*activity.scaleX);
              activity.placedBoard[7][5]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn7(bx))
            {
            if (activity.placedBoard[7][6]==0)
              {
              activity.pieces[activity.selectedPiece].setX(260*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(358*activity.scaleX);
              activity.placedBoard[7][6]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          if (isInColumn8(bx))
            {
            if (activity.placedBoard[7][7]==0)
              {
              activity.pieces[activity.selectedPiece].setX(300*activity.scaleX);
              activity.pieces[activity.selectedPiece].setY(358*activity.scaleX);
              activity.placedBoard[7][7]=activity.pieces[activity.selectedPiece].getFrame();
              }
            else returnPieceToTray();
            }
          pieceRects[activity.selectedPiece].set((int)(activity.pieces[activity.selectedPiece].getX()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getY()-activity.pieceOffset),(int)(activity.pieces[activity.selectedPiece].getX()+activity.pieceExtent),(int)(activity.pieces[activity.selectedPiece].getY()+activity.pieceExtent));
          activity.selectedPiece=-10;
          }
        // The placement sound plays after any release outside the tray while a piece was held.
        playSound(2);    
        }
      }
    }
  // Requests a redraw after every event. Returning true claims the gesture, so the move and
  // release that follow a press are delivered to this view.
  invalidate();
  return(true);
  }
//------------------------------------------------------------------------------------------------
public final int countPlacedPieces()
  {
  // Counts the non-empty cells of placedBoard, where a placed piece is stored as its frame code
  // and 0 means an empty square.
  int count=0;
  for (int column=0;column<8;column++)
    for (int row=0;row<8;row++)
      {
      if (activity.placedBoard[row][column]!=0) count++;
      }
  return(count);
  }
//------------------------------------------------------------------------------------------------
public final void startLevel()
  {
  // Sets up a level: clears the tray counts and the selection, then chooses the memorizing time,
  // the number of pieces and how many of each type the tray will hold. It scatters the pieces on
  // random free squares of solutionBoard before entering state 1. In every level the tray counts
  // add up to pieceCount; level 4, for example, gives 8+8+2+2+2+1+1 = 24.
  for (int n=0;n<12;n++) activity.trayCounts[n]=0;
  activity.selectedPiece=-10;
  switch(activity.level)
    {
    case 1:
      // run() decrements the countdown once a second and ends memorizing at 0:00, so a start of
      // 0:21 lasts about 21 seconds.
      activity.minutes=0;
      activity.seconds=21;
      activity.pieceCount=8;
      activity.trayCounts[0]=8;
      break;
    case 2:
      activity.minutes=0;
      activity.seconds=46;
      activity.pieceCount=12;
      activity.trayCounts[0]=8;      
      activity.trayCounts[6]=4;
      break;
    case 3:
      activity.minutes=2;
      // A start of 2 minutes and 1 second shows as 2:01; the next tick gives 2:00, then 1:59 as
      // seconds wrap from -1 to 59.
      activity.seconds=1;
      activity.pieceCount=18;
      activity.trayCounts[0]=8;      
      activity.trayCounts[6]=8;      
      activity.trayCounts[1]=2;      
      break;
    case 4:
      activity.minutes=3;
      activity.seconds=31;
      activity.pieceCount=24;
      activity.trayCounts[0]=8;      
      activity.trayCounts[6]=8;      
      activity.trayCounts[1]=2;      
      activity.trayCounts[2]=2;      
      activity.trayCounts[3]=2;      
      activity.trayCounts[4]=1;      
      activity.trayCounts[5]=1;      
      break;
    case 5:
      activity.minutes=5;
      activity.seconds=1;
      activity.pieceCount=32;
      activity.trayCounts[0]=8;      
      activity.trayCounts[6]=8;      
      activity.trayCounts[1]=2;      
      activity.trayCounts[2]=2;      
      activity.trayCounts[3]=2;      
      activity.trayCounts[4]=1;      
      activity.trayCounts[5]=1;      
      activity.trayCounts[7]=2;      
      activity.trayCounts[8]=2;      
      activity.trayCounts[9]=2;      
      activity.trayCounts[10]=1;      
      activity.trayCounts[11]=1;      
      break;
    }
  // Each piece draws random columns and rows until it hits a cell that is 0 in solutionBoard, then
  // writes its type there. This relies on solutionBoard starting the level with at least
  // pieceCount empty cells; with 32 pieces on 64 squares, every piece still finds one.
  for (int index=0;index<activity.pieceCount;index++)
    {
    boolean positioned=false;
    // put each piece on a random free square of the board
    while (positioned==false)
      {
      Random r=new Random();
      // r.nextInt() % 8 lies between -7 and 7, so its absolute value is an index from 0 to 7.
      int column=Math.abs(r.nextInt()%8);
      int row=Math.abs(r.nextInt()%8);
      if (activity.solutionBoard[row][column]==0)
        {
        // pieceTypes gives each slot's frame code. The same code becomes the piece's image and the
        // value finishLevel expects on this square.
        activity.solutionBoard[row][column]=activity.pieceTypes[index];
        // The position is the square's centre. On a 320-wide screen (cellSize 40, pieceOffset 20,
        // scaleX 1), column 2 row 3 gives x 80 + 20 = 100 and y 120 + 60 + 20 = 200.
        activity.pieces[index].x=activity.cellSize*column+activity.pieceOffset;
        activity.pieces[index].y=activity.cellSize*row+(int)(activity.scaleX*60)+activity.pieceOffset;
        activity.pieces[index].frame=activity.pieceTypes[index];
        pieceRects[index].set((int)(activity.pieces[index].getX()-activity.pieceOffset),(int)(activity.pieces[index].getY()-activity.pieceOffset),(int)(activity.pieces[index].getX()+activity.pieceExtent),(int)(activity.pieces[index].getY()+activity.pieceExtent));
        positioned=true;
        } 
      }   
    }
  try 
    {   
    // Pauses the calling thread for half a second before memorizing begins; an interrupt only ends
    // the pause early.
    Thread.sleep(500);
    } 
  catch (InterruptedException e) { }    
  // Entering state 1 lets run() start its countdown from the minutes and seconds set above.
  activity.screenState=1;
  }
//------------------------------------------------------------------------------------------------
@Override
public final void run()
  {
  // Waits for onDraw to record the screen size, derives every layout number from it once, and
  // resets the game to the menu. It then loops while gameStarted: in state 1 it counts down and
  // then animates the pieces into the tray, in state 2 it loads the level's high score once, and
  // while results are showing it times the score panel and saves the records. Nothing runs unless
  // gameStarted is already true when this starts.
  int trayCellWidth;
  
  if (activity.gameStarted)
    {
    while (activity.screenHeight<200) postInvalidate();
    // Scales from a 320-by-480 reference layout; a 640-by-960 screen gives scaleX and scaleY of 2.
    activity.scaleX=activity.screenWidth/320f;
    activity.scaleY=activity.screenHeight/480f;
    // Slide length in reference units is the screen height less an eighth, divided by scaleX. At
    // 640 by 960 that is (960 - 120) / 2 = 420.
    activity.slideDistance=(int)((activity.screenHeight-activity.screenHeight/8)/activity.scaleX);
    timerPaint.setTextSize(40*activity.scaleX);
    messagePaint.setTextAlign(Paint.Align.CENTER);
    messagePaint.setColor(Color.rgb(0,230,255));
    messagePaint.setTextSize((int)(30*activity.scaleX));

    // A board square is an eighth of the width (40 at width 320) and pieceOffset is half a square,
    // so startLevel's square origin plus pieceOffset lands on the square's centre.
    activity.pieceExtent=activity.screenWidth/18;  
    activity.pieceOffset=activity.screenWidth/16;
    activity.cellSize=activity.screenWidth/8;
    // The tray has six columns, each a sixth of the width: trayPositions 2 to 7 are their centres
    // and trayGrid 3 to 9 their edges. At width 320 the cell is 53, the centres are 27, 80, 133,
    // 186, 239 and 292, and the edges are 0, 53, 106, 159, 212, 265 and 318.
    trayCellWidth=activity.screenWidth/6;
    // The top buttons span reference x 148–197, 207–255 and 266–313, all between y 12 and 45; the
    // y values also use scaleX.
    activity.buttonBounds[0]=(int)(148*activity.scaleX);
    activity.buttonBounds[1]=(int)(197*activity.scaleX);
    activity.buttonBounds[2]=(int)(207*activity.scaleX);
    activity.buttonBounds[3]=(int)(255*activity.scaleX);
    activity.buttonBounds[4]=(int)(266*activity.scaleX);
    activity.buttonBounds[5]=(int)(313*activity.scaleX);
    activity.buttonBounds[6]=(int)(12*activity.scaleX);
    activity.buttonBounds[7]=(int)(45*activity.scaleX);
    // Tray row centres sit 69 and 26 reference units above the bottom, scaled by scaleY. Sliding,
    // returned and tray-dropped pieces take these as their y.
    activity.trayPositions[0]=(int)(activity.screenHeight-69*activity.scaleY);
    activity.trayPositions[1]=(int)(activity.screenHeight-26*activity.scaleY);
    activity.trayPositions[2]=trayCellWidth-trayCellWidth/2;
    activity.trayPositions[3]=activity.trayPositions[2]+trayCellWidth;
    activity.trayPositions[4]=activity.trayPositions[3]+trayCellWidth;
    activity.trayPositions[5]=activity.trayPositions[4]+trayCellWidth;
    activity.trayPositions[6]=activity.trayPositions[5]+trayCellWidth;
    activity.trayPositions[7]=activity.trayPositions[6]+trayCellWidth;
    // The upper tray row runs from 97 to 55 units above the bottom, and the lower row from there
    // to the bottom edge. findPieceOfType uses trayGrid[0] to tell tray pieces from board pieces.
    activity.trayGrid[0]=(int)(activity.screenHeight-97*activity.scaleY);
    activity.trayGrid[1]=(int)(activity.screenHeight-55*activity.scaleY);
    activity.trayGrid[2]=activity.screenHeight;
    activity.trayGrid[3]=0;
    activity.trayGrid[4]=trayCellWidth;
    activity.trayGrid[5]=activity.trayGrid[4]+trayCellWidth;
    activity.trayGrid[6]=activity.trayGrid[5]+trayCellWidth;
    activity.trayGrid[7]=activity.trayGrid[6]+trayCellWidth;
    activity.trayGrid[8]=activity.trayGrid[7]+trayCellWidth;
    activity.trayGrid[9]=activity.trayGrid[8]+trayCellWidth;
  
    // Resets the game to the menu, with the level restored from GameActivity.savedLevel, no score,
    // no slide progress and nothing selected.
    activity.screenState=0;
    activity.level=GameActivity.savedLevel;
    activity.correctCount=0;
    activity.slideProgress=0;
    activity.selectedPiece=-10;
    activity.memorizeOver=false;
    // Sizes every piece and mark to half a board square and hides every mark, so no results are
    // drawn before finishLevel runs.
    for (activity.loopIndex=0;activity.loopIndex<32;activity.loopIndex++)
      {
      activity.pieces[activity.loopIndex].scale=activity.screenWidth/16;
      activity.marks[activity.loopIndex].scale=activity.screenWidth/16;
      activity.marks[activity.loopIndex].ready=false;
      }
    activity.backgroundBounds[0]=0;
    activity.backgroundBounds[1]=activity.screenWidth;
    activity.backgroundBounds[2]=0;
    // The background height keeps a 480:720 aspect, 1.5 times the width, and fullRect uses it, so
    // the board image is drawn at that size from the top.
    activity.backgroundBounds[3]=activity.screenWidth*720/480;
    
    fullRect.set(0,0,activity.screenWidth,activity.backgroundBounds[3]);
    // The tray bar starts at 380 reference units (by scaleX) and runs to the bottom of the screen.
    bottomRect.set(0,(int)(380*activity.scaleX),activity.screenWidth,activity.screenHeight);
    startRect.set(activity.buttonBounds[0],activity.buttonBounds[6],activity.buttonBounds[1],activity.buttonBounds[7]);
    continueRect.set(activity.buttonBounds[2],activity.buttonBounds[6],activity.buttonBounds[3],activity.buttonBounds[7]);
    levelRect.set(activity.buttonBounds[4],activity.buttonBounds[6],activity.buttonBounds[5],activity.buttonBounds[7]);

    
    // The loop runs until the activity is destroyed.
    while (activity.gameStarted)
      {
      // screen states: 0 menu, 1 memorizing, 2 rebuilding the board
      switch (activity.screenState)
        {
        case 1:
          // One-second ticks are measured with System.nanoTime. lastTick is reset at each tick, so
          // a slow pass delays the next second instead of skipping one.
          if (System.nanoTime()-activity.lastTick>=1000000000 && !activity.memorizeOver)
            {
            activity.seconds--;
            activity.lastTick=System.nanoTime();
            // Seconds below 0 wrap to 59 and take one minute.
            if (activity.seconds<0)
              {
              activity.seconds=59;
              activity.minutes--;
              }
            // At 0:00 the countdown stops and the slide starts with its progress at 0.
            if (activity.minutes==0 && activity.seconds==0)
              {
              activity.slideProgress=0;
              activity.memorizeOver=true;
              }
            }
          // Each pass moves every piece 2 reference units toward its tray slot: down until it
          // reaches its row's y, and left or right toward the x of the column picked by the last
          // digit of its code. Codes below 20 go to the upper row and the rest to the lower one.
          if (activity.memorizeOver)
            {
            // slide every piece back to its place in the tray
            for (int n=0;n<activity.pieceCount;n++)
              {
              int f=activity.pieces[n].frame;
              if (f<20)
                {
                // y only ever increases, so a piece already at or below its row's centre keeps its
                // height.
                if (activity.pieces[n].y<activity.trayPositions[0]) activity.pieces[n].y+=2*activity.scaleX;
                if ((f-10)==0)
                  {
                  if (activity.pieces[n].x<activity.trayPositions[2]) activity.pieces[n].x+=2*activity.scaleX;
                  if (activity.pieces[n].x>activity.trayPositions[2]) activity.pieces[n].x-=2*activity.scaleX;
                  }
                if ((f-10)==1)
                  {
                  if (activity.pieces[n].x<activity.trayPositions[3]) activity.pieces[n].x+=2*activity.scaleX;
                  if (activity.pieces[n].x>activity.trayPositions[3]) activity.pieces[n].x-=2*activity.scaleX;
                  }
                if ((f-10)==2)
                  {
                  if (activity.pieces[n].x<activity.trayPositions[4]) activity.pieces[n].x+=2*activity.scaleX;
                  if (activity.pieces[n].x>activity.trayPositions[4]) activity.pieces[n].x-=2*activity.scaleX;
                  }
                if ((f-10)==3)
                  {
                  if (activity.pieces[n].x<activity.trayPositions[5]) activity.pieces[n].x+=2*activity.scaleX;
                  if (activity.pieces[n].x>activity.trayPositions[5]) activity.pieces[n].x-=2*activity.scaleX;
                  }
                if ((f-10)==4)
                  {
                  if (activity.pieces[n].x<activity.trayPositions[6]) activity.pieces[n].x+=2*activity.scaleX;
                  if (activity.pieces[n].x>activity.trayPositions[6]) activity.pieces[n].x-=2*activity.scaleX;
                  }
                if ((f-10)==5)
                  {
                  if (activity.pieces[n].x<activity.trayPositions[7]) activity.pieces[n].x+=2*activity.scaleX;
                  if (activity.pieces[n].x>activity.trayPositions[7]) activity.pieces[n].x-=2*activity.scaleX;
                  }
                }
              else
                {
                // Lower-row pieces descend to trayPositions[1], the row nearer the bottom of the
                // screen.
                if (activity.pieces[n].y<activity.trayPositions[1]) activity.pieces[n].y+=2*activity.scaleX;
                if ((f-20)==0)
                  {
                  if (activity.pieces[n].x<activity.trayPositions[2]) activity.pieces[n].x+=2*activity.scaleX;
                  if (activity.pieces[n].x>activity.trayPositions[2]) activity.pieces[n].x-=2*activity.scaleX;
                  }
                if ((f-20)==1)
                  {
                  if (activity.pieces[n].x<activity.trayPositions[3]) activity.pieces[n].x+=2*activity.scaleX;
                  if (activity.pieces[n].x>activity.trayPositions[3]) activity.pieces[n].x-=2*activity.scaleX;
                  }
                if ((f-20)==2)
                  {
                  if (activity.pieces[n].x<activity.trayPositions[4]) activity.pieces[n].x+=2*activity.scaleX;
                  if (activity.pieces[n].x>activity.trayPositions[4]) activity.pieces[n].x-=2*activity.scaleX;
                  }
                if ((f-20)==3)
                  {
                  if (activity.pieces[n].x<activity.trayPositions[5]) activity.pieces[n].x+=2*activity.scaleX;
                  if (activity.pieces[n].x>activity.trayPositions[5]) activity.pieces[n].x-=2*activity.scaleX;
                  }
                if ((f-20)==4)
                  {
                  if (activity.pieces[n].x<activity.trayPositions[6]) activity.pieces[n].x+=2*activity.scaleX;
                  if (activity.pieces[n].x>activity.trayPositions[6]) activity.pieces[n].x-=2*activity.scaleX;
                  }
                if ((f-20)==5)
                  {
                  if (activity.pieces[n].x<activity.trayPositions[7]) activity.pieces[n].x+=2*activity.scaleX;
                  if (activity.pieces[n].x>activity.trayPositions[7]) activity.pieces[n].x-=2*activity.scaleX;
                  }
                }
              // Rectangles follow the moving pieces so each redraw shows their new positions.
              pieceRects[n].set((int)(activity.pieces[n].getX()-activity.pieceOffset),(int)(activity.pieces[n].getY()-activity.pieceOffset),(int)(activity.pieces[n].getX()+activity.pieceExtent),(int)(activity.pieces[n].getY()+activity.pieceExtent));
              }
            try 
              {
              // About 10 ms per step paces the slide. At a distance of 420 units and 2 units per
              // step, the slide takes 211 steps, a little over two seconds.
              Thread.sleep(10);
              } 
            catch (InterruptedException e) { }
              
            // slideProgress counts reference units moved. Once it passes slideDistance, every
            // piece has had time to move that far down, and the game switches to rebuilding.
            activity.slideProgress+=2;
            if (activity.slideProgress>activity.slideDistance)
              {
              activity.slideProgress=0;
              activity.screenState=2;
              }
            }
          // Requests a redraw from this thread on every pass in state 1, for both the ticking
          // timer and the slide.
          postInvalidate();
          break;
        case 2:
          // observeTicks counts passes in state 2. Only the pass where it equals 2 copies the
          // stored record for the current level into highScore, which finishLevel compares
          // against.
          activity.observeTicks++;
          if (activity.observeTicks==2)
            {
            switch(activity.level)
              {
              case 1:
                activity.highScore=GameActivity.record1;
                break;
              case 2:
                activity.highScore=GameActivity.record2;
                break;
              case 3:
                activity.highScore=GameActivity.record3;
                break;
              case 4:
                activity.highScore=GameActivity.record4;
                break;
              case 5:
                activity.highScore=GameActivity.record5;
                break;
              }
            }
          break;
        }
      
      // Result timing counts loop passes, not time. At pass 45000 the score panel appears and the
      // records and level are saved; at pass 50000 closeRequested lets the next press finish the
      // activity.
      if (activity.showingResults)
        {
        activity.resultTicks++;
        if (activity.resultTicks==45000) 
          {
          activity.showingScore=true;
          // commit writes the preferences synchronously on this thread and returns once they are
          // stored.
          SharedPreferences.Editor editor=GameActivity.preferences.edit();
          editor.putInt("aux01",GameActivity.auxValue);
          editor.putInt("record1",GameActivity.record1);
          editor.putInt("record2",GameActivity.record2);
          editor.putInt("record3",GameActivity.record3);
          editor.putInt("record4",GameActivity.record4);
          editor.putInt("record5",GameActivity.record5);
          editor.putInt("level",activity.level);
          editor.commit();
          // Also switches the main activity's shown screen, the same step the quit dialog's left
          // button takes.
          MainActivity.screenState=1;
          MainActivity.updateScreen();
          }
        if (activity.resultTicks==50000) activity.closeRequested=true;
        }
      }
    }
  }
//------------------------------------------------------------------------------------------------
public final void finishLevel()
  {
  // Scores the board. Each placed square gets a mark, correct when its frame code equals
  // solutionBoard's at the same cell, and the marks fill slots 0, 1, 2 and so on in column-major
  // order. It then computes the percentages, updates the high score and writes it to the level's
  // static record.
  activity.showingResults=true;
  int index=0;
  int mark;

  for (int column=0;column<8;column++)
    for (int row=0;row<8;row++)
      {
      mark=activity.placedBoard[row][column];
      if (mark!=0)
        {
        // correctCount adds to its current value; run() sets it to 0 when the game starts.
        if (mark==activity.solutionBoard[row][column]) {activity.marks[index].frame=1; activity.correctCount++;}
        else activity.marks[index].frame=2;
        // Mark centres come from the activity's tables markColumns and markRows, scaled by scaleX
        // for both axes.
        activity.marks[index].x=activity.markColumns[column]*activity.scaleX;
        activity.marks[index].y=activity.markRows[row]*activity.scaleX;
        activity.marks[index].ready=true;
        index++;
        }
      }
  // Integer percentages truncate: 7 correct out of 12 gives 700 / 12 = 58.
  activity.correctPercent=100*activity.correctCount/activity.pieceCount;
  // This percentage is taken before the high score can change below. It therefore describes the
  // previous record, which is what the panel shows when there is no new record.
  activity.highScorePercent=100*activity.highScore/activity.pieceCount;
  // Only a strictly higher count is a new record; a tie keeps the old score and shows the
  // high-score lines.
  if (activity.correctCount>activity.highScore)
    {
    activity.highScore=activity.correctCount;
    activity.newRecord=true;
    }
  // highScore is written back even when unchanged; run() later saves these statics to preferences
  // at pass 45000.
  switch(activity.level)
    {
    case 1:
      GameActivity.record1=activity.highScore;
      break;
    case 2:
      GameActivity.record2=activity.highScore;
      break;
    case 3:
      GameActivity.record3=activity.highScore;
      break;
    case 4:
      GameActivity.record4=activity.highScore;
      break;
    case 5:
      GameActivity.record5=activity.highScore;
      break;
    }
  }
//-----------------------------------------------------------------------------------------------
public final void playSound(int type) 
  {
  // Type 1 is the button click and type 2 the placement sound. Seeking to 0 before start makes a
  // repeated call replay the sound from the beginning; other types do nothing.
  switch (type)
    {
    case 1: 
      activity.buttonPressPlayer.seekTo(0);
      activity.buttonPressPlayer.start();
      break;
    case 2:
      activity.placePlayer.seekTo(0); 
      activity.placePlayer.start();
      break;
    default:   
      break;
    }
  }
//------------------------------------------------------------------------------------------------
}
