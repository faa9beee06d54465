/*
 * Opens the help screen from the menu and reads its first drawn frame. The test checks that the
 * picture fills the screen under its frame and that only the close box finishes the screen.
 */
package com.daf.chessmem;

import static com.daf.chessmem.Screens.bitmaps;
import static com.daf.chessmem.Screens.draw;
import static com.daf.chessmem.Screens.tap;
import static com.daf.chessmem.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.chess.view.HelpView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help picture in its frame, on a 320 x 480 screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest
{
  @After
  public void tearDown()
  {
    Screens.stopScreenThreads();
  }

  @Test
  public void showsThePictureInItsFrameAndClosesOnItsCloseBoxOnly() throws Exception
  {
    MainActivity main=Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.help_button).performClick();
    HelpActivity help=Screens.open(HelpActivity.class,shadowOf(main).getNextStartedActivity());
    HelpView view=(HelpView)shadowOf(help).getContentView();
    assertNotNull(view.bgBitmap);
    assertNotNull(view.frameBitmap);
    // A positive bottom shows the view's thread has stored the layout the taps rely on.
    waitFor(() -> view.bounds.bottom>0);

    String drawn=bitmaps(draw(help));
    int picture=drawn.indexOf("drawable/help at (0,0) with height=480 and width=320");
    assertTrue(picture>=0);
    // The frame's line comes after the picture's, so the frame is drawn over the picture.
    assertTrue(drawn.indexOf("drawable/framea at (0,0) with height=480 and width=320")>picture);
    // A tap inside the picture leaves the screen open; (170,455) is the close box.
    tap(help,160,300);
    assertFalse(help.isFinishing());
    tap(help,170,455);
    assertTrue(help.isFinishing());
    Screens.destroy(help);
  }
}
