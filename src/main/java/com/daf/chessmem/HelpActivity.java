package com.daf.chessmem;

import android.app.Activity;
import android.os.Bundle;

import app.chess.view.HelpView;

/**
 * Holds the help screen's size and scale, which HelpView reads and writes from both threads.
 */
public class HelpActivity extends Activity
{
  // HelpView's thread waits on this until the first draw stores it.
  public volatile int screenWidth;
  public int screenHeight;
  public float scaleX;
  public float scaleY;
  // HelpView's thread runs while this is set.
  public volatile boolean active;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    HelpView view=new HelpView(this,this);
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
