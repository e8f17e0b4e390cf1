package com.km.effects.waterdrops.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.km.common.AudioClip;
import com.km.effects.waterdrops.R;
import com.km.util.AnimatedImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Draws a centered start image until the first touch, then one animated drop per touch, redrawn on
 * a 100 ms timer.
 */
public class WaterView extends LinearLayout {
	private static final String TAG = "KM";
	private Context mContext;
	protected static Timer updateTimer;
	private List<AnimatedImage> drops = new ArrayList<AnimatedImage>();
	private List<AnimatedImage> newDrops = new ArrayList<AnimatedImage>();
    Bitmap ins;
	Bitmap[] waterdrops;
	public static boolean reset = false;
	
	public WaterView(Context context) {
		super(context);
		mContext = context;
		setWillNotDraw(false);
		ins = getImage(R.drawable.ins);
	}
	
	public WaterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setWillNotDraw(false);
		ins = getImage(R.drawable.ins);
	}
	
	public void setImage(Bitmap[] waterdrops){
		this.waterdrops = waterdrops;
	}
	
	protected void onResume() {
		drops = new ArrayList<AnimatedImage>();
		newDrops = new ArrayList<AnimatedImage>();
	}
	
	// call update timer automatically after layout inflation
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		startUpdateTimer();
	}
	
	// get the context
	public Context getContex(){
		return mContext;
	}
	
	// get the image
	protected Bitmap getImage(int img){
		return BitmapFactory.decodeResource(mContext.getResources(), img);
	}
	
	// get the sound
	protected AudioClip getAudioClip(int sound){
		return new AudioClip(mContext, sound);
	}
	
	
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// Children are drawn first so the drops paint over them.
    	super.dispatchDraw(canvas);
    	
    	// Centered on the screen: for example, w=480 and an ins width of 200 give x=140.
    	if(!reset)
    		canvas.drawBitmap(ins, (WaterPlayer.w-ins.getWidth())/2 , 
    			(WaterPlayer.h - ins.getHeight())/2, new Paint());
    	
    	// Takes a snapshot so the timer thread's appends to drops do not change the list during
    	// the loop; any drawing error empties drops.
    	List<AnimatedImage> dropsToDraw = new ArrayList<AnimatedImage>();
    	synchronized (this) {
			dropsToDraw.addAll(drops);
    	}
		
		try {
	    	for (AnimatedImage drop : dropsToDraw) {
	    		if(!drop.isAnimationDone()) {
		    		canvas.drawBitmap(drop.getNextDisplay(), drop.getX(), drop.getY(), new Paint());
	    		}
	    	}
		} catch (Throwable e) {
			try {
				synchronized (this) {
					drops.clear();
				}
			} catch (Throwable e2) {
			}
		}
    	
    }
    
    public void addNew(int x, int y) {
		reset = true;
		AnimatedImage drop = new AnimatedImage(waterdrops, x, y);
		synchronized (this) {
			newDrops.add(drop);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

		      // Fixed offsets put the frame's top-left corner up and left of the finger.
		      int x = (int) event.getX() - 96;
		      int y = (int) event.getY() - 40;
		      
		      // New drops wait in newDrops until the next timer tick moves them into drops.
		      addNew(x, y);
		      
		      Log.v(TAG, "X= " + x + ", Y=" + y);
		      
		      Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		      v.vibrate(50);
		      
		      postInvalidate();
		     	
		     break;

		     default:
		}
		
		// Returns true for every action so the view keeps getting the rest of the gesture.
		return true;
	}
	
	
	// Timer definitions
	protected void startUpdateTimer() {
		// Runs on every layout pass; each call cancels the timer in the static reference and
		// replaces it with a new one.
		if (updateTimer != null)
			updateTimer.cancel();
		updateTimer = new Timer();
		updateTimer.schedule(new UpdateTask(), 0, 100);
	}
	
	private class UpdateTask extends TimerTask {
		public void run() {

			// Copy before clearing; the reverse order would lose pending drops.
			synchronized (WaterView.this) {
				drops.addAll(newDrops);
				newDrops.clear();
			}
		
			postInvalidate();

		} // run()
	} // UpdateTask
}
