/*
 * Draws a score screen with a background, five ranked rows, and a gold, silver or bronze medal for
 * a row whose static score matches that row's listed values. Each row shows its percentage twice:
 * once in textPaint, then again in fillPaint shifted up by shadowOffset. The view and its
 * ScoreActivity share state. onDraw stores the canvas size on the activity. run() waits for that
 * width, then derives scale factors and every layout position from a 320x480 reference. It then
 * loops, recomputing percentages and requesting redraws while the activity stays active. A tap on
 * the close area sets the main screen to state 1 and finishes the activity.
 */
package app.chess.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.daf.chessmem.MainActivity;
import com.daf.chessmem.R;
import com.daf.chessmem.ScoreActivity;

import fonts.FontLoader;

public final class ScoreView extends View implements Runnable{
	
	/**
	 * Holds the screen size, scale factors, layout positions, percentages and active flag that
	 * onDraw, onTouchEvent and run() all read or write.
	 */
	public final ScoreActivity scoreActivity; 
	public final Paint textPaint;
	/**
	 * fillPaint paints both the full-screen background rectangle and the raised text copy, so both
	 * take the blue that run() gives it.
	 */
	public final Paint fillPaint;
	
	/**
	 * Zero-sized until run() stretches it over the whole canvas, so the background bitmap has no
	 * area before then.
	 */
	public final Rect bounds;
	public final Bitmap bgBitmap;
	
	public final Bitmap goldBitmap;
	public final Bitmap silverBitmap;
	public final Bitmap bronzeBitmap;
	/**
	 * One rectangle per row, zero-sized until run() places it; each becomes a square of side
	 * 2*medalHalfSize whose bottom edge sits on that row's baseline.
	 */
	public final Rect medalBounds1;
	public final Rect medalBounds2;
	public final Rect medalBounds3;
	public final Rect medalBounds4;
	public final Rect medalBounds5;
	
public ScoreView(final ScoreActivity scoreActivity,Context context) {
       
         super(context);
         bgBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.scorebg);	
         goldBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.gold);	
         silverBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.silver);	
         bronzeBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bronze);	
         bounds = new Rect(0,0,0,0);
         medalBounds1 = new Rect(0,0,0,0);
         medalBounds2 = new Rect(0,0,0,0);
         medalBounds3 = new Rect(0,0,0,0);
         medalBounds4 = new Rect(0,0,0,0);
         medalBounds5 = new Rect(0,0,0,0);
  	     textPaint = new Paint();
         fillPaint = new Paint();
            this.scoreActivity=scoreActivity;
           // Both paints get the same font so the two text layers line up glyph for glyph.
           textPaint.setTypeface(FontLoader.loadFont(context,R.font.label));
           fillPaint.setTypeface(FontLoader.loadFont(context,R.font.label));
}
		
@Override	
public final void onDraw(final Canvas canvas) {
	
	// run() waits for this size before it computes any positions, so it must be stored on every
	// draw, the height first: run() goes on as soon as it sees the width.
	scoreActivity.screenHeight=canvas.getHeight();scoreActivity.screenWidth=canvas.getWidth();
        canvas.drawRect(0,0,scoreActivity.screenWidth,scoreActivity.screenHeight,fillPaint);
        canvas.drawBitmap(bgBitmap,null,bounds,null);
       
        // run() sets textPaint to centre alignment, so rankX and percentX are column centres
        // rather than left edges.
        canvas.drawText("1",scoreActivity.rankX,scoreActivity.row1Y,textPaint);
        canvas.drawText("2",scoreActivity.rankX,scoreActivity.row2Y,textPaint);
        canvas.drawText("3",scoreActivity.rankX,scoreActivity.row3Y,textPaint);
        canvas.drawText("4",scoreActivity.rankX,scoreActivity.row4Y,textPaint);
        canvas.drawText("5",scoreActivity.rankX,scoreActivity.row5Y,textPaint);

        canvas.drawText(scoreActivity.percent1 + " %", scoreActivity.percentX,scoreActivity.row1Y, textPaint);
        canvas.drawText(scoreActivity.percent2 + " %", scoreActivity.percentX,scoreActivity.row2Y, textPaint);
        canvas.drawText(scoreActivity.percent3 + " %", scoreActivity.percentX,scoreActivity.row3Y, textPaint);
        canvas.drawText(scoreActivity.percent4 + " %", scoreActivity.percentX,scoreActivity.row4Y, textPaint);
        canvas.drawText(scoreActivity.percent5 + " %", scoreActivity.percentX,scoreActivity.row5Y, textPaint);

        // This pass comes after the light pass and sits shadowOffset higher, so the darker copy
        // covers most of the light text. At scaleX 1.5 the shift is 1.5px.
        canvas.drawText("1",scoreActivity.rankX,scoreActivity.row1Y-scoreActivity.shadowOffset,fillPaint);
        canvas.drawText("2",scoreActivity.rankX,scoreActivity.row2Y-scoreActivity.shadowOffset,fillPaint);
        canvas.drawText("3",scoreActivity.rankX,scoreActivity.row3Y-scoreActivity.shadowOffset,fillPaint);
        canvas.drawText("4",scoreActivity.rankX,scoreActivity.row4Y-scoreActivity.shadowOffset,fillPaint);
        canvas.drawText("5",scoreActivity.rankX,scoreActivity.row5Y-scoreActivity.shadowOffset,fillPaint);

        canvas.drawText(scoreActivity.percent1 + " %", scoreActivity.percentX,scoreActivity.row1Y-scoreActivity.shadowOffset, fillPaint);
        canvas.drawText(scoreActivity.percent2 + " %", scoreActivity.percentX,scoreActivity.row2Y-scoreActivity.shadowOffset, fillPaint);
        canvas.drawText(scoreActivity.percent3 + " %", scoreActivity.percentX,scoreActivity.row3Y-scoreActivity.shadowOffset, fillPaint);
        canvas.drawText(scoreActivity.percent4 + " %", scoreActivity.percentX,scoreActivity.row4Y-scoreActivity.shadowOffset, fillPaint);
        canvas.drawText(scoreActivity.percent5 + " %", scoreActivity.percentX,scoreActivity.row5Y-scoreActivity.shadowOffset, fillPaint);

/////////// medals
        
if(ScoreActivity.score1==8)canvas.drawBitmap(goldBitmap, null,medalBounds1,null);
// Each row's gold value equals the divisor run() uses for its percentage (8, 12, 18, 24, 32).
// Every test is an exact match and no value is listed twice within a row, so a row draws at most
// one medal. A score not listed draws none: score1 of 5 gets no medal, and score3 of 16 gets
// silver.
if(ScoreActivity.score1==7)canvas.drawBitmap(silverBitmap, null,medalBounds1,null);
if(ScoreActivity.score1==6)canvas.drawBitmap(bronzeBitmap, null,medalBounds1,null);
if(ScoreActivity.score2==12)canvas.drawBitmap(goldBitmap, null,medalBounds2,null); 
if(ScoreActivity.score2==11)canvas.drawBitmap(silverBitmap, null,medalBounds2,null); 
if(ScoreActivity.score2==10||ScoreActivity.score2==9)canvas.drawBitmap(bronzeBitmap, null,medalBounds2,null); 
if(ScoreActivity.score3==18)canvas.drawBitmap(goldBitmap, null,medalBounds3,null); 
if(ScoreActivity.score3==17||ScoreActivity.score3==16)canvas.drawBitmap(silverBitmap, null,medalBounds3,null); 
if(ScoreActivity.score3==15||ScoreActivity.score3==14||ScoreActivity.score3==13)canvas.drawBitmap(bronzeBitmap, null,medalBounds3,null); 
if(ScoreActivity.score4==24)canvas.drawBitmap(goldBitmap, null,medalBounds4,null); 
if(ScoreActivity.score4==23||ScoreActivity.score4==22)canvas.drawBitmap(silverBitmap, null,medalBounds4,null); 
if(ScoreActivity.score4==21||ScoreActivity.score4==20||ScoreActivity.score4==19)canvas.drawBitmap(bronzeBitmap, null,medalBounds4,null); 
if(ScoreActivity.score5==32)canvas.drawBitmap(goldBitmap, null,medalBounds5,null); 
if(ScoreActivity.score5==31||ScoreActivity.score5==30)canvas.drawBitmap(silverBitmap, null,medalBounds5,null); 
if(ScoreActivity.score5==29||ScoreActivity.score5==28||ScoreActivity.score5==27||ScoreActivity.score5==26)canvas.drawBitmap(bronzeBitmap, null,medalBounds5,null); 

	    canvas.save();
	    canvas.restore();
    }	
	
	@Override 
public final boolean onTouchEvent(final MotionEvent event) {
		// Coordinates are truncated to whole pixels. On a 480x800 canvas the close area is x
		// 186..330 and y 735..780, with both ends excluded.
		final int eventX = (int)event.getX();final int eventY = (int)event.getY();
        	
// Only a press acts; the move and up branches do nothing. Every event still triggers a redraw and
// returns true, so the view keeps receiving the rest of the gesture.
if(event.getAction()==MotionEvent.ACTION_DOWN){
	// close button area, in 320x480 reference coordinates
	if(eventX>124*scoreActivity.scaleX && eventX<220*scoreActivity.scaleX && eventY>441*scoreActivity.scaleY && eventY<468*scoreActivity.scaleY){
		// The main screen's state is set before updateScreen() so the update sees the new value, and
		// both happen before this activity closes.
		MainActivity.screenState=1;
		MainActivity.updateScreen();
	    scoreActivity.finish();
		}  
	   } 
if(event.getAction()==MotionEvent.ACTION_MOVE){
		}
if(event.getAction()==MotionEvent.ACTION_UP){   	
		}
		invalidate();
	return true;			
}

public final void run() {
	
	// If the activity is already inactive when run() starts, it returns without computing any
	// layout.
	if(scoreActivity.active){
        
        // wait until the first draw has reported the canvas size
        while(scoreActivity.screenWidth<200){postInvalidate();}
        
        // The scale is computed once from the first reported size; a 720x1280 canvas gives scaleX
        // 2.25 and scaleY about 2.67. Later size changes update screenWidth but not these values.
        scoreActivity.scaleX = scoreActivity.screenWidth / 320f;
        scoreActivity.scaleY = scoreActivity.screenHeight / 480f; 
     
  fillPaint.setTextAlign(Paint.Align.CENTER);
  fillPaint.setColor(Color.rgb(0,30,255));
  // The size is truncated to an int, so 20 units at scaleX 2.25 gives 45px.
  fillPaint.setTextSize((int)(20*scoreActivity.scaleX));
  
  textPaint.setTextAlign(Paint.Align.CENTER);
  textPaint.setColor(Color.rgb(118,159,255));
  textPaint.setTextSize((int)(20*scoreActivity.scaleX));
  
  // A 13-unit half size gives medals 26 reference units square; the raised copy is shifted by 1
  // unit.
  scoreActivity.medalHalfSize=13*scoreActivity.scaleX;
  scoreActivity.shadowOffset=1*scoreActivity.scaleX;  
             
  // Columns sit at 40, 160 and 280 of the 320-unit width; rows are 30 units apart starting at 220.
  scoreActivity.rankX=40*scoreActivity.scaleX;
  scoreActivity.percentX=160*scoreActivity.scaleX;
  scoreActivity.medalX=280*scoreActivity.scaleX;
 
  scoreActivity.row1Y=220*scoreActivity.scaleY;
  scoreActivity.row2Y=250*scoreActivity.scaleY;
  scoreActivity.row3Y=280*scoreActivity.scaleY;
  scoreActivity.row4Y=310*scoreActivity.scaleY;
  scoreActivity.row5Y=340*scoreActivity.scaleY;
  
  bounds.set(0,0,scoreActivity.screenWidth,scoreActivity.screenHeight);
  
  // At scale 1.5 (480x720), medalX is 420, the half size 19.5 and row1Y 330, giving Rect(400, 291,
  // 439, 330) after each edge is truncated.
  medalBounds1.set((int)(scoreActivity.medalX-scoreActivity.medalHalfSize),(int)(scoreActivity.row1Y-(scoreActivity.medalHalfSize*2)),(int)(scoreActivity.medalX+scoreActivity.medalHalfSize),(int)scoreActivity.row1Y);   
  medalBounds2.set((int)(scoreActivity.medalX-scoreActivity.medalHalfSize),(int)(scoreActivity.row2Y-(scoreActivity.medalHalfSize*2)),(int)(scoreActivity.medalX+scoreActivity.medalHalfSize),(int)scoreActivity.row2Y); 
  medalBounds3.set((int)(scoreActivity.medalX-scoreActivity.medalHalfSize),(int)(scoreActivity.row3Y-(scoreActivity.medalHalfSize*2)),(int)(scoreActivity.medalX+scoreActivity.medalHalfSize),(int)scoreActivity.row3Y); 
 medalBounds4.set((int)(scoreActivity.medalX-scoreActivity.medalHalfSize),(int)(scoreActivity.row4Y-(scoreActivity.medalHalfSize*2)),(int)(scoreActivity.medalX+scoreActivity.medalHalfSize),(int)scoreActivity.row4Y); 
medalBounds5.set((int)(scoreActivity.medalX-scoreActivity.medalHalfSize),(int)(scoreActivity.row5Y-(scoreActivity.medalHalfSize*2)),(int)(scoreActivity.medalX+scoreActivity.medalHalfSize),(int)scoreActivity.row5Y); 
   
                 
// Recomputes until the activity is destroyed or the thread is interrupted.
while(scoreActivity.active){ 
// Integer division truncates, so a score2 of 11 shows 91 rather than 91.67, and a score5 of 26
// shows 81. The scores are static fields read on every pass, so a changed score shows within one
// pass.
scoreActivity.percent1=ScoreActivity.score1*100/8;
scoreActivity.percent2=ScoreActivity.score2*100/12;
scoreActivity.percent3=ScoreActivity.score3*100/18;
scoreActivity.percent4=ScoreActivity.score4*100/24;
scoreActivity.percent5=ScoreActivity.score5*100/32;

  // postInvalidate queues onDraw from this thread. The 10 ms sleep limits the loop to roughly 100
  // redraw requests a second.
  postInvalidate(); 
    
// An interrupt ends run() at once, with no further redraw requested.
try{Thread.sleep(10);}catch(InterruptedException e){return;}
}

}
}
}
