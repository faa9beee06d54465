package com.daf.chessmem;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.chess.view.ScoreView;

/**
 * The score table: the saved record of each level and the layout ScoreView computes for it.
 */
public class ScoreActivity extends Activity
{
  public static int score1;
  public static int score2;
  public static int score3;
  public static int score4;
  public static int score5;

  // ScoreView's thread waits on this until the first draw stores it.
  public volatile int screenWidth;
  public int screenHeight;
  public float scaleX;
  public float scaleY;
  // ScoreView's thread runs while this is set.
  public volatile boolean active;
  public float rankX;
  public float percentX;
  public float medalX;
  public float row1Y;
  public float row2Y;
  public float row3Y;
  public float row4Y;
  public float row5Y;
  public float shadowOffset;
  public float medalHalfSize;
  public int percent1;
  public int percent2;
  public int percent3;
  public int percent4;
  public int percent5;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The same file GameActivity saves the records to.
    SharedPreferences preferences=getSharedPreferences(getPackageName(),MODE_PRIVATE);
    score1=preferences.getInt("record1",0);
    score2=preferences.getInt("record2",0);
    score3=preferences.getInt("record3",0);
    score4=preferences.getInt("record4",0);
    score5=preferences.getInt("record5",0);
    ScoreView view=new ScoreView(this,this);
    setContentView(view);
    active=true;
    new Thread(view).start();
  }

  @Override
  protected void onDestroy()
  {
    active=false;
    super.onDestroy();
  }
}
