package com.daf.chessmem;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;

import app.chess.view.ChessBoardView;
import app.chess.view.MotionState;

/**
 * The game screen. All game state lives here; ChessBoardView reads and writes it from the UI
 * thread and from its own thread.
 */
public class GameActivity extends Activity
{
  public static SharedPreferences preferences;
  public static int savedLevel;
  public static int record1;
  public static int record2;
  public static int record3;
  public static int record4;
  public static int record5;
  public static int auxValue;

  public final MotionState[] pieces=new MotionState[32];
  public final MotionState[] marks=new MotionState[32];
  public int loopIndex;
  public float scaleX;
  public float scaleY;
  public final int[] buttonBounds=new int[8];
  public final int[] trayGrid=new int[10];
  public final int[] trayPositions=new int[8];
  public final int[] trayCounts=new int[12];
  public int pieceCount;
  public int selectedPiece;
  // The view's thread loops on these while the UI thread changes them, so each read must see the
  // latest write.
  public volatile int screenWidth;
  public volatile int screenHeight;
  public volatile int screenState;
  public volatile boolean memorizeOver;
  public volatile boolean showingResults;
  public volatile boolean showingScore;
  public volatile boolean showingQuitDialog;
  public volatile boolean closeRequested;
  public int correctCount;
  public int highScore;
  public int highScorePercent;
  public int correctPercent;
  public boolean newRecord;
  public int level;
  public int minutes;
  public int seconds;
  public final int[][] placedBoard=new int[8][8];
  public final int[][] solutionBoard=new int[8][8];
  public int pieceOffset;
  public int pieceExtent;
  public int cellSize;
  // Piece i takes frame pieceTypes[i]: each level uses the first pieceCount entries, which hold
  // exactly the kinds startLevel() puts in the tray.
  public final int[] pieceTypes={10,10,10,10,10,10,10,10,20,20,20,20,20,20,20,20,
                                 11,11,12,12,13,13,14,15,21,21,22,22,23,23,24,25};
  // ChessBoardView's thread runs while this is set.
  public volatile boolean gameStarted;
  public int slideDistance;
  public int slideProgress;
  public long lastTick;
  public int observeTicks;
  public int resultTicks;
  // Square centres in design units, the same ones a dropped piece snaps to.
  public final int[] markColumns={20,60,100,140,180,220,260,300};
  public final int[] markRows={78,118,158,198,238,278,318,358};
  public final int[] backgroundBounds=new int[4];
  public MediaPlayer buttonPressPlayer;
  public MediaPlayer placePlayer;
  private ChessBoardView view;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The keys ChessBoardView.run() saves under; the menu starts at level 1 the first time.
    preferences=getSharedPreferences(getPackageName(),MODE_PRIVATE);
    savedLevel=preferences.getInt("level",1);
    record1=preferences.getInt("record1",0);
    record2=preferences.getInt("record2",0);
    record3=preferences.getInt("record3",0);
    record4=preferences.getInt("record4",0);
    record5=preferences.getInt("record5",0);
    auxValue=preferences.getInt("aux01",0);
    buttonPressPlayer=MediaPlayer.create(this,R.raw.button_press);
    placePlayer=MediaPlayer.create(this,R.raw.place);
    view=new ChessBoardView(this,this);
    setContentView(view);
    gameStarted=true;
    new Thread(view).start();
  }

  /**
   * The back key opens the quit dialog that the view draws and answers.
   */
  @Override
  public void onBackPressed()
  {
    showingQuitDialog=true;
    view.invalidate();
  }

  @Override
  protected void onDestroy()
  {
    gameStarted=false;
    super.onDestroy();
  }
}
