package com.daf.chessmem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: a menu that opens the game, the score table and the help screen.
 */
public class MainActivity extends Activity
{
  /**
   * Which screen the menu shows; 1 is the main menu. The game and the score table set it before
   * they close.
   */
  public static int screenState;
  private static View menuView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    screenState=1;
    menuView=findViewById(R.id.menu);
    findViewById(R.id.play_button).setOnClickListener(v -> startActivity(new Intent(this,GameActivity.class)));
    findViewById(R.id.scores_button).setOnClickListener(v -> startActivity(new Intent(this,ScoreActivity.class)));
    findViewById(R.id.help_button).setOnClickListener(v -> startActivity(new Intent(this,HelpActivity.class)));
  }

  /**
   * Redraws the main screen. The game calls it from its own thread, so the redraw is posted.
   */
  public static void updateScreen()
  {
    View view=menuView;
    if (view!=null) view.postInvalidate();
  }
}
