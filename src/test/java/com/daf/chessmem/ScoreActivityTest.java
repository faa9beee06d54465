/*
 * Checks the score table against records saved under the keys the game uses: each level's percent
 * text, the medal in each row, and that only the close box finishes the screen. The second test
 * changes the static scores between draws to find where each medal starts and stops.
 */
package com.daf.chessmem;

import static com.daf.chessmem.Screens.bitmaps;
import static com.daf.chessmem.Screens.draw;
import static com.daf.chessmem.Screens.tap;
import static com.daf.chessmem.Screens.texts;
import static com.daf.chessmem.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.chess.view.ScoreView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The score table of the five levels' records, on a 320 x 480 screen. */
@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest
{
  @After
  public void tearDown()
  {
    Screens.stopScreenThreads();
  }

  @Test
  public void showsTheSavedRecordsWithMedalsAndClosesOnItsCloseBoxOnly() throws Exception
  {
    Context context=RuntimeEnvironment.getApplication();
    SharedPreferences.Editor editor=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).edit();
    // The percents are truncated: 11 gives 91, 14 gives 77, and 8 and 32 give 100; a record of 0
    // gives 0 and no medal.
    int[] records={8,11,14,0,32};
    for (int n=0;n<5;n++) editor.putInt("record"+(n+1),records[n]);
    editor.commit();
    MainActivity main=Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.scores_button).performClick();
    ScoreActivity score=Screens.open(ScoreActivity.class,shadowOf(main).getNextStartedActivity());
    ScoreView view=(ScoreView)shadowOf(score).getContentView();
    assertNotNull(view.bgBitmap);
    assertNotNull(view.goldBitmap);
    assertNotNull(view.silverBitmap);
    assertNotNull(view.bronzeBitmap);
    // Percents are computed on the view's thread, so the last row reaching 100 shows that the
    // layout is ready.
    waitFor(() -> score.percent5==100);

    // The five percent texts are the sixth to tenth texts drawn.
    assertEquals(Arrays.asList("100 %","91 %","77 %","0 %","100 %"),texts(draw(score)).subList(5,10));
    assertArrayEquals(new String[] {"gold","silver","bronze",null,"gold"},medals(score));
    tap(score,160,300);
    assertFalse(score.isFinishing());
    // Cleared so that the 1 asserted after the close tap can only come from closing.
    MainActivity.screenState=0;
    tap(score,170,455);
    assertTrue(score.isFinishing());
    assertEquals(1,MainActivity.screenState);
    Screens.destroy(score);
  }

  @Test
  public void medalsChangeAtTheEdgesOfEachRow() throws Exception
  {
    ScoreActivity score=Screens.open(ScoreActivity.class,new Intent(RuntimeEnvironment.getApplication(),ScoreActivity.class));
    waitFor(() -> score.row5Y>0);
    // Each set puts all five rows on the same side of a medal edge: the first two sets at silver,
    // the next two at bronze and the last below any medal, so in row 1 a record of 7 gets silver,
    // 6 bronze and 5 none.
    int[][] records={{7,11,17,23,31},{7,11,16,22,30},{6,10,15,21,29},{6,9,13,19,26},{5,8,12,18,25}};
    String[] medals={"silver","silver","bronze","bronze",null};
    for (int set=0;set<records.length;set++)
      {
      ScoreActivity.score1=records[set][0];
      ScoreActivity.score2=records[set][1];
      ScoreActivity.score3=records[set][2];
      ScoreActivity.score4=records[set][3];
      ScoreActivity.score5=records[set][4];
      String[] expected=new String[5];
      Arrays.fill(expected,medals[set]);
      assertArrayEquals(Arrays.toString(records[set]),expected,medals(score));
      }
  }

  /** The medal drawn in each row's box (x 267, 26 high, bottom on the row's baseline), or null. */
  private static String[] medals(ScoreActivity score)
  {
    String drawn=bitmaps(draw(score));
    String[] medals=new String[5];
    for (int row=0;row<5;row++)
      for (String medal : new String[] {"gold","silver","bronze"})
        if (drawn.contains("drawable/"+medal+" at (267,"+(194+30*row)+")")) medals[row]=medal;
    return medals;
  }
}
