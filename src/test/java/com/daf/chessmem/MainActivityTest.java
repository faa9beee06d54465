/*
 * Checks that the manifest's launcher entry resolves to MainActivity and that each menu button
 * sends an intent for its own screen.
 */
package com.daf.chessmem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher, started from the manifest's launcher entry; its menu opens the game, the
 * score table and the help screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
  @Test
  public void eachMenuButtonOpensItsScreen()
  {
    Context context=RuntimeEnvironment.getApplication();
    Intent launch=context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    assertEquals(MainActivity.class.getName(),launch.getComponent().getClassName());
    MainActivity main=Robolectric.buildActivity(MainActivity.class,launch).setup().get();
    int[] buttons={R.id.play_button,R.id.scores_button,R.id.help_button};
    Class<?>[] screens={GameActivity.class,ScoreActivity.class,HelpActivity.class};
    for (int n=0;n<3;n++)
      {
      main.findViewById(buttons[n]).performClick();
      // Each click is recorded rather than started, and getNextStartedActivity takes the intents
      // in click order, so each check sees only its own button's intent.
      assertEquals(screens[n].getName(),shadowOf(main).getNextStartedActivity().getComponent().getClassName());
      }
    // Opening the other screens leaves the main menu state at 1.
    assertEquals(1,MainActivity.screenState);
  }
}
