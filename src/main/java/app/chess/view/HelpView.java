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

import com.daf.chessmem.HelpActivity;
import com.daf.chessmem.R;

import fonts.FontLoader;

/**
 * Help screen drawn by its own thread. run() computes the layout only after onDraw has stored a
 * real canvas size on the activity.
 */
public final class HelpView extends View implements Runnable{
	
	public final HelpActivity helpActivity; 
	public final Paint textPaint;
	public final Paint fillPaint;
	
	public final Bitmap bgBitmap;
	public final Rect bounds;
	public final Bitmap frameBitmap;

public HelpView(final HelpActivity helpActivity,Context context) {
		  
        super(context);
        bgBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.help);
        frameBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.framea);	
        bounds = new Rect(0,0,0,0);
        textPaint = new Paint();
        fillPaint = new Paint();
        this.helpActivity=helpActivity;textPaint.setTypeface(FontLoader.loadFont(context,R.font.label));
	}

@Override	
public final void onDraw(final Canvas canvas) {

	// run() polls screenWidth and stays in its wait loop until it reaches 200, so this store is
	// what lets it continue; the height is stored first, so that run() finds it set as well.
	helpActivity.screenHeight=canvas.getHeight();helpActivity.screenWidth=canvas.getWidth();
	    canvas.drawRect(0,0,helpActivity.screenWidth,helpActivity.screenHeight,fillPaint);
	    // bounds is empty until run() sizes it, so neither bitmap shows before then. The frame is
	    // drawn second so it sits on top.
	    canvas.drawBitmap(bgBitmap,null,bounds,null);
	    canvas.drawBitmap(frameBitmap,null,bounds,null);
	    canvas.save();
	    canvas.restore();		
}

@Override 
public final boolean onTouchEvent(final MotionEvent event) {
	final int eventX = (int)event.getX();final int eventY = (int)event.getY();
   	
if(event.getAction()==MotionEvent.ACTION_DOWN){
	// close button area, in 320x480 reference coordinates
	if(eventX>124*helpActivity.scaleX && eventX<220*helpActivity.scaleX && eventY>441*helpActivity.scaleY &&  eventY<468*helpActivity.scaleY){ 
    // scaleX and scaleY are 0 until run() sets them, so no tap matches before then. At scale 2 the
    // button spans x 248–440 and y 882–936.
    helpActivity.finish();
		}  
	} 
if(event.getAction()==MotionEvent.ACTION_MOVE){
	}
if(event.getAction()==MotionEvent.ACTION_UP){
	}    
	invalidate();	
// Returning true keeps the MOVE and UP events of the same gesture coming to this view.
return true;
}

public final void run() {	

// When the activity is not active, no scale or size is ever set.
if(helpActivity.active){

// wait until the first draw has reported the canvas size
while(helpActivity.screenWidth<200){postInvalidate();}

// Scale is relative to a 320x480 layout. A 720-pixel-wide canvas gives scaleX 2.25.
helpActivity.scaleX = helpActivity.screenWidth / 320f;
helpActivity.scaleY = helpActivity.screenHeight / 480f; 

textPaint.setColor(Color.rgb(236,222,28));
textPaint.setTextSize((int)(20*helpActivity.scaleX));

bounds.set(0,0,helpActivity.screenWidth,helpActivity.screenHeight);
fillPaint.setColor(Color.rgb(0,0,0));

// The repaint loop ends once the activity is destroyed or the thread is interrupted.
while(helpActivity.active){postInvalidate();

try{Thread.sleep(10);}catch(InterruptedException e){return;}}	 
}
}
}
