/*
 * Holds a mutable position, scale, frame index and ready flag; the constructor starts it not
 * ready, and only x and y have setters.
 */
package app.chess.view;

public final  class MotionState{

public float x;
public float y;
public  float scale;
public int frame;

public boolean ready;

public MotionState(){

 ready = false;
}
public final int getFrame(){return frame;}
public final float getX(){return x;}
public final float getY(){return y;}
public final void setX(final float x){this.x=x;}
public final void setY(final float y){this.y=y;}
}
