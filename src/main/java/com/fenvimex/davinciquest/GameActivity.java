/*
 * Hosts the game. onCreate makes the window full screen, passes the display size to the renderer
 * and initializes the helper modules. It then builds an OpenGL view and attaches a renderer and a
 * touch handler to it. Lifecycle callbacks forward pause and resume to both the view and the
 * native GameApp, and execute queues work on the GL thread. The Tapjoy callbacks spend the whole
 * pending point balance, and the static nPendingCoinsToAdd holds that count until the spend
 * response writes it to shared preferences.
 */
package com.fenvimex.davinciquest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenvimex.davinciquest.config.Consts;
import com.fenvimex.framework.AdManager;
import com.fenvimex.framework.AudioPlayer;
import com.fenvimex.framework.FileReader;
import com.fenvimex.framework.FileWriter;
import com.fenvimex.framework.FlurryTracker;
import com.fenvimex.framework.GameRenderer;
import com.fenvimex.framework.InputHandler;
import com.fenvimex.framework.PhoneUtil;
import com.fenvimex.framework.ResourceLoader;
import com.fenvimex.framework.StoreManager;
import com.fenvimex.framework.Trace;
import com.fenvimex.framework.payment.paypal.PayPalManager;
import com.fenvimex.ntwitter.TwitterMgr;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.concurrent.Executor;

public class GameActivity extends Activity 
	implements TapjoyNotifier, TapjoySpendPointsNotifier, Executor
	{	  
	static { System.loadLibrary("framework"); }

	/**
	 * Set in CreateGameView. onResume, onPause and execute use it without a null check, so they
	 * rely on onCreate having run first.
	 */
	private GLSurfaceView mGameView = null;
	private GameRenderer  mGameRenderer = null;
	private InputHandler  mInputHandler = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) { 
    	Trace.TraceDebug("Activity::onCreate()");
    	super.onCreate(savedInstanceState);
   	
    	SetFullScreen();    // Call this before any other window stuff 
    	SetScreenSize();

    	AudioPlayer.Init(this);
        InitModules();
        
        CreateGameView();
        CreateGameRenderer();
        CreateInputHandler();
    }
    
    private void SetFullScreen() {
    	// requestWindowFeature must come before setContentView, which CreateGameView calls later;
    	// in the reverse order Android throws AndroidRuntimeException.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    private void SetScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Full pixel size of the default display, width first: a portrait phone of 480 by 800
		// passes (480, 800).
		GameRenderer.SetScreenSize(dm.widthPixels, dm.heightPixels);
    }
    
    private void InitModules() {
    	FileReader.Init(this);
    	FileWriter.Init(this);
    	ResourceLoader.Init(this);
    	AdManager.Init(this);
    	FlurryTracker.Init(this);
    	StoreManager.Init(this);
    	APKPathManager.Init(this);
    	PhoneUtil.Initialize(this);
    	TwitterMgr.Initialise(this);
    	
    	TapjoyConnect.getTapjoyConnectInstance(getApplicationContext());
    	
    	// Try to register for PayPal payment processing
	    PayPalManager.GetInstance().TryRegisterID(this, false);
    }
    
    private void CreateGameView() {
    	// The layout is inflated first so that findViewById can find the container with id main,
    	// which then receives the game view as a child.
    	setContentView(R.layout.main);

    	mGameView = new GameView(this);
		ViewGroup vg = this.findViewById(R.id.main);
		vg.addView(mGameView);
		mGameView.requestFocus();
		mGameView.setFocusableInTouchMode(true);
    }
    
    private void CreateGameRenderer() {
    	// Keeps the order from onCreate: setRenderer needs an existing view, and GLSurfaceView
    	// accepts setRenderer only once per view and starts its render thread there.
    	if (mGameView == null)
    		Trace.TraceError("GameView Should be created before renderer");
    	else {
			mGameRenderer = new GameRenderer();
			mGameView.setRenderer(mGameRenderer);
    	}
    }
    
    private void CreateInputHandler() {
    	if (mGameView == null)
    		Trace.TraceError("GameView Should be created before input handler");
    	else {
    		// Every touch on the game view goes to this one handler.
    		mInputHandler = new InputHandler();
    		mGameView.setOnTouchListener(mInputHandler);
    	}
    }
    
    @Override
    protected void onResume() {
    	Trace.TraceDebug("Activity::onResume()");
    	super.onResume();
    	
    	// GLSurfaceView needs the activity's onResume and onPause forwarded so it can restart or
    	// release its render thread and EGL context. The point query below answers through
    	// getUpdatePoints or getUpdatePointsFailed.
    	mGameView.onResume();
    	GameApp.Resume();
    	
    	// Fetch user's pending points
    	TapjoyConnect.getTapjoyConnectInstance(this).getTapPoints(this);
    }
    
    @Override
    protected void onPause() {
    	Trace.TraceDebug("Activity::onPause()");
    	super.onPause();

    	mGameView.onPause();
    	// Every pause runs both Pause and Shutdown on the native side, while the next onResume
    	// calls only Resume.
    	GameApp.Pause();
    	GameApp.Shutdown();
    }
    
    /** Runs the task on the GL thread, where the GL context is current. */
    public void execute(Runnable task) {
    	// queueEvent runs the task later on the render thread, so it may not have run when execute
    	// returns.
    	mGameView.queueEvent(task);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Only the billing-not-supported id gets a custom dialog from StoreManager. Any other id
    	// goes to the base class, which returns null.
    	if (id == StoreManager.DIALOG_BILLING_NOT_SUPPORTED_ID)
    		return StoreManager.createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
    	return super.onCreateDialog(id);
    }
    
    @Override
    protected void onStart() {
    	Trace.TraceDebug("Activity::onStart()");
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	Trace.TraceDebug("Activity::onStop()");
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	Trace.TraceDebug("Activity::onDestroy");
    	// Store cleanup and the Tapjoy teardown run before super.onDestroy.
    	StoreManager.destroy();
    	
    	TapjoyConnect.getTapjoyConnectInstance(getApplicationContext()).finalize();
    	super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        
        switch(keyCode) {
        // HOME and BACK share one branch: both open a confirmation dialog and report the key as
        // consumed, so the activity closes only when the positive button calls finish.
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_BACK:
        	AlertDialog.Builder cAlert = new AlertDialog.Builder(this);
        	cAlert.setTitle(R.string.quit_game_title_menu);
        	cAlert.setMessage(R.string.quit_game_title_desc);
        	cAlert.setPositiveButton(R.string.quit_game_title_ok, new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						finish();				
					}
        	});
        	cAlert.setNegativeButton(R.string.quit_game_title_cancel, new OnClickListener() {
        			// Empty on purpose: cancel only dismisses the dialog and the game goes on.
        			public void onClick(DialogInterface dialog, int whichButton) {}
        	});
        	cAlert.show();
            result = true;
        	break;
        default:
            // Any other key returns false, which marks it as not consumed by this method.
            result = false;
            break;
        }

        return result;
    }
    
    
    //////////////////////
    // Tapjoy Integration Methods
    @Override
	public void getUpdatePoints(String currencyName, int pointTotal){
		// Tell the Tapjoy server that all the points have been spent
		if (pointTotal > 0)
		{
			// Spends the whole balance and keeps the count for getSpendPointsResponse. For
			// example, a total of 50 spends 50 points and sets nPendingCoinsToAdd to 50. A total
			// of 0 does nothing and leaves any earlier pending count unchanged.
			TapjoyConnect.getTapjoyConnectInstance(this).spendTapPoints(pointTotal, this);
			nPendingCoinsToAdd = pointTotal;
		}
	}

	/**
	 * Ignored; the next onResume asks for the points again.
	 */
	@Override
	public void getUpdatePointsFailed(String error) {
	}
	
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal){
    	// Set a key with the number of coins that the player bought
		SharedPreferences pref = getSharedPreferences(Consts.BILLING_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = pref.edit();
    	// putInt replaces any value already stored under this key rather than adding to it. If 30
    	// was stored and 50 is pending, the key becomes 50. commit writes before the count is
    	// cleared.
    	edit.putInt(Consts.BILLING_PENDING_TAPJOY, nPendingCoinsToAdd);
    	edit.commit();

    	Log.i("DemoStudio", "Product saved: " + nPendingCoinsToAdd);
    	
    	// Reset so that a later spend response with no new getUpdatePoints stores 0.
    	nPendingCoinsToAdd = 0;
	}

	/**
	 * On failure nothing is written and nPendingCoinsToAdd keeps its value.
	 */
	@Override
	public void getSpendPointsResponseFailed(String error) {
		// No points were spent
	}
	
	/**
	 * Static, so one count is shared by all activity instances in the process; getUpdatePoints
	 * sets it and getSpendPointsResponse consumes it.
	 */
	static int nPendingCoinsToAdd = 0;

}
