package com.daf.chessmem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part in the tests. Robolectric draws nothing by itself, so a screen's first frame is
 * drawn here into a 320 x 480 canvas (design units are then pixels); each screen runs its own
 * thread, which is waited on with a time limit and stopped after the test.
 */
final class Screens
{
  private Screens() {}

  /** Media info for the two sounds, without which the host's MediaPlayer.create gives null. */
  static void loadSounds()
  {
    for (int sound : new int[] {R.raw.button_press,R.raw.place})
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.daf.chessmem/"+sound),new ShadowMediaPlayer.MediaInfo(100,0));
  }

  /** Starts the screen an intent names: its first frame reports the size, as on a device. */
  static <T extends Activity> T open(Class<T> type, Intent intent)
  {
    ActivityController<T> controller=Robolectric.buildActivity(type,intent).create();
    draw(controller.get());
    return controller.start().postCreate(null).resume().visible().get();
  }

  static Canvas draw(Activity activity)
  {
    Canvas canvas=new Canvas(Bitmap.createBitmap(320,480,Bitmap.Config.ARGB_8888));
    shadowOf(activity).getContentView().draw(canvas);
    return canvas;
  }

  /** The bitmaps drawn, one line each: "Bitmap for resource:...:drawable/NAME at (x,y) ...". */
  static String bitmaps(Canvas canvas)
  {
    return shadowOf(canvas).getDescription();
  }

  static List<String> texts(Canvas canvas)
  {
    ShadowCanvas shadow=shadowOf(canvas);
    List<String> texts=new ArrayList<>();
    for (int n=0;n<shadow.getTextHistoryCount();n++) texts.add(shadow.getDrawnTextEvent(n).text);
    return texts;
  }

  static void touch(Activity activity, int action, float x, float y)
  {
    View view=shadowOf(activity).getContentView();
    MotionEvent event=MotionEvent.obtain(0,0,action,x,y,0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  static void tap(Activity activity, float x, float y)
  {
    touch(activity,MotionEvent.ACTION_DOWN,x,y);
    touch(activity,MotionEvent.ACTION_UP,x,y);
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException
  {
    long end=System.currentTimeMillis()+30000;
    while (!condition.getAsBoolean())
      {
      if (System.currentTimeMillis()>end) throw new AssertionError("timed out waiting for the screen's thread");
      Thread.sleep(5);
      }
  }

  /** Destroys a finished screen, as the system does, and waits until its view's thread has ended. */
  static void destroy(Activity activity) throws InterruptedException
  {
    String view=shadowOf(activity).getContentView().getClass().getName();
    List<Thread> threads=new ArrayList<>();
    for (Thread thread : Thread.getAllStackTraces().keySet())
      for (StackTraceElement frame : thread.getStackTrace())
        if (frame.getClassName().equals(view))
          {
          threads.add(thread);
          break;
          }
    if (threads.isEmpty()) throw new AssertionError("no thread runs "+view);
    ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
    for (Thread thread : threads) waitFor(() -> !thread.isAlive());
  }

  /** The screens' threads run until their activity is destroyed; this ends those of screens left open. */
  @SuppressWarnings("removal")
  static void stopScreenThreads()
  {
    for (Thread thread : Thread.getAllStackTraces().keySet())
      for (StackTraceElement frame : thread.getStackTrace())
        if (frame.getClassName().startsWith("app.chess.view."))
          {
          thread.stop();
          break;
          }
  }
}
