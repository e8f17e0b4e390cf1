/*
 * Full-screen activity that decodes fifty drop frames, passes them to the layout's WaterView, and
 * keeps the screen dimly awake while visible. onCreate builds the frame array once per instance
 * and hands that same array to the view, which animates drops from it. onStart and onStop pair the
 * wake lock acquire and release with restarting or cancelling the view's static update timer, and
 * onDestroy recycles the frames. Back starts AppsScreen and closes this activity, and menu items
 * hide the ad or open store pages.
 */
package com.km.effects.waterdrops.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.km.common.AudioClip;
import com.km.effects.waterdrops.R;

public class WaterPlayer extends Activity {
    private static final String TAG = "KM";
    /**
     * Display size in pixels, kept static so WaterView.dispatchDraw can center its instruction
     * bitmap without holding a reference to this activity.
     */
    public static int w;
    public static int h;
    private WaterView waterView;
    /**
     * Index i holds the drawable whose name ends in i, so frame order follows the numeric suffix
     * rather than the order of the R constants. The view shares this array object, so recycling it
     * here also affects the view.
     */
    Bitmap[] waterdrops;
    AudioClip blast;
    /**
     * Created in onCreate but only acquired in onStart; the isHeld checks in onStart and onStop
     * keep acquire and release balanced across repeated visible and hidden cycles.
     */
    private PowerManager.WakeLock mWakeLock;
    

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        
        // Filled before the view is laid out, so w and h are already set when WaterView first
        // draws.
        Display display = getWindowManager().getDefaultDisplay();
		w = display.getWidth();
		h = display.getHeight();
		
//		loading images from resources
		if (waterdrops == null) {
			waterdrops = new Bitmap[50];
			
			waterdrops[0] = getImage(R.drawable.water0);
			waterdrops[1] = getImage(R.drawable.water1);
			waterdrops[2] = getImage(R.drawable.water2);
			waterdrops[3] = getImage(R.drawable.water3);
			waterdrops[4] = getImage(R.drawable.water4);
			waterdrops[5] = getImage(R.drawable.water5);
			waterdrops[6] = getImage(R.drawable.water6);
			waterdrops[7] = getImage(R.drawable.water7);
			waterdrops[8] = getImage(R.drawable.water8);
			waterdrops[9] = getImage(R.drawable.water9);
			waterdrops[10] = getImage(R.drawable.water10);
			waterdrops[11] = getImage(R.drawable.water11);
			waterdrops[12] = getImage(R.drawable.water12);
			waterdrops[13] = getImage(R.drawable.water13);
			waterdrops[14] = getImage(R.drawable.water14);
			waterdrops[15] = getImage(R.drawable.water15);
			waterdrops[16] = getImage(R.drawable.water16);
			waterdrops[17] = getImage(R.drawable.water17);
			waterdrops[18] = getImage(R.drawable.water18);
			waterdrops[19] = getImage(R.drawable.water19);
			waterdrops[20] = getImage(R.drawable.water20);
			waterdrops[21] = getImage(R.drawable.water21);
			waterdrops[22] = getImage(R.drawable.water22);
			waterdrops[23] = getImage(R.drawable.water23);
			waterdrops[24] = getImage(R.drawable.water24);
			waterdrops[25] = getImage(R.drawable.water25);
			waterdrops[26] = getImage(R.drawable.water26);
			waterdrops[27] = getImage(R.drawable.water27);
			waterdrops[28] = getImage(R.drawable.water28);
			waterdrops[29] = getImage(R.drawable.water29);
			waterdrops[30] = getImage(R.drawable.water30);
			waterdrops[31] = getImage(R.drawable.water31);
			waterdrops[32] = getImage(R.drawable.water32);
			waterdrops[33] = getImage(R.drawable.water33);
			waterdrops[34] = getImage(R.drawable.water34);
			waterdrops[35] = getImage(R.drawable.water35);
			waterdrops[36] = getImage(R.drawable.water36);
			waterdrops[37] = getImage(R.drawable.water37);
			waterdrops[38] = getImage(R.drawable.water38);
			waterdrops[39] = getImage(R.drawable.water39);
			waterdrops[40] = getImage(R.drawable.water40);
			waterdrops[41] = getImage(R.drawable.water41);
			waterdrops[42] = getImage(R.drawable.water42);
			waterdrops[43] = getImage(R.drawable.water43);
			waterdrops[44] = getImage(R.drawable.water44);
			waterdrops[45] = getImage(R.drawable.water45);
			waterdrops[46] = getImage(R.drawable.water46);
			waterdrops[47] = getImage(R.drawable.water47);
			waterdrops[48] = getImage(R.drawable.water48);
			waterdrops[49] = getImage(R.drawable.water49);

		}
        
        // The ll_absolute element in the player layout must be a WaterView or this assignment
        // throws ClassCastException. setImage must run before any touch, because addNew builds
        // each drop from this array.
        waterView = findViewById(R.id.ll_absolute);
        waterView.setImage(waterdrops);
        
        PowerManager pm = (PowerManager)
        getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, only while the lock is held.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
        "Water Drops");
        
        Log.v(TAG, "Started Service");
    }
    
    protected Bitmap getImage(int img){
		// BitmapFactory.decodeResource returns null when the resource cannot be decoded, and that
		// null is stored in the array as it is.
		return BitmapFactory.decodeResource(this.getResources(), img);
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back does not return to the previous screen: it opens AppsScreen, finishes this
        // activity, and returns true so the superclass back handling is skipped. Any other key
        // falls through to super.onKeyDown.
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            Intent intent = new Intent(this, 
 			   	 AppsScreen.class);    			
		  startActivity(intent);
	    	finish();
    	    handled = true;
      }

      return(handled || super.onKeyDown(keyCode, event));
 	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.hideAd:
        	// INVISIBLE hides the ad but keeps its space in the layout, so the views around it do
        	// not shift.
        	findViewById(R.id.adView).setVisibility(View.INVISIBLE);
            return true;
        case R.id.burn:
        	onBurnPhone();
            return true;
        case R.id.breakAd:
        	onBreakPhone();
            return true;
        case R.id.ghostAd:
        	onGhostPhoto();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    public void onBreakPhone(){
    	Log.v(TAG, "Break Phone Prank");
    	// The three store methods differ only in the package named in the market URI.
    	// FLAG_ACTIVITY_NEW_TASK starts the store outside this activity's task, so leaving the
    	// store does not return through this task's back stack.
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
    			Uri.parse("market://details?id=com.km.house.broke"));
    	browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(browserIntent);
    }
    
    public void onBurnPhone(){
    	Log.v(TAG, "Break Phone Prank");
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
    			Uri.parse("market://details?id=com.km.house.burn"));
    	browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(browserIntent);
    }
    
    public void onGhostPhoto(){
    	Log.v(TAG, "Ghost Photo Prank");
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
    			Uri.parse("market://details?id=com.km.house.ghost"));
    	browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(browserIntent);
    }
    
    protected AudioClip getAudioClip(int sound){
    	return new AudioClip(this, sound);
	}
    
    @Override
    public void onStart() {
    	super.onStart();

        //get the wake lock when the activity is visible
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

        // onStop cancelled the timer; coming back without a layout pass would leave it stopped.
        waterView.startUpdateTimer();
    }

    @Override
    public void onStop() {
    	super.onStop();

        //release the wake lock, when the activity is not visible
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        
        // The view keeps its one running timer in the static field.
        if(WaterView.updateTimer != null)
          WaterView.updateTimer.cancel();

    }

    @Override
    public void onDestroy() {
    	super.onDestroy();

        // The frames are recycled only here: onStart after onStop reuses them without onCreate.
        // A null array or a failed recycle ends the loop; the catch keeps the error from leaving
        // onDestroy.
        try {
	        for (int i = 0; i < waterdrops.length; i++) {
	        	waterdrops[i].recycle();
	        }
	        waterdrops = null;
        } catch (Throwable e) {
        	
        }

    }
    
}
